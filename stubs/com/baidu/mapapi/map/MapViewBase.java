// Stand-in for the map SDK's MapViewBase (the drawn view and its engine).
package com.baidu.mapapi.map;

import android.view.View;

public class MapViewBase {
    public final View mapView;
    public final MapEngineImpl mapEngine;
    public boolean isAnimating;

    public MapViewBase(View mapView, MapEngineImpl mapEngine) {
        this.mapView = mapView;
        this.mapEngine = mapEngine;
    }
}
