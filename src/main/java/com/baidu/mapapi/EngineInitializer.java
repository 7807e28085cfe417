/*
 * Starts the SDK engine by handing the module flags and handler straight to the engine bridge.
 */
package com.baidu.mapapi;

import android.os.Handler;

public class EngineInitializer {

    /**
     * 说明: 初始化SDK引擎
     */
    public static void initEngine(int moduleFlags, Handler handler) {
        com.baidu.platform.comjni.engine.EngineBridge.init(moduleFlags, handler);
    }


}
