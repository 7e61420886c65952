package com.jalsania.notification.core;

import android.content.Context;
import android.os.Bundle;

/**
 * What the game does with push results: the device token and notification clicks.
 */
public interface BTNotificationCallback {
    void onReceivePushToken(Context context, String token, Bundle extras);

    void onPushNotificationClick(Context context, Bundle extras);
}
