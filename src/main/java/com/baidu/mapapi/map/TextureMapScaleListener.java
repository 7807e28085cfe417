/*
 * Updates a TextureMapView's scale bar when the map status changes. onMapStatusChanged is the only
 * MapViewListener callback with a body; onCustomEvent returns false. When the zoom differs from
 * the stored lastZoom, it truncates the zoom to an integer and looks up a width. It divides that
 * width by pixelScale to get pixels, sets that as the bar's horizontal padding and puts the same
 * label in both text views.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.baidu.mapapi.model.overlay.OverlayItem;
import com.baidu.platform.comapi.map.MapState;
import com.baidu.platform.comapi.map.MapViewListener;

import javax.microedition.khronos.opengles.GL10;

class TextureMapScaleListener implements MapViewListener
{
    final TextureMapView mapView;

    TextureMapScaleListener( TextureMapView mapView )
    {
        this.mapView = mapView;
    }

    @Override
    public void onMapStatusChangeStart(MapState status) {

    }

    @Override
    public void onMapStatusChange(MapState status) {

    }

    @Override
    public void onMapStatusChangeFinish(MapState status) {

    }

    @Override
    public void onTouchEvent(MotionEvent event) {

    }

    @Override
    public void onOverlayRelease(OverlayItem overlay) {

    }

    @Override
    public void onOverlayDrag(OverlayItem overlay) {

    }

    @Override
    public void onOverlayLongPress(OverlayItem overlay) {

    }

    @Override
    public void onOverlayDoubleTap(OverlayItem overlay) {

    }

    @Override
    public void onOverlayTap(OverlayItem overlay) {

    }

    @Override
    public void onMessage(String msg) {

    }

    @Override
    public void onMapStatusChanged() {
        // Does nothing until the map implementation and its base map are both available.
        if ( mapView.mapImpl == null || mapView.mapImpl.getBaseMap() == null ) { return; }

        float newZoom = mapView.mapImpl.getBaseMap().getMapStatus().zoom;
        // Only a changed zoom rebuilds the padding and label. Comparing against lastZoom skips
        // repeat work when only the position moved.
        if ( mapView.lastZoom != newZoom ) {
            // Truncation maps zooms 12.0 through 12.99 to the same level-12 entry.
            int widthInMeter = TextureMapView.zoomScaleMap.get( ( int ) newZoom );
            // Example: a width of 16384 with a pixelScale of 4.0 gives 4096 pixels.
            int widthInPixel = ( int ) ( widthInMeter / mapView.mapImpl.getBaseMap().getMapStatus().pixelScale );

            // Half of the width goes on each side, for example 4096 pixels becomes 2048 on the
            // left and 2048 on the right.
            mapView.scaleBar.setPadding( widthInPixel/2, 0, widthInPixel/2, 0 );

            String scaleString = "";
            // The switch to kilometres happens at 1000 and divides with truncation: 1024 shows "
            // 1公里 " and 512 shows " 512米 ".
            if ( widthInMeter >= 1000 ) {
                scaleString = String.format( " %d公里 ", widthInMeter / 1000 );
            } else {
                scaleString = String.format( " %d米 ", widthInMeter );
            }

            mapView.scaleText.setText( scaleString );
            mapView.scaleLabel.setText( scaleString );
            mapView.lastZoom = newZoom;
        }

        // These run even when the zoom did not change, so the bar is refreshed and laid out again
        // on every status change.
        mapView.refreshScaleBar();
        mapView.requestLayout();
    }

    @Override
    public boolean onCustomEvent(String s) {

        return false;
    }

    @Override
    public void onMapMoveStart() {

    }

    @Override
    public void onSnapshotReady(Bitmap bitmap) {

    }

    @Override
    public void onMapIdle() {

    }

    @Override
    public void onMapMoveEnd() {

    }

    @Override
    public void onLayerVisibilityChanged(boolean visible) {

    }

    @Override
    public void onDrawFrame(GL10 gl, MapState status) {

    }
}
