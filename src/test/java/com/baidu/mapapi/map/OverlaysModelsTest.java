/*
 * Robolectric tests of overlay redraws and small map models. OverlayListener.onUpdate sends a held
 * overlay's JSON to the owner's engine. Each PointsOverlay here goes to the end of
 * updatedOverlays, and one that is held and has points also moves to the end of pointsOverlays and
 * marks the engine dirty. Other tests cover ParsedInfo, Projection through a stub MapProjector,
 * HeatMap.clear, TextItems, a Parcelable creator, version lookups and EngineInitializer.
 */
package com.baidu.mapapi.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import com.baidu.mapapi.EngineInitializer;
import com.baidu.mapapi.SdkVersion;
import com.baidu.mapapi.common.VersionInfo;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.geo.GeoPoint;
import com.baidu.platform.comapi.map.MapProjector;
import com.baidu.platform.comapi.util.EngineInfo;
import com.baidu.platform.comjni.engine.EngineBridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class OverlaysModelsTest {

    @Test
    public void updatedOverlayIsResentAndPointsMoveToTheEnd() {
        MapEngineImpl engine = new MapEngineImpl();
        OverlayOwner owner = new OverlayOwner(engine);
        PointsOverlay line = new PointsOverlay("line", Arrays.asList(1, 2));
        PointsOverlay other = new PointsOverlay("other", Arrays.asList(3));
        owner.overlays.addAll(Arrays.asList(line, other));
        owner.pointsOverlays.addAll(Arrays.asList(line, other));
        // The owner's lists are filled by hand so that line starts first in each.
        owner.updatedOverlays.addAll(Arrays.asList(line, other));

        new OverlayListener(owner).onUpdate(line);

        // line was already listed, so it is moved behind other rather than added twice.
        assertEquals(Arrays.asList(other, line), owner.pointsOverlays);
        assertEquals(Arrays.asList(other, line), owner.updatedOverlays);
        assertTrue(engine.dirty);
        assertEquals("line", engine.overlayUpdates.get(0).getString("id"));
    }

    @Test
    public void overlaysNotHeldOrWithoutPointsAreNotRedrawn() {
        MapEngineImpl engine = new MapEngineImpl();
        OverlayOwner owner = new OverlayOwner(engine);
        PointsOverlay empty = new PointsOverlay("empty", Collections.emptyList());
        PointsOverlay gone = new PointsOverlay("gone", Arrays.asList(1));
        OverlayItem marker = new OverlayItem("marker");
        owner.overlays.addAll(Arrays.asList(empty, marker));
        OverlayListener listener = new OverlayListener(owner);

        // Held but without points: it is sent, yet it neither joins pointsOverlays nor dirties the
        // engine.
        listener.onUpdate(empty);
        // An OverlayItem that is not a PointsOverlay is sent and joins neither list.
        listener.onUpdate(marker);
        // Not held by the owner, so it is not sent, though it is still appended to
        // updatedOverlays.
        listener.onUpdate(gone);
        // A null overlay is ignored without throwing.
        listener.onUpdate(null);
        owner.mapEngine = null;
        // With no engine on the owner nothing is sent, so the count stays at two updates.
        listener.onUpdate(marker);

        assertFalse(engine.dirty);
        assertTrue(owner.pointsOverlays.isEmpty());
        assertEquals(2, engine.overlayUpdates.size());
        assertEquals("empty", engine.overlayUpdates.get(0).getString("id"));
        assertEquals("marker", engine.overlayUpdates.get(1).getString("id"));
        assertEquals(Arrays.asList(empty, gone), owner.updatedOverlays);
    }

    @Test
    public void modelsParseProjectAndClear() throws Exception {
        ParsedInfo info = new ParsedInfo();
        info.parse(new JSONObject("{\"tx\":\"Gate\",\"geo\":\"39.9,116.4\",\"ud\":\"7\"}"));
        assertEquals("Gate", info.text);
        // The second number in geo becomes the longitude.
        assertEquals(116.4, info.geoPoint.longitude, 1e-9);
        assertEquals("7", info.userData);
        // An object without these keys resets the fields instead of keeping Gate and its point.
        info.parse(new JSONObject("{}"));
        assertEquals("", info.text);
        assertNull(info.geoPoint);

        Projection projection = new Projection(new MapProjector() {
            public Point toScreenPoint(GeoPoint p) {
                return new Point((int) (p.longitudeE6 / 1e4), (int) (p.latitudeE6 / 1e4));
            }

            public GeoPoint fromScreenPoint(int x, int y) {
                return new GeoPoint(y * 1e4, x * 1e4);
            }
        });
        // 116.4 becomes longitudeE6 116400000, which the stub divides by 1e4 to give x = 11640;
        // 39.9 likewise gives y = 3990.
        assertEquals(new Point(11640, 3990), projection.toScreenLocation(new LatLng(39.9, 116.4)));
        // The inverse stub yields E6 values that read back as 39.9.
        assertEquals(39.9, projection.fromScreenLocation(new Point(11640, 3990)).latitude, 1e-9);
        // Null input or a null projector gives null rather than an exception.
        assertNull(projection.toScreenLocation(null));
        assertNull(projection.fromScreenLocation(null));
        assertNull(new Projection(null).toScreenLocation(new LatLng(1, 1)));
        assertNull(new Projection(null).fromScreenLocation(new Point(1, 1)));

        HeatMap heatMap = new HeatMap();
        heatMap.clear(); // a new heat map has its empty keys and cache
        HashSet<String> keys = new HashSet<>(Arrays.asList("12_3_4"));
        HashMap<String, Object> cache = new HashMap<>(Collections.singletonMap("12_3_4", (Object) 1));
        set(heatMap, "tileKeys", keys);
        set(heatMap, "cache", cache);
        heatMap.clear();
        assertTrue(keys.isEmpty() && cache.isEmpty());

        ArrayList<String> texts = new ArrayList<>();
        TextItems items = new TextItems("a", "b", texts);
        // TextItems keeps the very list passed in, so an item added afterwards shows up.
        texts.add("c");
        assertEquals(Arrays.asList("c"), items.textItems);
    }

    @Test
    public void creatorVersionsAndEngineSetUp() {
        BaiduMapOptionsCreator creator = new BaiduMapOptionsCreator();
        Parcel parcel = Parcel.obtain();
        // Even an empty parcel yields an options object.
        assertTrue(creator.createFromParcel(parcel) instanceof BaiduMapOptions);
        parcel.recycle();
        Object[] array = creator.newArray(2);
        assertTrue(array instanceof BaiduMapOptions[]);
        assertEquals(2, array.length);
        // newArray gives a typed array of nulls.
        assertNull(array[1]);

        // Read at call time, not cached.
        EngineInfo.versionCode = 180;
        assertEquals(180, VersionInfo.getEngineVersionCode());
        EngineInfo.versionCode = 320;
        assertEquals(320, VersionInfo.getEngineVersionCode());
        // The kit name ends with _v followed by the SDK version.
        assertTrue(SdkVersion.getKitName().endsWith("_v" + SdkVersion.getVersionInfo()));

        Handler handler = new Handler(Looper.getMainLooper());
        EngineInitializer.initEngine(41, handler);
        // initEngine stores the handler under id 41 in EngineBridge's static map.
        assertSame(handler, EngineBridge.handlers.get(41));
    }

    private static void set(Object target, String name, Object value) throws Exception {
        // getDeclaredField sees only the target's own class, not superclasses, and setAccessible
        // allows writing a private field.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
