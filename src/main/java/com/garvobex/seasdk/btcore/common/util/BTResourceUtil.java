package com.garvobex.seasdk.btcore.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.garvobex.onesdk.common.utils.ContextUtil;

import java.util.Locale;

/**
 * Switches the language of the SDK's resources. A language is a tag such as "en", "zh_TW" or
 * "zh-TW".
 */
public class BTResourceUtil {

    /**
     * Returns null when the text names no language.
     */
    private static Locale toLocale(String language) {
        if (TextUtils.isEmpty(language)) {
            return null;
        }
        String[] parts = language.split("[_-]");
        if (parts.length == 0 || TextUtils.isEmpty(parts[0])) {
            return null;
        }
        return new Locale(parts[0], parts.length > 1 ? parts[1] : "");
    }

    /**
     * Applies the language to the resources of the activity from init and of its application, so
     * the pages opened afterwards use it. Returns false, changing nothing, when the text names no
     * language or init has not run.
     */
    public static boolean setLanguage(String language) {
        Locale locale = toLocale(language);
        Activity activity = ContextUtil.getInstance().getActivity();
        if (locale == null || activity == null) {
            return false;
        }
        Locale.setDefault(locale);
        updateLocale(activity.getResources(), locale);
        updateLocale(activity.getApplicationContext().getResources(), locale);
        return true;
    }

    private static void updateLocale(Resources resources, Locale locale) {
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * A context over the given one whose resources use the language; the context itself when the
     * text names no language.
     */
    public static Context changeLocale(Context context, String language) {
        Locale locale = toLocale(language);
        if (locale == null) {
            return context;
        }
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }
}
