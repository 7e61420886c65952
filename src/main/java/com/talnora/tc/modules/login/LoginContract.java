/*
 * Defines the two sides of the login screen: the presenter receives an account and password, and
 * the view answers with a toast and callback, a VIP dialog or a completed login.
 */
package com.talnora.tc.modules.login;

import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.tc.modules.base.BaseFragment;
import com.talnora.tc.modules.base.BaseView;
import com.talnora.tc.network.been.VipMessageEntity;

public interface LoginContract {

    interface View extends BaseView {

        void toast(CharSequence content, BaseFragment.ToastCallback callback);

        void showVipDialog(VipMessageEntity vipMessageEntity, LoginParameters loginParameters);

        void loginSucceed(LoginParameters loginParameters);

    }

    interface Presenter {

        void login(String account, String password);

    }

}
