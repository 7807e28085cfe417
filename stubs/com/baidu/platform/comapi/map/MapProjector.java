// Stand-in for the map SDK's projector (the engine's screen and geo conversion).
package com.baidu.platform.comapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.geo.GeoPoint;

public interface MapProjector {
    Point toScreenPoint(GeoPoint point);

    GeoPoint fromScreenPoint(int x, int y);
}
