/*
 * Drives WelcomeAct under Robolectric against a local BackendServer that serves a client config,
 * and checks what the screen does with it: which activity it starts, what it puts into
 * MyApplication's config map and shared preferences, which dialogs it shows, and how app and
 * bundle upgrades go. A test serves a config body, launches the activity, then polls with waitFor
 * for a started activity or a dialog text, because these do not appear at once after setup. Every
 * launched controller is kept in screens and the latest server in backend so tearDown can release
 * both. Tests that launch twice stop their first server before serving the next one.
 */
package com.brivolix.app.act.welcome;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.ViewGroup;

import com.brivolix.app.MyApplication;
import com.brivolix.app.act.game.GameAct;
import com.brivolix.app.act.main.MainAct;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import backend.BackendServer;

import static com.brivolix.app.AppTestSupport.HOST;
import static com.brivolix.app.AppTestSupport.config;
import static com.brivolix.app.AppTestSupport.dialogTexts;
import static com.brivolix.app.AppTestSupport.press;
import static com.brivolix.app.AppTestSupport.serve;
import static com.brivolix.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActTest {

    /**
     * The same two permissions are granted in the upgrade tests and passed back in
     * onRequestPermissionsResult, and the order matches the result arrays given with them.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * The folder root is what serve publishes, so files written under it can be fetched by the
     * paths the configs name.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Holds the most recently served backend; a launch with a null config leaves it unchanged.
     */
    private BackendServer backend;
    private Application app;
    /**
     * Holds every controller launched in a test, including the second and third launches within
     * one test.
     */
    private final List<ActivityController<WelcomeAct>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
        for (ActivityController<WelcomeAct> screen : screens) screen.destroy(); // stops its toast timer
    }

    /**
     * Launches with a plain explicit intent for WelcomeAct.
     */
    private WelcomeAct launch(String config) throws Exception {
        return launch(config, new Intent(app, WelcomeAct.class));
    }

    /**
     * A null config starts no server, so the activity finds either no backend, a server still left
     * running, or no network and its cache. setup() takes the activity through create, start and
     * resume before the reference is returned.
     */
    private WelcomeAct launch(String config, Intent intent) throws Exception {
        if (config != null) backend = serve(folder.getRoot(), config);
        screens.add(Robolectric.buildActivity(WelcomeAct.class, intent).setup());
        return screens.get(screens.size() - 1).get();
    }

    /**
     * Pops the recorded start with getNextStartedActivity, so a later call only sees activities
     * started afterwards.
     */
    private Intent waitForStart() throws InterruptedException {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private void waitForDialog(String text) throws InterruptedException {
        waitFor(() -> dialogTexts().contains(text));
    }

    /**
     * Needs an intent with a component set. The ACTION_VIEW upgrade intent is checked by its
     * action and data instead.
     */
    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void plainConfigOpensWebEntryAfterTheWelcome() throws Exception {
        WelcomeAct act = launch(config(false, "\"ENTRY\":\"web\",\"crash_report_url\":\"crash.do\""));
        assertEquals(MainAct.class.getName(), target(waitForStart()));
        // The config fetch must be the first request the backend records.
        assertTrue(backend.requests.get(0).startsWith("HTTPS POST /app_auth/get_client_config.do "));
        assertEquals("crash.do", MyApplication.me().configGetInfo().get("crash_report_url"));
        assertTrue(act.isFinishing());
    }

    @Test
    public void encryptedConfigIsDecryptedAndGameEntryShowsSplash() throws Exception {
        // The same kind of body as the plain test, sent encrypted. It must still yield ENTRY game
        // and start GameAct.
        WelcomeAct act = launch(config(true, "\"ENTRY\":\"game\""));
        assertEquals(GameAct.class.getName(), target(waitForStart()));
        assertEquals("game", MyApplication.me().configGetEntry());
        // One child under the content view is what this test counts as the splash being shown.
        assertEquals(1, ((ViewGroup) act.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void badConfigsShowTheirErrors() throws Exception {
        // The body is marked encrypted, but its configInfo cannot be parsed, so the parse failure
        // dialog is expected.
        launch("{\"res_code\":1,\"configEncrypt\":true,\"configInfo\":\"bm90IGVuY3J5cHRlZCB3aXRoIHRoZSBrZXk=\"}");
        waitForDialog("解析客户端配置信息失败!");
        // Stops the first server so that the next launch can serve its own.
        backend.stop();
        // desktop is not an accepted ENTRY value.
        launch(config(false, "\"ENTRY\":\"desktop\""));
        waitForDialog("客户端配置信息中ENTRY取值错误!");
        press("确定");
        offline(); // the cached config fails the same way
        launch(null);
        waitForDialog("客户端配置信息中ENTRY取值错误!");
    }

    /**
     * Marks every network that ConnectivityManager reports as disconnected. The launches that
     * follow then take their config from the copy cached by an earlier launch.
     */
    private void offline() {
        for (NetworkInfo network : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
    }

    @Test
    public void refusedConfigShowsMessageAndClosesTwoSecondsAfterOk() throws Exception {
        WelcomeAct act = launch("{\"res_code\":0,\"res_msg\":\"系统维护中\"}");
        waitForDialog("系统维护中");
        press("确定");
        // Checked straight after OK and then polled, so closing must follow some time after OK
        // rather than with it.
        assertFalse(act.isFinishing());
        waitFor(act::isFinishing);
    }

    @Test
    public void noBackendShowsConnectionFailure() throws Exception {
        launch(null);
        // Only the start of the message is matched.
        waitFor(() -> dialogTexts().stream().anyMatch(text -> text.startsWith("连接服务器失败,请检查网络")));
    }

    @Test
    public void withoutNetworkTheCachedConfigIsUsed() throws Exception {
        launch(config(false, "\"ENTRY\":\"game\""));
        waitForStart();
        // The first launch has cached the config. Stopping the server, going offline and clearing
        // the in-memory info leaves that cache as the only source for the GameAct start.
        backend.stop();
        // Cleared so that tearDown skips the server that was just stopped.
        backend = null;
        offline();
        MyApplication.me().configGetInfo().clear();
        launch(null);
        assertEquals(GameAct.class.getName(), target(waitForStart()));
    }

    @Test
    public void viewIntentUrlAndUserDebugFlagsAndSdkIdsAreApplied() throws Exception {
        // The flag u2 appears in both "u1,u2" and "u2", so both debug switches apply. web_source
        // becomes debug and HOST becomes the stored game_debug_host.
        MyApplication.me().sharedPreferencesGet().edit().putString("APP_USER_FLAG", "u2")
                .putString("game_debug_host", "http://debug.example/").commit();
        launch(config(false, "\"ENTRY\":\"web\",\"web_source_debug_for_user_flag\":\"u1,u2\","
                + "\"game_debug_for_user_flag\":\"u2\",\"weixin_app_id\":\"wx1\",\"yunwa_yaya_appid\":\"yv1\""),
                new Intent(Intent.ACTION_VIEW, Uri.parse("brivolix://open?page=7")));
        waitForStart();
        Map<String, Object> info = MyApplication.me().configGetInfo();
        assertEquals("brivolix://open?page=7", info.get("app_intent_url"));
        assertEquals("debug", info.get("web_source"));
        assertEquals("http://debug.example/", info.get("HOST"));
        assertEquals(true, info.get("upgrade_game_debug"));
        assertTrue(MyApplication.me().configEnableDebug());
        // The weixin_app_id and yunwa_yaya_appid values must lead to a created WeChat API and a
        // YvLoginInit log line naming yv1.
        assertTrue(MyApplication.me().weixinGetApi() != null);
        assertEquals("initialised for yv1", ShadowLog.getLogsForTag("YvLoginInit").get(0).msg);
    }

    @Test
    public void appUpdateAsksForStorageThenOffersTheUpgrade() throws Exception {
        WelcomeAct act = launch(config(false, "\"ENTRY\":\"web\",\"upgrade_app_versioncode\":2,\"upgrade_app_apkurl\":\"app/new.apk\""));
        waitFor(() -> shadowOf(act).getLastRequestedPermission() != null);
        // 102 is the request code the activity uses for the storage permission request.
        assertEquals(102, shadowOf(act).getLastRequestedPermission().requestCode);
        // With both permissions denied, the SD card permission dialog appears instead of the
        // upgrade offer.
        act.onRequestPermissionsResult(102, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        waitForDialog("您禁用了SD卡访问权限,必须开通该权限后才能使用APP");

        shadowOf(app).grantPermissions(STORAGE);
        act.onRequestPermissionsResult(102, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitForDialog("APP有新版本发布,是否立即下载并安装?");
        assertTrue(dialogTexts().contains("升级提醒"));
        press("取消");
        // No wait is needed here, so the entry activity is started as the cancel button is
        // handled.
        assertEquals(MainAct.class.getName(), target(shadowOf(app).getNextStartedActivity()));
    }

    @Test
    public void appUpgradeOpensTheApkUrl() throws Exception {
        // Granting the permissions first skips the permission request. upgrade_app_versioninfo
        // then becomes the dialog text.
        shadowOf(app).grantPermissions(STORAGE);
        launch(config(false, "\"ENTRY\":\"web\",\"upgrade_app_versioncode\":2,\"upgrade_app_apkurl\":\"app/new.apk\","
                + "\"upgrade_app_versioninfo\":\"2.0 已发布\""));
        waitForDialog("2.0 已发布");
        press("确定");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The relative APK url is resolved against HOST.
        assertEquals(Uri.parse(HOST + "app/new.apk"), intent.getData());
        backend.stop();
        launch(config(false, "\"ENTRY\":\"web\",\"upgrade_app_versioncode\":2")); // no APK url: the check fails, the entry opens
        assertEquals(MainAct.class.getName(), target(waitForStart()));
    }

    @Test
    public void webBundleUpdateIsUnzippedAndRecorded() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // The page is written under bundles/web_101, while the config names bundles/web_101.zip.
        // The same page is expected back, unpacked into bundle_web/web_101.
        File page = new File(folder.getRoot(), "bundles/web_101/index.html");
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), "<title>v101</title>".getBytes());
        launch(config(false, "\"ENTRY\":\"web\",\"upgrade_web_versioncode\":101,\"upgrade_web_bundleurl\":\"bundles/web_101.zip\""));
        assertEquals(MainAct.class.getName(), target(waitForStart()));
        Map<String, ?> prefs = MyApplication.me().sharedPreferencesGetMap();
        File bundle = new File(app.getExternalFilesDir("/bundle_web"), "web_101");
        assertEquals(bundle.toString(), prefs.get("web_local_bundle"));
        // The version code is stored as an int preference, 101.
        assertEquals(101, prefs.get("web_local_versioncode"));
        assertEquals("<title>v101</title>", new String(Files.readAllBytes(new File(bundle, "index.html").toPath())));
    }

    @Test
    public void bundleEntryEscapingTheFolderIsRefusedAndFailedDownloadIsShown() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        new File(folder.getRoot(), "bundles").mkdirs();
        // The only entry is ../evil.txt. If it were written as named into a folder under
        // bundle_web, it would land at bundle_web/evil.txt, the file asserted absent.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder.getRoot(), "bundles/evil.zip")))) {
            zip.putNextEntry(new ZipEntry("../evil.txt"));
            zip.write("x".getBytes());
        }
        launch(config(false, "\"ENTRY\":\"web\",\"upgrade_web_versioncode\":101,\"upgrade_web_bundleurl\":\"bundles/evil.zip\""));
        waitForStart();
        assertFalse(new File(app.getExternalFilesDir("/bundle_web"), "evil.txt").exists());
        // The entry still opens, but no local web bundle is recorded.
        assertNull(MyApplication.me().sharedPreferencesGetMap().get("web_local_bundle"));

        backend.stop();
        // none.zip does not exist on the server, so the download fails and shows its dialog.
        launch(config(false, "\"ENTRY\":\"web\",\"upgrade_web_versioncode\":101,\"upgrade_web_bundleurl\":\"bundles/none.zip\""));
        waitForDialog("下载页面更新包失败! 请检查网络并稍后重试");
    }

    @Test
    public void gameBundleUpdateSetsTheSearchPathFlag() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        File script = new File(folder.getRoot(), "bundles/game_101/main.js");
        script.getParentFile().mkdirs();
        Files.write(script.toPath(), "cc.log(1);".getBytes());
        launch(config(false, "\"ENTRY\":\"game\",\"upgrade_game_versioncode\":101,\"upgrade_game_bundleurl\":\"bundles/game_101.zip\""));
        assertEquals(GameAct.class.getName(), target(waitForStart()));
        Map<String, ?> prefs = MyApplication.me().sharedPreferencesGetMap();
        File bundle = new File(app.getExternalFilesDir("/bundle_game"), "game_101");
        assertEquals(bundle.toString(), prefs.get("game_local_bundle"));
        // A game bundle also sets reset_cocos_searchpath, which the web bundle test does not
        // check.
        assertEquals(true, prefs.get("reset_cocos_searchpath"));
        assertTrue(new File(bundle, "main.js").exists());
    }
}
