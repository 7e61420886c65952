package com.talnora.tc.modules.bind;

import com.talnora.tc.modules.base.BaseView;
import com.talnora.tc.network.been.PhoneAreaResponse;

public interface BindContract {

    /**
     * Phone and e-mail binding screen. type is "1" for a phone and "0" for an e-mail address.
     */
    interface View extends BaseView {

        void setPhoneArea(PhoneAreaResponse response);

        void hasBind(String type, String contact);

        void getVerificationCodeSucceed();

        void bindSucceed(String message);
    }

    interface Presenter {

        void checkPhoneArea();

        void getVerificationCode(String account, String password, String type, String contact);

        void bind(String account, String code, String email, String phone);
    }
}
