/*
 * Receives the push SDK's broadcast callbacks and forwards two of them to BTNotificationManager: a
 * successful registration and a notification click. For each, the result's fields are copied into
 * a Bundle under keys that mirror the property names, and the forwarding call is posted to the
 * main thread. The remaining callbacks are overridden with empty bodies. The main-looper Handler
 * is the only state the class holds.
 */
package com.jalsania.notification.remote.xinge

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import com.jalsania.notification.core.BTNotificationManager
import com.tencent.android.tpush.XGPushBaseReceiver
import com.tencent.android.tpush.XGPushClickedResult
import com.tencent.android.tpush.XGPushRegisterResult
import com.tencent.android.tpush.XGPushShowedResult
import com.tencent.android.tpush.XGPushTextMessage

class XGReceiver : XGPushBaseReceiver() {

    /**
     * The Handler is bound to the main looper when the receiver is constructed, so every posted
     * lambda runs on the main thread whichever thread delivered the callback.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onRegisterResult(context: Context?, errorCode: Int, registerMessage: XGPushRegisterResult?) {
        // A null context or result, or a non-zero errorCode (a failed registration), drops the
        // event, so only a successful result is forwarded.
        if (context == null || registerMessage == null || errorCode != 0) {
            return
        }

        val bundle = Bundle()
        bundle.putLong("accessId", registerMessage.accessId)
        bundle.putString("account", registerMessage.account)
        bundle.putString("token", registerMessage.token)
        bundle.putString("deviceId", registerMessage.deviceId)
        bundle.putString("otherPushToken", registerMessage.otherPushToken)
        bundle.putString("ticket", registerMessage.ticket)
        bundle.putInt("pushChannel", registerMessage.pushChannel)
        // ticketType is a Short on the result, hence putShort rather than putInt.
        bundle.putShort("ticketType", registerMessage.ticketType)

        // The token is passed both as its own argument and inside the bundle. The lambda captures
        // context and registerMessage, and it reads them only after this method has returned.
        handler.post {
            BTNotificationManager.getInstance().onReceivePushToken(context, registerMessage.token, bundle)
        }
    }

    override fun onSetTagResult(context: Context?, errorCode: Int, tagName: String?) {}

    override fun onDeleteTagResult(context: Context?, errorCode: Int, tagName: String?) {}

    override fun onTextMessage(context: Context?, message: XGPushTextMessage?) {}

    override fun onNotifactionClickedResult(context: Context?, message: XGPushClickedResult?) {
        // Unlike registration there is no status code to check, so any click with a non-null
        // context and message is forwarded.
        if (context == null || message == null) {
            return
        }

        val bundle = Bundle()
        bundle.putString("activityName", message.activityName)
        bundle.putString("content", message.content)
        bundle.putString("customContent", message.customContent)
        bundle.putString("title", message.title)
        bundle.putInt("pushChannel", message.pushChannel)
        bundle.putInt("notificationActionType", message.notificationActionType)
        // actionType and msgId are stored as longs, while notificationActionType and pushChannel
        // are ints; a reader must use the matching getter type.
        bundle.putLong("actionType", message.actionType)
        bundle.putLong("msgId", message.msgId)

        handler.post {
            BTNotificationManager.getInstance().onPushNotificationClick(context, bundle)
        }
    }

    override fun onNotifactionShowedResult(context: Context?, notifiShowedResult: XGPushShowedResult?) {}

    override fun onUnregisterResult(context: Context?, errorCode: Int) {}
}
