/*
 * Holds a package-visible Callback whose onFinished method signals completion.
 */
package com.baidu.mapapi.map;

public class MapCallbackHolder {
    Callback listener;

    public interface Callback {
        public void onFinished();
    }
}
