package com.garvobex.toutiao.sdk;

import android.content.Context;
import android.text.TextUtils;

public class BtToutiaoUtil {
    public static boolean getBooleanMetaData(Context context, String str) {
        return getBooleanMetaData(context, str, false);
    }

    /**
     * Returns z when the key is empty, when the manifest has no meta-data, or when the lookup
     * throws.
     */
    public static boolean getBooleanMetaData(Context context, String str, boolean z) {
        if (TextUtils.isEmpty(str)) {
            return z;
        }
        try {
            // 128 is PackageManager.GET_META_DATA, which is needed for metaData to be filled in.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), 128).metaData.getBoolean(str, z);
        } catch (Exception e) {
            e.printStackTrace();
            return z;
        }
    }
}
