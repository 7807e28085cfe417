// Stand-in for the map SDK's native base map handle; records the layers it is told to clear.
package com.baidu.platform.comjni.map.basemap;

import java.util.ArrayList;
import java.util.List;

public class JNIBaseMap {
    public final long mapAddress;
    public final List<Integer> clearedLayers = new ArrayList<>();

    public JNIBaseMap(long mapAddress) {
        this.mapAddress = mapAddress;
    }

    public void ClearLayer(long address, int layer) {
        clearedLayers.add(layer);
    }
}
