// Stand-in for the map SDK's engine projection; the stand-in draws nothing, so map units are screen pixels.
package com.baidu.platform.comapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.core.GeoPoint;
import com.baidu.platform.comjni.map.basemap.BaseMapNative;

class Projection {
    final BaseMapNative baseMap;

    Projection(BaseMapNative baseMap) {
        this.baseMap = baseMap;
    }

    Point toScreenPoint(GeoPoint p) {
        return new Point((int) Math.round(p.x), (int) Math.round(p.y));
    }

    GeoPoint toLatLng(int x, int y) {
        return new GeoPoint(x, y);
    }
}
