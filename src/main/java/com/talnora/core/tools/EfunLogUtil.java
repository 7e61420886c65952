/*
 * Four static wrappers over android.util.Log, one each for the debug, info, warning and error
 * levels, all writing under the same tag.
 */
package com.talnora.core.tools;

import android.util.Log;

/**
 * Log output of the Efun core under one tag.
 */
public class EfunLogUtil {

    private static final String TAG = "efun";

    public static void logD(String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logI(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logW(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void logE(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
