/*
 * Reads typed values from the application's manifest meta-data and falls back to a default when
 * the package info can't be read or the key is absent.
 */
package com.garvobex.onesdk.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's meta-data from the manifest.
 */
public class ManifestUtil {

    private static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data, and the getters then
            // return their default.
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.d("meta-data not readable: " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns 0 when the key is missing.
     */
    public static int getIntMetaData(Context context, String key) {
        Bundle metaData = getMetaData(context);
        // A key stored as a string rather than an int also gives 0, since Bundle.getInt returns
        // the default on a type mismatch.
        return metaData == null ? 0 : metaData.getInt(key, 0);
    }

    public static boolean getBooleanMetaData(Context context, String key, boolean defValue) {
        Bundle metaData = getMetaData(context);
        return metaData == null ? defValue : metaData.getBoolean(key, defValue);
    }
}
