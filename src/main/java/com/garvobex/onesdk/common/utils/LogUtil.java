package com.garvobex.onesdk.common.utils;

import android.util.Log;

/**
 * Log output of the one-SDK layer under a single tag.
 */
public class LogUtil {
    private static final String TAG = "BtOneSDK";

    /**
     * Process messages (init, login, logout ...).
     */
    public static void p(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
