// Stand-in for the map SDK's MapState (the map's zoom and scale in plain fields).
package com.baidu.platform.comapi.map;

public class MapState {
    public float level;
    public float zoom;
    public double metersPerPixel;
    public double pixelScale;

    public MapState copy() {
        MapState s = new MapState();
        s.level = level;
        s.zoom = zoom;
        s.metersPerPixel = metersPerPixel;
        s.pixelScale = pixelScale;
        return s;
    }
}
