package com.talnora.platform.login.comm.callback;

import com.talnora.platform.login.comm.bean.SwitchParameters;

/**
 * The switch settings, or null when the switch server could not be reached.
 */
public interface OnEfunSwitchCallBack {

    void switchCallBack(SwitchParameters switchParameters);
}
