/*
 * Contract for scheduling a local notification that opens an activity.
 */
package com.jalsania.notification.local.xinge

import android.content.Context

interface LocalNotificationImpl {
    fun addLocalNotification(context: Context, openActivityClazz: String, config: NotificationConfig, time: XGLocalNotificationTime)
}
