package com.baidu.location.heading;

import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationReceiveListener;
import com.baidu.location.dispatch.LocationDispatcher;
import com.baidu.location.status.StatusMonitor;

class HandlerLocationListener implements LocationReceiveListener {

    final StepLocationManager outer;

    HandlerLocationListener(StepLocationManager outerInstance) {
        outer = outerInstance;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Dispatch is skipped while the status monitor is suspended.
        if (location != null &&
            !StatusMonitor.getInstance().isSuspended()) {
            location.setUserIndoorState(1);
            location.setIndoorTag(outer.indoorTag);
            LocationDispatcher.getInstance().dispatch(location);
        }
        // Calling getNetworkLocationType().equals assumes the type is non-null. Locations with
        // type "ml" are also passed to the handler as the base-fix message, even while suspended.
        if (location != null && location.getNetworkLocationType().equals("ml")) {
            Message msg = outer.handler.obtainMessage(StepLocationManager.MSG_BASE_FIX);
            msg.obj = location;
            msg.sendToTarget();
        }
    }
}
