package com.garvobex.onesdk.manager.efun;

public interface BindFacebookListener {
    /**
     * The binding page was closed.
     */
    void onFinish();
}
