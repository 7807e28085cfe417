package com.baidu.location.heading;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.dispatch.LocationDispatcher;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Dead reckoning between network fixes: each step from HeadingSensor moves the last position
 * stepLength metres along the heading, starting from the last "ml" fix.
 */
class StepLocationManager {

    static final int MSG_BASE_FIX = 801;
    private static final double EARTH_RADIUS = 6378137.0;   // 赤道半径, 米

    final Handler handler;
    final HeadingSensor headingSensor;
    final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    // ---------- 基准位置 ----------
    double lastLatitude;
    double lastLongitude;
    String buildingId;
    String floor;
    String buildingName;
    int indoorLocationSource;
    String indoorTag;
    String networkLocationType;

    // ---------- 推算状态 ----------
    boolean stepDetected;
    boolean drUpdated;
    double drWeight;
    boolean drOutputEnabled;
    int drCount;

    StepLocationManager(Context context) {
        headingSensor = new HeadingSensor(context, new HeadingLocationCallback(this));
        // The handler is on the main looper. MSG_BASE_FIX replaces the base position, and any
        // other what is dispatched as a location.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_BASE_FIX) {
                    setBaseFix((BDLocation) msg.obj);
                } else {
                    LocationDispatcher.getInstance().dispatch((BDLocation) msg.obj);
                }
            }
        };
    }

    void start() {
        // listening is set before start, and output is enabled last. stop() undoes these steps in
        // reverse.
        headingSensor.listening = true;
        headingSensor.start();
        drOutputEnabled = true;
    }

    void stop() {
        drOutputEnabled = false;
        headingSensor.listening = false;
        headingSensor.stop();
    }

    // A new fix replaces the dead-reckoned position and restarts the output count.
    private void setBaseFix(BDLocation fix) {
        lastLatitude = fix.getLatitude();
        lastLongitude = fix.getLongitude();
        buildingId = fix.getBuildingId();
        floor = fix.getFloor();
        buildingName = fix.getBuildingName();
        drCount = 0;
    }

    /**
     * Moves (lat, lng) stepLength metres along headingDegrees (0 north, 90 east) on a sphere;
     * returns {lat, lng}.
     */
    double[] computeNextPosition(double lat, double lng, double stepLength, double headingDegrees) {
        double heading = Math.toRadians(headingDegrees);
        double dLat = stepLength * Math.cos(heading) / EARTH_RADIUS;
        // For 1 m due north this adds about 8.98e-6 degrees of latitude. For 1 m due east at
        // latitude 39.9, dividing by cos(39.9°) ≈ 0.767 gives about 1.17e-5 degrees of longitude.
        // Near the poles cos(lat) goes to 0 and dLng grows without bound.
        double dLng = stepLength * Math.sin(heading) / (EARTH_RADIUS * Math.cos(Math.toRadians(lat)));
        return new double[] {lat + Math.toDegrees(dLat), lng + Math.toDegrees(dLng)};
    }

    // Called on the sampling timer's thread; the dispatch runs on the main thread.
    void dispatchLocation(BDLocation location, int what) {
        // what picks the handling: MSG_BASE_FIX makes location the new base, and anything else
        // dispatches it.
        handler.obtainMessage(what, location).sendToTarget();
    }
}
