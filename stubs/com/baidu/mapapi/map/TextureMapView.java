// Stand-in for the map SDK's TextureMapView (the texture-drawn map widget with its scale bar).
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class TextureMapView extends android.view.ViewGroup {
    // Scale bar length in meters by zoom level, halving per level: 3 gives 8388608, 20 gives 64.
    public static final SparseArray<Integer> zoomScaleMap = new SparseArray<>();

    static {
        for (int zoom = 3; zoom <= 20; zoom++) {
            zoomScaleMap.put(zoom, 64 << (20 - zoom));
        }
    }

    public MapEngineImpl mapImpl = new MapEngineImpl();
    public MapSurface mapSurface = new MapSurface();
    public float lastZoom;
    public final View scaleBar;
    public final TextView scaleText;
    public final TextView scaleLabel;

    public TextureMapView(Context context) {
        super(context);
        scaleBar = new View(context);
        scaleText = new TextView(context);
        scaleLabel = new TextView(context);
        addView(scaleBar);
        addView(scaleText);
        addView(scaleLabel);
    }

    public void refreshScaleBar() {
        scaleBar.invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
