// Stand-in for the location SDK's provider of its main-thread handler (the real SDK is not available here).
package com.baidu.location.handler;

import android.os.Handler;
import android.os.Looper;

public class HandlerProvider {

    public static Handler getHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
