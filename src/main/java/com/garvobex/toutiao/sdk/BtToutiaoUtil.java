package com.garvobex.toutiao.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class BtToutiaoUtil {
    public static boolean getBooleanMetaData(Context context, String key) {
        return getBooleanMetaData(context, key, false);
    }

    /**
     * Returns defValue when the key is empty, when the manifest has no meta-data, or when the lookup
     * throws.
     */
    public static boolean getBooleanMetaData(Context context, String key, boolean defValue) {
        if (TextUtils.isEmpty(key)) {
            return defValue;
        }
        try {
            // GET_META_DATA is needed for metaData to be filled in.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getBoolean(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
            return defValue;
        }
    }
}
