// Stand-in for the location SDK's dispatcher of locations to the app (the real SDK is not available here).
package com.baidu.location.dispatch;

import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationReceiveListener;

public class LocationDispatcher {

    private static final LocationDispatcher instance = new LocationDispatcher();

    private LocationReceiveListener listener;

    public static LocationDispatcher getInstance() {
        return instance;
    }

    public void setListener(LocationReceiveListener listener) {
        this.listener = listener;
    }

    public void dispatch(BDLocation location) {
        Log.d("LocationDispatcher", location.getNetworkLocationType() + " "
                + location.getLatitude() + "," + location.getLongitude());
        if (listener != null) {
            listener.onReceiveLocation(location);
        }
    }
}
