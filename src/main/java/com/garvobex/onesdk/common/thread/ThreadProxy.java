package com.garvobex.onesdk.common.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Moves work onto the main thread.
 */
public class ThreadProxy {
    private static final ThreadProxy INSTANCE = new ThreadProxy();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private ThreadProxy() {
    }

    public static ThreadProxy getInstance() {
        return INSTANCE;
    }

    /**
     * Posts the runnable to the main looper, so it runs after the current main-thread work even
     * when called on the main thread.
     */
    public void runOnMainThread(Runnable runnable) {
        mMainHandler.post(runnable);
    }
}
