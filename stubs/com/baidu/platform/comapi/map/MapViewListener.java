// Stand-in for the map SDK's MapViewListener (map view events sent by the engine).
package com.baidu.platform.comapi.map;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.baidu.mapapi.model.overlay.OverlayItem;

import javax.microedition.khronos.opengles.GL10;

public interface MapViewListener {
    void onMapStatusChangeStart(MapState s);

    void onMapStatusChange(MapState s);

    void onMapStatusChangeFinish(MapState s);

    void onTouchEvent(MotionEvent e);

    void onOverlayRelease(OverlayItem o);

    void onOverlayDrag(OverlayItem o);

    void onOverlayLongPress(OverlayItem o);

    void onOverlayDoubleTap(OverlayItem o);

    void onOverlayTap(OverlayItem o);

    void onMessage(String msg);

    void onMapStatusChanged();

    boolean onCustomEvent(String s);

    void onMapMoveStart();

    void onSnapshotReady(Bitmap bitmap);

    void onMapIdle();

    void onMapMoveEnd();

    void onLayerVisibilityChanged(boolean visible);

    void onDrawFrame(GL10 gl, MapState s);
}
