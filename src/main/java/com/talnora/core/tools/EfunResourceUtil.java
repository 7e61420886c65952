package com.talnora.core.tools;

import android.content.Context;

/**
 * Looks up resources of the host package by name.
 */
public class EfunResourceUtil {

    /**
     * The string resource with this name, or "" when there is none.
     */
    public static String findStringByName(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id == 0) {
            return "";
        }
        return context.getResources().getString(id);
    }

    /**
     * The anim resource id with this name, or 0 when there is none.
     */
    public static int findAnimIdByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "anim", context.getPackageName());
    }
}
