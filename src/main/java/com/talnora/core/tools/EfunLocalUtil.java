package com.talnora.core.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.talnora.core.db.EfunDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Device identifiers: Android id, MAC, IMEI and the Efun device UUID used by the guest (mac) login.
 */
public class EfunLocalUtil {

    /** The Efun device UUID once getEfunUUid has read or made it, else "". */
    public static String efun_uuid = "";

    private static final String UUID_KEY = "EFUN_UUID";

    private static final String UUID_FILE = ".efun_uuid";

    public static String getLocalAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getLocalMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getLocalImeiAddress(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * From Android 10 apps cannot share a file on external storage, so the UUID is kept in the
     * app's own storage and needs no storage permission.
     */
    public static boolean isPrivateUUID(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * The device UUID, made on first use and kept privately or, before Android 10, in a file on
     * external storage shared by the games on the device.
     */
    public static String getEfunUUid(Context context) {
        if (!TextUtils.isEmpty(efun_uuid)) {
            return efun_uuid;
        }
        String uuid;
        if (isPrivateUUID(context)) {
            uuid = EfunDatabase.getSimpleString(context, "Efun.db", UUID_KEY);
            if (TextUtils.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString();
                EfunDatabase.saveSimpleInfo(context, "Efun.db", UUID_KEY, uuid);
            }
        } else {
            uuid = readSharedUUID();
        }
        efun_uuid = uuid;
        return uuid;
    }

    @SuppressWarnings("deprecation")
    private static String readSharedUUID() {
        File file = new File(Environment.getExternalStorageDirectory(), UUID_FILE);
        try {
            if (file.exists()) {
                FileInputStream in = new FileInputStream(file);
                byte[] buf = new byte[(int) file.length()];
                int n = in.read(buf);
                in.close();
                String uuid = new String(buf, 0, Math.max(n, 0), StandardCharsets.UTF_8).trim();
                if (!TextUtils.isEmpty(uuid)) {
                    return uuid;
                }
            }
            String uuid = UUID.randomUUID().toString();
            FileOutputStream out = new FileOutputStream(file);
            out.write(uuid.getBytes(StandardCharsets.UTF_8));
            out.close();
            return uuid;
        } catch (Exception e) {
            EfunLogUtil.logE("readSharedUUID: " + e);
            return "";
        }
    }
}
