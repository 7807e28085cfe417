package com.brivolix.app;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Backend folder set-up and waiting for the app's background work, shared by the app's tests. */
public class AppTestSupport {

    public static final String HOST = "http://www.appvendor.example/";

    /** Writes config.json into folder and serves the folder on port 80. */
    public static BackendServer serve(File folder, String config) throws IOException {
        // Written before the server starts, so the first request already gets this config.
        Files.write(new File(folder, "config.json").toPath(), config.getBytes(StandardCharsets.UTF_8));
        // Port 80 is the HTTP default, matching HOST, which names no port.
        return new BackendServer(folder).start(80);
    }

    /** A config answer whose configInfo has HOST and the given members, e.g. "\"ENTRY\":\"web\"". */
    public static String config(boolean encrypt, String members) {
        // members are pasted in raw after a comma. They must be one or more valid JSON members,
        // since an empty string leaves a dangling comma.
        return "{\"res_code\":1,\"res_msg\":\"ok\",\"configEncrypt\":" + encrypt + ",\"configInfo\":{\"HOST\":\"" + HOST
                + "\",\"upgrade_web_debug\":false,\"upgrade_game_debug\":false," + members + "}}";
    }

    /** Runs the main looper, letting background threads post back, until the condition holds (15 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round advances the looper clock 100 ms, then sleeps 100 ms of real time so
        // background threads can finish. After 150 rounds it gives up, 15 s of sleep in all.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            Thread.sleep(100);
        }
        fail("condition not reached");
    }

    /** The texts of the visible text views (buttons included) of the latest dialog. */
    public static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    /** Clicks the visible button of the latest dialog that shows the text. */
    public static void press(String text) {
        clickIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    private static boolean clickIn(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            // performClick is false when no listener ran, and the search then goes on to later
            // views.
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickIn(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons are TextViews, so their labels appear too, in depth-first view order.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
