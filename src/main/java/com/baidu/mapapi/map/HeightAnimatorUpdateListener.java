/*
 * Drives a height animation on the map view. On each frame it writes the animated integer into the
 * shared LayoutParams and then reapplies them to the map view.
 */
package com.baidu.mapapi.map;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

class HeightAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener
{
    final MapViewBase mapViewImpl;
    final ViewGroup.LayoutParams layoutParams;

    HeightAnimatorUpdateListener( MapViewBase mapViewImpl, ViewGroup.LayoutParams layoutParams )
    {
        this.mapViewImpl = mapViewImpl;
        this.layoutParams = layoutParams;
    }

    @Override
    public void onAnimationUpdate( ValueAnimator animation ) {
        // The cast requires an animator that produces Integer values, for example one built with
        // ValueAnimator.ofInt. Float values would throw ClassCastException here.
        layoutParams.height = ( Integer ) animation.getAnimatedValue();
        mapViewImpl.mapView.setLayoutParams( layoutParams );
    }
}
