// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): the app's receiver base.
// The stand-in talks to it by broadcasts within the app: ACTION_FEEDBACK carries a registration
// result or a notification click, ACTION_PUSH_MESSAGE a local notification whose time has come
// (sent by AlarmManager), which is shown here.
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

    static final String TYPE_REGISTER = "register";
    static final String TYPE_CLICKED = "clicked";
    static final String TYPE_LOCAL = "local";

    private static final String CHANNEL_ID = "tpush";

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult registerMessage);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedResult);

    /** An intent to this app's receiver. */
    static Intent intent(Context context, String action, String type) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra("type", type);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("type");
        // Only registration, click and local-notification broadcasts are handled in this stub, so
        // onUnregisterResult, onSetTagResult, onDeleteTagResult and onTextMessage are never
        // called, unlike the XG SDK, which reports unregister and tag results and messages to
        // them.
        if (TYPE_REGISTER.equals(type)) {
            XGPushRegisterResult result = new XGPushRegisterResult();
            result.token = intent.getStringExtra("token");
            result.account = intent.getStringExtra("account");
            result.deviceId = intent.getStringExtra("deviceId");
            onRegisterResult(context, intent.getIntExtra("errorCode", 0), result);
        } else if (TYPE_CLICKED.equals(type)) {
            XGPushClickedResult result = new XGPushClickedResult();
            result.msgId = intent.getIntExtra("id", 0);
            result.title = intent.getStringExtra("title");
            result.content = intent.getStringExtra("content");
            result.activityName = intent.getStringExtra("activity");
            result.notificationActionType = intent.getIntExtra("action_type", 0);
            onNotifactionClickedResult(context, result);
        } else if (TYPE_LOCAL.equals(type)) {
            XGPushManager.localShown(context, intent.getIntExtra("id", 0));
            showNotification(context, intent);
            // The showed result passed here is empty, whereas the XG SDK fills it with the shown
            // message's details.
            onNotifactionShowedResult(context, new XGPushShowedResult());
        }
    }

    /**
     * Shows a local notification; a click on it comes back as an ACTION_FEEDBACK click.
     */
    private static void showNotification(Context context, Intent local) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent click = intent(context, ACTION_FEEDBACK, TYPE_CLICKED);
        click.putExtras(local);
        click.putExtra("type", TYPE_CLICKED);
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, local.getIntExtra("id", 0), click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(local.getStringExtra("title"))
                .setContentText(local.getStringExtra("content"))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        String ring = local.getStringExtra("ring_raw");
        if (ring != null) {
            builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + ring));
        }
        manager.notify(local.getIntExtra("notificationId", 0), builder.build());
    }
}
