/*
 * Runs the app under Robolectric, driven by system properties that start() reads into queues and
 * options before the first launch. settle() then loops until the app is quiet: each pass advances
 * the main looper and calls step(), and calls call() only when step() saw nothing new. step()
 * opens requested screens, answers permission requests, drops finishing screens, prints and
 * presses dialogs, and reports toasts, web view loads and chosen log lines. call() plays the next
 * scripted call. All of these share the screens list, whose last element is taken as the top
 * screen.
 */
package com.brivolix.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.brivolix.app.act.game.GameAct;
import com.brivolix.app.act.welcome.WelcomeAct;
import com.brivolix.app.util.jsbridge.JsBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone would: the backend stand-in on the config folder given in -Dapp.config (none: no
 * backend), then WelcomeAct, playing the system's part (opening the screens the app asks for, granting the
 * storage permission, pressing the dialog buttons named in -Dapp.press, in order) and printing each screen
 * reached, each dialog's and toast's text and each page a web view loads, until the app settles.
 * -Dapp.prefs=key=value,... puts strings into the app's prefs first; -Dapp.url=... starts it with a VIEW intent;
 * -Dapp.deny=true refuses the permission; -Dapp.offline=true then cuts the network, stops the backend and starts
 * the app again; at the end the app's config is printed. -Dapp.call="name {json};..." plays the page's
 * (or the game's) part, one call each time the app is quiet: a handler call through the top screen's bridge, or,
 * for a name starting with WX, WeChat's answer (the json's members as string extras) to that wxapi activity.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Only log lines with these tags are printed; other lines are still skipped past by logsSeen.
     */
    private static final Set<String> LOG_TAGS = new HashSet<>(Arrays.asList(
            "WXAPI", "YvLoginInit", "SQLiteStudioService", "Cocos2dxJavascriptJavaBridge", "APP_LOG"));

    /**
     * Screens in the order they opened; finishing ones are removed in step().
     */
    private final LinkedList<Activity> screens = new LinkedList<>();
    /**
     * Each dialog is printed and offered a press only once.
     */
    private final Set<Dialog> dialogsSeen = new HashSet<>();
    /**
     * Each permission request is answered once, even though the shadow keeps returning the last
     * one.
     */
    private final Set<ShadowActivity.PermissionsRequest> requestsSeen = new HashSet<>();
    /**
     * Button texts still to press, consumed from the front.
     */
    private final List<String> presses = new ArrayList<>();
    /**
     * Scripted calls, each "name json", consumed from the front.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Incremented before each use, so the first call gets id 1.
     */
    private long callId = 0;
    private String lastToast = null;
    private String lastPage = null;
    private String lastScript = null;
    /**
     * Index of the next unread entry in ShadowLog's log list.
     */
    private int logsSeen = 0;
    private BackendServer backend;

    @Test
    public void start() throws Exception {
        String config = System.getProperty("app.config", "");
        // An empty config leaves backend null; otherwise a server is started on port 80 over that
        // folder.
        backend = config.isEmpty() ? null : new BackendServer(new File(config)).start(80);
        System.out.println(backend == null ? "backend stand-in: not running" : "backend stand-in: serving " + config);
        // An unset property splits to a single empty string, which is skipped here.
        for (String word : System.getProperty("app.press", "").split(",")) {
            if (!word.isEmpty()) presses.add(word);
        }
        // Entries without a space have no json part and are dropped.
        for (String call : System.getProperty("app.call", "").split(";")) {
            if (call.contains(" ")) calls.add(call.trim());
        }
        for (String pair : System.getProperty("app.prefs", "").split(",")) {
            if (pair.contains("=")) {
                // The key ends at the first '=', so "a=b=c" stores key a with value "b=c"; commit
                // writes before WelcomeAct reads the prefs.
                MyApplication.me().sharedPreferencesGet().edit()
                        .putString(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1)).commit();
            }
        }
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), WelcomeAct.class);
        if (!System.getProperty("app.url", "").isEmpty()) {
            launch.setAction(Intent.ACTION_VIEW).setData(Uri.parse(System.getProperty("app.url")));
        }
        try {
            // A copy is opened each time, so the second launch starts from the same untouched
            // intent.
            open(new Intent(launch));
            settle();
            if (Boolean.getBoolean("app.offline")) {
                if (backend != null) backend.stop();
                backend = null;
                ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
                for (NetworkInfo network : cm.getAllNetworkInfo()) {
                    shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
                }
                // Clearing the config map means the second start begins without what the first one
                // loaded.
                MyApplication.me().configGetInfo().clear();
                System.out.println("network cut and backend stopped; the app starts again");
                open(new Intent(launch));
                settle();
            }
            System.out.println("config: " + MyApplication.me().configGetInfo());
        } finally {
            // Stops the server even if the run throws; after the offline path backend is null, so
            // it is not stopped twice.
            if (backend != null) backend.stop();
        }
    }

    private void settle() throws InterruptedException {
        // The loop ends after 4 s with nothing new, or after 60 s in all. Each pass runs 100 ms of
        // looper time and sleeps 20 ms so other threads can progress. Because of the ||, call()
        // runs only on a pass where step() found nothing.
        long quietSince = System.currentTimeMillis();
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 4000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            if (step() || call()) quietSince = System.currentTimeMillis();
        }
        System.out.println("settled" + (screens.isEmpty() ? ": no screen open" : " on " + screens.getLast().getClass().getSimpleName()));
    }

    private void open(Intent intent) {
        // setup() takes the activity through create, start and resume, so its first page and
        // dialogs exist before the next step().
        Activity activity = Robolectric.buildActivity(classOf(intent), intent).setup().get();
        screens.add(activity);
        System.out.println("screen: " + activity.getClass().getSimpleName());
        // Reset so the new screen's first page and script print even if they match the previous
        // screen's.
        lastPage = null;
        lastScript = null;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // Works only for intents with an explicit component; an unknown class becomes an
            // IllegalStateException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    // One look at everything the app shows; true when something new was printed.
    private boolean step() {
        boolean news = false;
        Intent started;
        // Drains every started intent. Those aimed at this app open as screens; others, including
        // ones with no component, are printed instead.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            news = true;
            if (started.getComponent() != null && started.getComponent().getPackageName().equals("com.brivolix.app")) {
                open(started);
            } else {
                System.out.println("intent: " + started.getAction() + " " + started.getData());
            }
        }
        // Iterates over a copy because finishing screens are removed inside the loop.
        for (Activity activity : new ArrayList<>(screens)) {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && requestsSeen.add(request)) {
                boolean deny = Boolean.getBoolean("app.deny");
                // Granting in the application shadow makes later permission checks pass; the
                // result array then tells the activity the same outcome.
                if (!deny) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, deny ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED);
                System.out.println("permission asked (" + request.requestCode + "): " + (deny ? "refused" : "granted"));
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                news = true;
            }
            if (activity.isFinishing()) {
                screens.remove(activity);
                System.out.println("screen closed: " + activity.getClass().getSimpleName());
                news = true;
            }
        }
        // isShowing() skips dialogs already dismissed, and dialogsSeen skips ones already handled.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialogsSeen.add(dialog)) {
                List<TextView> texts = new ArrayList<>();
                collect(dialog.getWindow().getDecorView(), texts);
                StringBuilder line = new StringBuilder("dialog:");
                for (TextView text : texts) line.append(" [").append(text.getText()).append("]");
                System.out.println(line);
                news = true;
                press(texts);
            }
        }
        Toast toast = ShadowToast.getLatestToast();
        String toastText = toast == null ? null : ShadowToast.getTextOfLatestToast();
        // Only the latest toast is compared with the previous pass, so the same text shown twice
        // in a row prints once.
        if (toastText != null && !toastText.equals(lastToast)) {
            System.out.println("toast: " + toastText);
            news = true;
        }
        lastToast = toastText;
        if (!screens.isEmpty()) {
            // Only the top screen's web view is watched.
            View view = screens.getLast().findViewById(R.id.webView);
            if (view instanceof WebView) {
                String page = shadowOf((WebView) view).getLastLoadedUrl();
                String script = shadowOf((WebView) view).getLastEvaluatedJavascript();
                if (page != null && !page.equals(lastPage)) System.out.println("page: " + page);
                if (script != null && !script.equals(lastScript)) System.out.println("page script: " + script);
                news |= page != null && !page.equals(lastPage) || script != null && !script.equals(lastScript);
                lastPage = page;
                lastScript = script;
            }
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // Advances over every new log entry, printing only those with a listed tag.
        for (; logsSeen < logs.size(); logsSeen++) {
            if (LOG_TAGS.contains(logs.get(logsSeen).tag)) {
                System.out.println("log " + logs.get(logsSeen).tag + ": " + logs.get(logsSeen).msg);
                news = true;
            }
        }
        return news;
    }

    private boolean call() {
        // Returns false, leaving the queue untouched, when there is nothing to play or no screen
        // to play it on.
        if (calls.isEmpty() || screens.isEmpty()) return false;
        Activity top = screens.getLast();
        String call = calls.get(0);
        // For "login {\"a\":1}", name is login and json is {"a":1}.
        String name = call.substring(0, call.indexOf(' '));
        String json = call.substring(call.indexOf(' ') + 1).trim();
        // A non-WX call waits until the top screen is a GameAct or has a web view.
        if (!name.startsWith("WX") && !(top instanceof GameAct) && top.findViewById(R.id.webView) == null) return false;
        calls.remove(0);
        System.out.println("call: " + call);
        if (name.startsWith("WX")) {
            Intent intent = new Intent().setClassName("com.brivolix.app", "com.brivolix.app.wxapi." + name);
            // Every JSON member becomes a string extra via String.valueOf, so 1 arrives as "1".
            for (Map.Entry<String, Object> extra : JSON.parseObject(json).entrySet()) {
                intent.putExtra(extra.getKey(), String.valueOf(extra.getValue()));
            }
            open(intent);
        } else if (top instanceof GameAct) {
            GameAct.callHandler(name, json, (int) ++callId);
        } else {
            ((JsBridge) shadowOf((WebView) top.findViewById(R.id.webView)).getJavascriptInterface("JsBridge")).call(name, json, ++callId);
        }
        return true;
    }

    private void press(List<TextView> texts) {
        // Only the front press is tried; if no visible text equals it, it stays queued for a later
        // dialog.
        if (presses.isEmpty()) return;
        for (TextView text : texts) {
            if (text.getText().toString().equals(presses.get(0)) && text.getVisibility() == View.VISIBLE) {
                System.out.println("press: " + presses.remove(0));
                text.performClick();
                return;
            }
        }
    }

    /**
     * Depth-first, in child order; visibility is checked on each view itself, not inherited from
     * its parents. Buttons count because they are TextViews.
     */
    private static void collect(View view, List<TextView> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) texts.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
