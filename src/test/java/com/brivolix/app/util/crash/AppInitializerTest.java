/*
 * Checks that AppInitializer, once init has run, sends crash and manual bug reports by POST to the
 * report URL in the app config, and then hands uncaught exceptions on to the handler that was
 * default at init. setUp installs a recording handler before init so it becomes that handler, and
 * tearDown restores the earlier default. configure replaces the config info with HOST plus an
 * optional report URL, and report reads a recorded request URL-decoded.
 */
package com.brivolix.app.util.crash;

import android.os.Handler;
import android.os.HandlerThread;

import com.brivolix.app.MyApplication;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.util.*;

import backend.BackendServer;

import static com.brivolix.app.AppTestSupport.HOST;
import static com.brivolix.app.AppTestSupport.waitFor;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AppInitializerTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer backend;
    private MyApplication app;
    private Thread.UncaughtExceptionHandler original;
    private final List<Throwable> passedOn = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server whose requests list starts empty, so the counts below are
        // absolute.
        backend = new BackendServer(tmp.getRoot()).start(80);
        app = MyApplication.me();
        // The handler found at init is the one reports are passed on to (here a recorder).
        original = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        AppInitializer.getInstance().init(app);
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(original);
        backend.stop();
    }

    private void configure(String crashUrl) throws Exception {
        // Map.of rejects null values, so the URL is left out entirely when none is given.
        app.configInitInfo(crashUrl == null ? Map.of("HOST", HOST) : Map.of("HOST", HOST, "crash_report_url", crashUrl));
    }

    // Throws from a looper thread, as a crash in a worker with a Looper does.
    private void crash(String message) throws Exception {
        HandlerThread worker = new HandlerThread("worker");
        worker.start();
        new Handler(worker.getLooper()).post(() -> { throw new IllegalStateException(message); });
        // The exception ends the worker thread. join waits at most 5 s for that, and the handlers
        // run before the thread ends.
        worker.join(5000);
    }

    private String report(int i) throws Exception {
        return URLDecoder.decode(backend.requests.get(i), "UTF-8");
    }

    @Test
    public void uncaughtExceptionIsReportedThenPassedOn() throws Exception {
        configure("crash.do");
        crash("boom");
        waitFor(() -> backend.requests.size() == 1);
        // A crash report body opens with the app and OS versions, and the stack trace follows.
        assertTrue(report(0).startsWith("POST /crash.do appExceptionTrace=App Version: 1.0_1\nOS Version: Android "));
        assertTrue(report(0).contains("java.lang.IllegalStateException: boom"));
        assertEquals("boom", passedOn.get(0).getMessage());
    }

    @Test
    public void bugReportUsesConfiguredUrlAndNothingIsSentWithout() throws Exception {
        configure("bug.do");
        app.bugReport("手动上报");
        waitFor(() -> backend.requests.size() == 1);
        assertTrue(report(0).startsWith("POST /bug.do appExceptionTrace=手动上报&"));
        // An absolute URL starting with HOST is used as it is, so the request path is /abs.do.
        configure(HOST + "abs.do");
        app.bugReport(new RuntimeException("oops"));
        waitFor(() -> backend.requests.size() == 2);
        assertTrue(report(1).startsWith("POST /abs.do appExceptionTrace=java.lang.RuntimeException: oops\n"));
        // Without crash_report_url, neither a bug report nor a crash is sent, yet the crash still
        // reaches the recording handler.
        configure(null);
        app.bugReport("lost");
        crash("lost too");
        waitFor(() -> passedOn.size() == 1);
        // Gives a late send time to show up before the count is checked.
        Thread.sleep(500);
        assertEquals(2, backend.requests.size());
    }
}
