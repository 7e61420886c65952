/*
 * Pairs the auto-login presenter, whose single login call starts the attempt, with the view
 * callbacks that report success, failure, dialogs and toasts back to the screen.
 */
package com.talnora.tc.modules.autologin;

import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.tc.modules.base.BaseFragment;
import com.talnora.tc.modules.base.BaseView;
import com.talnora.tc.network.been.VipMessageEntity;

public interface AutoLoginContract {

    interface Presenter {

        void login();
    }

    interface View extends BaseView {

        void loginSucceed(final LoginParameters params);

        /**
         * The params let the notice dialog finish the login later.
         */
        void macNoticeDialog(final LoginParameters params);

        void macWarnDialog(String message);

        void loginFail();

        void showVipDialog(VipMessageEntity vipMessageEntity, final LoginParameters loginParameters);

        void toast(CharSequence msg, BaseFragment.ToastCallback callback);
    }
}
