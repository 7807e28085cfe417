/*
 * Keeps a MapView's scale bar in step with the map zoom. Of the MapViewListener callbacks, only
 * onMapStatusChanged does any work. onCustomEvent returns false and the others do nothing. On a
 * zoom change it looks up a width for the integer zoom level and turns it into pixels with the
 * map's pixelScale. It then pads the scale bar to that width and writes a kilometre or metre label
 * into both text views.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.baidu.mapapi.model.overlay.OverlayItem;
import com.baidu.platform.comapi.map.MapState;
import com.baidu.platform.comapi.map.MapViewListener;

import javax.microedition.khronos.opengles.GL10;

class MapViewScaleListener implements MapViewListener
{
    final MapView mapView;

    MapViewScaleListener( MapView mapView )
    {
        this.mapView = mapView;
    }

    @Override
    public void onMapStatusChangeStart( MapState status )
    {

    }

    @Override
    public void onMapStatusChange( MapState status )
    {

    }

    @Override
    public void onMapStatusChangeFinish( MapState status )
    {

    }

    @Override
    public void onTouchEvent( MotionEvent event )
    {

    }

    @Override
    public void onOverlayRelease( OverlayItem overlay )
    {

    }

    @Override
    public void onOverlayDrag( OverlayItem overlay )
    {

    }

    @Override
    public void onOverlayLongPress( OverlayItem overlay )
    {

    }

    @Override
    public void onOverlayDoubleTap( OverlayItem overlay )
    {

    }

    @Override
    public void onOverlayTap( OverlayItem overlay )
    {

    }

    @Override
    public void onMessage( String msg )
    {

    }

    @Override
    public void onMapStatusChanged()
    {
        // Returns early until both the map implementation and its base map exist.
        if ( mapView.mapImpl == null || mapView.mapImpl.getBaseMap() == null ) { return; }

        float newZoom = mapView.mapImpl.getBaseMap().getMapStatus().zoom;
        // lastZoom stores the last zoom handled, so the lookup and label text are only rebuilt
        // when the zoom changes. The refresh and relayout below still run on every call.
        if ( mapView.lastZoom != newZoom )
        {
            // The float zoom is cast down to an int, so a zoom of 15.7 uses the entry for level
            // 15.
            int widthInMeter = MapView.zoomScaleMap.get( ( int ) newZoom );
            // Example: 2048 divided by a pixelScale of 2.0 gives 1024 pixels. The int cast drops
            // any fraction.
            int widthInPixel = ( int ) ( widthInMeter / mapView.mapImpl.getBaseMap().getMapStatus().pixelScale );

            // Left and right padding are each half the width, so together they span widthInPixel.
            // An odd width loses one pixel to integer division.
            mapView.scaleBar.setPadding( widthInPixel / 2, 0, widthInPixel / 2, 0 );

            String scaleString = "";
            // Integer division drops the remainder, so 2048 becomes " 2公里 ". Values under 1000,
            // such as 512, become " 512米 ".
            if ( widthInMeter >= 1000 )
            {
                scaleString = String.format( " %d公里 ", widthInMeter / 1000 );
            }
            else
            {
                scaleString = String.format( " %d米 ", widthInMeter );
            }

            mapView.scaleText.setText( scaleString );
            mapView.scaleLabel.setText( scaleString );
            mapView.lastZoom = newZoom;
        }

        mapView.refreshScaleBar();
        mapView.requestLayout();
    }

    @Override
    public boolean onCustomEvent( String s )
    {

        return false;
    }

    @Override
    public void onMapMoveStart()
    {

    }

    @Override
    public void onSnapshotReady( Bitmap bitmap )
    {

    }

    @Override
    public void onMapIdle()
    {

    }

    @Override
    public void onMapMoveEnd()
    {

    }

    @Override
    public void onLayerVisibilityChanged( boolean visible )
    {

    }

    @Override
    public void onDrawFrame( GL10 gl, MapState status )
    {

    }
}
