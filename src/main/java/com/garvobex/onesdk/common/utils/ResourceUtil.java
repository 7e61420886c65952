package com.garvobex.onesdk.common.utils;

import android.content.Context;

public class ResourceUtil {

    /**
     * Id of the app's string resource with this name, or 0 when there is none.
     */
    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
