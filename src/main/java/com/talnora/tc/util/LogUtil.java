package com.talnora.tc.util;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log output of the login pages under one tag; calls with a tag of their own prefix the message
 * with it.
 */
public class LogUtil {

    private static final String TAG = "EfunTwui";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(TAG, tag + " : " + msg);
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(TAG, tag + " : " + msg);
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(TAG, tag + " : " + msg);
    }

    public static void logJson(String json) {
        logJson("json", json);
    }

    /**
     * Logs a JSON object or array indented; any other text, null included, is logged as it is.
     */
    public static void logJson(String tag, String json) {
        String text = json;
        if (!TextUtils.isEmpty(json)) {
            try {
                String trimmed = json.trim();
                if (trimmed.startsWith("{")) {
                    text = new JSONObject(trimmed).toString(2);
                } else if (trimmed.startsWith("[")) {
                    text = new JSONArray(trimmed).toString(2);
                }
            } catch (JSONException e) {
                text = json;
            }
        }
        d(tag, text);
    }
}
