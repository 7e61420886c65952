/*
 * Contract between the password-change dialog and its presenter: change submits the three password
 * fields, changeSucceed reports success.
 */
package com.talnora.tc.modules.change;

import com.talnora.tc.modules.base.BaseView;

public interface ChangeContract {

    interface View extends BaseView {

        void changeSucceed(String account, String password);
    }

    interface Presenter {

        void change(String account, String oldPassword, String newPassword, String againPassword);
    }
}
