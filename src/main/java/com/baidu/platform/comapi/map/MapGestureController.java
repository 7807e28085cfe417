/*
 * Turns Android touch events into commands for a native base-map engine, keeps its map status in
 * sync through Bundles, and tells registered listeners when map movement begins and ends. initMap
 * must run first: it creates the native map and the handle that sendCommand, registerHandlers and
 * every layer call use. initListeners then creates the overlay list and adds each layer;
 * addOverlay does nothing while baseMap is null. putLayerAddress, applyOptions and
 * setAnimatingPending read those layer fields, so they need both steps done. onTouchEvent sends
 * two in-bounds pointers through a pinch, rotate and vertical-drag classifier built on touchState,
 * and single pointers to onTouchDown, onTouchMove and onTouchUp.
 */
package com.baidu.platform.comapi.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.baidu.mapapi.EngineInitializer;
import com.baidu.mapapi.common.PathInfo;
import com.baidu.mapapi.common.VersionInfo;
import com.baidu.mapapi.map.TextItems;
import com.baidu.mapapi.model.core.GeoPoint;
import com.baidu.platform.comjni.map.basemap.BaseMapNative;
import com.baidu.platform.comjni.map.basemap.JNIBaseMap;
import com.baidu.platform.comjni.map.basemap.MapEventCallback;
import com.baidu.platform.comjni.map.basemap.MapNativeCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements MapEventCallback so that registerHandlers can register this object with
 * MapNativeCallback for its native handle.
 */
@SuppressLint("NewApi")
public class MapGestureController implements MapEventCallback {
    /**
     * Set in initMap from the engine version code: below 180 gives 18, below 240 gives 25, below
     * 320 gives 37, otherwise 50.
     */
    public int zoomLevel;

    boolean isPanEnabled = true;
    boolean isGestureEnabled = true;
    private boolean isSlideEnabled = true;
    private boolean isOverlookEnabled = false;
    private boolean isHidden = false;
    /**
     * Setting any of these cap flags, or isAnimatingPending, makes applyZoomLimits hold the zoom
     * at 20.
     */
    private boolean isZoomCapped = false;
    private boolean isZoomCapLocked = false;
    private boolean isZoomCapPinned;

    /**
     * Holds the two-finger gesture state: the previous finger positions, a pivot (curX, curY), the
     * baseline finger distance (scale) and isReset, which marks that a two-finger gesture has been
     * set up. resetGestureState clears it.
     */
    private GestureState.TouchPoint touchState = new GestureState.TouchPoint();
    private int mapWidth;
    private int mapHeight;
    private Projection projection;
    private StateLayer stateLayer;
    private ArcLayer arcLayer;
    private BaseLayer defaultLayer;
    private ScaleLayer scaleLayer;
    private PopupLayer popupLayer;
    private TipLayer tipLayer;
    private InfoWindowLayer infoWindowLayer;
    private GroundLayer groundLayer;

    private RotateLayer rotateLayer;
    private boolean isScrollEnabled = true;
    /**
     * Goes down on pointer-down actions and up on pointer-up actions, so zero means the downs and
     * ups have balanced; with gestureMode 0 this is the test for a two-finger tap.
     */
    private int pointerBalance;
    private long lastDownTime;
    private long firstPointerDownTime;
    private long lastUpTime;
    private long lastPointerDownTime;
    private long lastPointerUpTime;
    // 0 undecided, 1 two-finger vertical drag, 2 pinch not yet classified, 3 zoom, 4 rotate
    private int gestureMode;
    private float lastTouchX;
    private float lastTouchY;
    /**
     * hideX and hideY are static, so every controller shares them; applyOptions sets both to 40
     * times the scale factor.
     */
    private static int hideX;
    private AnimationLayer animationLayer;
    private static int hideY;
    private VelocityTracker velocityTracker;
    private boolean isAnimatingPending;
    /**
     * isMapMoving is set by notifyGestureBegin. isAnimating is set by notifyMoveStart, which also
     * clears isMapMoving. notifyGestureEnd clears isAnimating and reports the end only while
     * isMapMoving is false.
     */
    boolean isMapMoving;
    boolean isAnimating;
    /**
     * While true, onTouchUp and onTouchMove pass the touch to listeners as a GeoPoint instead of
     * sending engine commands.
     */
    boolean pendingTouch;
    boolean isSuspended;
    private boolean isTipEnabled = true;
    private static List<JNIBaseMap> layers;
    /**
     * Pinch zoom-in is refused at or above maxZoom, and pinch zoom-out at or below minZoomLimit.
     * applyZoomLimits switches maxZoom between 20 and defaultMaxZoom.
     */
    public float maxZoom = 22;
    public float minZoomLimit = 3;
    public float defaultMaxZoom = 22;
    private MoveLayer moveLayer;

    /**
     * Down time of the last tap. onTouchDown resets it to 0 when a new down comes within 400 ms
     * and 120 px of the previous one.
     */
    private long lastTouchTime;

    private MapLoadListener mapLoadListener;
    private boolean isTouchInSlop;
    /**
     * onTouchMove ignores moves within 300 ms of this time; at 0 the wall-clock difference is far
     * above 300, so nothing is blocked.
     */
    static long lastScrollTime = 0;

    private MarkerLayer markerLayer;

    private MapStatusListener statusListener;

    private List<Overlay> overlays;

    List<MapGestureListener> gestureListeners;

    long nativeHandle;

    BaseMapNative baseMap;

    private Context context;

    private static final String TAG = MapGestureController.class.getSimpleName();
    private String cachePath;

    /**
     * Follows getBaseContext through nested ContextWrappers until it reaches an Activity, and
     * returns null if none is found; initMap uses the result without a null check, so its context
     * must lead to an Activity.
     */
    private Activity getActivity(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            return getActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    // Stores the native address of the layer that matches the overlay type
    private void putLayerAddress(Bundle bundle) {
        // Every branch overwrites layerId, so -1 never reaches the bundle. The overlay type is
        // read from a nested "param" bundle when there is one, otherwise from the bundle itself,
        // and layer_addr is written to that same bundle. Ground is tested first; any type at or
        // past the arc ordinal goes to arcLayer; popup goes to infoWindowLayer; the rest go to
        // defaultLayer.
        long layerId = -1;
        if (bundle.get("param") != null) {
            Bundle overlayBundle = (Bundle) bundle.get("param");
            int type = overlayBundle.getInt("type");
            if (type == LayerType.ground.ordinal()) {
                layerId = groundLayer.nativeId;
            } else if (type >= LayerType.arc.ordinal()) {
                layerId = arcLayer.nativeId;
            } else if (type == LayerType.popup.ordinal()) {
                layerId = infoWindowLayer.nativeId;
            } else {
                layerId = defaultLayer.nativeId;
            }
            overlayBundle.putLong("layer_addr", layerId);

        } else {
            int type = bundle.getInt("type");
            if (type == LayerType.ground.ordinal()) {
                layerId = groundLayer.nativeId;
            } else if (type >= LayerType.arc.ordinal()) {
                layerId = arcLayer.nativeId;
            } else if (type == LayerType.popup.ordinal()) {
                layerId = infoWindowLayer.nativeId;
            } else {
                layerId = defaultLayer.nativeId;
            }
            bundle.putLong("layer_addr", layerId);

        }
    }

    public MapGestureController(Context ctx, String cachePath) {
        this.context = ctx;
        gestureListeners = new ArrayList<>();
        this.cachePath = cachePath;
    }


    private void applyZoomLimits() {
        // Any one of the four flags caps the zoom at 20. Both the allowed maximum and the current
        // zoom are pulled down to it. With no flag set, the maximum returns to defaultMaxZoom.
        if (isZoomCapped | isAnimatingPending | isZoomCapPinned | isZoomCapLocked) {
            if (maxZoom > 20.0F) {
                maxZoom = 20.0F;
            }
            // Example: with zoom 21.5 and a cap flag set, maxZoom drops from 22 to 20 and the
            // status is written back at 20 without animation through updateMapStatus.
            if (getMapStatus().zoom > 20.0F) {
                MapStatus ms = getMapStatus();
                ms.zoom = 20.0F;
                updateMapStatus(ms);
            }
        } else {
            maxZoom = defaultMaxZoom;
        }
    }

    /**
     * Reloads the static layers list from the engine. When it is empty or null, it clears address
     * 0. Otherwise it clears using the first layer's address, then calls ClearLayer with -1 on
     * each layer in turn.
     */
    public static void clearAllLayers(boolean redraw) {
        layers = BaseMapNative.getLayers();
        if (layers == null || layers.size() == 0) {
            BaseMapNative.clearLayer(0, redraw);
        } else {
            BaseMapNative.clearLayer(layers.get(0).mapAddress, redraw);
            for (JNIBaseMap layer : layers) {
                layer.ClearLayer(layer.mapAddress, -1);
            }
        }
    }

    public boolean isLayerVisible() {
        if (baseMap != null)
            return baseMap.isLayerVisible(stateLayer.nativeId);
        else
            return false;
    }

    /**
     * Clears isAnimating in all cases, but reports onGestureEnd only when no
     * notifyGestureBegin-style movement is still flagged.
     */
    void notifyGestureEnd() {
        isAnimating = false;
        if (isMapMoving) {
            return;
        }
        for (MapGestureListener gestureListener : gestureListeners) {
            gestureListener.onGestureEnd(getMapStatus());
        }
    }

    /**
     * All engine commands go through the one native handle set in initMap. Touch commands pack
     * coordinates as (y << 16) | x, so x must fit in 16 bits.
     */
    int sendCommand(int type, int param1, int param2) {
        return BaseMapNative.sendCommand(nativeHandle, type, param1, param2);
    }

    public Point toScreenPoint(GeoPoint ll) {
        return projection.toScreenPoint(ll);
    }

    void initMap() {
        baseMap = new BaseMapNative();
        baseMap.init();
        nativeHandle = baseMap.getNativeHandle();
        // Example: engine version code 250 is not below 240 but is below 320, so zoomLevel becomes
        // 37.
        zoomLevel = VersionInfo.getEngineVersionCode() < 180 ? 18 : (VersionInfo.getEngineVersionCode() < 240 ? 25 : (VersionInfo
                .getEngineVersionCode() < 320 ? 37 : 50));
        String engineVersion = VersionInfo.getEngineVersion();
        String vmproot = PathInfo.getVmpRoot();
        String tmproot = PathInfo.getTmpRoot();
        String mStrTmpDir = PathInfo.getTmpDir();
        int sdcard_flag = PathInfo.getFlagA();
        int sdcard_flag2 = PathInfo.getFlagB();
        int sdcard_flag3 = PathInfo.getFlagC();
        String resDir = "";
        // Code 180 and above use the "/h/" resource folder and lower codes use "/l/". It is added
        // to both the config path and the vmp path.
        if (VersionInfo.getEngineVersionCode() >= 180) {
            resDir = "/h/";
        } else {
            resDir = "/l/";
        }
        String strCfgpath = engineVersion + "/cfg";
        String strvmppath = vmproot + "/vmp";
        String strMapConfigPath = strCfgpath + resDir;
        String strAnimateConfigPath = strCfgpath + "/a/";
        String strIdrResPath = strCfgpath + "/idrres/";
        String strCfgFile = strvmppath + resDir;
        String strVmpFile = strvmppath + resDir;
        String tmp_localpath = tmproot + "/tmp/";
        String tmp_localpath2 = mStrTmpDir + "/tmp/";
        Activity activity = getActivity(context);
        // The display size of the host Activity, not the map view size, is passed to
        // initEnvironment.
        Display display = activity.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        baseMap.initEnvironment(strMapConfigPath, strCfgFile, tmp_localpath, tmp_localpath2,
                strVmpFile, strAnimateConfigPath, cachePath, strIdrResPath, width, height,
                VersionInfo.getEngineVersionCode(), sdcard_flag, sdcard_flag2, sdcard_flag3, 0);
        // Once start has run, nativeHandle is valid for sendCommand and registerHandlers.
        baseMap.start();
    }

    /**
     * isInBounds reads these sizes, and the two-finger path uses them to flip y and to place the
     * pivot at the centre, so they must match the view before touches arrive.
     */
    void setMapSize(int width, int height) {
        this.mapWidth = width;
        this.mapHeight = height;
    }

    /**
     * Adds the matching layer_addr before the engine reads the bundle; putLayerAddress uses the
     * layer fields, so initListeners must have run.
     */
    public void setMapStatus(Bundle mapStatusBundle) {
        if (baseMap == null) {
            return;
        }
        putLayerAddress(mapStatusBundle);
        baseMap.updateMapStatus(mapStatusBundle);
    }

    /**
     * Registers the same handler under seven ids, then registers this object as the event callback
     * for nativeHandle, so it must follow initMap.
     */
    void registerHandlers(Handler handler) {
        EngineInitializer.initEngine(4000, handler);
        EngineInitializer.initEngine(39, handler);
        EngineInitializer.initEngine(41, handler);
        EngineInitializer.initEngine(49, handler);
        EngineInitializer.initEngine(65289, handler);
        EngineInitializer.initEngine(50, handler);
        EngineInitializer.initEngine(999, handler);
        MapNativeCallback.register(nativeHandle, this);
    }

    public void setMapLoadListener(MapLoadListener mapLoadListener) {
        this.mapLoadListener = mapLoadListener;
    }

    void applyOptions(MapOptions options) {
        if (options == null) {
            // A null options argument is replaced by a default MapOptions, so the flags below
            // always get values.
            options = new MapOptions();
        }
        MapStatus status = options.mapStatus;
        isScrollEnabled = options.scrollEnabled;
        isSlideEnabled = options.slideEnabled;
        isPanEnabled = options.panEnabled;
        isGestureEnabled = options.gestureEnabled;
        Bundle mapStatusBundle = status.toBundle(this);
        baseMap.setMapStatusBundle(mapStatusBundle);
        baseMap.setMapMode(MapMode.DEFAULT.ordinal());

        isTipEnabled = options.tipEnabled;
        if (options.tipEnabled == false) {
            baseMap.setLayerVisible(popupLayer.nativeId, false);
        } else {
            // Example: scale factor 2.0 gives hideX = hideY = 80, so the popup layer gets
            // {"data":[{"x":80,"y":80,"hidetime":1000}]}.
            hideX = (int) (VersionInfo.getScaleFactor() * 40);
            hideY = (int) (VersionInfo.getScaleFactor() * 40);
            String data = String.format("{\"data\":[{\"x\":%d,\"y\":%d,\"hidetime\":1000}]}", hideX, hideY);
            popupLayer.setData(data);
            baseMap.setLayerVisible(popupLayer.nativeId, true);
        }

        // gestureAction 2 turns on the zoom cap through setAnimatingPending, and gestureAction 3
        // hides the scale layer.
        if (options.gestureAction == 2) {
            setAnimatingPending(true);
        }

        if (options.gestureAction == 3) {
            baseMap.setLayerVisible(scaleLayer.nativeId, false);
        }

    }

    public void addGestureListener(MapGestureListener gestureListener) {
        gestureListeners.add(gestureListener);
    }

    /**
     * Sends the status with animation 0 and time 0, so the engine jumps at once; no listener is
     * notified.
     */
    public void updateMapStatus(MapStatus status) {
        if (baseMap == null) {
            return;
        }
        Bundle mapStatusBundle = status.toBundle(this);
        mapStatusBundle.putInt("animation", 0);
        mapStatusBundle.putInt("animatime", 0);
        baseMap.setMapStatusBundle(mapStatusBundle);
    }

    /**
     * notifyGestureBegin runs before the bundle is sent, so listeners get the status from before
     * the change.
     */
    public void animateMapStatus(MapStatus status, int duration) {
        if (baseMap == null) {
            return;
        }
        Bundle mapStatusBundle = status.toBundle(this);
        mapStatusBundle.putInt("animation", 1);
        mapStatusBundle.putInt("animatime", duration);
        notifyGestureBegin();
        baseMap.setMapStatusBundle(mapStatusBundle);
    }

    public void setStatusListener(MapStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * The native id comes back from the engine; overlays must already exist, and initListeners
     * creates it.
     */
    void addOverlay(Overlay overlay) {
        if (baseMap == null) {
            return;
        }
        overlay.nativeId =
                baseMap.addOverlay(overlay.overlayType, overlay.overlayParam1, overlay.overlayParam2);
        overlays.add(overlay);
    }

    /**
     * Makes the scale layer visible if it is hidden, stores the flag, applies the zoom cap before
     * the engine gets the flag, then passes the flag to the engine.
     */
    public void setAnimatingPending(boolean val) {
        if (baseMap == null) {
            return;
        }
        if (!baseMap.isLayerVisible(scaleLayer.nativeId))
            baseMap.setLayerVisible(scaleLayer.nativeId, true);
        isAnimatingPending = val;
        applyZoomLimits();
        baseMap.setEnableFlag(isAnimatingPending);
    }

    boolean onTouchEvent(MotionEvent event) {
        // The two-finger path runs only for exactly two pointers that are both inside the map; any
        // other event goes to the single-pointer switch below.
        boolean mul = event.getPointerCount() == 2;
        if (mul) {
            int x0 = (int) event.getX(0);
            int y0 = (int) event.getY(0);
            if (!isInBounds(x0, y0)) {
                mul = false;
            }
            int x1 = (int) event.getX(1);
            int y1 = (int) event.getY(1);
            if (!isInBounds(x1, y1)) {
                mul = false;
            }
        }
        if (mul) {
            // y is flipped so it grows upward. For example, with mapHeight 1000 a touch at y 300
            // becomes 700, and atan2 angles come out counter-clockwise.
            float y0 = mapHeight - event.getY(0);
            float y1 = mapHeight - event.getY(1);
            float x0 = event.getX(0);
            float x1 = event.getX(1);
            switch (event.getAction()) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    firstPointerDownTime = event.getEventTime();
                    pointerBalance--;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    lastUpTime = event.getEventTime();
                    pointerBalance++;
                    break;
                case MotionEvent.ACTION_POINTER_2_DOWN:
                    lastPointerDownTime = event.getEventTime();
                    pointerBalance--;
                    break;
                case MotionEvent.ACTION_POINTER_2_UP:
                    lastPointerUpTime = event.getEventTime();
                    pointerBalance++;
                    break;

            }
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(event);
            // The minimum fling velocity in pixels per second (units of 1000 ms). Below it on both
            // axes for both pointers, the fingers count as still.
            final int minVelocity = ViewConfiguration.getMinimumFlingVelocity();
            final int maxVelocity = ViewConfiguration.getMaximumFlingVelocity();
            velocityTracker.computeCurrentVelocity(1000, maxVelocity);
            // Velocities are looked up by the ids of the two pointers.
            float xVelocity0 = velocityTracker.getXVelocity(event.getPointerId(0));
            float yVelocity0 = velocityTracker.getYVelocity(event.getPointerId(0));
            float xVelocity1 = velocityTracker.getXVelocity(event.getPointerId(1));
            float yVelocity1 = velocityTracker.getYVelocity(event.getPointerId(1));
            // Classification runs only while some finger moves faster than the fling minimum on
            // some axis; slower events are checked for a two-finger tap instead.
            if (Math.abs(xVelocity0) > minVelocity || Math.abs(yVelocity0) > minVelocity || Math.abs(xVelocity1) > minVelocity || Math.abs(yVelocity1) > minVelocity) {
                if (touchState.isReset) {
                    if (gestureMode == 0) {
                        if (touchState.prevY0 - y0 > 0 && touchState.prevY1 - y1 > 0 || touchState.prevY0 - y0 < 0 && touchState.prevY1 - y1 < 0) {
                            // The ratio is measured against touchState.scale, the distance at the
                            // start of the gesture, not the previous event. Example: a distance of
                            // 200 growing to 260 gives ratio 1.3, and log2(1.3) × 10000 ≈ 3785,
                            // which is above 3000, so the gesture becomes mode 2. A turn of 10
                            // degrees or more also gives mode 2; otherwise it is a vertical drag,
                            // mode 1.
                            float midY = y1 - y0;
                            float midX = x1 - x0;
                            double radianDelta = (Math.atan2(midY, midX) -
                                    Math.atan2(touchState.prevY1 - touchState.prevY0, touchState.prevX1 - touchState.prevX0));
                            double widthDelta = Math.sqrt(midX * midX + midY * midY) / touchState.scale;
                            int _screenScale = (int) (Math.log(widthDelta) / Math.log(2.0) * 10000.0);
                            if (widthDelta > 0.0 && (_screenScale > 3000 || _screenScale < -3000)
                                    || Math.abs((int) (radianDelta * 180.0 / 3.1416)) >= 10) {
                                gestureMode = 2;
                            } else {
                                gestureMode = 1;
                            }
                        } else {
                            gestureMode = 2;
                        }
                        if (gestureMode == 0)
                            return true;
                    }
                    if (gestureMode == 1 && isScrollEnabled) {
                        // both fingers moved in the same vertical direction
                        if (touchState.prevY0 - y0 > 0 && touchState.prevY1 - y1 > 0) {
                            notifyMoveStart();
                            sendCommand(1, 83, 0);
                        } else if (touchState.prevY0 - y0 < 0 && touchState.prevY1 - y1 < 0) {
                            notifyMoveStart();
                            sendCommand(1, 87, 0);
                        }
                    } else {
                        if (gestureMode == 2
                                || gestureMode == 4
                                || gestureMode == 3) {
                            float midY = y1 - y0;
                            float midX = x1 - x0;
                            double radianDelta = (Math.atan2(midY, midX) -
                                    Math.atan2(touchState.prevY1 - touchState.prevY0, touchState.prevX1 - touchState.prevX0));
                            double widthDelta = Math.sqrt(midX * midX + midY * midY) / touchState.scale;
                            int _screenScale = (int) (Math.log(widthDelta) / Math.log(2.0) * 10000.0);
                            // The pivot (curX, curY) is turned around finger 0 by the angle change
                            // and scaled by the ratio, giving the new pivot stored at the end of
                            // this block.
                            double r = Math.atan2(touchState.curY - touchState.prevY0, touchState.curX - touchState.prevX0);
                            double curDistance = Math.sqrt((touchState.curX - touchState.prevX0) * (touchState.curX - touchState.prevX0) + (touchState.curY - touchState.prevY0) * (touchState.curY - touchState.prevY0));
                            double currentRotation = r + radianDelta;
                            float newX = (float) (Math.cos(currentRotation) * curDistance * widthDelta + x0);
                            float newY = (float) (curDistance * Math.sin(currentRotation) * widthDelta + y0);
                            int _screenAngle = (int) (radianDelta * 180.0 / 3.1416);
                            // Zoom is chosen when already zooming, or in mode 2 when
                            // |_screenScale| > 2000, a ratio above about 1.149 or below about
                            // 0.871. Example: 200 growing to 240 gives 2630, so mode 3 and command
                            // 3 with 2630. Once a mode is 3 or 4 it stays until resetGestureState.
                            if ((widthDelta > 0) && (3 == gestureMode || (Math.abs(_screenScale) > 2000 && 2 == gestureMode))) {
                                gestureMode = 3;
                                MapStatus ms = getMapStatus();
                                float z = ms.zoom;
                                if (isGestureEnabled) {
                                    // A ratio above 1 means the fingers spread, which zooms in. It
                                    // is refused at or above maxZoom. Pinching in is refused at or
                                    // below minZoomLimit. A refusal returns false without sending
                                    // a command.
                                    if (widthDelta > 1.0) {
                                        if (z >= maxZoom) {
                                            return false;
                                        } else {
                                            notifyMoveStart();
                                        }
                                    } else {
                                        if (z <= minZoomLimit) {
                                            return false;
                                        } else {
                                            notifyMoveStart();
                                        }

                                    }
                                    sendCommand(8193, 3, _screenScale);
                                }
                            } else if ((_screenAngle != 0) && (4 == gestureMode || (Math.abs(_screenAngle) > 10 && 2 == gestureMode))) {
                                gestureMode = 4;
                                if (isSlideEnabled) {
                                    notifyMoveStart();
                                    sendCommand(8193, 1, _screenAngle);
                                }
                            }
                            touchState.curX = newX;
                            touchState.curY = newY;
                        }
                    }
                }
            } else if (gestureMode == 0 && pointerBalance == 0) {
                // a quick two-finger tap zooms out by one level
                lastPointerUpTime = Math.max(lastPointerUpTime, lastUpTime);
                lastPointerDownTime = Math.max(lastPointerDownTime, firstPointerDownTime);
                if (lastPointerUpTime - lastPointerDownTime < 200 && isGestureEnabled) {
                    MapStatus ms = getMapStatus();
                    if (ms != null) {
                        ms.zoom -= 1.0F;
                        animateMapStatus(ms, 300);
                    }
                }
            }

            // In mode 2 the previous positions stay frozen, so angle and distance changes build up
            // until a threshold picks zoom or rotate; in the other modes they follow each event
            // and angles become per-event changes.
            if (2 != gestureMode) {
                touchState.prevY0 = y0;
                touchState.prevY1 = y1;
                touchState.prevX0 = x0;
                touchState.prevX1 = x1;

            }
            // On the first two-finger event, the pivot is set to the map centre and the baseline
            // distance to the positions just stored. Example: fingers at (100,500) and (400,900)
            // give scale 500.
            if (!touchState.isReset) {
                touchState.curX = mapWidth / 2;
                touchState.curY = mapHeight / 2;
                touchState.isReset = true;
                if (0.0 == touchState.scale) {
                    touchState.scale = Math.sqrt((touchState.prevX1 - touchState.prevX0)
                            * (touchState.prevX1 - touchState.prevX0)
                            + (touchState.prevY1 - touchState.prevY0)
                            * (touchState.prevY1 - touchState.prevY0));
                }
            }
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                return true;
            case MotionEvent.ACTION_UP:
                return onTouchUp(event);
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                return true;
        }
        return false;
    }

    public TextItems getTextItems() {
        return baseMap.getTextItems();
    }

    /**
     * Builds a new MapStatus from the engine each call; it returns null without a baseMap, and
     * callers such as applyZoomLimits use the result without a null check.
     */
    public MapStatus getMapStatus() {
        if (baseMap == null) {
            return null;
        }
        Bundle statusBundle = baseMap.getMapStatusBundle();
        MapStatus mapStatus = new MapStatus();
        mapStatus.fromBundle(statusBundle);
        return mapStatus;
    }

    public boolean isRotateEnabled() {
        if (baseMap != null)
            return baseMap.isLayerVisible(rotateLayer.nativeId);
        else
            return false;
    }

    /**
     * Same as getMapStatus but reads the engine's target status bundle.
     */
    public MapStatus getTargetMapStatus() {
        if (baseMap == null) {
            return null;
        }
        Bundle statusBundle = baseMap.getTargetMapStatusBundle();
        MapStatus mapStatus = new MapStatus();
        mapStatus.fromBundle(statusBundle);
        return mapStatus;
    }

    public GeoPoint toLatLng(int x, int y) {
        return projection.toLatLng(x, y);
    }


    /**
     * Creates the overlay list and adds each layer to the engine in this order; TouchLayer is
     * added but kept in no field. It needs baseMap, or addOverlay adds nothing and the layers get
     * no native id.
     */
    void initListeners() {
        overlays = new ArrayList<>();
        scaleLayer = new ScaleLayer();
        addOverlay(scaleLayer);
        moveLayer = new MoveLayer();
        addOverlay(moveLayer);
        if (baseMap != null)
            baseMap.setInitFlag(false);
        groundLayer = new GroundLayer();
        addOverlay(groundLayer);
        markerLayer = new MarkerLayer();
        addOverlay(markerLayer);
        animationLayer = new AnimationLayer();
        addOverlay(animationLayer);
        addOverlay(new TouchLayer());
        rotateLayer = new RotateLayer();
        addOverlay(rotateLayer);
        stateLayer = new StateLayer();
        addOverlay(stateLayer);
        arcLayer = new ArcLayer();
        addOverlay(arcLayer);
        defaultLayer = new BaseLayer();
        addOverlay(defaultLayer);
        popupLayer = new PopupLayer();
        addOverlay(popupLayer);
        tipLayer = new TipLayer();
        addOverlay(tipLayer);
        infoWindowLayer = new InfoWindowLayer();
        addOverlay(infoWindowLayer);
    }

    void onTouchDown(MotionEvent event) {
        // Single-finger downs are ignored while a two-finger gesture is set up.
        if (touchState.isReset)
            return;

        lastDownTime = event.getDownTime();
        // A second down within 400 ms and 120 px of the last one resets lastTouchTime to 0; any
        // other down starts a new timing window.
        if (lastDownTime - lastTouchTime < 400) {
            if (Math.abs(event.getX() - lastTouchX) < 120 && Math.abs(event.getY() - lastTouchY) < 120) {
                lastTouchTime = 0;
            } else {
                lastTouchTime = lastDownTime;
            }
        } else {
            lastTouchTime = lastDownTime;
        }

        lastTouchX = event.getX();
        lastTouchY = event.getY();

        int x = (int) event.getX();
        int y = (int) event.getY();
        // Example: x 100, y 200 packs to 200 × 65536 + 100 = 13107300.
        sendCommand(4, 0, (y << 16) | x);
        isTouchInSlop = true;
    }

    public void setOverlookEnabled(boolean overlookEnabled) {
        isOverlookEnabled = overlookEnabled;
    }

    /**
     * Clears both movement flags and sends onGestureEnd, not onGestureBegin, to every listener.
     */
    void notifyGestureStart() {
        isMapMoving = false;
        isAnimating = false;
        for (MapGestureListener gestureListener : gestureListeners) {
            gestureListener.onGestureEnd(getMapStatus());
        }
    }

    public void refreshLayers() {
        if (baseMap == null)
            return;
        baseMap.setOverlookFlag();
        baseMap.updateLayer(markerLayer.nativeId);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.isScrollEnabled = scrollEnabled;
    }

    /**
     * Reports onGestureBegin once until the flags are cleared, and is skipped while a touch-driven
     * move is flagged.
     */
    void notifyGestureBegin() {
        if (isAnimating)
            return;
        if (isMapMoving)
            return;
        isMapMoving = true;
        for (MapGestureListener gestureListener : gestureListeners) {
            gestureListener.onGestureBegin(getMapStatus());
        }
    }

    /**
     * Fires onGestureBegin at most once until notifyGestureEnd or notifyGestureStart clears
     * isAnimating; it still fires after notifyGestureBegin, and clears isMapMoving so that
     * notifyGestureEnd will report.
     */
    void notifyMoveStart() {
        if (isAnimating)
            return;
        isAnimating = true;
        isMapMoving = false;
        for (MapGestureListener gestureListener : gestureListeners) {
            gestureListener.onGestureBegin(getMapStatus());
        }
    }

    /**
     * toScreenPoint and toLatLng use projection without a null check, so this must run after
     * initMap and before they are called.
     */
    void refreshProjection() {
        if (baseMap == null) {
            return;
        }
        this.projection = new Projection(baseMap);
    }

    public void setSlideEnabled(boolean slideEnabled) {
        isSlideEnabled = slideEnabled;
    }

    boolean onTouchUp(MotionEvent event) {
        if (pendingTouch) {
            for (MapGestureListener listener : gestureListeners) {
                listener.onTouchUp(toLatLng((int) event.getX(), (int) event.getY()));
            }
            pendingTouch = false;
            return true;
        }
        boolean isClick = false;
        // A click is an up within 400 ms of the down that moved under 10 px on both axes, and only
        // outside a two-finger gesture. It returns false with no command, but the gesture state is
        // still reset first.
        if (!touchState.isReset)
            if (event.getEventTime() - lastDownTime < 400
                    && Math.abs(event.getX() - lastTouchX) < 10 && Math.abs(event.getY() - lastTouchY) < 10) {
                isClick = true;
            }
        resetGestureState();
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Negative coordinates are clamped because a negative x would fill the upper bits through
        // sign extension and overwrite y in the packed value.
        if (x < 0)
            x = 0;
        if (y < 0)
            y = 0;
        if (!isClick) {
            sendCommand(5, 0, (y << 16) | x);
        } else {
            return false;
        }
        return true;
    }

    public boolean isOverlookEnabled() {
        return isOverlookEnabled;
    }

    /**
     * Both edges count as inside, so x equal to mapWidth passes.
     */
    boolean isInBounds(int x, int y) {
        if (x >= 0 && x <= mapWidth && y >= 0 && y <= mapHeight) {
            return true;
        } else {
            return false;
        }
    }

    boolean onTouchMove(MotionEvent event) {
        if (touchState.isReset)
            return true;
        long diffTime = System.currentTimeMillis() - lastScrollTime;
        if (diffTime < 300) {
            return true;
        }
        if (pendingTouch) {
            for (MapGestureListener listener : gestureListeners) {
                listener.onTouchMove(toLatLng((int) event.getX(), (int) event.getY()));
            }
            return true;
        }
        float deltaX = Math.abs(event.getX() - lastTouchX);
        float deltaY = Math.abs(event.getY() - lastTouchY);
        // The touch slop scales with the screen: factor 1.0 allows 3 px, and factor 3.0 becomes
        // 4.5, allowing 13.5 px. Once a move leaves the slop, isTouchInSlop stays false until the
        // next down, so later small moves pan.
        float slop = (float) (VersionInfo.getScaleFactor() > 1.5 ? 1.5 * VersionInfo.getScaleFactor()
                : VersionInfo.getScaleFactor());
        if (isTouchInSlop && deltaX / slop <= 3 && deltaY / slop <= 3) {
            return true;
        }
        isTouchInSlop = false;
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (x < 0)
            x = 0;
        if (y < 0)
            y = 0;

        if (isPanEnabled) {
            notifyMoveStart();
            sendCommand(3, 0, (y << 16) | x);
        }

        // Returns false even after panning; onTouchEvent ignores this value and reports true for
        // moves.
        return false;
    }

    /**
     * Clearing scale to 0 makes the next two-finger event measure a new baseline distance.
     */
    void resetGestureState() {
        gestureMode = 0;
        touchState.isReset = false;
        touchState.scale = 0.0;
    }

}
