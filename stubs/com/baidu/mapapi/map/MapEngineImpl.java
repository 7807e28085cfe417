// Stand-in for the map SDK's engine: keeps its base map and records what it is sent.
package com.baidu.mapapi.map;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapEngineImpl {
    public final BaseMap baseMap = new BaseMap();
    public final List<Bundle> overlayUpdates = new ArrayList<>();
    public boolean dirty;
    public View layoutView;
    public boolean layoutAnimating;

    public BaseMap getBaseMap() {
        return baseMap;
    }

    public void setLayoutState(View view, boolean animating) {
        layoutView = view;
        layoutAnimating = animating;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void updateOverlay(Bundle overlay) {
        overlayUpdates.add(overlay);
    }
}
