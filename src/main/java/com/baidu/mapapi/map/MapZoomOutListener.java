/*
 * Click listener that zooms a MapView out by one level, using the current map state from its
 * surface controller.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.platform.comapi.map.MapState;

class MapZoomOutListener implements View.OnClickListener {
    final MapView mapView;

    MapZoomOutListener(MapView v) {
        super();
        this.mapView = v;
    }

    @Override
    public void onClick(View v) {

        MapState status = this.mapView.mapSurface.getController()
                .getMapState();
        // The state object read above is changed in place and then passed back to be animated to.
        // For example, level 15 animates to 14 with duration 300.
        status.level -= 1;
        this.mapView.mapSurface.getController()
                .animateTo(status, 300);

    }
}
