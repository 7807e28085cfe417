// Stand-in for the map SDK's base map (holds the map status; animations land at once).
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.map.MapState;

public class BaseMap {
    public MapState status = new MapState();
    public int animationTime;

    public MapState getMapStatus() {
        return status.copy();
    }

    public void animateMapStatus(MapState target, int time) {
        status = target.copy();
        animationTime = time;
    }
}
