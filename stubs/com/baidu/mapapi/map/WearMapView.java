// Stand-in for the map SDK's WearMapView (the watch map widget with its scale bar).
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

public class WearMapView extends android.view.ViewGroup {
    // Scale bar length in meters by zoom level, halving per level: 3 gives 8388608, 20 gives 64.
    public static final SparseIntArray scaleDistances = new SparseIntArray();

    static {
        for (int zoom = 3; zoom <= 20; zoom++) {
            scaleDistances.put(zoom, 64 << (20 - zoom));
        }
    }

    public MapSurface mapSurface = new MapSurface();
    public final MapEngineImpl mapEngine = new MapEngineImpl();
    public float lastScaleLevel;
    public final View scaleBarImage;
    public final TextView scaleText;
    public final TextView scaleTextShadow;

    public WearMapView(Context context) {
        super(context);
        scaleBarImage = new View(context);
        scaleText = new TextView(context);
        scaleTextShadow = new TextView(context);
        addView(scaleBarImage);
        addView(scaleText);
        addView(scaleTextShadow);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
