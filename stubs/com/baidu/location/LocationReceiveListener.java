// Stand-in for the location SDK's listener interface for received locations (the real SDK is not available here).
package com.baidu.location;

public interface LocationReceiveListener {
    void onReceiveLocation(BDLocation location);
}
