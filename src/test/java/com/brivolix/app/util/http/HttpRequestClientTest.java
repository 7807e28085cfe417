/*
 * Robolectric tests that drive MyApplication.httpSend against a BackendServer that serves the
 * answer files setUp writes into a temporary folder. Each test checks what reached the
 * HttpCallback, which toasts showed, which requests the server recorded and what was cached in
 * shared preferences. setUp points the app's HOST config at AppTestSupport.HOST, so relative paths
 * such as "ok.json" reach that server, and tearDown stops it. Every callback appends one line to
 * the shared list seen, which tests poll with waitFor before asserting.
 */
package com.brivolix.app.util.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivolix.app.MyActivity;
import com.brivolix.app.MyApplication;
import com.brivolix.app.act.main.MainAct;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;

import backend.BackendServer;

import static com.brivolix.app.AppTestSupport.HOST;
import static com.brivolix.app.AppTestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestClientTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer backend;
    private MyApplication app;
    /**
     * Shared by all callbacks of a test; synchronized because waitFor reads it while callbacks add
     * to it.
     */
    private final List<String> seen = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        // res_code 1 is the success answer, 3 a refusal and 2 the re-login case; ok.json's extra
        // field n lets a test check the cached copy.
        write("ok.json", "{'res_code':1,'res_msg':'fine','n':5}");
        write("no.json", "{'res_code':3,'res_msg':'refused'}");
        write("relogin.json", "{'res_code':2,'res_msg':'login again'}");
        write("bad.txt", "not json");
        // BackendServer sends .apk paths as application/octet-stream, so getting "拒绝" back intact
        // shows the client decodes such a body as UTF-8.
        write("cn.apk", "{'res_code':3,'res_msg':'拒绝'}"); // served with no charset
        backend = new BackendServer(tmp.getRoot()).start(80);
        app = MyApplication.me();
        app.configInitInfo(Map.of("HOST", HOST));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private File write(String name, String text) throws Exception {
        return Files.write(new File(tmp.getRoot(), name).toPath(), text.getBytes(StandardCharsets.UTF_8)).toFile();
    }

    // Records what reaches the callback; answer false asks the app to toast res_msg itself.
    private MyApplication.HttpCallback callback(boolean answer) {
        return new MyApplication.HttpCallback() {
            public boolean onResult(boolean ok, JSONObject result) {
                // Each result becomes "ok res_code res_msg", for example "true 1 fine"; errors
                // become "error " plus the message.
                seen.add(ok + " " + result.getIntValue("res_code") + " " + result.getString("res_msg"));
                return answer;
            }
            public boolean onError(String msg) {
                seen.add("error " + msg);
                return answer;
            }
        };
    }

    @Test
    public void signedRequestToHostReachesCallbackAndIsCached() throws Exception {
        Map<String, Object> data = Map.of("page", 2);
        app.httpSend(null, true, true, "ok.json", data, callback(false)); // usePostRequest is handed on as useGet
        waitFor(() -> !seen.isEmpty());
        assertEquals("true 1 fine", seen.get(0));
        assertTrue(ShadowToast.showedToast("fine"));
        String request = backend.requests.get(0);
        // Parameters arrive in a fixed order: the caller's data first, then client type, identity
        // and signature, with the timestamp last.
        assertTrue(request.startsWith("GET /ok.json page=2&zyb_client_type=android&zyb_client_identity=examplesoft&zyb_client_signa="));
        // 15 is the length of "&zyb_client_ts=", so ts is everything after it, which only works
        // while the timestamp is the last parameter.
        String ts = request.substring(request.indexOf("&zyb_client_ts=") + 15);
        // The signature is the upper-case MD5 of the salt string joined to that timestamp; the
        // trailing "&" pins it to its own parameter.
        assertTrue(request.contains("zyb_client_signa=" + app.getMd5("SIGN_SALT_PLACEHOLDER_" + ts).toUpperCase() + "&"));
        // The cache key is the MD5 of the path, a space and the data as JSON, here "ok.json
        // {\"page\":2}", and the value is the raw answer.
        String cached = app.sharedPreferencesGet().getString(app.getMd5("ok.json " + JSON.toJSONString(data)), "");
        assertEquals(5, JSON.parseObject(cached).getIntValue("n"));
    }

    @Test
    public void otherAnswersReachCallbackOrToast() throws Exception {
        app.httpSend(null, true, false, "no.json", Map.of(), callback(true));
        app.httpSend(null, false, false, "bad.txt", Map.of(), callback(false));
        app.httpSend(null, false, false, "http://localhost:1/x.do", Map.of(), callback(true));
        app.httpSend(null, false, false, "cn.apk", Map.of(), callback(true));
        app.httpSend(null, false, false, HOST + "find.do?q=\"apple\"", Map.of(), callback(true));
        // One result per call is expected, but their order is not fixed, so the checks below use
        // contains and anyMatch.
        waitFor(() -> seen.size() == 5);
        assertTrue(seen.contains("false 3 refused") && seen.contains("false 3 拒绝"));
        assertTrue(seen.stream().anyMatch(s -> s.startsWith("false 0 连接服务器失败,请检查网络(") && !s.contains("apple")));
        // The 404 answer to find.do is not JSON; its failure message carries the query with its
        // quotes as sent, which tells it apart from bad.txt's.
        assertTrue(seen.stream().anyMatch(s -> s.startsWith("false 0 连接服务器失败,请检查网络(") && s.contains("\"apple\"")));
        String error = seen.stream().filter(s -> s.startsWith("error ")).findFirst().get().substring(6);
        assertTrue(ShadowToast.showedToast(error) && !ShadowToast.showedToast("refused")); // only the unhandled error toasts
        assertTrue(backend.requests.stream().anyMatch(r -> r.startsWith("POST /no.json zyb_client_type=android&")));
        assertEquals("", app.sharedPreferencesGet().getString(app.getMd5("no.json {}"), "")); // failures are not cached
        // res_code 2: toast, then back to the main screen
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        app.httpSend(activity, false, false, "relogin.json", Map.of(), callback(true));
        waitFor(() -> ShadowToast.showedToast("login again"));
        assertEquals(MainAct.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Still 5: the re-login answer never reaches the callback.
        assertEquals(5, seen.size());
    }

    @Test
    public void withoutNetworkCachedAnswerOrNetworkError() throws Exception {
        assertTrue(app.isNetworkAvailable());
        // This first call, made while online, puts ok.json's answer in the cache.
        app.httpSend(null, true, true, "ok.json", Map.of(), callback(true));
        waitFor(() -> seen.size() == 1);
        // Marking every NetworkInfo as disconnected is what makes isNetworkAvailable report false.
        for (NetworkInfo info : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        assertFalse(app.isNetworkAvailable());
        app.httpSend(null, true, true, "ok.json", Map.of(), callback(true));
        app.httpSend(null, true, true, "no.json", Map.of(), callback(false));
        // Read without waiting: no.json has no cached answer, so its network error arrives before
        // ok.json's cached one, which lands at index 2.
        assertEquals("false 0 网络连接异常,请检查无线网络是否已开启", seen.get(1));
        assertEquals("网络连接异常,请检查无线网络是否已开启", ShadowToast.getTextOfLatestToast());
        waitFor(() -> seen.size() == 3);
        assertEquals("true 1 fine", seen.get(2));
        // Only the first online call reached the server; neither offline call did.
        assertEquals(1, backend.requests.size());
    }

    @Test
    public void imageUploadSendsMultipartForm() throws Exception {
        File photo = write("photo.jpg", "JPEG-BYTES");
        // The imageUpload_ prefix marks a value as a file path, so the request becomes a multipart
        // form with the file's bytes.
        app.httpSend(null, false, false, "ok.json", Map.of("imageUpload_photo", photo.getPath(), "note", "备注"), callback(true));
        waitFor(() -> !seen.isEmpty());
        String request = backend.requests.get(0);
        // A multipart body begins with its "--" boundary rather than with form parameters.
        assertTrue(request.startsWith("POST /ok.json --"));
        assertTrue(request.contains("name=\"imageUpload_photo\"; filename=\"photo.jpg\""));
        assertTrue(request.contains("JPEG-BYTES"));
        assertTrue(request.contains("name=\"note\"") && request.contains("备注"));
        // The signature is sent as a form part here rather than as a query parameter.
        assertTrue(request.contains("name=\"zyb_client_signa\""));
    }
}
