// Stand-in for the map SDK's geo GeoPoint (a point in millionths of a degree).
package com.baidu.mapapi.model.geo;

public class GeoPoint {
    public final double latitudeE6;
    public final double longitudeE6;

    public GeoPoint(double latitudeE6, double longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }
}
