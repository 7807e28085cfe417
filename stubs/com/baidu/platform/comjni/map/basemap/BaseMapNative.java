// Stand-in for the map SDK's native map engine: keeps its status bundle, records commands, overlays and layer visibility.
package com.baidu.platform.comjni.map.basemap;

import android.os.Bundle;

import com.baidu.mapapi.map.TextItems;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseMapNative {
    // Engines by handle, so the static calls reach the engine they name.
    private static final Map<Long, BaseMapNative> engines = new HashMap<>();
    private static final List<JNIBaseMap> maps = new ArrayList<>();
    public static final List<Long> clearedAddresses = new ArrayList<>();

    long handle;
    public boolean started, overlookFlag, enableFlag, initFlag;
    public List<String> paths;
    public int width, height, mapMode;
    public Bundle status;
    public TextItems textItems;
    public final List<int[]> commands = new ArrayList<>();
    public final List<String> overlays = new ArrayList<>();
    public final Map<Long, Boolean> layerVisible = new HashMap<>();
    public final List<Long> updatedLayers = new ArrayList<>();
    public final List<Bundle> statusUpdates = new ArrayList<>();

    public static List<JNIBaseMap> getLayers() {
        return maps;
    }

    /**
     * Only records the address; redraw is ignored and no layer is cleared, unlike the native
     * engine.
     */
    public static void clearLayer(long address, boolean redraw) {
        clearedAddresses.add(address);
    }

    public static int sendCommand(long handle, int type, int param1, int param2) {
        BaseMapNative engine = engines.get(handle);
        if (engine == null) {
            return -1;
        }
        engine.commands.add(new int[]{type, param1, param2});
        return 0;
    }

    public void init() {
        handle = engines.size() + 1;
        engines.put(handle, this);
        maps.add(new JNIBaseMap(handle));
    }

    public long getNativeHandle() {
        return handle;
    }

    /**
     * Keeps only the paths and size; the version and flags are ignored.
     */
    public void initEnvironment(String cfg, String cfgFile, String tmp, String tmp2, String vmp, String anim,
                                String cache, String res, int width, int height, int version, int flag,
                                int flag2, int flag3, int reserved) {
        paths = Arrays.asList(cfg, cfgFile, tmp, tmp2, vmp, anim, cache, res);
        this.width = width;
        this.height = height;
    }

    public void start() {
        started = true;
    }

    public void setOverlookFlag() {
        overlookFlag = true;
    }

    // Layers are numbered from 1 in the order they are added, and show at first.
    public long addOverlay(String type, int param1, int param2) {
        overlays.add(type);
        long id = overlays.size();
        layerVisible.put(id, true);
        return id;
    }

    public boolean isLayerVisible(long id) {
        return Boolean.TRUE.equals(layerVisible.get(id));
    }

    public void setLayerVisible(long id, boolean visible) {
        layerVisible.put(id, visible);
    }

    public void updateLayer(long id) {
        updatedLayers.add(id);
    }

    /**
     * Only queued: the held status stays as it was, unlike the native engine, which applies the
     * update.
     */
    public void updateMapStatus(Bundle update) {
        statusUpdates.add(update);
    }

    public void setMapStatusBundle(Bundle status) {
        this.status = status;
    }

    public Bundle getMapStatusBundle() {
        return status;
    }

    // Animations land at once here, so the target is the status held.
    public Bundle getTargetMapStatusBundle() {
        return status;
    }

    public void setMapMode(int mode) {
        mapMode = mode;
    }

    public void setEnableFlag(boolean flag) {
        enableFlag = flag;
    }

    public void setInitFlag(boolean flag) {
        initFlag = flag;
    }

    public TextItems getTextItems() {
        return textItems;
    }
}
