/*
 * Checks MapGestureController against BaseMapNative, reading back what the engine records:
 * commands, paths, overlays, status and layer visibility. Each test builds a controller through
 * ready, feeds it synthetic MotionEvents from touch, and inspects the last recorded command or the
 * map status. Touch commands are int triples whose third value packs y into the high 16 bits and x
 * into the low 16 bits, so (20 << 16) | 10 is the point x 10, y 20.
 */
package com.baidu.platform.comapi.map;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;

import com.baidu.platform.comapi.util.EngineInfo;
import com.baidu.platform.comjni.map.basemap.BaseMapNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapGestureControllerTest {
    /**
     * Android action codes for a pointer going down or up, with pointer index 1 in the bits above
     * the low byte, so they report the second finger.
     */
    private static final int POINTER_1_DOWN = 261, POINTER_1_UP = 262;
    /**
     * JUnit creates a new test instance for each test, so each test gets its own activity; its
     * default display gives the engine size checked later.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).create().get();

    /**
     * EngineInfo is set before construction and initMap because initMap reads versionCode, as
     * engineVersionPicksZoomLevelAndConfigFolder shows, and the touch slop depends on scaleFactor.
     * The zoom argument overrides the zoom in the options, and null options become a fresh
     * MapOptions.
     */
    private MapGestureController ready(float zoom, MapOptions options) {
        EngineInfo.versionCode = 250;
        EngineInfo.versionName = "v";
        EngineInfo.scaleFactor = 2f;
        MapGestureController c = new MapGestureController(activity, "/cache");
        c.initMap();
        c.initListeners();
        c.setMapSize(400, 600);
        options = options == null ? new MapOptions() : options;
        options.mapStatus.zoom = zoom;
        c.applyOptions(options);
        return c;
    }

    /**
     * Builds one pointer per x,y pair, with ids 0, 1 and so on; the integer division drops an odd
     * trailing value. Down time is always 0, and the tests vary only the event time to make taps
     * quick or slow.
     */
    private static MotionEvent touch(int action, long time, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Returns null rather than throwing when nothing was recorded, so tests can assert that no
     * command was sent.
     */
    private static int[] last(MapGestureController c) {
        List<int[]> commands = c.baseMap.commands;
        return commands.isEmpty() ? null : commands.get(commands.size() - 1);
    }

    // Fingers down 100 px apart, a first move where they are, then the second finger moves.
    private static boolean twoFingers(MapGestureController c, float x1, float y1) {
        c.onTouchEvent(touch(POINTER_1_DOWN, 0, 100, 300, 200, 300));
        c.onTouchEvent(touch(ACTION_MOVE, 10, 100, 300, 200, 300));
        // Returns whether the controller consumed the move, which the spread test compares with
        // whether a command was sent.
        return c.onTouchEvent(touch(ACTION_MOVE, 20, 100, 300, x1, y1));
    }

    /**
     * A layer is identified by its position in the overlays list plus one, so the first overlay is
     * 1 and an unknown type gives 0.
     */
    private static long layer(MapGestureController c, String type) {
        return c.baseMap.overlays.indexOf(type) + 1;
    }

    @Test
    public void controllerStartsTheEngineAndDragsTheMap() {
        MapGestureController c = ready(12, null);
        BaseMapNative engine = c.baseMap;
        Display display = activity.getWindowManager().getDefaultDisplay();
        // After ready the engine is started, version 250 selects zoom level 37 and the high config
        // folder, and path slot 6 holds the cache folder. The engine takes the display size, not
        // the 400 x 600 passed to setMapSize.
        assertTrue(engine.started);
        assertEquals(37, c.zoomLevel);
        assertEquals("v/cfg/h/", engine.paths.get(0));
        assertEquals("/cache", engine.paths.get(6));
        assertEquals(display.getWidth(), engine.width);
        assertEquals(display.getHeight(), engine.height);
        assertEquals(13, engine.overlays.size());
        assertEquals("{\"data\":[{\"x\":80,\"y\":80,\"hidetime\":1000}]}",
                popup(c).data);
        assertTrue(engine.isLayerVisible(layer(c, "popup")));
        assertEquals(12f, c.getMapStatus().zoom, 0f);

        MapStatus status = new MapStatus();
        status.zoom = 14;
        // updateMapStatus applies at once with animation 0, while animateMapStatus sets the target
        // zoom and records animation 1 with the given duration.
        c.updateMapStatus(status);
        assertEquals(0, engine.status.getInt("animation"));
        status.zoom = 16;
        c.animateMapStatus(status, 500);
        assertEquals(16f, c.getTargetMapStatus().zoom, 0f);
        assertEquals(1, engine.status.getInt("animation"));
        assertEquals(500, engine.status.getInt("animatime"));

        // A down at (10, 20) sends command 4; later moves send 3 and the up sends 5.
        c.onTouchEvent(touch(ACTION_DOWN, 0, 10, 20));
        assertArrayEquals(new int[]{4, 0, (20 << 16) | 10}, last(c));
        // Slop is 3 at scale 2, so 9 px is still a tap.
        c.onTouchEvent(touch(ACTION_MOVE, 50, 19, 29));
        assertEquals(1, engine.commands.size());
        // The finger is now 40 px from the down point, so the drag starts and is sent as command 3
        // at (50, 80).
        c.onTouchEvent(touch(ACTION_MOVE, 100, 50, 80));
        assertArrayEquals(new int[]{3, 0, (80 << 16) | 50}, last(c));
        // A negative x is sent as 0, which leaves only 81 << 16.
        c.onTouchEvent(touch(ACTION_MOVE, 150, -5, 81));
        assertArrayEquals(new int[]{3, 0, 81 << 16}, last(c));
        assertTrue(c.onTouchEvent(touch(ACTION_UP, 600, 50, 80)));
        assertArrayEquals(new int[]{5, 0, (80 << 16) | 50}, last(c));
    }

    @Test
    public void quickTapIsLeftToTheCaller() {
        MapGestureController c = ready(12, null);
        // The down is consumed, but an up 120 ms later and inside the slop returns false and sends
        // nothing, so only the down command is recorded.
        assertTrue(c.onTouchEvent(touch(ACTION_DOWN, 0, 100, 100)));
        assertFalse(c.onTouchEvent(touch(ACTION_UP, 120, 105, 103)));
        assertEquals(1, c.baseMap.commands.size());
    }

    @Test
    public void twoFingerSpreadZoomsWithinTheLimits() {
        // zoom, second finger's end x, command expected
        float[][] cases = {{15, 300, 10000}, {22, 300, 0}, {10, 150, -10000}, {3, 150, 0}};
        for (float[] k : cases) {
            MapGestureController c = ready(k[0], null);
            boolean sent = twoFingers(c, k[1], 300);
            assertEquals(k[2] != 0, sent);
            assertArrayEquals(sent ? new int[]{8193, 3, (int) k[2]} : null, last(c));
        }
        // The first finger moving away while the second stays still also zooms.
        MapGestureController c = ready(15, null);
        c.onTouchEvent(touch(POINTER_1_DOWN, 0, 100, 300, 200, 300));
        c.onTouchEvent(touch(ACTION_MOVE, 10, 100, 300, 200, 300));
        // Moving the first finger from x 100 to 0 also doubles the distance to 200 and gives the
        // same 10000.
        assertTrue(c.onTouchEvent(touch(ACTION_MOVE, 20, 0, 300, 200, 300)));
        assertArrayEquals(new int[]{8193, 3, 10000}, last(c));
    }

    @Test
    public void twoFingerTurnRotates() {
        MapGestureController c = ready(12, null);
        // Relative to the first finger, the second goes from (100, 0) to (60, -80). The distance
        // stays 100, so only the angle changes; atan2(80, 60) is about 53.13 degrees, sent as
        // rotation command 53.
        twoFingers(c, 160, 220);
        assertArrayEquals(new int[]{8193, 1, 53}, last(c));
    }

    @Test
    public void quickTwoFingerTapZoomsOutOneLevel() {
        MapGestureController c = ready(12, null);
        c.onTouchEvent(touch(POINTER_1_DOWN, 0, 100, 300, 200, 300));
        // A down and up 150 ms apart with no movement zoom out from 12 to 11 with a 300 ms
        // animation; the 300 ms pair below leaves the zoom alone.
        c.onTouchEvent(touch(POINTER_1_UP, 150, 100, 300, 200, 300));
        assertEquals(11f, c.getMapStatus().zoom, 0f);
        assertEquals(300, c.baseMap.status.getInt("animatime"));
        // A slow one does nothing.
        c.onTouchEvent(touch(POINTER_1_DOWN, 1000, 100, 300, 200, 300));
        c.onTouchEvent(touch(POINTER_1_UP, 1300, 100, 300, 200, 300));
        assertEquals(11f, c.getMapStatus().zoom, 0f);
        // Neither tap recorded a touch command; the zoom-out went only through the map status.
        assertEquals(null, last(c));
    }

    @Test
    public void gestureActionsCapZoomAndHideLayers() {
        MapOptions options = new MapOptions();
        // gestureAction 2 caps the zoom at 20 even though 21 was asked for, and sets the engine's
        // enableFlag.
        options.gestureAction = 2;
        MapGestureController c = ready(21, options);
        assertEquals(20f, c.getMapStatus().zoom, 0f);
        assertEquals(20f, c.maxZoom, 0f);
        assertTrue(c.baseMap.enableFlag);

        options = new MapOptions();
        // gestureAction 3 with tips off keeps zoom 21 and a maximum of 22. It hides the scale and
        // popup layers until setAnimatingPending(false) shows the scale layer again.
        options.gestureAction = 3;
        options.tipEnabled = false;
        c = ready(21, options);
        assertEquals(21f, c.getMapStatus().zoom, 0f);
        assertFalse(c.baseMap.isLayerVisible(layer(c, "scale")));
        assertFalse(c.baseMap.isLayerVisible(layer(c, "popup")));
        c.setAnimatingPending(false);
        assertTrue(c.baseMap.isLayerVisible(layer(c, "scale")));
        assertEquals(22f, c.maxZoom, 0f);
    }

    @Test
    public void overlayStatusGoesToTheLayerOfItsType() {
        MapGestureController c = ready(12, null);
        // Each type is placed in the status bundle itself and also nested under "param"; either
        // way setMapStatus writes the matching layer address into that overlay bundle as
        // layer_addr. Type popup maps to the "info window" layer, and type -1 falls back to
        // "base".
        Object[][] cases = {{LayerType.ground, "ground"}, {LayerType.popup, "info window"},
                {LayerType.arc, "arc"}, {null, "base"}};
        for (Object[] k : cases) {
            for (boolean nested : new boolean[]{false, true}) {
                Bundle outer = new Bundle();
                Bundle overlay = nested ? new Bundle() : outer;
                overlay.putInt("type", k[0] == null ? -1 : ((LayerType) k[0]).ordinal());
                outer.putBundle("param", nested ? overlay : null);
                c.setMapStatus(outer);
                assertEquals(layer(c, (String) k[1]), overlay.getLong("layer_addr"));
            }
        }
    }

    @Test
    public void engineVersionPicksZoomLevelAndConfigFolder() {
        MapGestureController c = ready(12, null);
        // versionCode 179 gives zoom level 18 and the low config folder. From 180 up the high
        // folder is used, with zoom levels 25, 37 and 50 for 180, 240 and 320.
        int[][] cases = {{179, 18}, {180, 25}, {240, 37}, {320, 50}};
        for (int[] k : cases) {
            EngineInfo.versionCode = k[0];
            c.initMap();
            assertEquals(k[1], c.zoomLevel);
            assertEquals(k[0] < 180 ? "v/cfg/l/" : "v/cfg/h/", c.baseMap.paths.get(0));
        }
    }

    /**
     * Reads the private popupLayer field by reflection; a reflection failure becomes an
     * AssertionError, so the test fails instead of erroring.
     */
    private static PopupLayer popup(MapGestureController c) {
        try {
            java.lang.reflect.Field f = MapGestureController.class.getDeclaredField("popupLayer");
            f.setAccessible(true);
            return (PopupLayer) f.get(c);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
