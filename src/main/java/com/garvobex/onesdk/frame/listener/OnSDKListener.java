package com.garvobex.onesdk.frame.listener;

import com.garvobex.onesdk.frame.eneity.sdk.LoginResultInfo;

/**
 * The game's listener for init, login, logout, exit and pay results. Code 0 is success.
 */
public interface OnSDKListener {
    void onInit(int code, String msg);

    /**
     * loginResultInfo is set only for code 0.
     */
    void onLogin(LoginResultInfo loginResultInfo, int code);

    void onLogout(int code, String msg);

    void onExit(int code, String msg);

    void onPay(int code, String msg);
}
