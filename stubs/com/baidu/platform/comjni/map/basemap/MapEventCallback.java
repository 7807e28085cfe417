// Stand-in for the map SDK's native event callback (no method is needed by its users).
package com.baidu.platform.comjni.map.basemap;

public interface MapEventCallback {
}
