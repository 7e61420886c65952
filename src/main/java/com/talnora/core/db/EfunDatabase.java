/*
 * Reads and writes single boolean and string values in a private SharedPreferences file named by
 * the caller. Saves use apply, so they return before the disk write finishes.
 */
package com.talnora.core.db;

import android.content.Context;

/**
 * Simple values kept in a named SharedPreferences file.
 */
public class EfunDatabase {

    /**
     * Overloaded with the String version below; the type of value decides which one runs.
     */
    public static void saveSimpleInfo(Context context, String fileName, String key, boolean value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    /**
     * Returns false when the key is absent.
     */
    public static boolean getSimpleBoolean(Context context, String fileName, String key) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void saveSimpleInfo(Context context, String fileName, String key, String value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * The stored text, or "" when nothing is stored under key.
     */
    public static String getSimpleString(Context context, String fileName, String key) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, "");
    }
}
