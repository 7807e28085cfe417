/*
 * When an animation ends, hands the map view and the isAnimating flag to the map engine's
 * setLayoutState. It then clears the view's horizontal translation and restores the height
 * captured at construction.
 */
package com.baidu.mapapi.map;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;

class HeightResetAnimatorListener extends AnimatorListenerAdapter
{
    final MapViewBase mapViewImpl;

    final ViewGroup.LayoutParams layoutParams;

    final int restoreHeight;

    HeightResetAnimatorListener( MapViewBase mapViewImpl, ViewGroup.LayoutParams layoutParams, int restoreHeight )
    {
        this.mapViewImpl = mapViewImpl;
        this.layoutParams = layoutParams;
        this.restoreHeight = restoreHeight;
    }

    @Override
    public void onAnimationEnd( Animator animation ) {
        mapViewImpl.mapEngine.setLayoutState( mapViewImpl.mapView, mapViewImpl.isAnimating );
        mapViewImpl.mapView.setTranslationX( 0 );
        // The height only takes effect because the LayoutParams are set on the view again on the
        // next line.
        layoutParams.height = restoreHeight;
        mapViewImpl.mapView.setLayoutParams( layoutParams );
    }
}
