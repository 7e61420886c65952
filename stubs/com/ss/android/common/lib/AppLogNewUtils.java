// Stand-in for the Toutiao (ByteDance) tracking SDK (com.ss.android.common.lib): custom events.
// There is no tracking server: each event is recorded as one log line, tag "AppLog", of the form
// "<event> <params as JSON>".
package com.ss.android.common.lib;

import android.util.Log;

import org.json.JSONObject;

public class AppLogNewUtils {
    public static void onEventV3(String event, JSONObject params) {
        Log.i("AppLog", event + " " + params);
    }
}
