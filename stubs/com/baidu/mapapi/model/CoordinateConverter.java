// Stand-in for the map SDK's CoordinateConverter (degrees to and from millionths, "lat,lng" text).
package com.baidu.mapapi.model;

import com.baidu.mapapi.model.geo.GeoPoint;

public class CoordinateConverter {

    public static GeoPoint toGeoPoint(LatLng ll) {
        return new GeoPoint(ll.latitude * 1e6, ll.longitude * 1e6);
    }

    public static LatLng toLatLng(GeoPoint p) {
        return p == null ? null : new LatLng(p.latitudeE6 / 1e6, p.longitudeE6 / 1e6);
    }

    // Reads "lat,lng"; anything else gives null.
    public static LatLng parseLatLng(String s) {
        String[] parts = s == null ? new String[0] : s.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
