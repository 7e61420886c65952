/*
 * Wraps the push SDK's static setup calls in one object whose members Java can call as static
 * methods through @JvmStatic. initXinge starts registration and only logs the outcome. The other
 * setters each write one option into XGPushConfig and return nothing.
 */
package com.jalsania.notification.remote.xinge

import android.content.Context
import android.util.Log

import com.tencent.android.tpush.XGIOperateCallback
import com.tencent.android.tpush.XGPushConfig
import com.tencent.android.tpush.XGPushManager

object XGHelper {

    /**
     * One tag is shared by the success and failure logs, so both outcomes of a registration can be
     * filtered together.
     */
    private const val TAG = "NotificationPushWrap"

    /**
     * registerPush takes a callback, so this method returns no registration result; the callback
     * bodies below only log. The debug flag is assigned only after the registration request has
     * been issued.
     */
    @JvmStatic
    fun initXinge(context: Context, debug: Boolean) {
        // 注册信鸽
        XGPushManager.registerPush(context, object : XGIOperateCallback {
            // 注册成功
            override fun onSuccess(data: Any?, flag: Int) {
                Log.d(TAG, "xg push register success flag: $flag data: $data")
            }

            // 注册失败
            override fun onFail(data: Any?, errorCode: Int, message: String?) {
                // A failure is logged with its raw errorCode only; it is neither retried nor
                // passed on to the caller.
                Log.d(TAG, "xg push register fail errorCode: $errorCode message: $message")
            }
        })
        // 开启debug模式
        XGPushConfig.enableDebug = debug
    }

    /**
     * [可选] 打开第三方推送
     */
    @JvmStatic
    fun enableOtherPush(context: Context) {
        XGPushConfig.enableOtherPush(context, true)
    }

    /**
     * [可选] 设置华为推送的debug模式
     *
     * @param debug 是否开启debug模式
     */
    @JvmStatic
    fun setHuaweiDebug(debug: Boolean) {
        XGPushConfig.setHuaweiDebug(debug)
    }

    /**
     * [可选] 设置小米推送
     *
     * @param appId  小米推送的appId
     * @param appKey 小米推送的appKey
     */
    @JvmStatic
    fun setXiaomiPush(appId: String, appKey: String, context: Context) {
        // Both values are stored against the application context rather than the context passed
        // in, unlike the Meizu setter below.
        XGPushConfig.setMiPushAppId(context.applicationContext, appId)
        XGPushConfig.setMiPushAppKey(context.applicationContext, appKey)
    }

    /**
     * [可选] 设置Meizu推送
     *
     * @param appId  魅族推送的appId
     * @param appKey 魅族推送的appKey
     */
    @JvmStatic
    fun setMeizuPush(appId: String, appKey: String, context: Context) {
        XGPushConfig.setMzPushAppId(context, appId)
        XGPushConfig.setMzPushAppKey(context, appKey)
    }

    /**
     * [可选] 启动 FCM 推送
     */
    @JvmStatic
    fun enableFcmPush(context: Context) {
        // 启动 fcm 推送
        XGPushConfig.enableFcmPush(context, true)
    }

}
