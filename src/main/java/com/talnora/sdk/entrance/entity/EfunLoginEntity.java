package com.talnora.sdk.entrance.entity;

import com.talnora.platform.login.comm.callback.OnEfunLoginListener;

/**
 * What efunLogin needs: the listener that hears how the login ended.
 */
public class EfunLoginEntity {

    private OnEfunLoginListener listener;
    private boolean autoLogin;

    public EfunLoginEntity(OnEfunLoginListener listener) {
        this.listener = listener;
    }

    public OnEfunLoginListener getListener() {
        return listener;
    }

    /**
     * false, the value the game passes, opens the login page on every login; the page itself
     * runs a stored auto-login as the login switch says.
     */
    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }
}
