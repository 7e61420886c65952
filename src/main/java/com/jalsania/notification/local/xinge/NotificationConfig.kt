/*
 * Local notification id, title, text and sound; @JvmOverloads lets Java callers omit trailing
 * arguments.
 */
package com.jalsania.notification.local.xinge

data class NotificationConfig @JvmOverloads constructor(val notificationId: Int = 0,
                              val contentTitle: String? = null,
                              val contentText: String? = null,
                              val sound: String? = null)
