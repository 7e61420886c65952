/*
 * Contract between the registration page and its presenter: register sends an account and
 * password, registerSucceed returns login parameters.
 */
package com.talnora.tc.modules.register;

import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.tc.modules.base.BaseView;

public interface RegisterContract {

    interface View extends BaseView {

        void registerSucceed(LoginParameters parameters);
    }

    interface Presenter {

        void register(String account, String password);
    }
}
