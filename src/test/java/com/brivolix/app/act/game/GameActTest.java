/*
 * Checks GameAct, which answers script calls by evaluating JavaScript in the game engine; the
 * tests read those scripts back from the log tag Cocos2dxJavascriptJavaBridge. One test routes
 * callHandler requests and checks the answer scripts. The other checks the one-time search path
 * reset after a game bundle update.
 */
package com.brivolix.app.act.game;

import android.os.Looper;

import com.brivolix.app.MyApplication;
import com.brivolix.app.act.main.MainChildAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameActTest {

    private static List<ShadowLog.LogItem> scripts() {
        return ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge");
    }

    private static String lastScript() {
        return scripts().get(scripts().size() - 1).msg;
    }

    @Test
    public void scriptCallsAreAnsweredThroughTheScriptBridge() {
        Robolectric.buildActivity(GameAct.class).setup();
        // openChildPage starts MainChildAct. The answer calls cocosBridgeCallback with the id as a
        // quoted string and the JSON result parsed from an escaped string literal, here with
        // res_code 1.
        GameAct.callHandler("openChildPage", "{\"web_url\":\"http://x.example/p.html\",\"title\":\"t\"}", 5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainChildAct.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(lastScript(), lastScript().contains("window.cocosBridgeCallback('5', window.JSON.parse('{")
                && lastScript().contains("\\\"res_code\\\":1"));

        // The unknown name comes back in res_msg: JSON escapes it once, the script literal once more.
        GameAct.callHandler("it's \"x\" \\\n", "{}", 6);
        // An unknown handler is answered with res_code 0.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastScript(), lastScript().contains("cocosBridgeCallback('6'")
                && lastScript().contains("it\\'s \\\\\\\"x\\\\\\\" \\\\\\\\\\\\n") && lastScript().contains("\\\"res_code\\\":0"));
    }

    @Test
    public void gameBundleUpdatePointsTheSearchPathOnceAndClearsTheFlag() {
        // The flag and the bundle path are written before the activity starts, so setup can read
        // them.
        MyApplication.me().sharedPreferencesGet().edit().putBoolean("reset_cocos_searchpath", true)
                .putString("game_local_bundle", "/bundle_game/game_101").commit();
        Robolectric.buildActivity(GameAct.class).setup();
        // The first start evaluates one script that sets the search paths with the bundle path
        // once, and it removes the flag; the second start adds no script.
        assertEquals(1, scripts().size());
        assertEquals(1, lastScript().split("/bundle_game/game_101/", -1).length - 1);
        assertTrue(lastScript().contains("jsb.fileUtils.setSearchPaths"));
        assertFalse(MyApplication.me().sharedPreferencesGetMap().containsKey("reset_cocos_searchpath"));
        Robolectric.buildActivity(GameAct.class).setup();
        assertEquals(1, scripts().size());
    }
}
