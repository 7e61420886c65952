/*
 * Saves booleans and longs in a private SharedPreferences file and reads booleans back. Every save
 * uses apply, so it returns before the write reaches disk, while reads in the same process already
 * see the new value.
 */
package com.meldaro.twplatform.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The floating button's own preferences file.
 */
public class SPUtil {

    private static final String SP_NAME = "m_twpf_floating";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).apply();
    }

    /**
     * @return the stored value, false when nothing is stored
     */
    public static boolean getBoolean(Context context, String key) {
        return getSp(context).getBoolean(key, false);
    }

    public static void saveLong(Context context, String key, long value) {
        getSp(context).edit().putLong(key, value).apply();
    }
}
