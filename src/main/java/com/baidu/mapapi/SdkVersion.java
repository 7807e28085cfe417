/*
 * Holds fixed version strings for the base map SDK. Static getters expose the version info and the
 * kit name.
 */
package com.baidu.mapapi;

public class SdkVersion {
    /**
     * MapSDK版本描述.
     */
    public static final String VERSION_DESC = "baidumapapi_base";
    /**
     * MapSDK版本信息
     */
    public static final String VERSION_INFO = "4_0_0";
    /**
     * MapSDK版本
     */
    public static final String KIT_NAME = "BaiduMapSDK_base_v4_0_0";

    public static String getVersionInfo() {
        return VERSION_INFO;
    }

    public static String getKitName() {
        return KIT_NAME;
    }
}
