// Stand-in for the map SDK's PathInfo (storage paths and flags the engine is set up with).
package com.baidu.mapapi.common;

public class PathInfo {
    public static String vmpRoot = "";
    public static String tmpRoot = "";
    public static String tmpDir = "";
    public static int flagA;
    public static int flagB;
    public static int flagC;

    public static String getVmpRoot() {
        return vmpRoot;
    }

    public static String getTmpRoot() {
        return tmpRoot;
    }

    public static String getTmpDir() {
        return tmpDir;
    }

    public static int getFlagA() {
        return flagA;
    }

    public static int getFlagB() {
        return flagB;
    }

    public static int getFlagC() {
        return flagC;
    }
}
