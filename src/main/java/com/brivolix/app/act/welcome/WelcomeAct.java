/*
 * Startup activity that loads the client configuration from the server, picks which main screen to
 * open, and brings the app, the web bundle and the game bundle up to date before opening it. The
 * HTTP callback may decrypt the configuration before handing it to _app. It then sets launchTarget
 * from the configured entry and shows a splash. After the splash, initParams applies per-user
 * debug switches and SDK ids, and checkUpdate compares version codes. checkUpdate can offer an APK
 * upgrade, or it can chain checkWebUpdate into checkGameUpdate, and each path ends by starting
 * launchTarget or by exiting. The version-code fields pass numbers from checkUpdate to the
 * download callbacks, and statusText passes progress text to a repeating toast timer. Storage
 * permission requests use code 102, and onRequestPermissionsResult runs checkUpdate again from the
 * start.
 */
package com.brivolix.app.act.welcome;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.yunva.im.sdk.lib.YvLoginInit;
import com.brivolix.app.MyActivity;
import com.brivolix.app.MyApplication;
import com.brivolix.app.R;
import com.brivolix.app.act.game.GameAct;
import com.brivolix.app.act.main.MainAct;
import com.brivolix.app.util.crypto.ConfigDecoder;
import com.brivolix.app.util.crypto.CryptoUtil;
import com.brivolix.app.util.download.DownloadListener2;
import com.brivolix.app.util.download.DownloadTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class WelcomeAct extends MyActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Activity class to open once updates are settled: MainAct for the web entry, GameAct for the
     * game entry. It is assigned in the config callback before initParams and checkUpdate are
     * scheduled, so every launch intent in the update paths sees it set.
     */
    private Class launchTarget = null;

    /**
     * True only while the synchronous body of checkUpdate runs. The finally block clears it,
     * including after the early returns that request permissions. The permission callback checks
     * it so checkUpdate is not entered twice at once.
     */
    private boolean checkingUpdate = false;

    /**
     * Server and local bundle version codes, kept as fields because the download callbacks compare
     * them long after checkUpdate has returned. The local codes fall back to the installed
     * versionCode times 100 when nothing is stored.
     */
    private Integer webVersionCode = 0;
    private Integer localWebVersionCode = 0;
    private Integer gameVersionCode = 0;
    private Integer localGameVersionCode = 0;

    /**
     * Handler created with the activity instance, used for the delayed finish and exit calls and
     * for the deferred start in the game entry.
     */
    private Handler uiHandler = new Handler();

    /**
     * Progress message written by the download listeners. An empty string or null means the toast
     * timer shows nothing and toastCount stays the same.
     */
    private String statusText = "";
    private int toastCount = 0;

    private Timer timer = new Timer();
    /**
     * Runs every 100 ms and hops to the UI thread, because toasts must be shown from there. While
     * statusText is non-empty it re-shows the text as a long toast. On Android 7.0 and later it
     * also calls toastHide right after showing on every 20th visible tick (counts 0, 20, 40),
     * which is about once every two seconds.
     */
    private TimerTask toastTask = new TimerTask() {
        @Override
        public void run() {
            _this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (statusText != null && !"".equals(statusText)) {
                        _app.toastShowLong(statusText);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            if (toastCount % 20 == 0) {
                                _app.toastHide();
                            }
                        }
                        toastCount++;
                    }
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Starts the toast ticks at once with a 100 ms period. The timer lives until onDestroy
        // cancels it.
        timer.schedule(toastTask, 0, 100);

        // Requests the client configuration with an empty parameter map. Everything else in the
        // activity is driven from this callback.
        _app.httpSend(_ctx, true, false, "https://www.appvendor.example/app_auth/get_client_config.do", new HashMap<String, Object>(),
                new MyApplication.HttpCallback() {
                    @Override
                    public boolean onResult(boolean success, JSONObject jdata) throws Exception {
                        if (success) {
                            // A missing configEncrypt key yields null, which is treated as a
                            // plain, unencrypted configuration.
                            Boolean configEncrypt = jdata.getBoolean("configEncrypt");
                            if (configEncrypt == null) configEncrypt = false;
                            JSONObject configInfo = null;
                            try {
                                // Encrypted path: a key is fetched by name, ConfigDecoder turns
                                // the configInfo string into bytes, CryptoUtil decrypts them to
                                // JSON text, and the text is parsed. Any failure in either branch
                                // is replaced by one Exception saying the client configuration
                                // could not be parsed.
                                if (configEncrypt) {
                                    String configInfoStr = jdata.getString("configInfo");
                                    byte[] raw = CryptoUtil.getKey("CONFIG_DECRYPT_KEY");
                                    byte[] encrypted = ConfigDecoder.decode(configInfoStr);
                                    String decrypted = CryptoUtil.decrypt(raw, encrypted);
                                    configInfo = JSON.parseObject(decrypted);
                                } else {
                                    configInfo = jdata.getJSONObject("configInfo");
                                }
                            } catch (Throwable e) {
                                throw new Exception("解析客户端配置信息失败!");
                            }

                            // The configuration must be stored before the deep-link URL is added
                            // to it and before the entry is read from it.
                            _app.configInitInfo(configInfo);
                            Intent intent = _this.getIntent();
                            if (intent != null) {
                                // For a VIEW intent with data, the URI is saved in the
                                // configuration as app_intent_url. The action is then blanked, so
                                // if this intent is checked again the URL is not stored a second
                                // time.
                                if ("android.intent.action.VIEW".equals(intent.getAction())) {
                                    Uri uri = intent.getData();
                                    if (uri != null) {
                                        intent.setAction("");
                                        _app.configGetInfo().put("app_intent_url", uri.toString());
                                    }
                                }
                            }
                            // The entry value picks both the splash and launchTarget. Only "web"
                            // and "game" are accepted, and any other value throws.
                            String entry = _app.configGetEntry();//动态设置入口

                            if ("web".equals(entry)) {//进入web版本

                                // Web entry: fullscreen layout with images looked up through
                                // getResourceId, and a fade-in of the top image from alpha 0 to 1.
                                // The fade starts after 500 ms and lasts 1000 ms, so initParams
                                // and checkUpdate begin about 1.5 s after the layout is set.
                                launchTarget = MainAct.class;
                                setContentView(getResourceId("layout", "app_act_welcome"));

                                // 设置全屏
                                _this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

                                LinearLayout welcome_bg = (LinearLayout) findViewById(getResourceId("id", "welcome_bg"));
                                welcome_bg.setBackground(_this.getResources().getDrawable(getResourceId("drawable", "app_welcome_bg")));

                                ImageView welcome_top = (ImageView) findViewById(getResourceId("id", "welcome_top"));
                                welcome_top.setImageDrawable(_this.getResources().getDrawable(getResourceId("drawable", "app_welcome_top")));

                                AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                                animation.setStartOffset(500);
                                animation.setDuration(1000);
                                animation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        initParams();
                                        checkUpdate();
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                welcome_top.startAnimation(animation);
                            } else if ("game".equals(entry)) {//进入游戏版本
                                // Game entry: the splash view is added on top of the existing
                                // content. The zero-delay post runs initParams and checkUpdate in
                                // a later pass of the message loop, after this callback has
                                // returned.
                                launchTarget = GameAct.class;
                                ViewGroup content = (ViewGroup) _this.findViewById(android.R.id.content);
                                content.addView(getLayoutInflater().inflate(R.layout.game_splash, null));
                                uiHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        initParams();
                                        checkUpdate();
                                    }
                                }, 0);
                            } else {
                                throw new Exception("客户端配置信息中ENTRY取值错误!");
                            }
                            return true;
                        } else {
                            // Server answered but reported failure: its res_msg is shown, and
                            // closing the dialog finishes the activity 2 s later.
                            String res_msg = jdata.getString("res_msg");
                            _app.dialogInfo(_ctx, "提示", res_msg, false, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    uiHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    }, 2000);
                                }
                            }, null);
                            return true;
                        }
                    }

                    @Override
                    public boolean onError(String msg) {
                        // Transport error: the message is shown, and closing the dialog finishes
                        // the activity 2 s later.
                        _app.dialogInfo(_ctx, "提示", msg, false,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        uiHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                finish();
                                            }
                                        }, 2000);
                                    }
                                }, null);
                        return true;
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the 100 ms ticks so they no longer post toast work for a destroyed activity.
        timer.cancel();
        toastTask.cancel();
    }

    public void initParams() {
        // Reads the locally stored user flag. The same key is read again for the game block, so
        // the two blocks are independent.
        Map<String, ?> sp = _app.sharedPreferencesGetMap();

        //设置web开发时调试接口
        String app_user_flag1 = (String) sp.get("APP_USER_FLAG");
        if (app_user_flag1 != null && !"".equals(app_user_flag1)) {
            String web_source_debug_for_user_id = (String) _app.configGetInfo().get("web_source_debug_for_user_flag");
            if (web_source_debug_for_user_id != null && !"".equals(web_source_debug_for_user_id)) {
                // Wraps every comma-separated id in brackets so that only whole ids match. For
                // example, "7,12" becomes "[7],[12]": flag "12" matches, and flag "1" does not,
                // because "[1]" is absent.
                String str1 = web_source_debug_for_user_id.replaceAll(",", "],[");
                str1 = "[" + str1 + "]";
                if (str1.contains("[" + app_user_flag1 + "]")) {
                    // The user is on the web debug list: web_source becomes debug, and
                    // upgrade_web_debug later stops checkWebUpdate from saving the bundle's
                    // version code.
                    _app.configGetInfo().put("web_source", "debug");
                    _app.configGetInfo().put("DEBUG", true);
                    _app.configGetInfo().put("upgrade_web_debug", true);
                }
            }
        }

        //设置游戏开发时调试接口
        String app_user_flag2 = (String) sp.get("APP_USER_FLAG");
        if (app_user_flag2 != null && !"".equals(app_user_flag2)) {
            String game_debug_for_user_id = (String) _app.configGetInfo().get("game_debug_for_user_flag");
            if (game_debug_for_user_id != null && !"".equals(game_debug_for_user_id)) {
                String str1 = game_debug_for_user_id.replaceAll(",", "],[");
                str1 = "[" + str1 + "]";
                if (str1.contains("[" + app_user_flag2 + "]")) {
                    // The user is on the game debug list: HOST is replaced with the locally stored
                    // game_debug_host, and upgrade_game_debug later stops the game version code
                    // from being saved.
                    String debug_host = (String) sp.get("game_debug_host");
                    _app.configGetInfo().put("HOST", debug_host);
                    _app.configGetInfo().put("DEBUG", true);
                    _app.configGetInfo().put("upgrade_game_debug", true);
                }
            }
        }

        //初始化微信APPID
        String weixinAppId = (String) _app.configGetInfo().get("weixin_app_id");
        // The SDK ids are used only when the configuration holds a non-empty value, and otherwise
        // the matching init call is skipped.
        if (weixinAppId != null && !"".equals(weixinAppId)) {
            _app.weixinInitApi(weixinAppId);
        }

        //初始化云娃YAYAAPPID
        String yunwaAppId = (String) _app.configGetInfo().get("yunwa_yaya_appid");
        if (yunwaAppId != null && !"".equals(yunwaAppId)) {
            YvLoginInit.initApplicationOnCreate(getApplication(), yunwaAppId);//初始化云娃人员信息
        }
    }

    public void checkUpdate() {
        checkingUpdate = true;
        try {
            // Compares the server's app versionCode with the installed one. For example, server 5
            // against installed 4 takes the APK upgrade branch, while a missing or equal value
            // goes on to the bundle checks.
            Integer appVersionCode = (Integer) _app.configGetInfo().get("upgrade_app_versioncode");
            int localAppVersionCode = _app.getPackageInfo().versionCode;
            if (appVersionCode != null && appVersionCode > localAppVersionCode) {//有新版APP
                // On Android 6.0 and later, storage read and write must both be granted first.
                // Otherwise they are requested with code 102, and this call returns, leaving the
                // result callback to restart checkUpdate.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 102);
                        return;
                    }
                }
                String appVersionInfo = (String) _app.configGetInfo().get("upgrade_app_versioninfo");
                if (appVersionInfo == null || "".equals(appVersionInfo)) {
                    // A missing upgrade_app_versioninfo falls back to a default prompt asking
                    // whether to download and install now.
                    appVersionInfo = "APP有新版本发布,是否立即下载并安装?";
                }
                String apkUrlConfig = (String) _app.configGetInfo().get("upgrade_app_apkurl");
                // A URL that does not start with "http" is treated as relative and prefixed with
                // configGetHost(). A missing upgrade_app_apkurl throws here, and the catch below
                // then opens launchTarget.
                final String apkUrl = apkUrlConfig.startsWith("http") ? apkUrlConfig : _app.configGetHost() + apkUrlConfig;
                _app.dialogInfo(_ctx, "升级提醒", appVersionInfo, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In-app download is used only for a URL ending in ".apk" on Android below
                        // 7.0. Every other case hands the URL to an external viewer and finishes
                        // the activity.
                        if (apkUrl.endsWith(".apk") && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {//7.0以下下载安装
                            new DownloadTask(_app, _this, uiHandler, true, new DownloadListener2() {
                                @Override
                                public void onStart() {
                                    statusText = "开始下载新版本";
                                }

                                @Override
                                public void onProgress(double progress) {
                                    statusText = "正在下载新版本:" + ((int) progress) + "%";
                                }

                                @Override
                                public void onSuccess(File downloadedFile) {
                                    statusText = "下载新版本成功! 正在进行安装..";
                                    //进行安装
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // On 7.0 and later the file is exposed through FileProvider,
                                    // using the package name as the authority and adding a read
                                    // grant. Below that, a file URI is used.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0以上版本
                                        Uri contentUri = FileProvider.getUriForFile(_this, _app.getPackageName(), downloadedFile);
                                        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    } else {
                                        intent.setDataAndType(Uri.fromFile(downloadedFile), "application/vnd.android.package-archive");
                                    }
                                    startActivity(intent);
                                    statusText = "";
                                    finish();
                                }

                                @Override
                                public void onError(Throwable error) {
                                    statusText = "";
                                    // APK download failed: closing the dialog finishes the
                                    // activity 2 s later and then ends the process with
                                    // System.exit(0).
                                    _app.dialogInfo(_ctx, "提示", "下载新版本失败! 请检查网络并稍后重试", false, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            uiHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    finish();
                                                    System.exit(0);
                                                }
                                            }, 2000);
                                        }
                                    }, null);
                                    _app.bugReport("下载新版本失败!");
                                    _app.bugReport(error);
                                }
                            }).execute(apkUrl);
                        } else {//跳转浏览器下载,或直接安装网络apk
                            Uri uri = Uri.parse(apkUrl);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            _this.startActivity(intent);
                            statusText = "";
                            finish();
                        }
                    }
                }, new View.OnClickListener() {
                    // Second listener, used when the upgrade is declined: the app skips the
                    // upgrade and opens launchTarget as it is.
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(_ctx, launchTarget);
                        _this.startActivity(intent);
                        finish();
                    }
                });
            } else {//无新版APP
                // No app upgrade. A missing local code defaults to the installed versionCode times
                // 100. For example, versionCode 3 gives 300, so a server bundle code of 301
                // triggers a download.
                webVersionCode = (Integer) _app.configGetInfo().get("upgrade_web_versioncode");
                localWebVersionCode = (Integer) _app.sharedPreferencesGetMap().get("web_local_versioncode");
                if (localWebVersionCode == null) localWebVersionCode = localAppVersionCode * 100;

                gameVersionCode = (Integer) _app.configGetInfo().get("upgrade_game_versioncode");
                localGameVersionCode = (Integer) _app.sharedPreferencesGetMap().get("game_local_versioncode");
                if (localGameVersionCode == null) localGameVersionCode = localAppVersionCode * 100;
                // The web bundle goes first. The game bundle is started here only when no web
                // download is due; otherwise the web callback starts it after unzipping. For
                // example, with web 301 and game 305 against local 300, only checkWebUpdate runs
                // from here.
                if (webVersionCode != null && webVersionCode > localWebVersionCode) {//有新页面包需要下载
                    checkWebUpdate();//下载页面文件
                }
                if ((webVersionCode == null || webVersionCode <= localWebVersionCode)
                        && gameVersionCode != null && gameVersionCode > localGameVersionCode) {//有新游戏包需要下载
                    checkGameUpdate();//下载游戏
                }
                // When any download is due, this returns and the download callbacks open
                // launchTarget. The activity is launched directly only when both bundles are
                // current.
                if (webVersionCode != null && webVersionCode > localWebVersionCode
                        || gameVersionCode != null && gameVersionCode > localGameVersionCode) {
                    return;
                }
                //页面和游戏没有更新
                Intent intent = new Intent(_ctx, launchTarget);
                _this.startActivity(intent);
                finish();
            }
        } catch (Throwable error) {
            statusText = "";
            _app.logError("检查更新时发生异常", error);
            _app.bugReport("检查更新时发生异常");
            _app.bugReport(error);
            //不能检查更新时直接进入
            Intent intent = new Intent(_ctx, launchTarget);
            _this.startActivity(intent);
            finish();
        } finally {
            checkingUpdate = false;
        }
    }

    public void checkWebUpdate() {
        // Same storage-permission guard as in checkUpdate, with the same request code 102 and a
        // restart through the result callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 102);
                return;
            }
        }

        String bundleUrlConfig = (String) _app.configGetInfo().get("upgrade_web_bundleurl");
        // A relative bundle URL is resolved against configGetHost(), as with the APK URL.
        String bundleUrl = bundleUrlConfig.startsWith("http") ? bundleUrlConfig : _app.configGetHost() + bundleUrlConfig;

        // Bundles are unpacked under the app's private external storage, in a bundle_web
        // directory.
        String bundlePath = _app.externalStorageGetPrivatePath("/bundle_web").toString();

        new DownloadTask(_app, _this, uiHandler, true, new DownloadListener2() {
            @Override
            public void onStart() {
                statusText = "开始下载页面更新包";
            }

            @Override
            public void onProgress(double progress) {
                statusText = "正在下载页面更新包:" + ((int) progress) + "%";
            }

            @Override
            public void onSuccess(File downloadedFile) {
                statusText = "下载页面更新包成功!";
                ZipFile zipFile = null;
                try {
                    //解压缩到bundlePath目录下
                    String filename = downloadedFile.getName();
                    if (filename.length() > 0) {
                        int idx = filename.lastIndexOf('.');
                        if (idx > -1 && idx < filename.length()) {
                            filename = filename.substring(0, idx);
                        }
                    }

                    String unzipFolder = bundlePath + "/" + filename;
                    statusText = "准备解压页面..";
                    // Any earlier folder of the same name is removed first so that files from an
                    // older unpack do not mix with the new ones.
                    deleteFileOrFolder(new File(unzipFolder));

                    // Entry names are decoded as GBK.
                    zipFile = new ZipFile(downloadedFile, "GBK");
                    Enumeration<?> enumeration = zipFile.getEntries();
                    ZipEntry zipEntry = null;
                    int zipCount = 1;
                    while (enumeration.hasMoreElements()) {
                        statusText = "正在解压页面:" + (zipCount++);
                        zipEntry = (ZipEntry) enumeration.nextElement();
                        String unzipEntryName = zipEntry.getName();
                        String unzipEntryPath = unzipFolder + "/" + unzipEntryName;
                        // Every entry is checked against the target folder before anything is
                        // created or written for it. A failure aborts the whole unpack into the
                        // catch below.
                        checkUnzipEntry(unzipFolder, unzipEntryPath);
                        if (zipEntry.isDirectory()) {//zipEntry是否为目录
                            File unzipEntryDir = new File(unzipEntryPath);
                            if (!unzipEntryDir.exists()) {
                                unzipEntryDir.mkdirs();
                            }
                            continue;
                        }

                        // The parent directory is the entry path cut at its last "/", so
                        // "<folder>/css/a.css" gives "<folder>/css". It is created before the file
                        // is opened.
                        unzipEntryPath = unzipEntryPath.substring(0, unzipEntryPath.lastIndexOf("/"));
                        File unzipEntryDir = new File(unzipEntryPath);
                        if (!unzipEntryDir.exists()) {
                            unzipEntryDir.mkdirs();
                        }
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(unzipFolder + "/" + unzipEntryName));
                        BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                        // Copies the entry in 1 KB chunks until read returns -1.
                        byte[] readContent = new byte[1024];
                        int readCount = bis.read(readContent);
                        while (readCount != -1) {
                            bos.write(readContent, 0, readCount);
                            readCount = bis.read(readContent);
                        }
                        bos.close();
                        bis.close();
                    }
                    zipFile.close();
                    downloadedFile.delete();

                    Map sp = _app.sharedPreferencesGetMap();
                    // The previous bundle path is kept as web_local_bundle_last before
                    // web_local_bundle is pointed at the new folder.
                    String oldBundlePath = (String) sp.get("web_local_bundle");
                    if (oldBundlePath != null && !"".equals(oldBundlePath)) {
                        sp.put("web_local_bundle_last", oldBundlePath);
                    }
                    sp.put("web_local_bundle", unzipFolder);
                    // A debug bundle leaves web_local_version code as it was, so the next start
                    // compares against the old code and downloads again.
                    boolean upgrade_web_debug = (Boolean) _app.configGetInfo().get("upgrade_web_debug");//是否为调试程序包
                    if (!upgrade_web_debug) {
                        sp.put("web_local_versioncode", webVersionCode);
                    }
                    _app.sharedPreferencesSetMap(sp);
                    statusText = "页面更新完成!";
                } catch (Throwable error) {
                    statusText = "";
                    ZipFile.closeQuietly(zipFile);
                    _app.logError("进行页面热更新时发生异常", error);
                    _app.bugReport("进行页面热更新时发生异常 ");
                    _app.bugReport(error);
                }
                // Continues the chain begun in checkUpdate by starting the game download when one
                // is due, and otherwise opens launchTarget.
                if (gameVersionCode != null && gameVersionCode > localGameVersionCode) {//有新游戏包需要下载
                    checkGameUpdate();//下载游戏
                }else{//游戏没有更新
                    Intent intent = new Intent(_ctx, launchTarget);
                    _this.startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onError(Throwable error) {
                statusText = "";
                _app.dialogInfo(_ctx, "提示", "下载页面更新包失败! 请检查网络并稍后重试", false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                                System.exit(0);
                            }
                        }, 2000);
                    }
                }, null);
                _app.bugReport("下载页面更新包失败!");
                _app.bugReport(error);
            }
        }).execute(bundleUrl, null, bundlePath);
    }

    /**
     * Follows the same permission, download, unpack and bookkeeping steps as checkWebUpdate, but
     * uses the game keys and a bundle_game directory. Afterwards it always opens launchTarget,
     * because nothing is chained after it.
     */
    public void checkGameUpdate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 102);
                return;
            }
        }

        String bundleUrlConfig = (String) _app.configGetInfo().get("upgrade_game_bundleurl");
        String bundleUrl = bundleUrlConfig.startsWith("http") ? bundleUrlConfig : _app.configGetHost() + bundleUrlConfig;

        String bundlePath = _app.externalStorageGetPrivatePath("/bundle_game").toString();

        new DownloadTask(_app, _this, uiHandler, true, new DownloadListener2() {
            @Override
            public void onStart() {
                statusText = "开始下载资源更新包";
            }

            @Override
            public void onProgress(double progress) {
                statusText = "正在下载资源更新包:" + ((int) progress) + "%";
            }

            @Override
            public void onSuccess(File downloadedFile) {
                statusText = "下载资源更新包成功!";
                ZipFile zipFile = null;
                try {
                    //解压缩到bundlePath目录下
                    String filename = downloadedFile.getName();
                    if (filename.length() > 0) {
                        int idx = filename.lastIndexOf('.');
                        if (idx > -1 && idx < filename.length()) {
                            filename = filename.substring(0, idx);
                        }
                    }

                    String unzipFolder = bundlePath + "/" + filename;
                    statusText = "准备解压资源..";
                    // Clears any earlier unpack of a bundle with the same file name before
                    // extracting.
                    deleteFileOrFolder(new File(unzipFolder));

                    zipFile = new ZipFile(downloadedFile, "GBK");
                    Enumeration<?> enumeration = zipFile.getEntries();
                    ZipEntry zipEntry = null;
                    int zipCount = 1;
                    while (enumeration.hasMoreElements()) {
                        statusText = "正在解压资源:" + (zipCount++);
                        zipEntry = (ZipEntry) enumeration.nextElement();
                        String unzipEntryName = zipEntry.getName();
                        String unzipEntryPath = unzipFolder + "/" + unzipEntryName;
                        // Path check on each entry before any write, as in the web unpack.
                        checkUnzipEntry(unzipFolder, unzipEntryPath);
                        if (zipEntry.isDirectory()) {//zipEntry是否为目录
                            File unzipEntryDir = new File(unzipEntryPath);
                            if (!unzipEntryDir.exists()) {
                                unzipEntryDir.mkdirs();
                            }
                            continue;
                        }

                        unzipEntryPath = unzipEntryPath.substring(0, unzipEntryPath.lastIndexOf("/"));
                        File unzipEntryDir = new File(unzipEntryPath);
                        if (!unzipEntryDir.exists()) {
                            unzipEntryDir.mkdirs();
                        }
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(unzipFolder + "/" + unzipEntryName));
                        BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                        byte[] readContent = new byte[1024];
                        int readCount = bis.read(readContent);
                        while (readCount != -1) {
                            bos.write(readContent, 0, readCount);
                            readCount = bis.read(readContent);
                        }
                        bos.close();
                        bis.close();
                    }
                    zipFile.close();
                    downloadedFile.delete();

                    Map sp = _app.sharedPreferencesGetMap();
                    String oldBundlePath = (String) sp.get("game_local_bundle");
                    if (oldBundlePath != null && !"".equals(oldBundlePath)) {
                        sp.put("game_local_bundle_last", oldBundlePath);
                    }
                    sp.put("game_local_bundle", unzipFolder);
                    // A debug game bundle leaves game_local_versioncode unchanged, so the same
                    // comparison repeats on the next start.
                    boolean upgrade_game_debug = (Boolean) _app.configGetInfo().get("upgrade_game_debug");//是否为调式包
                    if (!upgrade_game_debug) {//非调式包,不需要更新版本号
                        sp.put("game_local_versioncode", gameVersionCode);
                    }
                    // Sets reset_cocos_searchpath in the same saved map as the new bundle path, so
                    // both are written together by sharedPreferencesSetMap.
                    sp.put("reset_cocos_searchpath", true);
                    _app.sharedPreferencesSetMap(sp);
                    statusText = "资源更新完成!";
                } catch (Throwable error) {
                    statusText = "";
                    ZipFile.closeQuietly(zipFile);
                    _app.logError("进行资源热更新时发生异常", error);
                    _app.bugReport("进行资源热更新时发生异常 ");
                    _app.bugReport(error);
                }
                // Reached after success or after a caught unpack failure, so the target screen
                // opens in both cases.
                Intent intent = new Intent(_ctx, launchTarget);
                _this.startActivity(intent);
                finish();
            }

            @Override
            public void onError(Throwable error) {
                // Game bundle download failed: closing the dialog finishes the activity 2 s later
                // and ends the process.
                statusText = "";
                _app.dialogInfo(_ctx, "提示", "下载资源更新包失败! 请检查网络并稍后重试", false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                                System.exit(0);
                            }
                        }, 2000);
                    }
                }, null);
                _app.bugReport("下载资源更新包失败!");
                _app.bugReport(error);
            }
        }).execute(bundleUrl, null, bundlePath);
    }

    /**
     * Canonical paths resolve "." and ".." segments, so an entry such as "../x" resolves outside
     * the folder and is rejected with an IOException. Requiring basePath plus a separator stops a
     * sibling such as "bundle_web/a2" from passing as being inside "bundle_web/a".
     */
    private static void checkUnzipEntry(String unzipFolder, String unzipEntryPath) throws IOException {
        String basePath = new File(unzipFolder).getCanonicalPath();
        String entryPath = new File(unzipEntryPath).getCanonicalPath();
        if (!entryPath.equals(basePath) && !entryPath.startsWith(basePath + File.separator)) {
            throw new IOException("压缩包条目超出解压目录: " + unzipEntryPath);
        }
    }

    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory. A path that does
     * not exist is left alone.
     */
    public static void deleteFileOrFolder(File fileOrFolder) {
        if (fileOrFolder.exists()) {
            if (fileOrFolder.isDirectory()) {
                for (File f : fileOrFolder.listFiles()) {
                    if (f.isDirectory()) {
                        deleteFileOrFolder(f);
                    } else if (f.isFile()) {
                        f.delete();
                    }
                }
            }
            fileOrFolder.delete();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request made with code 102 is handled here.
        if (requestCode != 102) return;

        // Both grants are needed. Indexes 0 and 1 follow the order requested: write, then read.
        if (grantResults.length > 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {//允许了存储权限
            //接着检测更新
            if (!checkingUpdate) {
                // Restarting checkUpdate re-evaluates from the start whether the app, web or game
                // update is due, instead of resuming the step that asked for permission.
                checkUpdate();
            }
        } else {//禁用了存储权限
            // With storage access refused the app cannot update, so closing this dialog finishes
            // the activity.
            _app.dialogInfo(_ctx, "提示", "您禁用了SD卡访问权限,必须开通该权限后才能使用APP", false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }, null);
        }
    }
}
