// Stand-in for the map SDK's overlay owner (the map's overlay lists and its engine).
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class OverlayOwner {
    public final List<OverlayItem> overlays = new ArrayList<>();
    public final List<PointsOverlay> pointsOverlays = new ArrayList<>();
    public final List<PointsOverlay> updatedOverlays = new ArrayList<>();
    public MapEngineImpl mapEngine;

    public OverlayOwner(MapEngineImpl mapEngine) {
        this.mapEngine = mapEngine;
    }
}
