// Stand-in for the map SDK's overlay item (an overlay the engine draws).
package com.baidu.mapapi.map;

import android.os.Bundle;

public class OverlayItem {
    public final String id;

    public OverlayItem(String id) {
        this.id = id;
    }

    public Bundle toBundle(Bundle bundle) {
        bundle.putString("id", id);
        return bundle;
    }

    public interface UpdateListener {
        void onUpdate(OverlayItem item);
    }
}
