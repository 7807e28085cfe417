// Stand-in for the map SDK's surface controller (holds the map state; animations land at once).
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.map.MapState;

public class MapSurfaceController {
    public MapState state = new MapState();
    public int animationTime;

    public MapState getMapState() {
        return state.copy();
    }

    public void animateTo(MapState target, int time) {
        state = target.copy();
        animationTime = time;
    }
}
