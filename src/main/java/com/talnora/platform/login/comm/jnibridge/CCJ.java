package com.talnora.platform.login.comm.jnibridge;

import android.content.Context;

/**
 * Keeps the context the SDK was initialised with, for code that has none at hand.
 */
public class CCJ {

    private static Context context;

    public static void setContext(Context context) {
        CCJ.context = context;
    }

    public static Context getContext() {
        return context;
    }
}
