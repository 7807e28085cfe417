package org.cocos2dx.lib;

import android.util.Log;

// Stand-in for the Cocos2d-x script bridge: with no script engine here the script is handed on to the log.
public class Cocos2dxJavascriptJavaBridge {

    public static void evalString(String script) {
        Log.i("Cocos2dxJavascriptJavaBridge", script);
    }
}
