/*
 * Validates a password-change request and, if it passes, runs an asynchronous change-password
 * command against the preferred and spare login URLs. Validation stops at the first failure and
 * shows a toast. When the reply arrives, code "1000" saves the new credentials and reports success
 * to the view. Any other code shows the server's message, and a reply that cannot be parsed or has
 * no code shows a timeout message.
 */
package com.talnora.tc.modules.change;

import android.text.TextUtils;

import com.talnora.core.task.EfunCommandCallBack;
import com.talnora.core.task.EfunCommandExecute;
import com.talnora.core.task.command.abstracts.EfunCommand;
import com.talnora.platform.login.comm.execute.EfunChangePasswordCmd;
import com.talnora.tc.managers.DataHelper;
import com.talnora.tc.managers.DomainHelper;
import com.talnora.tc.modules.base.BasePresenter;
import com.talnora.tc.network.been.BaseResponse;
import com.talnora.tc.util.GsonUtil;
import com.talnora.tc.util.LogUtil;

/**
 * 修改密码
 */
public class ChangePasswordPresenter extends BasePresenter<ChangeContract.View> implements ChangeContract.Presenter {

    @Override
    public void change(final String account, String oldPassword, final String newPassword, String againPassword) {
        // Returns early when no view is attached, because every later step needs mView.
        if (isViewDetached()) {
            return;
        }
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(oldPassword)) {
            mView.toast(getResourceString("e_twui4_t_account_oldpass_empty"));
            return;
        }
        if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(againPassword)) {
            mView.toast(getResourceString("e_twui4_t_newpass_empty"));
            return;
        }
        // New passwords of 6 to 18 characters inclusive pass: "abc12" (5) is rejected, and a
        // password of exactly 18 is accepted. Length is checked before the match, so a short pair
        // that also differs reports the length error.
        if (newPassword.length() < 6 || newPassword.length() > 18) {
            mView.toast(getResourceString("e_twui4_t_password_format2"));
            return;
        }
        if (!newPassword.equals(againPassword)) {
            mView.toast(getResourceString("e_twui4_t_password_equal"));
            return;
        }
        mView.showLoading();
        EfunChangePasswordCmd cmd = new EfunChangePasswordCmd(mView.getAty(),
                account, oldPassword, newPassword);
        // The spare URL is passed along with the preferred one, for use by the command.
        cmd.setPreferredUrl(DomainHelper.getLoginPreferredUrl(mView.getAty()));
        cmd.setSpareUrl(DomainHelper.getLoginSpareUrl(mView.getAty()));
        cmd.setCallback(new EfunCommandCallBack() {
            @Override
            public void cmdCallBack(EfunCommand command) {
                LogUtil.logJson("change", command.getResponse());
                // The reply can arrive after the fragment is destroyed, so the view is checked
                // again before the loading indicator is hidden.
                if (isViewDetached()) {
                    return;
                }

                mView.hideLoading();
                BaseResponse response = GsonUtil.fromJson(command.getResponse(), BaseResponse.class);
                // A reply that is null or has an empty code is treated as a timeout rather than as
                // a server error.
                if (response != null && !TextUtils.isEmpty(response.getCode())) {
                    if ("1000".equals(response.getCode())) {
                        DataHelper.saveAccountInfo(mView.getAty(), account, newPassword, true);
                        mView.changeSucceed(account, newPassword);
                    } else {
                        LogUtil.e("change password fail : " + response.getMessage());
                        mView.toast(response.getMessage());
                    }
                } else {
                    mView.toast(getResourceString("e_twui4_t_time_out"));
                }
            }
        });
        EfunCommandExecute.getInstance().asynExecute(mView.getAty(), cmd);
    }
}
