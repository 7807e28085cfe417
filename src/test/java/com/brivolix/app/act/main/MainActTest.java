/*
 * Checks MainAct and MainChildAct, the web screens whose pages talk to the app through the
 * JsBridge JavaScript interface. call invokes that interface as a page would, runs the main looper
 * so the posted answer is evaluated, and returns the answer script. The tests cover the choice of
 * entry page and navigation in the child page. They also cover the WX login, share and pay round
 * trips through the WX entry activities, and the res_code 2 redirect from httpSend. Network cases
 * serve a temporary folder on port 80.
 */
package com.brivolix.app.act.main;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.brivolix.app.MyApplication;
import com.brivolix.app.R;
import com.brivolix.app.util.jsbridge.JsBridge;
import com.brivolix.app.util.jsbridge.MarshallableString;
import com.brivolix.app.util.jsbridge.ServerCallback;
import com.brivolix.app.wxapi.WXEntryActivity;
import com.brivolix.app.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

import static com.brivolix.app.AppTestSupport.HOST;
import static com.brivolix.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set only by tests that start a server; tearDown stops it so port 80 is free for the next
     * test.
     */
    private BackendServer backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    private static ShadowWebView web(Activity act) {
        return shadowOf((WebView) act.findViewById(R.id.webView));
    }

    /**
     * Answers are posted to the main looper, so it must be idled before the last evaluated script
     * reflects this call.
     */
    private static String call(Activity act, String handler, String content, long id) {
        ((JsBridge) web(act).getJavascriptInterface("JsBridge")).call(handler, content, id);
        shadowOf(Looper.getMainLooper()).idle();
        return web(act).getLastEvaluatedJavascript();
    }

    @Test
    public void entryPageIsTheDownloadedBundleOrTheShippedPage() throws Exception {
        MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
        // Without a downloaded bundle the shipped asset page loads. Once web_local_bundle names a
        // folder, a new MainAct loads index.html from that folder as a file url.
        assertEquals("file:///android_asset/index.html", web(act).getLastLoadedUrl());
        File bundle = folder.newFolder("web_101");
        Files.write(new File(bundle, "index.html").toPath(), "<title>v101</title>".getBytes());
        MyApplication.me().sharedPreferencesGet().edit().putString("web_local_bundle", bundle.toString()).commit();
        act = Robolectric.buildActivity(MainAct.class).setup().get();
        assertEquals("file://" + bundle + "/index.html", web(act).getLastLoadedUrl());
    }

    @Test
    public void pageCallsAreAnsweredAndOpenTheChildPage() {
        MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
        String script = call(act, "openChildPage", "{\"web_url\":\"http://x.example/p.html\",\"web_params\":\"a=1\",\"title\":\"详情\"}", 7);
        // Answers call jsBridgeCallback with the numeric id and 'zybapp'; a known handler gives
        // res_code 1 and an unknown one gives res_code 0.
        assertTrue(script, script.contains("window.jsBridgeCallback(7, 'zybapp', {") && script.contains("\"res_code\":1"));
        script = call(act, "noSuchHandler", "{}", 8);
        assertTrue(script, script.contains("window.jsBridgeCallback(8, 'zybapp', {") && script.contains("\"res_code\":0"));
        // A string result is passed as a single-quoted literal: the quote becomes \', the
        // backslash is doubled and the newline becomes \n. So it's C:\a, a newline and b arrive as
        // 'it\'s C:\\a\nb'.
        new ServerCallback((JsBridge) web(act).getJavascriptInterface("JsBridge"), 9).invoke("zybapp", new MarshallableString("it's C:\\a\nb"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web(act).getLastEvaluatedJavascript().contains("(9, 'zybapp', 'it\\'s C:\\\\a\\nb')"));

        // The intent started by openChildPage is taken from the application and used to build the
        // child screen.
        Intent intent = shadowOf(app).getNextStartedActivity();
        MainChildAct child = Robolectric.buildActivity(MainChildAct.class, intent).setup().get();
        // The url is web_url joined to web_params with a question mark.
        assertEquals("http://x.example/p.html?a=1", web(child).getLastLoadedUrl());
        TextView name = child.findViewById(R.id.actionbar_name);
        // A title passed by the caller wins over the page's own title.
        web(child).getWebChromeClient().onReceivedTitle(null, "页面标题");
        assertEquals("详情", name.getText().toString());
        // The left button goes back while the web view can, and finishes the screen only once it
        // cannot.
        web(child).setCanGoBack(true);
        child.findViewById(R.id.actionbar_btn_left).performClick();
        assertEquals(1, web(child).getGoBackInvocations());
        assertFalse(child.isFinishing());
        web(child).setCanGoBack(false);
        child.findViewById(R.id.actionbar_btn_left).performClick();
        assertTrue(child.isFinishing());
    }

    @Test
    public void childPageWithoutTitleShowsThePageTitleAndCloses() {
        Intent intent = new Intent(app, MainChildAct.class).putExtra("web_url", "http://x.example/q.html");
        MainChildAct child = Robolectric.buildActivity(MainChildAct.class, intent).setup().get();
        // With no title given, the page's own title fills the bar, and the right button closes the
        // screen.
        web(child).getWebChromeClient().onReceivedTitle(null, "页面标题");
        assertEquals("页面标题", ((TextView) child.findViewById(R.id.actionbar_name)).getText().toString());
        child.findViewById(R.id.actionbar_btn_right).performClick();
        assertTrue(child.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real bitmaps: a thumbnail already small enough is the decoded image itself
    public void weixinAnswersReachThePage() throws Exception {
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
                new FileOutputStream(new File(folder.getRoot(), "logo.png")));
        // Serves the 4 x 4 logo that the share uses as its thumbnail.
        backend = new BackendServer(folder.getRoot()).start(80);
        MyApplication.me().weixinInitApi("wx1");
        MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();

        // For the login answer, WXEntryActivity gets an auth response with the same state s1, and
        // callback 11 receives code c1.
        call(act, "weinxinOauthBegin", "{\"state\":\"s1\"}", 11);
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("wx_resp_type", "auth")
                .putExtra("wx_code", "c1").putExtra("wx_state", "s1")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        String script = web(act).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("jsBridgeCallback(11, 'zybapp'") && script.contains("\"code\":\"c1\""));

        call(act, "weixinShareBegin", "{\"title\":\"t\",\"description\":\"d\",\"imageUrl\":\"" + HOST + "logo.png\","
                + "\"webpageUrl\":\"http://x.example/\",\"scene\":\"WXSceneSession\"}", 12);
        // The share image is fetched in the background. The login and share requests each log "not
        // sent: Req" under WXAPI, so two such lines mean the share request was built.
        waitFor(() -> ShadowLog.getLogsForTag("WXAPI").stream().filter(log -> log.msg.endsWith("not sent: Req")).count() == 2); // auth, share
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("wx_resp_type", "share")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        script = web(act).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("jsBridgeCallback(12, 'zybapp'") && script.contains("调起微信分享成功"));
        // A missing image makes the share fail with a toast instead of an answer.
        call(act, "weixinShareBegin", "{\"title\":\"t\",\"imageUrl\":\"" + HOST + "none.png\",\"scene\":\"WXSceneSession\"}", 14);
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("加载微信分享时发生异常"));

        // The pay response carries the same extData, order9, and callback 13 receives it.
        call(act, "weixinPayBegin", "{\"appId\":\"wx1\",\"prepayId\":\"p1\",\"extData\":\"order9\"}", 13);
        Robolectric.buildActivity(WXPayEntryActivity.class, new Intent().putExtra("wx_resp_type", "pay")
                .putExtra("wx_ext_data", "order9")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        script = web(act).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("jsBridgeCallback(13, 'zybapp'") && script.contains("\"extData\":\"order9\""));
    }

    @Test
    public void resCode2ReopensTheMainScreen() throws Exception {
        // The served answer has res_code 2 and a message.
        Files.write(new File(folder.getRoot(), "session.json").toPath(), "{\"res_code\":2,\"res_msg\":\"登录已过期\"}".getBytes("UTF-8"));
        backend = new BackendServer(folder.getRoot()).start(80);
        Map<String, Object> config = new HashMap<>();
        config.put("HOST", HOST);
        MyApplication.me().configInitInfo(config);
        MainChildAct child = Robolectric.buildActivity(MainChildAct.class,
                new Intent(app, MainChildAct.class).putExtra("web_url", "http://x.example/q.html")).setup().get();
        // The relative path session.json is fetched from HOST. A res_code 2 answer starts MainAct
        // from the application and toasts the res_msg.
        MyApplication.me().httpSend(child, false, false, "session.json", new HashMap<String, Object>(), null);
        // peekNextStartedActivity leaves the intent in place for the assertion below.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MainAct.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("登录已过期", ShadowToast.getTextOfLatestToast());
    }
}
