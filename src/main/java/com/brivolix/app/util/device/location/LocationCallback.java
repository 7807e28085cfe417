/*
 * Receiver for location fixes, raw provider status changes, and a GPS state code from 0 to 4.
 */
package com.brivolix.app.util.device.location;

import android.location.Location;
import android.os.Bundle;

public interface LocationCallback {
    void UpdateLocation(Location location);
    //状态改变的回调函数
    void UpdateStatus(String provider, int status, Bundle extras);
    //gps状态：0开启 1关闭 2不可用 3短暂不可用 4可用
    void UpdateGPSProviderStatus(int gpsStatus);
}
