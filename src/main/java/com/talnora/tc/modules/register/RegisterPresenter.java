/*
 * Validates registration input, sends it as an asynchronous register command, and turns the
 * response into either a login hand-off or a toast. It checks that the view is still attached both
 * before starting and again when the callback arrives, since the fragment may be gone by then.
 * Loading is shown before the command is sent and hidden before the response is read.
 */
package com.talnora.tc.modules.register;

import android.text.TextUtils;

import com.talnora.core.task.EfunCommandCallBack;
import com.talnora.core.task.EfunCommandExecute;
import com.talnora.core.task.command.abstracts.EfunCommand;
import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.platform.login.comm.execute.EfunUserRegisterCmd;
import com.talnora.tc.managers.DataHelper;
import com.talnora.tc.managers.DomainHelper;
import com.talnora.tc.modules.base.BasePresenter;
import com.talnora.tc.network.been.RegisterResponse;
import com.talnora.tc.util.GsonUtil;
import com.talnora.tc.util.LogUtil;

public class RegisterPresenter extends BasePresenter<RegisterContract.View> implements RegisterContract.Presenter {

    @Override
    public void register(final String account, final String password) {
        if(isViewDetached()) return;

        String advertisersName = DataHelper.getAdvertisersName(mView.getAty());
        String partnerName = DataHelper.getPartnerName(mView.getAty());

        // The checks run in order and stop at the first failure, each with its own toast.
        if(TextUtils.isEmpty(account) || TextUtils.isEmpty(password)){
            mView.toast(getResourceString("e_twui4_t_account_pass_empty"));
            return;
        }

        // Requires a letter followed by 5 to 17 word characters, so 6 to 18 in total: user01
        // passes, while 1user0 and abc fail.
        if(!account.matches("^[a-zA-Z]\\w{5,17}$")){
            mView.toast(getResourceString("e_twui4_t_account_format"));
            return;
        }

        // Rejects accounts that, ignoring case, start with mover followed by at least one more
        // character; after the check above, a name such as Mover1 is refused.
        if(account.toLowerCase().matches("^(mover)[\\w\\W]{1,46}$")){
            mView.toast(getResourceString("e_twui4_t_account_format2"));
            return;
        }

        // Length is counted after the fragment's trim: 6 to 18 characters inclusive, with any
        // characters allowed.
        if(!(password.length() >= 6 && password.length() <= 18)){
            mView.toast(getResourceString("e_twui4_t_password_format"));
            return;
        }

        mView.showLoading();
        // The account and password are captured by the callback below, which saves them once the
        // server accepts.
        EfunUserRegisterCmd registerCmd = new EfunUserRegisterCmd(mView.getAty(),account, password,"",advertisersName,partnerName, "android", "", "");
        registerCmd.setPreferredUrl(DomainHelper.getLoginPreferredUrl(mView.getAty()));
        registerCmd.setSpareUrl(DomainHelper.getLoginSpareUrl(mView.getAty()));
        registerCmd.setCallback(new EfunCommandCallBack() {
            @Override
            public void cmdCallBack(EfunCommand command) {
                LogUtil.logJson("register", command.getResponse());

                // The response can arrive after onDestroy; a detached view means it is dropped.
                if(isViewDetached()) return;

                // If hideLoading reports false, the response is not processed further.
                if(!mView.hideLoading()) return;

                final RegisterResponse response = GsonUtil.fromJson(command.getResponse(),RegisterResponse.class);
                // An unparseable body, or one without a code, is reported as a timeout.
                if(response == null || TextUtils.isEmpty(response.getCode())){
                    mView.toast(getResourceString("e_twui4_t_time_out"));
                    return;
                }

                // Only code 1000 counts as success; any other code shows the server's own message.
                if("1000".equals(response.getCode())){
                    LoginParameters loginParameters = new LoginParameters();
                    loginParameters.setCode(response.getCode());
                    loginParameters.setUserId(response.getUserid());
                    loginParameters.setMessage(response.getMessage());
                    loginParameters.setSign(response.getSign());
                    // The timestamp must be numeric text, because Long.parseLong throws on
                    // anything else.
                    loginParameters.setTimestamp(Long.parseLong(response.getTimestamp()));
                    loginParameters.setLoginType("efun");
                    loginParameters.setUserIconUrl(getResourceString("e_twui4_default_icon"));
                    // Credentials are saved before the view is told of success, since
                    // registerSucceed finishes the activity.
                    DataHelper.saveAccountInfo(mView.getAty(),account, password,true);
                    mView.registerSucceed(loginParameters);
                }else {
                    LogUtil.e("register fail : " + response.getMessage());
                    mView.toast(response.getMessage());
                }
            }
        });
        EfunCommandExecute.getInstance().asynExecute(mView.getAty(),registerCmd);
    }
}
