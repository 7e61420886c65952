/*
 * Turns string-parameter calls into local notification scheduling. Each entry point parses param
 * with NativeManager.convertToJsonMap and casts the fields it needs. It then builds a
 * NotificationConfig and calls the same-named package function, passing the canonical class name
 * of an activity as the target. notifyIntervalBatch does its work on a background thread, which is
 * held in batchThread so that a new batch can interrupt the previous one. Several entry points do
 * not read param at all.
 */
package com.jalsania.wrap

import android.app.Activity
import android.content.Context

import com.jalsania.bridge.NativeManager
import com.jalsania.notification.local.xinge.NotificationConfig
import com.jalsania.notification.local.xinge.NotificationUtil
import com.jalsania.notification.local.xinge.clearNotificationBar
import com.jalsania.notification.local.xinge.clearNotifications
import com.jalsania.notification.local.xinge.notifyAtTime
import com.jalsania.notification.local.xinge.notifyInterval
import com.jalsania.notification.local.xinge.notifyWeekly
import com.jalsania.notification.remote.xinge.XGHelper

import org.json.JSONArray
import org.json.JSONObject

object NotificationLocalXingeWrap {
    private const val TAG = "XingeLocalWrap"

    /**
     * Only the most recent batch thread is referenced; starting a new batch overwrites this field.
     */
    private var batchThread: Thread? = null

    @JvmStatic
    fun init(context: Context, debug: Boolean) {
        XGHelper.initXinge(context, debug)
    }

    @JvmStatic
    fun notifyAtTime(param: String) {
        val context = NativeManager.getContext()
        val data = NativeManager.convertToJsonMap(param)
        // A missing or non-Int hour or minute makes the cast throw, so param must carry both as
        // integers.
        val hour = data["hour"] as Int
        val minute = data["minute"]as Int
        val config = getNotifyConfig(data)
        // The !! throws if the current activity's class has no canonical name, for example an
        // anonymous class.
        val className = NativeManager.getActivity().javaClass.canonicalName!!
        notifyAtTime(context, className, hour, minute, config)
    }

    @JvmStatic
    fun notifyInterval(param: String) {
        val context = NativeManager.getContext()
        val data = NativeManager.convertToJsonMap(param)
        // intervalStr takes precedence over interval. For {"intervalStr":"90000","interval":5},
        // delay is 90000. A non-numeric intervalStr throws NumberFormatException. Without
        // intervalStr, interval must be an Int.
        val delay = (data["intervalStr"] as? String)?.toLong()
            ?: (data["interval"] as Int).toLong()
        val config = getNotifyConfig(data)
        val className = NativeManager.getActivity().javaClass.canonicalName!!
        notifyInterval(context, className, delay, config)
    }

    @JvmStatic
    @JvmOverloads
    fun notifyIntervalBatch(param: String, activity: Activity = NativeManager.getActivity()) {
        val data = NativeManager.convertToJsonMap(param)
        // If models is absent or not a JSONArray, nothing is scheduled and any earlier batch keeps
        // running.
        val models = data["models"] as? JSONArray
        models?.let {
            // 中断上一次未完成的批量任务
            batchThread?.interrupt()
            batchThread = Thread {
                for (i in 0 until it.length()) {
                    if (!Thread.currentThread().isInterrupted) {
                        // An element that is not a JSONObject throws here and ends the thread, and
                        // the later items are not scheduled.
                        notifyIntervalByJsonObject(it.get(i) as JSONObject, activity)
                    }
                }
            }
            batchThread?.start()
        }
    }

    /**
     * Unlike getNotifyConfig, missing keys fall back to defaults. For {"interval":60} this gives
     * delay 60, id 0, and an empty title and text.
     */
    private fun notifyIntervalByJsonObject(jsonObject: JSONObject, activity: Activity) {
        val delay = when {
            jsonObject.has("intervalStr") -> jsonObject.getString("intervalStr").toLong()
            jsonObject.has("interval") -> jsonObject.getInt("interval").toLong()
            else -> 0L
        }
        val notificationId = if (jsonObject.has("notificationId")) {
            jsonObject.getInt("notificationId")
        } else 0
        val contentTitle = if (jsonObject.has("contentTitle")) {
            jsonObject.getString("contentTitle")
        } else ""
        val contentText = if (jsonObject.has("contentText")) {
            jsonObject.getString("contentText")
        } else ""

        val config = NotificationConfig(notificationId, contentTitle, contentText)
        // The activity passed in serves both as the context and as the source of the class name,
        // rather than NativeManager's context.
        val className = activity.javaClass.canonicalName!!
        notifyInterval(activity, className, delay, config)
    }

    @JvmStatic
    fun notifyWeekly(param: String) {
        val context = NativeManager.getContext()
        val data = NativeManager.convertToJsonMap(param)
        val dayOfWeek = data["dayOfWeek"]as Int
        val hour = data["hour"] as Int
        val minute = data["minute"]as Int
        val config = getNotifyConfig(data)
        val className = NativeManager.getActivity().javaClass.canonicalName!!
        notifyWeekly(context, className, dayOfWeek, hour, minute, config)
    }

    @JvmStatic
    fun removeNotification(param: String) {

    }

    @JvmStatic
    fun clearNotifications(param: String) {
        // param is not read; the operation needs only the current context.
        val context = NativeManager.getContext()
        clearNotifications(context)
    }

    @JvmStatic
    fun isNotificationEnabled(param: String): Boolean {
        val context = NativeManager.getContext()
        return NotificationUtil.isNotificationEnabled(context)
    }

    @JvmStatic
    fun setNotificationOpen(param: String) {

    }

    @JvmStatic
    fun goToNotificationSetting(param: String) {
        // The activity is used here rather than the context; that is what
        // NotificationUtil.goToNotificationSetting takes.
        val activity = NativeManager.getActivity()
        NotificationUtil.goToNotificationSetting(activity)
    }

    @JvmStatic
    fun setUserId(param: String) {

    }

    @JvmStatic
    fun startSchedule(checkInterval: Long) {

    }

    @JvmStatic
    fun initNotificationInfo(param: String) {

    }

    @JvmStatic
    fun clearNotificationBar(param: String) {
        val context = NativeManager.getContext()
        clearNotificationBar(context)
    }

    /**
     * All three fields are required; a missing or mistyped one throws. This differs from the
     * defaults that notifyIntervalByJsonObject applies.
     */
    private fun getNotifyConfig(data: Map<String, Any>): NotificationConfig {
        val notificationId = data["notificationId"] as Int
        val contentTitle = data["contentTitle"] as String
        val contentText = data["contentText"] as String
        return NotificationConfig(notificationId, contentTitle, contentText)
    }

}
