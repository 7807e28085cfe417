// Stand-in for the map SDK's engine info (version and display scale of the native engine).
package com.baidu.platform.comapi.util;

public class EngineInfo {
    public static int versionCode;
    public static String versionName = "";
    public static float scaleFactor = 1.0f;

    public static int getVersionCode() {
        return versionCode;
    }

    public static String getVersionName() {
        return versionName;
    }
}
