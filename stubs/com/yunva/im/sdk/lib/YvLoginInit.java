package com.yunva.im.sdk.lib;

import android.app.Application;
import android.util.Log;

// Stand-in for the Yunva IM SDK's start-up: no IM service here, it only logs the app id it was given.
public class YvLoginInit {

    public static void initApplicationOnCreate(Application application, String appId) {
        Log.i("YvLoginInit", "initialised for " + appId);
    }
}
