// Stand-in for the map SDK's native engine bridge: keeps the handler registered for each module id.
package com.baidu.platform.comjni.engine;

import android.os.Handler;
import android.util.SparseArray;

public class EngineBridge {
    public static final SparseArray<Handler> handlers = new SparseArray<>();

    public static void init(int moduleId, Handler handler) {
        handlers.put(moduleId, handler);
    }
}
