// Stand-in for the map SDK's MapEventListener (map events sent by the engine).
package com.baidu.platform.comapi.map;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.baidu.mapapi.model.geo.GeoPoint;

import javax.microedition.khronos.opengles.GL10;

public interface MapEventListener {
    void onMapStateChanged();

    void onSnapshot(Bitmap bm);

    void onTouchEvent(MotionEvent e);

    void onMapClick(GeoPoint p);

    void onMapStatusChangeStart(MapState s);

    void onMapLoaded();

    void onMapStatusChange(MapState s);

    void onMapRenderFinished();

    void onRenderModeChanged(boolean isUseTpu);

    void onDoubleTap(GeoPoint p);

    boolean onPoiClick(String uid);

    void onLongPress(GeoPoint p);

    void onFlingEnd(GeoPoint p);

    void onDrawFrame(GL10 gl, MapState s);

    void onMapCenterChanged(GeoPoint p);

    void onMapAnimationFinished();

    void onMapStatusChangeFinish(MapState s);

    void onMessage(String t);
}
