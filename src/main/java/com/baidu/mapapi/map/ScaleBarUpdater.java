/*
 * Map event listener that keeps a WearMapView's scale bar in step with the zoom level; of all its
 * callbacks, only onMapStateChanged does any work. When the level differs from the one last seen,
 * it looks up a ground distance for that level and turns it into pixels using the current meters
 * per pixel. It then sizes the bar image through its padding and writes the same label to both the
 * text and its shadow. Caching the level in lastScaleLevel skips this work while the level stays
 * the same, yet layout is still requested on every state change.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.baidu.mapapi.model.geo.GeoPoint;
import com.baidu.platform.comapi.map.MapEventListener;
import com.baidu.platform.comapi.map.MapState;

import javax.microedition.khronos.opengles.GL10;

class ScaleBarUpdater implements MapEventListener {


    final WearMapView mapView;

    ScaleBarUpdater(WearMapView mapView) {
        super();
        this.mapView = mapView;
    }

    @Override
    public void onMapStateChanged() {

        int scalePX;
        float scaleZoom;
        // Both the surface and its controller may be null; then nothing is updated and no layout
        // is requested.
        if (this.mapView.mapSurface != null) {
            if (this.mapView.mapSurface.getController() != null) {

                MapState status = this.mapView.mapSurface
                        .getController().getMapState();
                scaleZoom = status.level;
                if (this.mapView.lastScaleLevel != scaleZoom) {
                    // Fractional levels are cut down to whole ones, so 15.7 uses the distance
                    // stored for level 15.
                    int scale = WearMapView.scaleDistances.get((int) scaleZoom);
                    // For example, 1000 meters at 2.5 meters per pixel gives a 400-pixel bar,
                    // padded 200 on each side.
                    scalePX = (int) (scale / this.mapView.mapSurface
                            .getController().getMapState().metersPerPixel);
                    this.mapView.scaleBarImage
                            .setPadding(scalePX / 2, 0, scalePX / 2, 0);

                   
                    // Distances of 1000 or more are shown in kilometers with integer division, so
                    // 2500 shows as 2; smaller ones are shown in meters.
                    String text = (scale >= 1000) ? String.format(" %d公里 ", scale / 1000)
                            : String.format(" %d米 ", scale);
                    this.mapView.scaleText
                            .setText(text);
                    this.mapView.scaleTextShadow
                            .setText(text);

                    this.mapView.lastScaleLevel = scaleZoom;
                }

                // This is requested even when the level is unchanged.
                this.mapView.requestLayout();
            }
        }


    }

    @Override
    public void onSnapshot(Bitmap bm) {
    }

    @Override
    public void onTouchEvent(MotionEvent e) {


    }

    @Override
    public void onMapClick(GeoPoint geoPoint) {

    }

    @Override
    public void onMapStatusChangeStart(MapState status) {

    }

    @Override
    public void onMapLoaded() {

    }

    @Override
    public void onMapStatusChange(MapState status) {

    }

    @Override
    public void onMapRenderFinished() {


    }

    @Override
    public void onRenderModeChanged(boolean isUseTpu) {

    }

    @Override
    public void onDoubleTap(GeoPoint geoPoint) {

    }

    @Override
    public boolean onPoiClick(String uid) {
        return false;
    }

    @Override
    public void onLongPress(GeoPoint geoPoint) {

    }

    @Override
    public void onFlingEnd(GeoPoint geoPoint) {

    }

    @Override
    public void onDrawFrame(GL10 gl, MapState status) {

    }


    @Override
    public void onMapCenterChanged(GeoPoint geoPoint) {

    }

    @Override
    public void onMapAnimationFinished() {
    }

    @Override
    public void onMapStatusChangeFinish(MapState status) {

    }

    @Override
    public void onMessage(String t) {


    }
}
