package com.garvobex.onesdk.common.utils;

import android.app.Activity;

/**
 * Holds the game activity handed over at init; the channel calls use it as their context.
 */
public class ContextUtil {
    private static final ContextUtil INSTANCE = new ContextUtil();

    private Activity mActivity;

    private ContextUtil() {
    }

    public static ContextUtil getInstance() {
        return INSTANCE;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }
}
