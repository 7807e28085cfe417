/*
 * Checks that HandlerUtil.runSync blocks until its task has run on the handler's own thread, and
 * that it runs the task inline when the caller is already on that thread.
 */
package com.brivolix.app.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;
import java.util.concurrent.locks.LockSupport;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HandlerUtilTest {

    /**
     * Synchronized because the worker thread adds to it while the test thread reads it.
     */
    private final List<Thread> ranOn = Collections.synchronizedList(new ArrayList<>());

    @Test
    public void runSyncWaitsForTaskOnHandlerThread() throws Exception {
        HandlerThread worker = new HandlerThread("worker");
        worker.start();
        HandlerUtil.runSync(new Handler(worker.getLooper()), () -> {
            // The park of 0.3 s makes a runSync that returned early leave ranOn empty at the
            // assertion.
            LockSupport.parkNanos(300_000_000L);
            ranOn.add(Thread.currentThread());
        });
        assertEquals(List.of(worker), ranOn);
        worker.quit();
    }

    @Test
    public void runSyncOnHandlerThreadRunsInline() {
        // The test runs on the main looper's thread; nothing is idled, so only an inline run is seen.
        HandlerUtil.runSync(new Handler(Looper.getMainLooper()), () -> ranOn.add(Thread.currentThread()));
        assertEquals(List.of(Thread.currentThread()), ranOn);
    }
}
