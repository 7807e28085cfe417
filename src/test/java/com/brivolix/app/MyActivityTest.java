/*
 * Checks the two base screens, MyActivity and MyGameActivity: how they start activities and how
 * they look up resources and permissions. Starting an intent equal to one opened within ten
 * seconds only shows a wait toast. Started intents have their flags replaced by
 * FLAG_ACTIVITY_CLEAR_TOP. requestPermission returns at once when the permission is already held.
 */
package com.brivolix.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.brivolix.app.act.game.GameAct;
import com.brivolix.app.act.main.MainAct;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {

    // The class the next started intent opens, or null when none was started.
    private static String next(Activity activity) {
        // Each call consumes one started intent, so repeated calls end with null once the queue is
        // empty.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getShortClassName() + " " + (intent.getFlags() == Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void sameIntentWithinTenSecondsOpensOnce() throws Exception {
        List<Activity> screens = List.of(Robolectric.buildActivity(MyActivity.class).setup().get(),
                Robolectric.buildActivity(MyGameActivity.class).setup().get());
        // Keeps each screen's GameAct intent so the same instance can be started again after the
        // wait.
        Map<Activity, Intent> last = new HashMap<>();
        for (Activity screen : screens) {
            screen.startActivity(new Intent(screen, MainAct.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            ShadowToast.reset();
            // The repeated MainAct intent starts nothing, so only the first MainAct and the
            // GameAct intent are queued.
            screen.startActivity(new Intent(screen, MainAct.class)); // a second tap builds an equal intent
            assertTrue(ShadowToast.showedToast("正在打开页面,请耐心等候..."));
            last.put(screen, new Intent(screen, GameAct.class));
            screen.startActivity(last.get(screen)); // another intent opens at once
            assertEquals(".act.game.GameAct true", next(screen)); // latest first; flags replaced by CLEAR_TOP
            assertEquals(".act.main.MainAct true", next(screen));
            assertNull(next(screen));
        }
        // A real ten-second sleep lets the window pass, and each screen's repeated GameAct intent
        // then opens again.
        Thread.sleep(10_000);
        for (Activity screen : screens) {
            screen.startActivity(last.get(screen));
            assertEquals(".act.game.GameAct true", next(screen));
        }
    }

    @Test
    public void resourceIdsAndPermissions() {
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        MyGameActivity game = Robolectric.buildActivity(MyGameActivity.class).setup().get();
        assertEquals(R.layout.app_dialog_info, activity.getResourceId("layout", "app_dialog_info"));
        assertEquals(R.id.dialog_btn_ensure, game.getResourceId("id", "dialog_btn_ensure"));
        // An unknown name gives 0 rather than an exception.
        assertEquals(0, game.getResourceId("drawable", "no_such_image"));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With CAMERA granted, both screens return true without asking, so no request is recorded.
        assertTrue(activity.requestPermission(Manifest.permission.CAMERA) && game.requestPermission(Manifest.permission.CAMERA));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // A permission that is not held returns false and issues a request. The game screen's
        // request uses code 0, and each screen keeps its own last request.
        assertFalse(activity.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION));
        assertFalse(game.requestPermission(Manifest.permission.RECORD_AUDIO));
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO + " 0", asked.requestedPermissions[0] + " " + asked.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
