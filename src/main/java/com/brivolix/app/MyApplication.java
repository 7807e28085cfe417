/*
 * Shared application object reached through me() once onCreate has stored the instance. onCreate
 * builds the crash handler, SQL proxy, HTTP client, image loader and X5 web core, and starts a
 * debug database service. A config map filled by configInitInfo supplies HOST for turning relative
 * URLs into full ones in the image loaders, bugReport and httpSend; its DEBUG flag gates logging
 * and the debug service. The WeChat flows are split into Begin and End pairs: Begin stores a
 * ServerCallback and sends a request through wxApi, which weixinInitApi must have set first, and
 * End sends one JSON result to that callback and clears it. httpSend adds signing parameters and
 * caches successful responses in the package-named shared preferences, which it replays when
 * offline. It reports results through HttpCallback, where a false return asks the app to toast the
 * message.
 */
package com.brivolix.app;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.QbSdk;
import com.brivolix.app.act.main.MainAct;
import com.brivolix.app.util.http.HttpRequestClient;
import com.brivolix.app.util.crash.AppInitializer;
import com.brivolix.app.util.db.SqlProxy;
import com.brivolix.app.util.jsbridge.MarshallableObject;
import com.brivolix.app.util.jsbridge.ServerCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

import pl.com.salsoft.sqlitestudioremote.SQLiteStudioService;

/**
 * The lint suppression covers the dialogs and list rows below, which inflate layouts with a null
 * parent.
 */
@SuppressLint("InflateParams")
public class MyApplication extends Application {

    /** ---------------------------- 单例模式 --------------------------------**/

    private static MyApplication instance = null; // 单例实例
    /**
     * Returns null until onCreate has run, so any caller that runs earlier in the process gets
     * null.
     */
    public static MyApplication me() { // 取得单例

        return instance;
    }
    private Timer timer = null;
    /**
     * The Application object is built on the main thread, so this Handler posts to the main
     * looper; weixinShareBegin's worker thread uses it to show toasts.
     */
    private Handler mainHandler = new Handler();
    // 生命周期
    @Override
    public void onCreate() {

        // The framework requires super.onCreate to be called before the rest of setup.
        super.onCreate();
        // 初始化实例
        instance = this;
        // 初始化异常捕获
        AppInitializer.getInstance().init(this);
        // 初始化SQL代理
        sqlProxy = new SqlProxy();
        // 初始化HTTP客户端
        httpClient = new HttpRequestClient();
        // 初始化图片加载器
        DisplayImageOptions options = new DisplayImageOptions
                .Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .build();
        // Decoded bitmaps kept in the memory cache are limited to 300x300 and only one size per
        // URI is kept. LIFO order loads the most recently requested image first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration
                .Builder(this)
                .memoryCacheExtraOptions(300, 300)
                .defaultDisplayImageOptions(options)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // Every later ImageLoader call in imageLoadUrlForView relies on this global init.
        ImageLoader.getInstance().init(config);
        // 初始化内置浏览器X5内核
        HashMap<String, Object> map = new HashMap<>();
        // The speedy class loader setting has to be passed to QbSdk before initX5Environment reads
        // its settings.
        map.put("use_speedy_classloader", true);
        QbSdk.initTbsSettings(map);
        // X5 initialisation reports back asynchronously through this callback; tbsX5Loaded stays
        // false until it fires.
        QbSdk.PreInitCallback preInitCallback = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isX5Core) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功
                MyApplication.this.tbsX5Loaded = isX5Core;
                // A false value here means the X5 core did not load.
                Log.d("app", "----x5内核加载状态 is " + isX5Core);
            }

            @Override
            public void onCoreInitFinished() {

            }
        };
        // Uses the application context so no activity is held by the SDK.
        QbSdk.initX5Environment(getApplicationContext(), preInitCallback);
        // 初始化SQLiteStudio服务
        if (this.configEnableDebug()) {
            // The config map starts empty, so this runs only if DEBUG is already true in config
            // when onCreate reaches this point.
            SQLiteStudioService.instance().start(this);
        }
    }
    // 关闭应用程序
    @Override
    public void onTerminate() {

        // 关闭SQLiteStudio服务
        if (this.configEnableDebug()) {
            // Stops the service under the same DEBUG check as the start; if the flag changed in
            // between, start and stop will not pair.
            SQLiteStudioService.instance().stop();
        }
    }

    /**------------------------------工具函数----------------------------------*/

    // 图片加载-网络图片加载到ImageView
    public void imageLoadUrlForView(String imageUrl, ImageView imageView) {

        // A null or empty URL leaves the ImageView unchanged.
        if (imageUrl == null || "".equals(imageUrl)) {
            return;
        }
        // A relative path is joined straight onto HOST with no separator added, so HOST "H" and
        // "/img/a.png" give "H/img/a.png". With no HOST set, the path is used unchanged.
        if (! imageUrl.startsWith("http://") && ! imageUrl.startsWith("https://")) {
            imageUrl = this.configGetHost() + imageUrl;
        }
        // Loading is asynchronous; the view is set only on successful completion, and a failure
        // leaves its previous image in place.
        ImageLoader.getInstance().loadImage(imageUrl, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUrl, View view, Bitmap loadedImage) {

                super.onLoadingComplete(imageUrl, view, loadedImage);
                // The bitmap is only set here, when loading completes; an earlier image stays
                // until then.
                imageView.setImageBitmap(loadedImage);
            }
        });
    }
    // 图片加载-网络图片加载到Bitmap对象
    public Bitmap imageLoadUrl(String imageUrl) throws Exception {

        // Blocks on the network, so it must run off the main thread; decodeStream yields null when
        // the bytes are not an image.
        if (imageUrl == null || "".equals(imageUrl)) return null;
        if (! imageUrl.startsWith("http://") && ! imageUrl.startsWith("https://")) {
           imageUrl = this.configGetHost() + imageUrl;
        }
        // Relative URLs are completed with HOST in the same way as imageLoadUrlForView.
        InputStream is = new URL(imageUrl).openStream();
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        is.close();
        return bitmap;
    }
    // 图片加载-截取整个应用程序图片
    public Bitmap imageCaptureScreen(Activity activity) {

        // Uses the decor view's drawing cache as a full-window bitmap, status bar area included.
        View v = activity.getWindow().getDecorView();
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        Bitmap globalBmp = v.getDrawingCache();

        int statusBarHeight = 0;
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible display frame is taken as the status bar height and cut off. For
        // a 1080x1920 screen with top 72, the crop is 1080x1848 starting at y=72.
        statusBarHeight = frame.top;
        // The crop size comes from the default display metrics, not from the cache bitmap, so the
        // two must agree in size or createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(
                globalBmp,
                0,
                statusBarHeight,
                this.getScreenWidth(activity),
                this.getScreenHeight(activity) - statusBarHeight
        );

        // 释放内存
        globalBmp.recycle();
        // The cache bitmap is recycled and the cache freed only after the crop is made, so the
        // returned bitmap is taken before its source goes away.
        v.destroyDrawingCache();
        return bitmap;
    }
    // 图片加载-将图片存储为文件
    public String imageSaveToFile(String imageName, Bitmap bitmap) {

        // Writes into the shared public Pictures directory; mkdir creates only that last folder
        // level.
        File appDir = this.externalStorageGetCommonPath(Environment.DIRECTORY_PICTURES);
        if (! appDir.exists()) {
            appDir.mkdir();
        }
        // The ".jpg" suffix is always appended, and a file with the same name is overwritten.
        String fileName = imageName + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Always encodes JPEG at quality 100, whatever the source format.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            // Returns the saved path, or null when opening or writing fails.
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
    // 图片加载-缩放Bitmap到一个最大值中去
    public Bitmap imageScaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {

        // Shrinks width first, then height, keeping the aspect ratio and never enlarging. For
        // 400x300 into 150x150, p=0.375 gives 150x112 and the height check passes. For 100x400,
        // width passes, then p=0.375 gives 37x150.
        int targetWidth = bitmap.getWidth();
        int targetHeight = bitmap.getHeight();
        if (targetWidth > maxWidth) {
            double p = (double) maxWidth / targetWidth;
            targetWidth = (int) (targetWidth * p);
            targetHeight = (int) (targetHeight * p);
        }
        if (targetHeight > maxHeight) {
            double p = (double) maxHeight / targetHeight;
            targetWidth = (int) (targetWidth * p);
            targetHeight = (int) (targetHeight * p);
        }
        // createScaledBitmap hands back the same object when the size is unchanged, which is what
        // the check below relies on.
        Bitmap b = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
        // 尺寸不变时返回的就是原图, 不能回收
        if (b != bitmap) bitmap.recycle();
        // When a new bitmap is made, the input has been recycled, so callers must use only the
        // returned bitmap.
        return b;
    }
    // 图片加载-压缩Bitmap
    public Bitmap imageCompressBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {

        // Encodes and decodes again so a lossy format and quality take effect in pixel data. The
        // input is recycled, so callers must switch to the result.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(format, quality, bos);
        byte[] b = bos.toByteArray();
        Bitmap compressBm = BitmapFactory.decodeByteArray(b, 0, b.length);
        bitmap.recycle();
        return compressBm;
    }
    // 图片加载-转换为Base64字符串
    public String imageConvertBase64(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {

        // Base64.DEFAULT breaks the output into lines with newlines; callers that need one line
        // must strip them.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(format, quality, baos);
        byte[] bytes = baos.toByteArray();
        String str = Base64.encodeToString(bytes, Base64.DEFAULT);
        return str;
    }
    // 图片加载-转换为Byte数组
    public byte[] imageConvertByteArray(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {

        // Unlike imageCompressBitmap, the input bitmap is left alive.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(format, quality, bos);
        byte[] data = bos.toByteArray();
        return data;
    }
    // Base64-从文件中加载Base64
    public String base64ConvertFromFile(String filePath) throws Exception {

        // Reads the whole file into one buffer and then encodes it.
        InputStream in = null;
        byte[] data;
        try {
            in = new FileInputStream(filePath);
            // The buffer is sized by available(), which for a local file stream is the remaining
            // length.
            data = new byte[in.available()];
            in.read(data);
            in.close();
        } finally {
            // Closes the stream on failure too; on success it has already been closed once, and a
            // second close has no effect.
            if (in != null)
                in.close();
        }
        // Encodes with Decoder.BASE64Encoder rather than the android.util.Base64 used by
        // imageConvertBase64.
        BASE64Encoder encoder = new BASE64Encoder();
        return encoder.encode(data);
    }
    // Base64-将Base64存储到文件
    public void base64ConvertToFile(String filePath, String base64Data) throws Exception {

        // filePath must include a parent directory, since getParentFile is dereferenced; only that
        // one folder level is created if missing.
        File file = new File(filePath);
        File authFolder = file.getParentFile();
        if (! authFolder.exists()) {
            authFolder.mkdir();
        }
        // The stream is closed in finally, so a decode or write failure still releases the file
        // before the exception goes up.
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            BASE64Decoder decoder = new BASE64Decoder();
            // Decodes the whole string in memory and writes it in one call, replacing any existing
            // file.
            out.write(decoder.decodeBuffer(base64Data));
            out.flush();
            out.close();
        } finally {
            if (out != null)
                out.close();
        }
    }
    // 外部存储-判断外部存储是否可用
    public boolean externalStorageExist() {
        // Only MEDIA_MOUNTED counts, so read-only or removed storage gives false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }
    // 外部存储-获取外存的根目录
    public File externalStorageGetRootPath() {

        // Returns the primary shared storage root, whether or not it is mounted.
        return Environment.getExternalStorageDirectory();
    }
    // 外部存储-获取外存的公共目录
    public File externalStorageGetCommonPath(String subType) {

        // The subType is a directory type such as Environment.DIRECTORY_PICTURES; the directory
        // may not exist yet.
        return Environment.getExternalStoragePublicDirectory(subType);
    }
    // 外部存储-获取外存的私有目录
    public File externalStorageGetPrivatePath(String subType) {

        // App-specific external directory, removed with the app; getExternalFilesDir can return
        // null when storage is not available.
        return this.getExternalFilesDir(subType);
    }
    // 外部存储-获取SDCARD列表
    public List<String> externalStorageGetSdCardPaths() throws Exception {

        // Reads volumes through reflection on StorageManager.getVolumeList and each volume's
        // getPath and isRemovable; any reflection failure is thrown to the caller.
        List<String> result = new ArrayList<>();
        StorageManager sm = (StorageManager) this.getSystemService(Context.STORAGE_SERVICE);
        Class<?> smc = sm.getClass();
        Method methodGetVolumeList = smc.getDeclaredMethod("getVolumeList");
        Object[] volumnes = (Object[]) methodGetVolumeList.invoke(sm);
        for (Object volume : volumnes) {
            Method vMgetPath = volume.getClass().getDeclaredMethod("getPath");
            Method vMisRemovable = volume.getClass().getDeclaredMethod("isRemovable");
            String path = (String) vMgetPath.invoke(volume);
            boolean isRemovable = (Boolean) vMisRemovable.invoke(volume);
            // Only removable volumes are kept, so built-in storage is left out.
            if (isRemovable) result.add(path);
        }
        // Each path is logged, but only when DEBUG is on.
        for (String s : result) logInfo("sd card path = > " + s);
        return result;
    }
    // 判断网络是否连接
    public boolean isNetworkAvailable() {

        // True if any network reported by getAllNetworkInfo is CONNECTED; httpSend uses this to
        // choose its offline branch.
        Context context = this.getApplicationContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated as offline.
        if (connectivityManager == null) return false;
        NetworkInfo[] networkInfoS = connectivityManager.getAllNetworkInfo();
        boolean isAvailable = false;
        for (int i = 0; i < networkInfoS.length; i++) {
            if (networkInfoS[i].getState() == NetworkInfo.State.CONNECTED) {
                isAvailable = true;
                break;
            }
        }
        return isAvailable;
    }
    // 判断是否加载x5内核
    private boolean tbsX5Loaded = false;
    /**
     * Reports what the X5 callback in onCreate stored; false while initialisation is still
     * pending.
     */
    public boolean isTbsX5Loaded() {

        return this.tbsX5Loaded;
    }
    // 取得MD5码
    public String getMd5(String content) {

        // Returns 32 lowercase hex digits of the MD5 of content, or an empty string if MD5 is
        // unavailable. The bytes use the platform default charset.
        String result = new String();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(content.getBytes());
            byte[] keyBytes = md.digest();
            StringBuffer sb = new StringBuffer("");
            for (int i = 0; i < keyBytes.length; i++) {
                int key = keyBytes[i];
                // Turns a signed byte into 0..255, so -1 becomes 255 and prints as "ff".
                if (key < 0) key += 256;
                // Pads single hex digits, so 10 becomes "0a" and each byte always gives two
                // characters.
                if (key < 16) sb.append("0");
                sb.append(Integer.toHexString(key));
            }
            result = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }
    public String getAssetsFileContent(String fileName) throws Exception {

        String fullName;
        if (fileName.startsWith("file:///android_asset")) {
            fullName = fileName;
        } else {
            if (! fileName.startsWith("/")) {
                fullName = "/" + fileName;
            } else {
                fullName = fileName;
            }
            fullName = "file:///android_asset" + fullName;
        }
        // AssetManager.open needs a path relative to the assets root, so the URL prefix and its
        // trailing slash are removed.
        InputStream input = this.getAssets().open(fullName.substring("file:///android_asset/".length()));
        int size = input.available();
        byte[] data = new byte[size];
        input.read(data);
        input.close();
        // Reads the whole asset with one read sized by available() and decodes it as UTF-8.
        return new String(data, "utf-8");
    }
    /**
     * Flags 0 requests only basic package data such as version name and code.
     */
    public PackageInfo getPackageInfo() throws Exception {

        PackageManager packageManager = this.getPackageManager();
        return packageManager.getPackageInfo(this.getPackageName(), 0);
    }
    /**
     * Builds "MODEL [MANUFACTURER PRODUCT] OS Version RELEASE DeviceID id" on one line, with the
     * ID read by the ANDROID_ID key.
     */
    public String getDeviceInfo() {

        String info = new String(android.os.Build.MODEL)
                + " [" + android.os.Build.MANUFACTURER
                + " " + android.os.Build.PRODUCT + "]"
                + " OS Version " + android.os.Build.VERSION.RELEASE
                + " DeviceID " + Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        return info;
    }
    /**
     * Pixel width from the default display metrics of the given context.
     */
    public int getScreenWidth(Context context) {

        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }
    /**
     * Pixel height from the default display metrics; imageCaptureScreen subtracts the status bar
     * from this value.
     */
    public int getScreenHeight(Context context) {

        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }
    /**
     * Reads the internal status_bar_height dimension by reflection and converts it to pixels;
     * returns -1 if any step fails.
     */
    public int getStatusHeight(Context context) {
        int statusBarHeight = -1;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }


    /**------------------------------第三方api操作--------------------------------*/

    private IWXAPI wxApi = null; // 微信api(事先注册)
    // 微信-注册微信api
    public void weixinInitApi(String appId) {

        // Must run before any weixin Begin method, since each of them calls wxApi directly.
        // Signature checking is turned off by the false argument.
        this.wxApi = WXAPIFactory.createWXAPI(this, appId, false);
        this.wxApi.registerApp(appId);
    }
    // 微信-获取api
    public IWXAPI weixinGetApi() {

        return this.wxApi;
    }
    // 微信-授权登录(开始)
    private ServerCallback authCallback = null;
    /**
     * Stores the callback, replacing any earlier pending one, and asks for the snsapi_userinfo
     * scope. state is passed back unchanged in weixinOauthEnd.
     */
    public void weinxinOauthBegin(String state, ServerCallback callback) {

        this.authCallback = callback;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = state;
        this.wxApi.sendReq(req);
    }
    // 微信-授权登录(结束)
    public void weixinOauthEnd(String code, String state) {

        // With no pending callback the result is dropped. The callback is cleared after use, so a
        // repeated End call does nothing.
        if (this.authCallback == null) return;
        Map<String, Object> map = new HashMap<>();
        map.put("res_code", 1);
        map.put("res_msg", "取得微信授权CODE成功");
        map.put("code", code);
        map.put("state", state);
        // Sends {"res_code":1,"res_msg":...,"code":...,"state":...} as JSON to the page callback
        // under the name zybapp.
        this.authCallback.invoke("zybapp", new MarshallableObject(JSON.toJSONString(map)));
        this.authCallback = null;
    }
    // 微信-分享到微信(开始)
    private ServerCallback shareCallback = null;
    /**
     * Work runs on a new thread because the thumbnail is downloaded from imageUrl. Errors are
     * posted back to the main thread.
     */
    public void weixinShareBegin(final String title, final String description, final String imageUrl,
                                 final String webpageUrl, final String scene, ServerCallback callback) throws Exception {

        this.shareCallback = callback;
        Runnable runnable = new Runnable() {
            @SuppressLint("DefaultLocale")
            @Override
            public void run() {

                try {
                    WXWebpageObject wxWebpageObject = new WXWebpageObject();
                    wxWebpageObject.webpageUrl = webpageUrl;
                    WXMediaMessage wxMediaMessage = new WXMediaMessage(wxWebpageObject);
                    wxMediaMessage.title = title;
                    wxMediaMessage.description = description;
                    InputStream is = new URL(imageUrl).openStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    // WeChat thumbnails are kept small, so the image is scaled to fit 150x150;
                    // imageScaleBitmap recycles the downloaded original.
                    bitmap = MyApplication.this.imageScaleBitmap(bitmap, 150, 150);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The thumbnail format follows the URL suffix. Any other suffix, such as one
                    // followed by a query string, writes nothing, and thumbData ends up empty.
                    if (imageUrl.toLowerCase().endsWith(".png")) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    } else if (imageUrl.toLowerCase().endsWith(".jpg") || imageUrl.toLowerCase().endsWith(".jpeg")) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    }
                    // Safe to recycle here because the compressed bytes are already in baos.
                    bitmap.recycle();
                    wxMediaMessage.thumbData = baos.toByteArray();
                    baos.close();
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.message = wxMediaMessage;
                    // "WXSceneSession" and "WXSceneFavorite" are matched exactly; any other value
                    // shares to the timeline.
                    if (scene.equals("WXSceneSession")) {
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    } else if (scene.equals("WXSceneFavorite")) {
                        req.scene = SendMessageToWX.Req.WXSceneFavorite;
                    } else {
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    }
                    // The title doubles as the transaction ID, so two shares with the same title
                    // carry the same ID.
                    req.transaction = title;
                    MyApplication.this.wxApi.sendReq(req);
                } catch (final Throwable e) {
                    final String errorMsg = "加载微信分享时发生异常,请检查图片链接是否正确. " + e.getMessage();
                    // 工作线程没有Looper, 提示与上报交回主线程
                    MyApplication.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            MyApplication.this.toastShowLong(errorMsg);
                            MyApplication.this.bugReport(errorMsg);
                            // Reports both the readable message and the full stack trace.
                            MyApplication.this.bugReport(e);
                        }
                    });
                }
            }
        };
        // A plain thread with no Looper, which is why UI work goes through mainHandler.
        Thread thread = new Thread(runnable);
        thread.start();
    }
    // 微信-分享到微信(结束)
    public void weixinShareEnd() {
        // Same contract as weixinOauthEnd: one JSON result to the stored callback, then cleared,
        // and nothing if none is pending.
        if (this.shareCallback == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("res_code", 1);
        map.put("res_msg", "调起微信分享成功");
        this.shareCallback.invoke("zybapp", new MarshallableObject(JSON.toJSONString(map)));
        this.shareCallback = null;
    }
    // 微信-微信支付(开始)
    private ServerCallback payCallback = null;
    /**
     * All order fields are passed through unchanged into PayReq; the signing happens before this
     * call, not here.
     */
    public void weixinPayBegin(String appId, String nonceStr, String packageValue, String partnerId,
                               String prepayId, String sign, String timeStamp, String extData, ServerCallback callback) {

        // Replaces any earlier pending pay callback.
        this.payCallback = callback;
        PayReq req = new PayReq();
        req.appId = appId;
        req.nonceStr = nonceStr;
        req.packageValue = packageValue;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.sign = sign;
        req.timeStamp = timeStamp;
        req.extData	= extData;
        this.wxApi.sendReq(req);
    }
    // 微信-微信支付(结束)
    public void weixinPayEnd(String extData) {
        // extData from the pay response is returned to the page so it can match the result to its
        // order.
        if (this.payCallback == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("res_code", 1);
        map.put("res_msg", "调起微信支付成功");
        map.put("extData", extData);
        this.payCallback.invoke("zybapp", new MarshallableObject(JSON.toJSONString(map)));
        this.payCallback = null;
    }


    /**--------------------------- BUG上报 -------------------------------**/

    public void bugReport(Throwable throwable) {

        // Renders the full stack trace into a string and sends it through the string overload.
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        printWriter.close();
        this.bugReport(stringWriter.toString());
    }
    /**
     * Sends the text to the crash_report_url config entry; with no URL set, nothing is sent.
     */
    public void bugReport(String errorInfo) {

        String bugUrl = (String) this.configGetInfo().get("crash_report_url");
        if (bugUrl == null || "".equals(bugUrl)) return;
        // A URL not starting with "http" is treated as relative to HOST.
        if (! bugUrl.startsWith("http")) {
            bugUrl = this.configGetHost() + bugUrl;
        }
        try {
            // Both handlers return true, so a failed report never shows a toast.
            HttpCallback callback = new HttpCallback() {
                @Override
                public boolean onResult(boolean isSuccess, JSONObject result) throws Exception {return true;}
                @Override
                public boolean onError(String msg) throws Exception {return true;}
            };
            Map<String, Object> map = new HashMap<>();
            map.put("appExceptionTrace", errorInfo);
            // Goes through httpSend as an uncached GET, so the usual signing parameters are added.
            // Offline, the callback above absorbs the error.
            this.httpSend(
                    null,
                    false,
                    false,
                    bugUrl,
                    map,
                    callback
            );
        } catch (Throwable ignored) {}
    }


    /**--------------------------- 处理本地数据库编码区 -------------------------------**/

    private SqlProxy sqlProxy = null; // SQL代理
    // 取得SQL代理类
    public SqlProxy sqlProxyGet() {

        // Null until onCreate has built the proxy.
        return this.sqlProxy;
    }

    /**--------------------------- 处理本地偏好设置区 -------------------------------**/

    // 取得偏好设置对象
    public SharedPreferences sharedPreferencesGet() {

        // The preferences file is named after the package. httpSend also writes its cached
        // responses here, keyed by MD5.
        return this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
    }
    // 取得偏好设置的MAP数据
    public Map<String, ?> sharedPreferencesGetMap() {

        // The map includes httpSend's cached response entries next to app settings.
        SharedPreferences preferences = this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getAll();
    }
    // 设置偏好设置从MAP数据
    public void sharedPreferencesSetMap(Map<String, ?> dataMap) {

        // Each value is stored by its runtime type; values of other types are stored as their
        // toString text. Values must not be null.
        SharedPreferences preferences = this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, ?> item : dataMap.entrySet()){
            Object obj = item.getValue();
            if (obj instanceof String) {
                editor.putString(item.getKey(), (String) obj);
            }
            else if (obj instanceof Boolean) {
                editor.putBoolean(item.getKey(), (Boolean) obj);
            }
            else if (obj instanceof Integer) {
                editor.putInt(item.getKey(), (Integer) obj);
            }
            else if (obj instanceof Long) {
                editor.putLong(item.getKey(), (Long) obj);
            }
            else if (obj instanceof Set) {
                // The cast is unchecked, so any Set passed in must hold only Strings.
                editor.putStringSet(item.getKey(), (Set<String>) obj);
            }
            else if (obj instanceof Float) {
                editor.putFloat(item.getKey(), (Float) obj);
            }
            else {
                editor.putString(item.getKey(), obj.toString());
            }
        }
        // commit writes synchronously, so this blocks until the file is saved.
        editor.commit();
    }


    /**--------------------------- 处理网络请求区 -------------------------------**/

    public interface HttpCallback {
        /**
         * A false return from either method asks the caller to show res_msg or the error text as a
         * toast; true means the callback handled it.
         */
        boolean onResult(boolean isSuccess, JSONObject result) throws Exception;
        boolean onError(String msg) throws Exception;
    }

    /**
     * Built in onCreate and replaced in place by httpReset or by a res_code 2 response.
     */
    private HttpRequestClient httpClient;
    // 重新初始化 HTTP客户端
    public void httpReset() {

        // Called by httpSend when the server answers with res_code 2.
        this.httpClient.resetClient();
    }
    // 发起调用服务器
    @SuppressLint("DefaultLocale")
    public void httpSend(Context context, boolean isCache, boolean usePostRequest, String postUrl,
                         Map<String, Object> dataMap, final HttpCallback callback) {
        // The cache key is the MD5 of the URL as passed plus a space and dataMap's JSON. It is
        // taken before HOST is prefixed, so relative and absolute forms of one endpoint cache
        // apart.
        final String cacheKey = this.getMd5(postUrl + " " + JSON.toJSONString(dataMap));
        // 判断网络是否可用
        if (! this.isNetworkAvailable()) {
            // Offline path: use a cached response if allowed, otherwise report a synthetic
            // failure.
            try {
                // 读取缓存看看是否有缓存数据
                if (isCache) {
                    SharedPreferences preferences = this.sharedPreferencesGet();
                    // An empty default means no cached response, so the code falls through to the
                    // failure result.
                    String jsonString = preferences.getString(cacheKey, "");
                    if (jsonString != null && ! "".equals(jsonString)) {
                        JSONObject result = JSON.parseObject(jsonString);
                        // The CallbackHandler is created on the calling thread, so the replay runs
                        // later on that thread's Looper; the caller thread must have one.
                        CallbackHandler handler = new CallbackHandler(true, result, callback);
                        MessageRunnable runnable = new MessageRunnable(handler);
                        Thread thread = new Thread(runnable);
                        thread.start();
                        // Returns so the synthetic network error below is not reported as well.
                        return;
                    }
                }
                // With no cache hit, the failure {"res_code":0,...} is delivered synchronously on
                // the calling thread.
                try {
                    JSONObject result = new JSONObject();
                    result.put("res_code", 0);
                    result.put("res_msg", "网络连接异常,请检查无线网络是否已开启");
                    if (callback != null && ! callback.onResult(false, result)) {
                        this.toastShowLong(result.getString("res_msg"));
                    }
                } catch (Throwable e) {
                    if (callback != null && ! callback.onError(e.getMessage())) {
                        this.toastShowLong(e.getMessage());
                    }
                }
            } catch (Throwable ignored) {
            }
            // Offline calls never reach the network code below.
            return;
        }
        // 生成md5签名
        ArrayList<String> paramKeys = new ArrayList<>();
        ArrayList<String> paramValues = new ArrayList<>();
        for (Map.Entry<String, Object> entry : dataMap.entrySet()) {
            paramKeys.add(entry.getKey());
            paramValues.add(entry.getValue().toString());
        }
        paramKeys.add("zyb_client_type");
        paramValues.add("android");
        paramKeys.add("zyb_client_identity");
        paramValues.add("examplesoft");
        // The timestamp is in seconds, not milliseconds.
        long client_ts = System.currentTimeMillis() / 1000;
        // The signature is the uppercase MD5 of a fixed prefix plus the timestamp. It depends only
        // on the time, not on the parameters.
        String zyb_client_signa = this.getMd5("SIGN_SALT_PLACEHOLDER_" + client_ts).toUpperCase();
        paramKeys.add("zyb_client_signa");
        paramValues.add(zyb_client_signa);
        paramKeys.add("zyb_client_ts");
        paramValues.add(String.valueOf(client_ts));
        // 发送请求
        boolean isWebPath = false;
        // Same absolute-URL test as the image loaders; relative paths get HOST prefixed.
        if (postUrl.startsWith("http://") || postUrl.startsWith("https://")) {
            isWebPath = true;
        }
        if (! isWebPath) {
            postUrl = this.configGetHost() + postUrl;
        }
        HttpRequestClient.ResultCallback<String> resultCallback = new HttpRequestClient.ResultCallback<String>() {
            @Override
            public void onResult(String value) {

                try {
                    // The reply must be a JSON object with an integer res_code; anything else goes
                    // to the catch and onError.
                    JSONObject result = JSON.parseObject(value);
                    int resCode = result.getIntValue("res_code");
                    // Only res_code 1 replies are cached, so a later offline call replays the last
                    // successful answer.
                    if (resCode == 1) { // 如果请求载入数据成功就进行缓存操作
                        if (isCache) {
                            SharedPreferences.Editor editor = MyApplication.this.sharedPreferencesGet().edit();
                            editor.putString(cacheKey, value);
                            editor.commit();
                        }
                        if (callback != null && ! callback.onResult(true, result)) {
                            MyApplication.this.toastShowLong(result.getString("res_msg"));
                        }
                    }
                    else if (resCode == 2) { // 特殊状态码处理
                        MyApplication.this.toastShowLong(result.getString("res_msg"));
                        MyApplication.this.httpClient.resetClient();
                        Intent intent = new Intent(context, MainAct.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                    else { // 如果请求载入数据不成功就进行弹出提示
                        if (callback != null && ! callback.onResult(false, result)) {
                            MyApplication.this.toastShowLong(result.getString("res_msg"));
                        }
                    }
                } catch (Throwable e) {
                    // Parse or callback errors go to onError; with no callback they are silently
                    // dropped.
                    if (callback != null) {
                        try {
                            if (! callback.onError(e.getMessage())) {
                                MyApplication.this.toastShowLong(e.getMessage());
                            }
                        } catch (Exception ignored) { // 不需要处理
                        }
                    }
                }
            }
        };
        // The result is delivered on whatever thread HttpRequestClient calls the callback from.
        this.httpClient.sendRequest(postUrl, resultCallback, paramKeys, paramValues, usePostRequest);
    }


    /**---------------------------处理HOST与ENTRY配置信息---------------------------------**/

    private Map<String, Object> config = new HashMap<>();
    // 初始化配置信息
    public void configInitInfo(Map<String, Object> info) throws Exception {

        // HOST is checked before anything is cleared, so a missing HOST throws and leaves the old
        // config untouched.
        String host = (String) info.get("HOST");
        if (host == null || "".equals(host)) {
            throw new Exception("配置信息中缺少HOST信息!");
        }
        if (this.config != null) this.config.clear();
        // Copies the entries into the existing map, so references from configGetInfo stay valid.
        if (info != null) this.config.putAll(info);
    }
    // 获取应配置信息
    public Map<String, Object> configGetInfo() {

        // Returns the live map, so changes made by callers are seen by every config getter.
        return this.config;
    }
    // 获取应用HOST
    public String configGetHost() {

        // HOST must be stored as a String; a missing value becomes an empty string, so relative
        // URLs stay relative.
        String host = (String) this.config.get("HOST");
        if (host == null) host = "";
        return host;
    }
    // 判断应用是否激活调试模式
    public boolean configEnableDebug() {

        // DEBUG must be a Boolean; a missing value means debug is off.
        Boolean debug = (Boolean) this.config.get("DEBUG");
        if (debug == null) debug = false;
        return debug;
    }
    // 获取应用的自运行入口文件
    public String configGetEntry() {

        // A missing ENTRY gives an empty string, not null.
        String entry = (String) this.config.get("ENTRY");
        if (entry == null) entry = "";
        return entry;
    }

    /**---------------------------提示操作---------------------------------**/

    private Toast toast = null; // 提示信息对象

    // 长时间提示
    public void toastShowLong(String toastMsg) {

        // One Toast is reused, so a new message replaces the one on screen instead of queuing
        // after it.
        if (this.toast != null) {
            this.toast.setText(toastMsg);
            this.toast.setDuration(Toast.LENGTH_LONG);
        } else {
            this.toast = Toast.makeText(this, toastMsg, Toast.LENGTH_LONG);
        }
        this.toast.show();
    }

    // 短时间提示
    public void toastShowShort(String toastMsg) {

        // Shares the same Toast as toastShowLong, changing only its duration.
        if (this.toast != null) {
            this.toast.setText(toastMsg);
            this.toast.setDuration(Toast.LENGTH_SHORT);
        } else {
            this.toast = Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT);
        }
        this.toast.show();
    }

    // 隐藏提示
    public void toastHide() {

        // Clears the field so the next show builds a fresh Toast.
        if (this.toast != null) {
            this.toast.cancel();
            this.toast = null;
        }
    }

    /**---------------------------处理本地日志跟踪---------------------------------**/
    // 输出日志到本地
    public void logInfo(String message) {

        // Every log method below writes only while DEBUG is true, all under the tag APP_LOG.
        if (configEnableDebug()) {
            Log.i("APP_LOG", message);
        }
    }
    public void logInfo(String message, Throwable throwable) {

        if (configEnableDebug()) {
            Log.i("APP_LOG", message, throwable);
        }
    }
    public void logDebug(String message) {

        if (configEnableDebug()) {
            Log.d("APP_LOG", message);
        }
    }
    public void logDebug(String message, Throwable throwable) {

        if (configEnableDebug()) {
            Log.d("APP_LOG", message, throwable);
        }
    }
    public void logError(String message) {

        if (configEnableDebug()) {
            Log.e("APP_LOG", message);
        }
    }
    public void logError(String message, Throwable throwable) {

        if (configEnableDebug()) {
            Log.e("APP_LOG", message, throwable);
        }
    }

    /**---------------------------处理弹出窗口区---------------------------------**/
    // Alert弹出框
    public void dialogAlert(Context context, boolean cancelable, String title, String content,
                            DialogInterface.OnClickListener yesListerner, DialogInterface.OnClickListener noListerner,
                            DialogInterface.OnCancelListener cancelListener) {

        // With only yes set, the button reads "确定"; with both set, the buttons read "是" and "否". A
        // no listener alone adds just the negative button.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(cancelable);
        builder.setMessage(content);
        builder.setTitle(title);
        if (yesListerner != null) {
            if (noListerner == null) {
                builder.setPositiveButton("确定", yesListerner);
            } else {
                builder.setPositiveButton("是", yesListerner);
            }
        }
        if (noListerner != null) {
            builder.setNegativeButton("否", noListerner);
        }
        if (cancelListener != null) {
            builder.setOnCancelListener(cancelListener);
        }
        // Builds and shows at once; the dialog is not kept, so callers cannot dismiss it later.
        builder.show();
    }
    // Loading提示信息
    private Dialog loadingDialog = null;
    /**
     * Any earlier loading dialog is closed first, so only one is tracked in loadingDialog.
     */
    public void dialogLoadingShow(Context context, String msg) {
        this.dialogLoadingHide();
        class LoadingDialog extends Dialog {

            private TextView tvContent = null;

            public LoadingDialog(Context context, int theme) {
                super(context, theme);
            }

            public LoadingDialog setMessage(String msg) {
                // The message view is looked up once and kept; the context must be a MyActivity
                // for resource lookup by name.
                if (this.tvContent == null) {
                    MyActivity activity = (MyActivity) context;
                    this.tvContent = (TextView) findViewById(activity.getResourceId("id", "id_tv_loadingmsg"));
                }
                this.tvContent.setText(msg);
                return this;
            }

            @Override
            public void onWindowFocusChanged(boolean hasFocus) {

            }
        }
        // Layout, style and view IDs are found by name through MyActivity.getResourceId, so the
        // context must be a MyActivity.
        MyActivity activity = (MyActivity) context;
        LoadingDialog loadingDialog = new LoadingDialog(
                context,
                activity.getResourceId("style", "LodingDialog")
        );
        loadingDialog.setContentView(activity.getResourceId("layout", "app_dialog_loading"));
        // Centres the dialog in its window.
        loadingDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        // A null message falls back to the default "正在获取信息".
        if (msg == null) msg = "正在获取信息";
        loadingDialog.setMessage(msg);
        // Back can close it but outside touches cannot; the field stays set until
        // dialogLoadingHide runs.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        MyApplication.this.loadingDialog = loadingDialog;
        this.loadingDialog.show();
    }
    public void dialogLoadingHide() {

        if (this.loadingDialog != null) {
            // Hides and dismisses, then clears the field so repeated calls do nothing.
            this.loadingDialog.hide();
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
    }
    // 信息提示对话框
    public void dialogInfo(final Context context, final String dialogTitle, final String dialogHint,
                           final boolean showCancel, final View.OnClickListener yesListener,
                           final View.OnClickListener noListener) {

        // The view is built in onCreate, which runs on first show; the context must be a
        // MyActivity.
        Dialog dialog = new Dialog(context, ((MyActivity)context).getResourceId("style", "infoDialogStyle")) {
            LinearLayout contentView;

            @Override
            protected void onCreate(Bundle savedInstanceState) {

                super.onCreate(savedInstanceState);
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                MyActivity activity = (MyActivity) context;
                contentView = (LinearLayout) inflater.inflate(activity.getResourceId("layout", "app_dialog_info"), null);
                // The cancel button is shown only when showCancel is true.
                if (showCancel) {
                    contentView.findViewById(activity.getResourceId("id", "dialog_btn_cancel")).setVisibility(View.VISIBLE);
                } else {
                    contentView.findViewById(activity.getResourceId("id", "dialog_btn_cancel")).setVisibility(View.GONE);
                }
                final Dialog dialog = this;
                contentView.findViewById(activity.getResourceId("id", "dialog_btn_cancel")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The caller's listener runs before the dialog closes.
                        if (noListener != null) noListener.onClick(v);
                        dialog.dismiss();
                    }
                });
                contentView.findViewById(activity.getResourceId("id", "dialog_btn_ensure")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (yesListener != null) yesListener.onClick(v);
                        dialog.dismiss();
                    }
                });
                TextView tvTitle = (TextView) contentView.findViewById(activity.getResourceId("id", "dialog_tv_title"));
                // The title is hidden whenever the cancel button is, even if dialogTitle is given.
                if (! showCancel) {
                    tvTitle.setVisibility(View.GONE);
                }
                if (dialogTitle != null) {
                    tvTitle.setText(dialogTitle);
                }
                TextView tvContent = (TextView) contentView.findViewById(activity.getResourceId("id", "dialog_tv_hint"));
                tvContent.setText(dialogHint);
                this.setContentView(contentView);
                // Back is ignored, so only the two buttons can close it.
                this.setCancelable(false);
            }
        };
        dialog.show();
    }
    // 过期提示窗口
    public void dialogOverdue(Context context, Class<?> cls) {

        // A login prompt: its only visible button opens cls. Closing it in any way finishes the
        // host activity.
        Dialog dialog = new Dialog(context, ((MyActivity)context).getResourceId("style", "infoDialogStyle")) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {

                super.onCreate(savedInstanceState);
                MyActivity activity = (MyActivity) context;
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout contentView = (LinearLayout) inflater.inflate(activity.getResourceId("layout", "app_dialog_overdue"), null);
                // The cancel button is hidden, so ensure is the only button.
                contentView.findViewById(activity.getResourceId("id", "dialog_btn_cancel")).setVisibility(View.GONE);
                final Dialog dialog = this;
                contentView.findViewById(activity.getResourceId("id", "dialog_btn_cancel")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                contentView.findViewById(activity.getResourceId("id", "dialog_btn_ensure")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts cls first; the dismiss that follows then finishes the current
                        // activity through the listener below.
                        context.startActivity(new Intent(context, cls));
                        dialog.dismiss();
                    }
                });
                TextView tvTitle = (TextView) contentView.findViewById(activity.getResourceId("id", "dialog_tv_title"));
                tvTitle.setVisibility(View.GONE);
                TextView tvContent = (TextView) contentView.findViewById(activity.getResourceId("id", "dialog_tv_hint"));
                tvContent.setText("您尚未登录, 请先进行登录");
                this.setContentView(contentView);
            }
        };
        // A back press cancels, which also dismisses, so both listeners call finish.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ((Activity)context).finish();
            }
        });
        // Fires on every dismiss, including after the ensure button, so the calling activity
        // always ends.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ((Activity)context).finish();
            }
        });
        dialog.show();
    }
    // 选择提示框
    public void dialogSelect(Context context, final AdapterView.OnItemClickListener itemClickListener,
                             String dialogTitle, Object[] data) {

        // Shows a list as a full-width dialog at the bottom of the screen; the context must be a
        // MyActivity.
        MyActivity activity = (MyActivity) context;
        final Dialog dialog = new Dialog(context, activity.getResourceId("style", "selectDialogStyle"));
        LayoutInflater contentViewInflater = LayoutInflater.from(context);
        View contentView = contentViewInflater.inflate(activity.getResourceId("layout", "app_dialog_select"), null);
        ListView listView = (ListView) contentView.findViewById(activity.getResourceId("id", "repayment_list"));
        // Forwards the tap to the caller, then closes the dialog.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                itemClickListener.onItemClick(parent, view, position, id);
                dialog.hide();
                dialog.dismiss();
            }
        });

        // Sets the caller's title text above the list.
        TextView tvDialogTitle = (TextView) contentView.findViewById(activity.getResourceId("id", "repayment_dialog_title"));
        tvDialogTitle.setText(dialogTitle);
        // Adapter over the given array; each element is shown as a String.
        class ItemAdapter extends BaseAdapter {

            Context context;
            Object[] data;

            public ItemAdapter(Context context, Object[] data) {

                this.context = context;
                this.data = data;
            }

            @Override
            public int getCount() {

                // Row count follows the array, so an empty array shows an empty list.
                return this.data.length;
            }

            @Override
            public Object getItem(int position) {

                return this.data[position];
            }

            @Override
            public long getItemId(int position) {

                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // Reuses recycled rows, getting the label from the holder stored in the tag
                // instead of searching again.
                View view = null;
                SelectItemHolder holder;
                if (convertView == null) {
                    holder = new SelectItemHolder(MyApplication.this);
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    MyActivity activity = (MyActivity) context;
                    view = inflater.inflate(activity.getResourceId("layout", "app_dialog_select_listitem"), null);
                    holder.label = (TextView) view.findViewById(activity.getResourceId("id", "tv_repayment"));
                    view.setTag(holder);
                } else {
                    view = convertView;
                    holder = (SelectItemHolder) view.getTag();
                }
                // Each element is cast to String, so non-String data throws here.
                if (this.data.length > 0) {
                    holder.label.setText((String) this.data[position]);
                }
                return view;
            }
        }
        listView.setAdapter(new ItemAdapter(context, data));

        // Anchored to the bottom and full width, with a slide animation taken from the named
        // style.
        Window window = dialog.getWindow();
        window.setContentView(contentView);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(activity.getResourceId("style", "selectDialogPopupStyle"));
        // A tap outside the list closes it without calling the item listener.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**---------------------------Runnable处理函数---------------------------------**/
    // 消息处理
    public static class CallbackHandler extends Handler {

        /**
         * Holds a result to replay on the Handler's thread when httpSend is offline and has a
         * cached response.
         */
        boolean success;
        JSONObject result;
        HttpCallback callback;

        /**
         * Built on the calling thread, so handleMessage runs on that thread's Looper.
         */
        public CallbackHandler(boolean success, JSONObject result, HttpCallback callback) {

            this.success = success;
            this.result = result;
            this.callback = callback;
        }

        /**
         * The onResult return value is ignored here, so a false return shows no toast, unlike the
         * live request path.
         */
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            try {
                this.callback.onResult(this.success, this.result);
            } catch (Exception e) {
                try {
                    // An exception from onResult goes to onError; anything thrown there is
                    // swallowed.
                    this.callback.onError(e.getMessage());
                } catch (Exception ignore) {
                }
            }
        }
    }
    // 消息投递实体
    public static class MessageRunnable implements Runnable {

        /**
         * The handler that receives the empty message.
         */
        CallbackHandler handler;

        public MessageRunnable(CallbackHandler handler) {

            this.handler = handler;
        }

        @Override
        public void run() {

            // The message only triggers handleMessage; the data stays in the handler and the
            // bundle is empty.
            Message msg = new Message();
            Bundle bundle = new Bundle();
            msg.setData(bundle);
            this.handler.sendMessage(msg);
        }
    }
}
