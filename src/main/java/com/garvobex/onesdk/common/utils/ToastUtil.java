package com.garvobex.onesdk.common.utils;

import android.app.Activity;
import android.widget.Toast;

public class ToastUtil {

    /**
     * Shows a short toast over the activity from init, on its UI thread.
     */
    public static void showMessageForShort(final String msg) {
        final Activity activity = ContextUtil.getInstance().getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
