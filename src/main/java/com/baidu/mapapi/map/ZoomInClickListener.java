/*
 * On a click, zooms the WearMapView in by one level. It reads the base map's current status, adds
 * 1 to its zoom and asks the base map to animate to that status with a duration argument of 300.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.platform.comapi.map.MapState;

class ZoomInClickListener implements View.OnClickListener
{
    final WearMapView mapView;

    ZoomInClickListener( WearMapView mapView )
    {
        this.mapView = mapView;
    }

    @Override
    public void onClick( View v )
    {
        MapState status = mapView.mapEngine.getBaseMap().getMapStatus();
        // The zoom is raised in place on the status object that is then passed to
        // animateMapStatus.
        status.zoom +=1;
        mapView.mapEngine.getBaseMap().animateMapStatus( status, 300 );
    }
}
