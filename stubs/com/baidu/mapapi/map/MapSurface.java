// Stand-in for the map SDK's map surface (the view the engine draws on), reduced to its controller.
package com.baidu.mapapi.map;

public class MapSurface {
    public final MapSurfaceController controller = new MapSurfaceController();

    public MapSurfaceController getController() {
        return controller;
    }

    public MapSurfaceController getMapController() {
        return controller;
    }
}
