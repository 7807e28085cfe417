/*
 * Runs each map piece once under Robolectric and prints its effect. The helpers open
 * package-private classes by name, call methods by name and argument count, and read fields. The
 * run drives the scale bar, the zoom-out button, the height animation and reset listeners, an
 * overlay update and JSON parsing. It then sets up a MapGestureController through its init calls
 * and plays a touch sequence. For each step it prints the engine commands that step added and the
 * resulting zoom.
 */
package com.baidu.mapapi;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.map.*;
import com.baidu.platform.comapi.map.*;
import com.baidu.platform.comapi.util.EngineInfo;
import com.baidu.platform.comjni.map.basemap.BaseMapNative;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Method;
import java.util.Arrays;

// Drives each map piece once and prints what it did (mvn test -Dtest=MapDriver); package-private pieces by reflection.
@RunWith(RobolectricTestRunner.class)
public class MapDriver {

    static <T extends AccessibleObject> T open(T member) {
        member.setAccessible(true);
        return member;
    }

    /**
     * Uses the first declared constructor of com.baidu.mapapi.map.cls; args must fit it in count
     * and type, and null passes for any reference parameter.
     */
    static Object make(String cls, Object... args) throws Exception {
        return open(Class.forName("com.baidu.mapapi.map." + cls).getDeclaredConstructors()[0]).newInstance(args);
    }

    /**
     * Picks the first declared method with a matching name and parameter count, without checking
     * types. Primitive arguments such as 400 and 600 are boxed, then unboxed by invoke. If nothing
     * matches, it throws NoSuchMethodException; inherited methods are not searched.
     */
    static Object call(Object o, String name, Object... args) throws Exception {
        for (Method m : o.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                return open(m).invoke(o, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Reads a field declared on the object's own class, whatever its access.
     */
    static Object get(Object o, String name) throws Exception {
        return open(o.getClass().getDeclaredField(name)).get(o);
    }

    // Pointers at x,y pairs; each gesture starts on a whole second.
    static MotionEvent touch(int action, long time, float... xy) {
        // Pointer count is half the coordinates; an odd trailing value is ignored.
        int n = xy.length / 2;
        PointerProperties[] p = new PointerProperties[n];
        PointerCoords[] c = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            p[i] = new PointerProperties();
            p[i].id = i;
            c[i] = new PointerCoords();
            c[i].x = xy[2 * i];
            c[i].y = xy[2 * i + 1];
        }
        // The down time is the event time rounded down to the second, e.g. 2100 gives 2000, so
        // every event of a gesture shares its first event's down time.
        return MotionEvent.obtain(time / 1000 * 1000, time, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void run() throws Exception {
        Activity act = Robolectric.buildActivity(Activity.class).create().get();
        MapView map = new MapView(act);
        // Status is set by hand before the listener runs, so the scale bar is computed from zoom
        // 15 and pixel scale 8.
        map.mapImpl.baseMap.status.zoom = 15;
        map.mapImpl.baseMap.status.pixelScale = 8;
        ((MapViewListener) make("MapViewScaleListener", map)).onMapStatusChanged();
        System.out.println("scale bar at zoom 15:" + map.scaleText.getText() + "padding " + map.scaleBar.getPaddingLeft());

        // The level is 12 before the click, so the print shows how far one zoom-out moves it and
        // the animation time it sets.
        map.mapSurface.controller.state.level = 12;
        ((View.OnClickListener) make("MapZoomOutListener", map)).onClick(null);
        MapSurfaceController z = map.mapSurface.controller;
        System.out.println("zoom out: level 12 -> " + z.state.level + " over " + z.animationTime + " ms");

        View view = new View(act);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(100, 400);
        MapViewBase base = new MapViewBase(view, new MapEngineImpl());
        // At fraction 0.5, an int animator from 400 to 200 yields 300, which the update listener
        // receives.
        ValueAnimator anim = ValueAnimator.ofInt(400, 200);
        anim.addUpdateListener((ValueAnimator.AnimatorUpdateListener) make("HeightAnimatorUpdateListener", base, lp));
        anim.setCurrentFraction(0.5f);
        System.out.println("height half way: " + view.getLayoutParams().height);
        // An offset is set before the reset listener runs, so the print shows whether the reset
        // clears it.
        view.setTranslationX(30);
        ((Animator.AnimatorListener) make("HeightResetAnimatorListener", base, lp, 400)).onAnimationEnd(anim);
        ((Animator.AnimatorListener) make("HideAfterAnimationListener", null, view)).onAnimationEnd(anim);
        System.out.println("reset: height " + view.getLayoutParams().height + ", offset " + view.getTranslationX()
                + "; hidden " + (view.getVisibility() == View.INVISIBLE));

        // Both overlays go into both lists, so the print can show whether updating a reorders
        // pointsOverlays and what reaches the engine.
        OverlayOwner owner = new OverlayOwner(new MapEngineImpl());
        PointsOverlay a = new PointsOverlay("a", Arrays.asList(1)), b = new PointsOverlay("b", Arrays.asList(2));
        owner.overlays.addAll(Arrays.asList(a, b));
        owner.pointsOverlays.addAll(Arrays.asList(a, b));
        ((OverlayItem.UpdateListener) make("OverlayListener", owner)).onUpdate(a);
        System.out.println("overlay a updated: sent " + owner.mapEngine.overlayUpdates
                + ", points order " + owner.pointsOverlays.get(0).id + owner.pointsOverlays.get(1).id);
        ParsedInfo info = new ParsedInfo();
        call(info, "parse", new JSONObject("{\"tx\":\"Gate\",\"geo\":\"39.9,116.4\"}"));
        System.out.println("parsed: " + get(info, "text") + " at lat "
                + ((com.baidu.mapapi.model.LatLng) get(info, "geoPoint")).latitude + ", " + SdkVersion.getKitName());

        // Static engine values are set before the controller is built, so its construction and
        // init calls see them.
        EngineInfo.versionCode = 250;
        EngineInfo.scaleFactor = 2f;
        MapGestureController c = new MapGestureController(act, "/cache");
        // The init calls run in this order: map, listeners, size (400 by 600), then options with
        // zoom 15.
        call(c, "initMap");
        call(c, "initListeners");
        call(c, "setMapSize", 400, 600);
        MapOptions opts = new MapOptions();
        opts.mapStatus.zoom = 15;
        call(c, "applyOptions", opts);
        BaseMapNative engine = (BaseMapNative) get(c, "baseMap");
        System.out.println("controller: zoomLevel " + c.zoomLevel + ", layers " + engine.overlays);
        // Action codes are the platform's MotionEvent values: 0 down, 1 up, 2 move, 261
        // pointer-down for pointer index 1 (5 plus 1 shifted left 8), 262 pointer-up for index 1.
        // Each gesture starts on a new second. The last one widens two pointers from 100 to 200 px
        // apart.
        Object[][] steps = {{"down", touch(0, 0, 10, 20)}, {"drag", touch(2, 100, 50, 80)},
                {"up", touch(1, 600, 50, 80)}, {"tap down", touch(0, 1000, 90, 90)}, {"tap up", touch(1, 1100, 90, 90)},
                {"2 tap down", touch(261, 2000, 100, 300, 200, 300)}, {"2 tap up", touch(262, 2100, 100, 300, 200, 300)},
                {"up", touch(1, 2110, 100, 300)}, {"2 down", touch(261, 3000, 100, 300, 200, 300)},
                {"2 still", touch(2, 3010, 100, 300, 200, 300)}, {"spread", touch(2, 3020, 100, 300, 300, 300)}};
        for (Object[] s : steps) {
            // The command count before each event marks where that event's own commands begin.
            int n = engine.commands.size();
            Object handled = call(c, "onTouchEvent", s[1]);
            Object sent = engine.commands.subList(n, engine.commands.size()).stream().map(Arrays::toString).toList();
            System.out.println(s[0] + ": handled " + handled + ", sent " + sent + ", zoom " + c.getMapStatus().zoom);
        }
    }
}
