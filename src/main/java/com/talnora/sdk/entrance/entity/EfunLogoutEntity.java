package com.talnora.sdk.entrance.entity;

import com.talnora.platform.login.comm.callback.EfunLogoutListener;

/**
 * What efunLogout needs: the listener told once the login data is dropped.
 */
public class EfunLogoutEntity {

    private EfunLogoutListener listener;

    public EfunLogoutEntity(EfunLogoutListener listener) {
        this.listener = listener;
    }

    public EfunLogoutListener getListener() {
        return listener;
    }
}
