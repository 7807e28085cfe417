/*
 * Installs itself as the process-wide uncaught exception handler and keeps the handler that was
 * there before. On a crash it builds a text report of app version, OS, device and stack trace and
 * posts it to the configured crash_report_url. It then passes the exception on to the previous
 * handler, so normal crash handling still follows.
 */
package com.brivolix.app.util.crash;

import android.content.pm.PackageInfo;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.brivolix.app.MyApplication;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用程序全局崩溃处理，用于收集崩溃信息并向服务器报告；
 */
public class AppInitializer implements Thread.UncaughtExceptionHandler {


    private static AppInitializer instance = new AppInitializer();

    /**
     * 获取全局唯一崩溃处理对象；
     *
     * @return 单例对象
     */
    public static AppInitializer getInstance() {
        return instance;
    }

    MyApplication application;
    /**
     * Handler installed before init ran; may be null.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    private AppInitializer() {
    }


    /**
     * 系统初始化钩子；
     */
    public void init(MyApplication application) {

        // init must run before any crash, because uncaughtException reads application without a
        // null check.
        this.application = application;
        // The old handler is read before replacing it, so the chain keeps the earlier handler
        // rather than pointing back to this one.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

        // 尝试上报发生的故障及错误信息；
        final String crashReportUrl = (String) application.configGetInfo().get("crash_report_url");
        if (crashReportUrl != null && !"".equals(crashReportUrl)) {

            String url = crashReportUrl;
            // A value that does not start with http (a test that also covers https) is treated as
            // a path and prefixed with configGetHost().
            if (!crashReportUrl.startsWith("http")){
                url = application.configGetHost() + crashReportUrl;
            }

            // Any failure while building or sending the report is swallowed, so the previous
            // handler is still reached.
            try {

                final StringWriter stackTrace = new StringWriter();
                final PrintWriter writer = new PrintWriter(stackTrace);

                PackageInfo packInfo = application.getPackageInfo();

                // Header lines take the form App Version: versionName_versionCode and OS Version:
                // Android release_sdkInt, followed by vendor, model, ABI and the stack trace.
                writer.print("App Version: ");
                writer.print(packInfo.versionName);
                writer.print('_');
                writer.println(packInfo.versionCode);

                writer.print("OS Version: Android ");
                writer.print(Build.VERSION.RELEASE);
                writer.print("_");
                writer.println(Build.VERSION.SDK_INT);

                writer.print("Vendor: ");
                writer.println(Build.MANUFACTURER);

                writer.print("Model: ");
                writer.println(Build.MODEL);

                writer.print("CPU ABI: ");
                writer.println(Build.CPU_ABI);

                e.printStackTrace(writer);
                writer.close();

                Map<String, Object> params = new HashMap<>();
                params.put("appExceptionTrace", stackTrace.toString());

                // Both callbacks ignore the outcome and simply return true.
                application.httpSend(null, false, false, url, params, new MyApplication.HttpCallback() {
                    @Override
                    public boolean onResult(boolean success, JSONObject result) throws Exception {
                        return true;
                    }

                    @Override
                    public boolean onError(String error) throws Exception {
                        return true;
                    }
                });

            } catch (Throwable e1) {
            }

        }


        // 调用原先的全局异常处理器；
        if (defaultHandler != null)
            defaultHandler.uncaughtException(t, e);
    }

}
