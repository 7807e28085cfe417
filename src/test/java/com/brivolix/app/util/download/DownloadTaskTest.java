/*
 * Runs DownloadTask against a local BackendServer and checks the written file, the order of
 * DownloadListener2 events and the notification shown while downloading. task() builds each
 * DownloadTask with a handler on its own thread. That handler records the notification bar's state
 * after every message it dispatches, so the test can check what was shown at the start and at the
 * end of a download.
 */
package com.brivolix.app.util.download;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.brivolix.app.MyActivity;
import com.brivolix.app.MyApplication;
import com.brivolix.app.R;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import backend.BackendServer;

import static com.brivolix.app.AppTestSupport.HOST;
import static com.brivolix.app.AppTestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer backend;
    private MyActivity activity;
    private ShadowNotificationManager notifications;
    private HandlerThread ui;
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final List<String> shown = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        // Files under www are what the server publishes.
        backend = new BackendServer(tmp.newFolder("www")).start(80);
        activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        ui = new HandlerThread("ui");
        ui.start();
    }

    @After
    public void tearDown() {
        ui.quit();
        backend.stop();
    }

    // Runs each notification update as it is posted and notes what the bar then shows.
    private DownloadTask task() {
        Handler handler = new Handler(ui.getLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                // Looks only at notification id 1. none means the bar is empty at that moment.
                shown.add(notifications.size() == 0 ? "none" : notifications.getNotification(1).tickerText.toString());
            }
        };
        return new DownloadTask(MyApplication.me(), activity, handler, true, new DownloadListener2() {
            public void onStart() { events.add("start"); }
            // Records only whether each progress value lies within 0 to 100.
            public void onProgress(double progress) { events.add("progress " + (progress >= 0 && progress <= 100)); }
            public void onSuccess(File result) { events.add("success " + result); }
            public void onError(Throwable e) { events.add("error " + (e == null ? null : e.getClass().getSimpleName())); }
        });
    }

    /**
     * Arguments are passed as given to execute. Examples: a URL, a file name and a folder.
     */
    private void run(String... args) throws Exception {
        DownloadTask task = task();
        task.execute(args);
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        // Lets a notification update posted near the end be dispatched and recorded.
        Thread.sleep(100);
    }

    @Test
    public void servedFileIsWrittenWithProgressAndNotification() throws Exception {
        // 3 << 20 is 3,145,728 bytes. A fixed seed keeps the content the same on every run.
        byte[] apk = new byte[3 << 20];
        new Random(1).nextBytes(apk);
        Files.write(new File(tmp.getRoot(), "www/app.apk").toPath(), apk);
        File target = new File(tmp.getRoot(), "dl/app.apk");
        // An empty file name gives a file named app.apk in the dl folder, as the assertions
        // expect.
        run(HOST + "app.apk", "", target.getParent());
        assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
        assertEquals("start", events.get(0));
        assertTrue(events.contains("progress true") && !events.contains("progress false"));
        assertTrue(events.contains("success " + target));
        assertEquals(activity.getString(R.string.app_name), shown.get(0)); // shown while downloading
        assertEquals("none", shown.get(shown.size() - 1));
    }

    @Test
    public void missingUrlOrFailedDownloadReachesOnError() throws Exception {
        // An empty URL gives start and then an error with no throwable, without any notification.
        run("");
        assertEquals(List.of("start", "error null"), events);
        assertTrue(shown.isEmpty());
        events.clear();
        run(HOST + "missing.apk", "x.apk", tmp.getRoot().getPath());
        // A missing file ends in FileNotFoundException, and the notification is cleared by the
        // end.
        assertEquals("error FileNotFoundException", events.get(events.size() - 1));
        assertFalse(events.stream().anyMatch(e -> e.startsWith("success")));
        assertEquals("none", shown.get(shown.size() - 1));
    }
}
