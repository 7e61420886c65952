/*
 * Wraps one private SharedPreferences file in typed save and get pairs. Every call looks the file
 * up again by SP_NAME, and each save uses apply, which writes to disk in the background while
 * later gets see the new value at once.
 */
package com.talnora.tc.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The login pages' SharedPreferences file. Unset keys read as "", false or 0.
 */
public class SPUtil {

    /**
     * A different name means a new, empty file; values saved under the old name are no longer
     * read.
     */
    private static final String SP_NAME = "efun_twui_sp";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void save(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).apply();
    }

    /**
     * Keys are shared across types: reading a key that another save method wrote fails with
     * ClassCastException, so each key should be used with one pair only.
     */
    public static String get(Context context, String key) {
        return getSp(context).getString(key, "");
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return getSp(context).getBoolean(key, false);
    }

    public static void saveInteger(Context context, String key, int value) {
        getSp(context).edit().putInt(key, value).apply();
    }

    public static int getInteger(Context context, String key) {
        return getSp(context).getInt(key, 0);
    }

    public static void saveLong(Context context, String key, long value) {
        getSp(context).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return getSp(context).getLong(key, 0L);
    }
}
