/*
 * Runs a task on a Handler's thread and blocks the caller until it has finished. The handler
 * object itself serves as the lock and as the wait/notify monitor shared with SyncRunnable.
 */
package com.brivolix.app.util;

import android.os.Handler;
import android.os.Looper;

public class HandlerUtil {

    public static void runSync(Handler handler, final Runnable task) {

        // If we're already on the handler thread, just run the task
        if (handler.getLooper() == Looper.myLooper()) {
            // Waiting here would block the very thread that has to run the task, so it runs inline
            // instead.
            task.run();
        } else {

            synchronized (handler) {

                SyncRunnable runnable = new SyncRunnable(handler, task);

                handler.post(runnable);

                // Wait for our task to finish; an interrupt meanwhile is kept for the caller
                boolean interrupted = false;
                // wait() releases the lock so SyncRunnable can take it; the loop re-checks
                // finished to guard against spurious wakeups and against notifyAll calls meant for
                // other callers waiting on the same handler.
                while (!runnable.isFinished()) {
                    try {
                        handler.wait();
                    } catch (InterruptedException e) {
                        interrupted = true;
                    }
                }
                if (interrupted) Thread.currentThread().interrupt();
            }
        }
    }

    private static class SyncRunnable implements Runnable {
        private final Runnable task;
        private boolean finished = false;
        private final Handler handler;


        public SyncRunnable(Handler handler, Runnable task) {

            this.task = task;
            this.handler = handler;
        }


        public boolean isFinished() {
            return finished;
        }


        @Override
        public void run() {
            synchronized (handler) {
                task.run();
                finished = true;
                handler.notifyAll();
            }
        }
    }
}
