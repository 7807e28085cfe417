package com.tencent.smtt.sdk;

import android.content.Context;

import java.util.Map;

// Stand-in for the Tencent X5 browser core's set-up: there is no X5 core here, so the platform WebView is used.
public class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    public static void initTbsSettings(Map<String, Object> settings) {
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        // Both callbacks run before this returns; X5 calls them later, once its core has loaded.
        callback.onCoreInitFinished();
        callback.onViewInitFinished(false);
    }
}
