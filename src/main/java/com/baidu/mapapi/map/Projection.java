/*
 * Converts between geographic coordinates and screen pixels by wrapping a MapProjector. A LatLng
 * becomes a GeoPoint through CoordinateConverter before it is projected, and a projected GeoPoint
 * comes back as a LatLng. Both directions return null when the input or the projector is null.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.CoordinateConverter;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.geo.GeoPoint;
import com.baidu.platform.comapi.map.MapProjector;

public final class Projection {

    private MapProjector engine;

    Projection(MapProjector engine) {
        this.engine = engine;
    }

    public Point toScreenLocation(LatLng latLng) {

        if (latLng == null || this.engine == null) {
            return null;
        }

        GeoPoint geoPoint = CoordinateConverter.toGeoPoint(latLng);
        return this.engine.toScreenPoint(geoPoint);

    }


    public LatLng fromScreenLocation(Point point) {
        if (point != null && this.engine != null) {
            return CoordinateConverter.toLatLng(this.engine.fromScreenPoint(point.x, point.y));
        }
        return null;
    }
}
