package com.talnora.tc.modules.retrievepass;

import com.talnora.tc.modules.base.BaseView;
import com.talnora.tc.network.been.UserAuthMsgResponse;

public interface RetrieveContract {

    /**
     * Shared by both retrieve screens: the first handles the bind state, the second the code and
     * the new password.
     */
    interface View extends BaseView {

        void handleBindState(UserAuthMsgResponse response);

        void toastVerificationCode();

        void changeSucceed(String account, String password);
    }

    interface Presenter {

        void checkBindState(String account);

        void getVerificationCode(String loginName, String type);

        void changePassword(String account, String password, String passwordAgain, String type, String verificationCode);
    }
}
