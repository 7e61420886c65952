package com.talnora.platform.login.comm.callback;

import com.talnora.platform.login.comm.bean.LoginParameters;

/**
 * Told once the login pages end: code "1000" (or "1006") for a login, "1101" for a cancel.
 */
public interface OnEfunLoginListener {

    void onFinishLoginProcess(LoginParameters params);
}
