// Stand-in for the map SDK's BaiduMapOptions (restored from a Parcel; the callers read no option).
package com.baidu.mapapi.map;

import android.os.Parcel;

public class BaiduMapOptions {

    BaiduMapOptions(Parcel source) {
    }
}
