/*
 * Schedules XGPushManager local notifications after a delay, at a daily clock time or at a weekday
 * time. Each notify function works out a trigger instant in milliseconds, converts it with
 * parseTime into date, hour and minute strings, and passes it to localNotificationImpl. That is a
 * var, so its default, which builds and registers an XGLocalMessage, can be replaced. Two helpers
 * clear the scheduled notifications or the notification bar.
 */
package com.jalsania.notification.local.xinge

import android.app.AlarmManager
import android.content.Context
import android.util.Log
import com.tencent.android.tpush.XGLocalMessage
import com.tencent.android.tpush.XGPushManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 信鸽推送本地通知管理工具类
 */

var localNotificationImpl: LocalNotificationImpl = object : LocalNotificationImpl {
    override fun addLocalNotification(context: Context, openActivityClazz: String,
                                      config: NotificationConfig,
                                      time: XGLocalNotificationTime) {
        val localMessage = makeXGMessage(openActivityClazz, config, time)
        // The caller's context is replaced by its application context before it reaches
        // XGPushManager.
        XGPushManager.addLocalNotification(context.applicationContext, localMessage)
    }

    /**
     * 生成信鸽推送本地通知
     */
    private fun makeXGMessage(openActivityClazz: String, config: NotificationConfig, time: XGLocalNotificationTime): XGLocalMessage {
        val localMessage = XGLocalMessage()
        localMessage.type = 1
        localMessage.action_type = 1
        localMessage.notificationId = config.notificationId

        // Destructuring follows the data class order, so date, hour and minute map by position.
        val (date, hour, minute) = time
        localMessage.date = date
        localMessage.hour = hour
        localMessage.min = minute

        localMessage.title = config.contentTitle
        localMessage.content = config.contentText
        // A null or empty sound leaves ring_raw at whatever XGLocalMessage sets by default.
        if (config.sound != null && config.sound.isNotEmpty()) localMessage.ring_raw = config.sound
        localMessage.activity = openActivityClazz
        return localMessage
    }
}

/**
 * 设置间隔通知
 * @param interval 通知时间间隔（单位：毫秒）
 */
fun notifyInterval(context: Context, openActivityClazz: String,
                   interval: Long, config: NotificationConfig) {
    // The trigger is later rounded down to its minute by parseTime, so an interval of 90000 ms can
    // fire about one minute later.
    val triggerTime = System.currentTimeMillis() + interval
    localNotificationImpl.addLocalNotification(context, openActivityClazz, config,
            parseTime(triggerTime))
}

/**
 * 在固定时间通知
 */
fun notifyAtTime(context: Context, openActivityClazz: String,
                 hour: Int, minute: Int, config: NotificationConfig) {
    val cal = Calendar.getInstance()
    cal.set(Calendar.HOUR_OF_DAY, hour)
    cal.set(Calendar.MINUTE, minute)
    cal.set(Calendar.SECOND, 0)
    cal.set(Calendar.MILLISECOND, 0)
    var triggerTime = cal.timeInMillis
    //此时间已过时，逻辑移到第二天
    if (cal.timeInMillis < System.currentTimeMillis()) {
        // For example, at 22:00 a request for 08:00 finds today's 08:00 already past and moves it
        // forward one day.
        triggerTime += AlarmManager.INTERVAL_DAY
        Log.d("push", "notifyAtTime tomorrow, triggerTime is " + SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(triggerTime)))
    }
    localNotificationImpl.addLocalNotification(context, openActivityClazz, config,
            parseTime(triggerTime))
}

/**
 * 每周几的几点几分
 * 周日：Calendar.SUNDAY;周一：Calendar.MONDAY；周二：Calendar.TUESDAY；周三：Calendar.WEDNESDAY；周四：Calendar.THURSDAY；周五：Calendar.FRIDAY；周六：Calendar.SATURDAY
 */
fun notifyWeekly(context: Context, openActivityClazz: String,
                 dayOfWeek: Int, hour: Int, minute: Int,
                 config: NotificationConfig) {
    val cal = Calendar.getInstance()
    cal.set(Calendar.HOUR_OF_DAY, hour)
    cal.set(Calendar.MINUTE, minute)
    cal.set(Calendar.SECOND, 0)
    cal.set(Calendar.MILLISECOND, 0)
    // DAY_OF_WEEK is resolved within the calendar's current week. If now is Wednesday 10:00,
    // Monday 09:00 is already past, so seven days are added to reach next Monday.
    cal.set(Calendar.DAY_OF_WEEK, dayOfWeek)
    var triggerTime = cal.timeInMillis
    if (cal.timeInMillis < System.currentTimeMillis()) {
        Log.d("push", "notifyWeekly next week")
        triggerTime += AlarmManager.INTERVAL_DAY * 7
    }
    localNotificationImpl.addLocalNotification(context, openActivityClazz, config,
            parseTime(triggerTime))
}

/**
 * 清除所有已添加的本地通知，通知栏会保留
 * 注：如果需要清除通知栏上的通知，请调用xgPushManager.cancelAllNotifaction(context)方法
 */
fun clearNotifications(context: Context) {
    XGPushManager.clearLocalNotifications(context)
}

/**
 * 清除通知栏
 */
fun clearNotificationBar(context: Context) = XGPushManager.cancelAllNotifaction(context)

/**
 * 解析成通知添加接口需要的时间格式：年月日yyyyMMdd,时HH,分mm
 */
private fun parseTime(time: Long): XGLocalNotificationTime {
    val date = Date(time)
    val dateFormat = SimpleDateFormat("yyyyMMdd-HH-mm", Locale.getDefault())
    val value = dateFormat.format(date)
    // The pattern's dashes split into exactly three parts, for example hour "09" and minute "05"
    // for 09:05, using the default time zone; seconds are dropped.
    val splits = value.split("-")
    return XGLocalNotificationTime(splits[0], splits[1], splits[2])
}
