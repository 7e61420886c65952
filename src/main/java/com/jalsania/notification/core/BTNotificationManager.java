/*
 * Lazily created singleton holding at most one BTNotificationCallback. Push tokens and
 * notification clicks are forwarded to that callback. When none is set, they are only logged and
 * then dropped, so set the callback before the push channel reports.
 */
package com.jalsania.notification.core;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Hands the push channel's results (token, notification click) to the callback the game set.
 */
public class BTNotificationManager {
    private static final String TAG = "BTNotificationManager";
    private static BTNotificationManager instance;

    private BTNotificationCallback callback;

    public static BTNotificationManager getInstance() {
        if (instance == null) {
            instance = new BTNotificationManager();
        }
        return instance;
    }

    public BTNotificationCallback getCallback() {
        return callback;
    }

    public void setCallback(BTNotificationCallback callback) {
        // Replaces any earlier callback. Passing null turns forwarding off.
        this.callback = callback;
    }

    public void onReceivePushToken(Context context, String token, Bundle extras) {
        if (callback == null) {
            // The token is logged but not stored, so it is not replayed to a callback set later.
            Log.d(TAG, "onReceivePushToken without callback, token: " + token);
            return;
        }
        callback.onReceivePushToken(context, token, extras);
    }

    public void onPushNotificationClick(Context context, Bundle extras) {
        if (callback == null) {
            Log.d(TAG, "onPushNotificationClick without callback");
            return;
        }
        callback.onPushNotificationClick(context, extras);
    }
}
