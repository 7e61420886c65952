package com.talnora.tc.modules.base;

import android.app.Activity;

/**
 * What every presenter needs from its page.
 */
public interface BaseView {

    void toast(CharSequence msg);

    void showLoading();

    /**
     * @return false when no loading was showing, i.e. the user already dismissed it and the
     * result should be dropped
     */
    boolean hideLoading();

    Activity getAty();
}
