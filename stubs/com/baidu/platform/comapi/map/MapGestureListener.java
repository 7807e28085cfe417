// Stand-in for the map SDK's MapGestureListener (told of gestures and pending touches).
package com.baidu.platform.comapi.map;

import com.baidu.mapapi.model.core.GeoPoint;

public interface MapGestureListener {
    void onGestureBegin(MapStatus status);

    void onGestureEnd(MapStatus status);

    void onTouchUp(GeoPoint point);

    void onTouchMove(GeoPoint point);
}
