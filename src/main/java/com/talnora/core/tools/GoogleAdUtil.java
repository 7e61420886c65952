package com.talnora.core.tools;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Reads the Google advertising id through Play services when they are in the app. Blocks, so it
 * must not run on the main thread.
 */
public class GoogleAdUtil {

    private static final String CLIENT_CLASS = "com.google.android.gms.ads.identifier.AdvertisingIdClient";

    /**
     * The advertising id, or "" when Play services' ads client is missing or gives none.
     */
    public static String getAdvertisingId(Context context) {
        try {
            Class<?> client = Class.forName(CLIENT_CLASS);
            Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
            Method getId = info.getClass().getMethod("getId");
            Object id = getId.invoke(info);
            return id == null ? "" : id.toString();
        } catch (ClassNotFoundException e) {
            EfunLogUtil.logD("advertising id client not present");
            return "";
        } catch (Exception e) {
            EfunLogUtil.logE("getAdvertisingId: " + e);
            return "";
        }
    }
}
