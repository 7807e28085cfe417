// Stand-in for the map SDK's native callback registry: keeps the callback registered for each engine handle.
package com.baidu.platform.comjni.map.basemap;

import java.util.HashMap;
import java.util.Map;

public class MapNativeCallback {
    public static final Map<Long, MapEventCallback> callbacks = new HashMap<>();

    public static void register(long handle, MapEventCallback callback) {
        callbacks.put(handle, callback);
    }
}
