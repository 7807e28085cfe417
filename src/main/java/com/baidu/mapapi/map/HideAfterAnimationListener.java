/*
 * Animator listener that hides the given view once an animation ends, then runs the adapter's
 * default end handling.
 */
package com.baidu.mapapi.map;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HideAfterAnimationListener extends AnimatorListenerAdapter {

    final View view;
    final WearMapView mapView;

    HideAfterAnimationListener(WearMapView mapView, View view) {
        this.mapView = mapView;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // INVISIBLE rather than GONE, so the hidden view still takes up its layout space.
        view.setVisibility(View.INVISIBLE);
        super.onAnimationEnd(animation);
    }
}
