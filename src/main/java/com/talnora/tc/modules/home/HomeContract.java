package com.talnora.tc.modules.home;

import android.app.Activity;

import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.tc.modules.base.BaseView;

public interface HomeContract {

    /**
     * Home page side of the one-tap logins; the mac dialogs come from the device login status.
     */
    interface View extends BaseView {

        void loginSucceed(LoginParameters parameters);

        void macNoticeDialog(LoginParameters params);

        void macWarnDialog(String message);
    }

    interface Presenter {

        void facebookLogin(Activity aty);

        void googleLogin();

        void bahaLogin();

        void eappLogin(String efunUserId, String efunSign, String efunName, String efunLoginType);

        void macLogin();
    }
}
