// Stand-in for the map SDK's core GeoPoint (a point in map units).
package com.baidu.mapapi.model.core;

public class GeoPoint {
    public final double x;
    public final double y;

    public GeoPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
