package com.garvobex.onesdk.frame.listener;

import com.garvobex.onesdk.frame.eneity.base.Args;
import com.garvobex.onesdk.frame.eneity.nettask.SdkLoginCallBack;

/**
 * How a channel reports its results to the base layer (BtSdkBusiness.getTargetsdkListener).
 */
public interface OnTargetsdkListener {
    void onInitSuccess();

    void onLoginSuccess(SdkLoginCallBack callBack, Args args);

    void onLoginFail(String msg, int code);

    void onLogoutSuccess();

    void onPaySuccess(String msg);

    void onPayFail(int code, String msg, int errorCode, String orderId);

    void onExitSuccess();
}
