package com.talnora.platform.login.comm.callback;

/**
 * Told when the user has logged out (or left the member center).
 */
public interface EfunLogoutListener {

    void afterLogout();
}
