// Stand-in for the location SDK's holder of the app context (the real SDK is not available here).
package com.baidu.location;

import android.app.ActivityThread;
import android.content.Context;

public class ContextProvider {

    public static Context getContext() {
        return ActivityThread.currentApplication();
    }
}
