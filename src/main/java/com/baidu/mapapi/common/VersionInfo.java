/*
 * Gives a static, read-only view of engine data. The version code and name come from EngineInfo
 * getters, and the scale factor is read straight from its field.
 */
package com.baidu.mapapi.common;

import com.baidu.platform.comapi.util.EngineInfo;

public class VersionInfo {


    /**
     * 获取引擎版本号
     */
    public static int getEngineVersionCode() {
        return EngineInfo.getVersionCode();
    }

    /**
     * 获取缩放倍数
     */
    public static float getScaleFactor() {
        return EngineInfo.scaleFactor;
    }


    /**
     * 获取引擎版本信息
     */
    public static String getEngineVersion() {
        return EngineInfo.getVersionName();
    }
}
