package com.garvobex.onesdk.common.utils;

import android.app.Activity;

/**
 * Holds the game activity handed over at init; the channel calls use it as their context.
 */
public class ContextUtil2 {
    private static final ContextUtil2 INSTANCE = new ContextUtil2();

    private Activity mActivity;

    private ContextUtil2() {
    }

    public static ContextUtil2 getInstance() {
        return INSTANCE;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }
}
