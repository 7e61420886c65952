package com.jalsania.notification.local.xinge

/**
 * Zero-padded local-time strings from parseTime: date yyyyMMdd, hour such as "09", minute such as
 * "05".
 */
data class XGLocalNotificationTime(val date: String, val hour: String, val minute: String)
