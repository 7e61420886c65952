/*
 * Exposes push-notification operations as top-level functions (Java sees them as static methods of
 * NotificationPushWrap) that route to the Xinge push SDK. init must run first: it starts Xinge
 * through XGHelper and installs a callback on the BTNotificationManager singleton. The other
 * functions each take a JSON string, parse it with NativeManager.convertToJsonMap, read string
 * fields and pass them to XGPushManager or XGPushConfig.
 */
@file:JvmName("NotificationPushWrap")

package com.jalsania.wrap

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.jalsania.bridge.NativeManager
import com.jalsania.notification.core.BTNotificationCallback
import com.jalsania.notification.core.BTNotificationManager
import com.jalsania.notification.remote.xinge.XGHelper
import com.tencent.android.tpush.XGPushConfig
import com.tencent.android.tpush.XGPushManager

private const val TAG = "NotificationPushWrap"

fun init(context: Context, debug: Boolean) {
    XGHelper.initXinge(context, debug)
    BTNotificationManager.getInstance().callback = object : BTNotificationCallback {
        // The received token is only logged here; callers read it later through getToken.
        override fun onReceivePushToken(context: Context, token: String, extras: Bundle?) {
            Log.d(TAG, "onReceivePushToken: token: $token extras: $extras")
        }

        override fun onPushNotificationClick(context: Context, extras: Bundle) {
            NativeManager.launchApplication(context)
        }

    }
}

/**
 * JvmOverloads gives Java callers a variant without context, which then falls back to
 * NativeManager.getContext().
 */
@JvmOverloads
fun setAlias(param: String, context: Context = NativeManager.getContext()) {
    Log.d(TAG, "in xg, setAlias() is setAccount()")
    // Xinge has no separate alias call, so an alias is bound as the account.
    setAccount(param, context)
}

@JvmOverloads
fun setAccount(param: String, context: Context = NativeManager.getContext()) {
    Log.d(TAG, "setAccount: $param")
    val accountMap = NativeManager.convertToJsonMap(param)
    // The as? cast makes a missing or non-string value count as empty.
    val alias = accountMap["alias"] as? String ?: ""
    // Fall back to "account" when no alias is given
    val account = if (alias.isEmpty()) {
        accountMap["account"] as? String ?: ""
    } else {
        alias
    }
    XGPushManager.bindAccount(context, account)
}

@JvmOverloads
fun getToken(param: String, context: Context = NativeManager.getContext()): String {
    val token = XGPushConfig.getToken(context)
    Log.d(TAG, "getToken: $param, token=$token")
    return token
}

@JvmOverloads
fun setTag(param: String, context: Context = NativeManager.getContext()) {
    Log.d(TAG, "setTag: $param")
    val paramMap = NativeManager.convertToJsonMap(param)
    val tag = paramMap["tag"] as? String ?: ""
    // An empty or absent tag skips the SDK call entirely.
    if (tag.isNotEmpty()) {
        XGPushManager.setTag(context, tag)
    }
}

@JvmOverloads
fun setTags(param: String, context: Context = NativeManager.getContext()) {
    Log.d(TAG, "setTags: $param")
    val paramMap = NativeManager.convertToJsonMap(param)
    val tags = paramMap["tags"] as? String ?: ""
    val operateName = paramMap["operateName"] as? String ?: ""
    if (tags.isNotEmpty()) {
        // No trimming is done: "a, b,a" becomes the set {"a", " b"}, since the duplicate "a"
        // collapses in toSet.
        val list = tags.split(",")
        XGPushManager.setTags(context, operateName, list.toSet())
    }
}

@JvmOverloads
fun removeTag(param: String, context: Context = NativeManager.getContext()) {
    Log.d(TAG, "removeTag: $param")
    val paramMap = NativeManager.convertToJsonMap(param)
    val tag = paramMap["tag"] as? String ?: ""
    if (tag.isNotEmpty()) {
        XGPushManager.deleteTag(context, tag)
    }
}

@JvmOverloads
fun removeTags(param: String, context: Context = NativeManager.getContext()) {
    Log.d(TAG, "removeTags: $param")
    val paramMap = NativeManager.convertToJsonMap(param)
    val tags = paramMap["tags"] as? String ?: ""
    // The operateName is passed through unchanged, or as empty when absent.
    val operateName = paramMap["operateName"] as? String ?: ""
    if (tags.isNotEmpty()) {
        val list = tags.split(",")
        XGPushManager.deleteTags(context, operateName, list.toSet())
    }
}
