package com.garvobex.onesdk.manager.efun;

public interface FetchFbUserInfoListener {
    /**
     * @param userInfo the Facebook user as JSON text
     */
    void onSuccess(String userInfo);

    void onFail(String msg);

    void onCancel(String msg);
}
