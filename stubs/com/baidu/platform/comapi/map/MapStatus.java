// Stand-in for the map SDK's MapStatus (the zoom, carried to and from the engine in a Bundle).
package com.baidu.platform.comapi.map;

import android.os.Bundle;

public class MapStatus {
    public float zoom;

    public Bundle toBundle(MapGestureController controller) {
        Bundle b = new Bundle();
        b.putFloat("zoom", zoom);
        return b;
    }

    public void fromBundle(Bundle b) {
        if (b != null) {
            zoom = b.getFloat("zoom", zoom);
        }
    }
}
