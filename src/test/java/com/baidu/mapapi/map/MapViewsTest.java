/*
 * Robolectric tests of the scale bar, zoom-button and animation listeners of MapView,
 * TextureMapView and WearMapView. Each test writes the map's state fields directly and calls the
 * listener as the map would. It then checks padding, label text, zoom level, the 300 ms animation
 * time or layout params. Scale bars are rebuilt only when the zoom differs from lastZoom, and the
 * listeners do nothing while the map or surface is null.
 */
package com.baidu.mapapi.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapViewsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Checks equal left and right padding on the bar and that every label shows text.
     */
    private static void assertBar(View bar, int half, String text, android.widget.TextView... labels) {
        assertEquals(half, bar.getPaddingLeft());
        assertEquals(half, bar.getPaddingRight());
        for (android.widget.TextView label : labels) {
            assertEquals(text, label.getText().toString());
        }
    }

    @Test
    public void scaleBarsShowTheScaleOfTheZoom() {
        MapView map = new MapView(ctx);
        map.mapImpl.baseMap.status.zoom = 15.9f;
        map.mapImpl.baseMap.status.pixelScale = 8;
        new MapViewScaleListener(map).onMapStatusChanged();
        assertBar(map.scaleBar, 128, " 2公里 ", map.scaleText, map.scaleLabel);
        // lastZoom keeps the fractional 15.9 exactly.
        assertEquals(15.9f, map.lastZoom, 0f);

        TextureMapView texture = new TextureMapView(ctx);
        texture.mapImpl.baseMap.status.zoom = 17;
        texture.mapImpl.baseMap.status.pixelScale = 4;
        new TextureMapScaleListener(texture).onMapStatusChanged();
        // Fits 512 / 4 / 2 = 64, just as 512 / 2 / 2 = 128 fits the next test's first call.
        assertBar(texture.scaleBar, 64, " 512米 ", texture.scaleText, texture.scaleLabel);

        WearMapView wear = new WearMapView(ctx);
        wear.mapSurface.controller.state.level = 16;
        wear.mapSurface.controller.state.metersPerPixel = 2;
        new ScaleBarUpdater(wear).onMapStateChanged();
        // WearMapView reads level and metersPerPixel from its map surface instead of a base map
        // status.
        assertBar(wear.scaleBarImage, 256, " 1公里 ", wear.scaleText, wear.scaleTextShadow);
    }

    @Test
    public void scaleBarsRebuildOnlyWhenTheZoomChanged() {
        MapView map = new MapView(ctx);
        MapViewScaleListener listener = new MapViewScaleListener(map);
        map.mapImpl.baseMap.status.zoom = 17;
        map.mapImpl.baseMap.status.pixelScale = 2;
        listener.onMapStatusChanged();
        map.mapImpl.baseMap.status.pixelScale = 1;
        // Only pixelScale changed, so the bar is not rebuilt and keeps the first call's 512 m and
        // padding.
        listener.onMapStatusChanged();
        assertBar(map.scaleBar, 128, " 512米 ", map.scaleText);

        WearMapView wear = new WearMapView(ctx);
        ScaleBarUpdater updater = new ScaleBarUpdater(wear);
        wear.mapSurface.controller.state.level = 18;
        wear.mapSurface.controller.state.metersPerPixel = 1;
        updater.onMapStateChanged();
        wear.mapSurface.controller.state.metersPerPixel = 4;
        // The same holds for WearMapView: a change to metersPerPixel alone leaves the 256 m bar.
        updater.onMapStateChanged();
        assertBar(wear.scaleBarImage, 128, " 256米 ", wear.scaleText);

        // Not ready yet: nothing is read or set.
        map.mapImpl = null;
        // Must not throw: with no map the listener returns before reading anything.
        listener.onMapStatusChanged();
        wear.mapSurface = null;
        // Likewise with no surface.
        updater.onMapStateChanged();

        // A zoom outside the table has no length to show.
        TextureMapView texture = new TextureMapView(ctx);
        texture.mapImpl.baseMap.status.zoom = 21;
        try {
            new TextureMapScaleListener(texture).onMapStatusChanged();
            fail();
        } catch (NullPointerException expected) {
            // The failed rebuild leaves lastZoom at its default 0, so it is not written before the
            // lookup.
            assertEquals(0f, texture.lastZoom, 0f);
        }
    }

    @Test
    public void zoomButtonsStepOneLevelOver300ms() {
        MapView map = new MapView(ctx);
        map.mapSurface.controller.state.level = 12;
        // The clicked View is not needed, so null is passed; the level drops by exactly one.
        new MapZoomOutListener(map).onClick(null);
        assertEquals(11f, map.mapSurface.controller.state.level, 0f);
        assertEquals(300, map.mapSurface.controller.animationTime);

        TextureMapView texture = new TextureMapView(ctx);
        texture.mapSurface.controller.state.level = 5;
        new TextureMapZoomOutListener(texture).onClick(null);
        assertEquals(4f, texture.mapSurface.controller.state.level, 0f);
        assertEquals(300, texture.mapSurface.controller.animationTime);

        WearMapView wear = new WearMapView(ctx);
        wear.mapSurface.controller.state.level = 20;
        new WearMapZoomOutListener(wear).onClick(null);
        assertEquals(19f, wear.mapSurface.controller.state.level, 0f);
        assertEquals(300, wear.mapSurface.controller.animationTime);

        wear.mapEngine.baseMap.status.zoom = 7;
        // WearMapView's zoom-in acts on the engine's base map status instead of the surface,
        // taking it from 7 to 8.
        new ZoomInClickListener(wear).onClick(null);
        assertEquals(8f, wear.mapEngine.baseMap.status.zoom, 0f);
        assertEquals(300, wear.mapEngine.baseMap.animationTime);
    }

    @Test
    public void viewAnimationsSetHeightResetAndHide() {
        View view = new View(ctx);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(100, 400);
        view.setLayoutParams(params);
        MapViewBase base = new MapViewBase(view, new MapEngineImpl());

        ValueAnimator animator = ValueAnimator.ofInt(400, 200);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new HeightAnimatorUpdateListener(base, params));
        // Linear from 400 to 200 at a quarter: 400 - 0.25 * 200 = 350, written into the view's
        // params.
        animator.setCurrentFraction(0.25f);
        assertEquals(350, view.getLayoutParams().height);

        view.setTranslationX(30);
        base.isAnimating = true;
        // On end the height returns to the given 400 and translationX to 0, and the view is handed
        // to the engine as animating.
        new HeightResetAnimatorListener(base, params, 400).onAnimationEnd(animator);
        assertEquals(400, view.getLayoutParams().height);
        assertEquals(0f, view.getTranslationX(), 0f);
        assertSame(view, base.mapEngine.layoutView);
        assertEquals(true, base.mapEngine.layoutAnimating);

        View zoomButton = new View(ctx);
        new HideAfterAnimationListener(new WearMapView(ctx), zoomButton).onAnimationEnd(animator);
        // INVISIBLE rather than GONE, so the button keeps its layout space.
        assertEquals(View.INVISIBLE, zoomButton.getVisibility());
    }
}
