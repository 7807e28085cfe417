/*
 * Click listener that zooms a WearMapView out by one level: it decrements the controller's map
 * state level and animates to the changed state.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.platform.comapi.map.MapState;

class WearMapZoomOutListener implements View.OnClickListener {
	final WearMapView mapView;

	WearMapZoomOutListener(WearMapView v) {
		super();
		this.mapView = v;
	}

	@Override
	public void onClick(View v) {

		MapState status = this.mapView.mapSurface.getController()
				.getMapState();
		status.level -= 1;
		this.mapView.mapSurface.getController()
				.animateTo(status, 300);

	}
}
