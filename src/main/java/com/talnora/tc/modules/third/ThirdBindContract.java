package com.talnora.tc.modules.third;

import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.tc.modules.base.BaseView;

public interface ThirdBindContract {

    /**
     * A successful bind is reported as an "efun" login with the server's user id and sign.
     */
    interface View extends BaseView {

        void bindSucceed(LoginParameters parameters);
    }

    interface Presenter {

        void bind(String type, String account, String password);
    }
}
