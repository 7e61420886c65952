package com.talnora.core.http;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Waits until the background work a test started has ended and its answers have run on the main
 * thread: requests on EfunHttpUtil's threads ("efun-http") and tasks on AsyncTask's serial
 * executor (TrackUtil). Tests call it before they end, so no answer reaches a later test.
 */
public final class PendingWork {

    private PendingWork() {
    }

    public static void settle() throws Exception {
        Field field = EfunHttpUtil.class.getDeclaredField("EXECUTOR");
        field.setAccessible(true);
        ThreadPoolExecutor requests = (ThreadPoolExecutor) field.get(null);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 30000;
        // Quiet three times in a row: an answer run below may have started another request.
        for (int quiet = 0; quiet < 3; ) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("background work still running");
            }
            CountDownLatch serial = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(serial::countDown);
            boolean busy = !serial.await(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)
                    || requests.getActiveCount() > 0 || !requests.getQueue().isEmpty() || requestThreadRunning()
                    || !main.isIdle();
            main.idle();
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(10);
        }
    }

    /** A request thread that is not parked waiting for work: just started or handed a request. */
    private static boolean requestThreadRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            Thread.State state = thread.getState();
            if ("efun-http".equals(thread.getName()) && state != Thread.State.WAITING
                    && state != Thread.State.TIMED_WAITING && state != Thread.State.TERMINATED) {
                return true;
            }
        }
        return false;
    }
}
