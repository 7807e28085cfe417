/*
 * Click listener that zooms a TextureMapView out by one level: it lowers the map controller's
 * current state level and animates to it with duration 300.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.platform.comapi.map.MapState;

class TextureMapZoomOutListener implements View.OnClickListener {

    final TextureMapView mapView;

    TextureMapZoomOutListener(TextureMapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public void onClick(View v) {

        MapState status = mapView.mapSurface.getMapController().getMapState();
        status.level -= 1;
        mapView.mapSurface.getMapController().animateTo(status, 300);
    }
}
