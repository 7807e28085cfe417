// Stand-in for the map SDK's points overlay (an overlay drawn through a list of points).
package com.baidu.mapapi.map;

import java.util.List;

public class PointsOverlay extends OverlayItem {
    public List<?> points;

    public PointsOverlay(String id, List<?> points) {
        super(id);
        this.points = points;
    }
}
