// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): registration, account, tags
// and local notifications, all kept on the device (there is no push server). Registration makes
// a token once and keeps it; results reach the app's XGPushBaseReceiver by broadcast. Local
// notifications are AlarmManager alarms that deliver ACTION_PUSH_MESSAGE at their time.
package com.tencent.android.tpush;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public class XGPushManager {
    private static final String TAG = "XGPushManager";

    public static void registerPush(Context context, final XGIOperateCallback callback) {
        SharedPreferences prefs = XGPushConfig.prefs(context);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        Intent intent = XGPushBaseReceiver.intent(context, XGPushBaseReceiver.ACTION_FEEDBACK,
                XGPushBaseReceiver.TYPE_REGISTER);
        intent.putExtra("errorCode", 0);
        intent.putExtra("token", token);
        intent.putExtra("account", prefs.getString("account", ""));
        intent.putExtra("deviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        context.sendBroadcast(intent);
        log("registerPush token " + token);
        final String data = token;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(data, 0);
            }
        });
    }

    /**
     * bindAccount only stores the account in preferences here, with no server call, unlike the XG
     * SDK, which binds it on its server; the stored account reaches the receiver only with the
     * next registerPush.
     */
    public static void bindAccount(Context context, String account) {
        XGPushConfig.prefs(context).edit().putString("account", account).apply();
        log("bindAccount " + account);
    }

    /**
     * Tag changes here are only saved in preferences and no result is broadcast, so the receiver's
     * onSetTagResult and onDeleteTagResult never fire, unlike the XG SDK, which reports each tag
     * operation to them.
     */
    public static void setTag(Context context, String tagName) {
        Set<String> tags = tags(context);
        tags.add(tagName);
        saveTags(context, tags);
    }

    /**
     * operateName is ignored in this stub.
     */
    public static void setTags(Context context, String operateName, Set<String> tagNames) {
        Set<String> tags = tags(context);
        tags.addAll(tagNames);
        saveTags(context, tags);
    }

    public static void deleteTag(Context context, String tagName) {
        Set<String> tags = tags(context);
        tags.remove(tagName);
        saveTags(context, tags);
    }

    public static void deleteTags(Context context, String operateName, Set<String> tagNames) {
        Set<String> tags = tags(context);
        tags.removeAll(tagNames);
        saveTags(context, tags);
    }

    /**
     * Schedules the message at its local date, hour and minute.
     */
    public static synchronized void addLocalNotification(Context context, XGLocalMessage message) {
        long triggerAt;
        try {
            triggerAt = new SimpleDateFormat("yyyyMMddHHmm", Locale.US)
                    .parse(message.date + message.hour + message.min).getTime();
        } catch (ParseException e) {
            Log.e(TAG, "addLocalNotification: bad time " + message.date + " " + message.hour + ":" + message.min);
            return;
        }
        SharedPreferences prefs = XGPushConfig.prefs(context);
        int id = prefs.getInt("localId", 0) + 1;
        Set<String> ids = new HashSet<>(prefs.getStringSet("localIds", new HashSet<String>()));
        ids.add(String.valueOf(id));
        prefs.edit().putInt("localId", id).putStringSet("localIds", ids).apply();

        Intent intent = XGPushBaseReceiver.intent(context, XGPushBaseReceiver.ACTION_PUSH_MESSAGE,
                XGPushBaseReceiver.TYPE_LOCAL);
        intent.putExtra("id", id);
        intent.putExtra("action_type", message.action_type);
        intent.putExtra("notificationId", message.notificationId);
        intent.putExtra("date", message.date);
        intent.putExtra("hour", message.hour);
        intent.putExtra("min", message.min);
        intent.putExtra("title", message.title);
        intent.putExtra("content", message.content);
        intent.putExtra("ring_raw", message.ring_raw);
        intent.putExtra("activity", message.activity);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, localIntent(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        log("addLocalNotification " + id + " at " + message.date + " " + message.hour + ":" + message.min);
    }

    /**
     * Cancels every local notification not yet shown; shown ones stay in the bar.
     */
    public static synchronized void clearLocalNotifications(Context context) {
        SharedPreferences prefs = XGPushConfig.prefs(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (String id : prefs.getStringSet("localIds", new HashSet<String>())) {
            Intent intent = XGPushBaseReceiver.intent(context, XGPushBaseReceiver.ACTION_PUSH_MESSAGE,
                    XGPushBaseReceiver.TYPE_LOCAL);
            PendingIntent operation = localIntent(context, Integer.parseInt(id), intent, PendingIntent.FLAG_NO_CREATE);
            if (operation != null) {
                alarmManager.cancel(operation);
                operation.cancel();
            }
        }
        prefs.edit().remove("localIds").apply();
        log("clearLocalNotifications");
    }

    /**
     * Removes every notification of this app from the notification bar.
     */
    public static void cancelAllNotifaction(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

    /** A shown local notification is no longer pending. */
    static synchronized void localShown(Context context, int id) {
        SharedPreferences prefs = XGPushConfig.prefs(context);
        Set<String> ids = new HashSet<>(prefs.getStringSet("localIds", new HashSet<String>()));
        ids.remove(String.valueOf(id));
        prefs.edit().putStringSet("localIds", ids).apply();
    }

    private static PendingIntent localIntent(Context context, int id, Intent intent, int flags) {
        return PendingIntent.getBroadcast(context, id, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    private static Set<String> tags(Context context) {
        return new HashSet<>(XGPushConfig.prefs(context).getStringSet("tags", new HashSet<String>()));
    }

    private static void saveTags(Context context, Set<String> tags) {
        XGPushConfig.prefs(context).edit().putStringSet("tags", tags).apply();
        log("tags " + tags);
    }

    private static void log(String message) {
        if (XGPushConfig.enableDebug) {
            Log.d(TAG, message);
        }
    }
}
