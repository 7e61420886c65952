// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): its settings, kept in this
// app's preferences, and the device token that registerPush made.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

public class XGPushConfig {
    /** Turns on the stand-in's own log lines. */
    public static boolean enableDebug;

    private static boolean huaweiDebug;

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("tpush", Context.MODE_PRIVATE);
    }

    public static void enableOtherPush(Context context, boolean enable) {
        prefs(context).edit().putBoolean("otherPush", enable).apply();
    }

    public static void setHuaweiDebug(boolean debug) {
        huaweiDebug = debug;
    }

    public static void setMiPushAppId(Context context, String appId) {
        prefs(context).edit().putString("miPushAppId", appId).apply();
    }

    public static void setMiPushAppKey(Context context, String appKey) {
        prefs(context).edit().putString("miPushAppKey", appKey).apply();
    }

    public static void setMzPushAppId(Context context, String appId) {
        prefs(context).edit().putString("mzPushAppId", appId).apply();
    }

    public static void setMzPushAppKey(Context context, String appKey) {
        prefs(context).edit().putString("mzPushAppKey", appKey).apply();
    }

    public static void enableFcmPush(Context context, boolean enable) {
        prefs(context).edit().putBoolean("fcmPush", enable).apply();
    }

    /**
     * The token registerPush made for this device; "" before the first registration.
     */
    public static String getToken(Context context) {
        return prefs(context).getString("token", "");
    }
}
