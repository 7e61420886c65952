package com.talnora.tc.util;

import android.content.Context;

import java.util.Locale;

/**
 * Looks up the app's resources by name, so texts and images can be switched per language or left
 * out.
 */
public class ResourceUtil {

    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * Returns "" when no string resource has this name.
     */
    public static String getString(Context context, String name) {
        int id = getStringId(context, name);
        if (id == 0) {
            LogUtil.w("string resource not found : " + name);
            return "";
        }
        return context.getResources().getString(id);
    }

    /**
     * Traditional Chinese is zh in the region TW, HK or MO.
     */
    public static boolean isTraditionalChinese(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        if (!"zh".equals(locale.getLanguage())) {
            return false;
        }
        String country = locale.getCountry();
        return "TW".equals(country) || "HK".equals(country) || "MO".equals(country);
    }
}
