/*
 * Relays Android location events to a LocationCallback and turns provider switches and status
 * changes into the integer codes that UpdateGPSProviderStatus takes: 0 enabled, 1 disabled, 2 out
 * of service, 3 temporarily unavailable, 4 available. A null location is dropped instead of being
 * passed on.
 */
package com.brivolix.app.util.device.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

public class GpsLocationListener implements LocationListener {
    private LocationCallback callback;
    public GpsLocationListener(LocationCallback cb)
    {
        // Every event handler dereferences this callback without a check, so cb must be non-null.
        this.callback = cb;
    }
    /**
     * 位置发生改变
     * @param location
     */
    @Override
    public void onLocationChanged(Location location) {
        //如果位置发生变化,重新显示
        if(location!=null)
            this.callback.UpdateLocation(location);
    }
    /**
     * provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
     * @param provider
     * @param status
     * @param extras
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // The raw status always goes out before the mapped code; a status other than these three
        // constants gets no UpdateGPSProviderStatus call.
        this.callback.UpdateStatus(provider, status, extras);
        switch(status){
            case LocationProvider.OUT_OF_SERVICE:
                this.callback.UpdateGPSProviderStatus(2);
                break;
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                this.callback.UpdateGPSProviderStatus(3);
                break;
            case LocationProvider.AVAILABLE:
                this.callback.UpdateGPSProviderStatus(4);
                break;
        }
    }
    /**
     * provider被enable时触发此函数,比如GPS被打开
     * @param provider
     */
    @Override
    public void onProviderEnabled(String provider) {
        //provider被用户打开时触发
        this.callback.UpdateGPSProviderStatus(0);
    }
    /**
     * provider被disable时触发此函数,比如GPS被关闭
     * @param provider
     */
    @Override
    public void onProviderDisabled(String provider) {
        //provider被用户关闭时触发
        this.callback.UpdateGPSProviderStatus(1);
    }
}
