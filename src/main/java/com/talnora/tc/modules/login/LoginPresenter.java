/*
 * Runs the account-and-password login for the view: after a non-empty check it shows loading and
 * executes EfunUserLoginCmd asynchronously against preferred and spare URLs. A response with code
 * "1000" is turned into LoginParameters, optionally preceded by a refund-tip toast, and then a
 * POST to getTipsMessage.shtml decides whether the view shows a VIP dialog or completes the login
 * directly. A failure of that second request still completes the login. Each asynchronous callback
 * rechecks isViewDetached, since the fragment may be destroyed while a request is in flight.
 */
package com.talnora.tc.modules.login;

import android.text.TextUtils;

import com.talnora.core.res.EfunResConfiguration;
import com.talnora.core.task.EfunCommandCallBack;
import com.talnora.core.task.EfunCommandExecute;
import com.talnora.core.task.command.abstracts.EfunCommand;
import com.talnora.core.tools.EfunLogUtil;
import com.talnora.core.url.EfunDynamicUrl;
import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.platform.login.comm.execute.EfunUserLoginCmd;
import com.talnora.tc.managers.DataHelper;
import com.talnora.tc.managers.DomainHelper;
import com.talnora.tc.modules.base.BaseFragment;
import com.talnora.tc.modules.base.BasePresenter;
import com.talnora.tc.network.HttpRequestClient;
import com.talnora.tc.network.RequestBeen;
import com.talnora.tc.network.RequestCallback;
import com.talnora.tc.network.been.LoginResponse;
import com.talnora.tc.network.been.VipMessageEntity;
import com.talnora.tc.util.GsonUtil;
import com.talnora.tc.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class LoginPresenter extends BasePresenter<LoginContract.View> implements LoginContract.Presenter {

    @Override
    public void login(String account, String password) {
        // A detached presenter has no view to report to, so the call is ignored.
        if (isViewDetached()) {
            return;
        }

        // Both values must be non-empty; otherwise only a toast is shown and no request is sent.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            mView.showLoading();
            String partnerName = DataHelper.getPartnerName(mView.getAty());
            String advertisersName = DataHelper.getAdvertisersName(mView.getAty());
            final EfunUserLoginCmd cmd = new EfunUserLoginCmd(mView.getAty(), account, password, advertisersName, partnerName);
            cmd.setPreferredUrl(DomainHelper.getLoginPreferredUrl(mView.getAty()));
            cmd.setSpareUrl(DomainHelper.getLoginSpareUrl(mView.getAty()));
            cmd.setCallback(new EfunCommandCallBack() {
                @Override
                public void cmdCallBack(EfunCommand command) {
                    // The raw response is logged even when the view has gone in the meantime.
                    LogUtil.logJson("login", command.getResponse());
                    if (isViewDetached()) {
                        return;
                    }

                    // An unparsable body, or one without a code, falls to the last branch, which
                    // shows the e_twui4_t_time_out message.
                    final LoginResponse response = GsonUtil.fromJson(command.getResponse(), LoginResponse.class);
                    if (response != null && !TextUtils.isEmpty(response.getCode())) {
                        // Code "1000" leads on to the VIP lookup; any other code shows the
                        // server's message.
                        if ("1000".equals(response.getCode())) {
                            final LoginParameters params = new LoginParameters();
                            params.setCode(response.getCode());
                            params.setUserId(response.getUserid());
                            params.setMessage(response.getMessage());
                            params.setSign(response.getSign());
                            params.setUserIconUrl(getResourceString("e_twui4_default_icon"));
                            // If the timestamp is not a number, e.g. "abc", the exception is only
                            // logged and the parameters get no parsed timestamp, while getVipTips
                            // still receives the raw string.
                            try {
                                params.setTimestamp(Long.parseLong(response.getTimestamp()));
                            } catch (NumberFormatException e) {
                                LogUtil.e("NumberFormatException in login");
                                e.printStackTrace();
                            }
                            params.setLoginType("efun");

                            // The next step runs only when hideLoading returns true; otherwise the
                            // login stops here without a toast.
                            if (mView.hideLoading()) {
                                // With a refund tip the toast is shown first and the VIP lookup
                                // starts only from its callback.
                                if (!TextUtils.isEmpty(response.getRefundTip())) {
                                    mView.toast(response.getRefundTip(), new BaseFragment.ToastCallback() {
                                        @Override
                                        public void callback() {
                                            getVipTips(params, response.getTimestamp());
                                        }
                                    });
                                } else {
                                    getVipTips(params, response.getTimestamp());
                                }
                            }
                        } else {
                            mView.hideLoading();
                            LogUtil.e("login fail : " + response.getMessage());
                            mView.toast(response.getMessage());
                        }
                    } else {
                        mView.hideLoading();
                        mView.toast(getResourceString("e_twui4_t_time_out"));
                        LogUtil.e("login fail without message!");
                    }
                }
            });
            // Runs asynchronously; the callback may arrive after the fragment has detached the
            // view, hence the check inside it.
            EfunCommandExecute.getInstance().asynExecute(mView.getAty(), cmd);
        } else {
            mView.toast(getResourceString("e_twui4_t_account_pass_empty"));
        }
    }

    /**
     * Second step of a login: fetches VIP tips for the logged-in user and ends in either
     * showVipDialog or loginSucceed unless the view is gone.
     */
    private void getVipTips(final LoginParameters loginParameters, final String timestamp) {
        if (isViewDetached()) {
            return;
        }

        // Loading is shown again because login hid it before calling here.
        mView.showLoading();

        // The request carries the raw timestamp string from the login response, not the parsed
        // value stored in the parameters.
        Map<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(loginParameters.getUserId()));
        params.put("gameCode", EfunResConfiguration.getGameCode(mView.getAty()));
        params.put("platform", "tn");
        params.put("sign", loginParameters.getSign());
        params.put("timestamp", timestamp);
        params.put("language", EfunResConfiguration.getSDKLanguage(mView.getAty()));
        params.put("category", "login");
        RequestBeen requestBeen = new RequestBeen.Builder()
                .preferredDomain(EfunDynamicUrl.getDynamicUrl(mView.getAty(), "efunPlatformPreferredUrl"))
                .spareDomain(EfunDynamicUrl.getDynamicUrl(mView.getAty(), "efunPlatformSpareUrl"))
                .interfaceAddr("getTipsMessage.shtml")
                .params(params)
                .callback(new RequestCallback() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtil.logJson("getVipTips", response);
                        if (isViewDetached()) {
                            return;
                        }

                        VipMessageEntity vipMessageEntity = GsonUtil.fromJson(response, VipMessageEntity.class);
                        // A missing body, any code other than "e1000" or absent data skips the
                        // dialog and completes the login.
                        if (vipMessageEntity == null || !"e1000".equals(vipMessageEntity.getCode()) || vipMessageEntity.getData() == null) {
                            mView.hideLoading();
                            mView.loginSucceed(loginParameters);
                            return;
                        }

                        // imgFlag picks which field must be non-empty for the dialog: the image
                        // when true, the tips when false; if the chosen one is null or empty, the
                        // login completes directly.
                        if (vipMessageEntity.getData().isImgFlag()) {
                            if (vipMessageEntity.getData().getImage() == null || vipMessageEntity.getData().getImage().isEmpty()) {
                                mView.hideLoading();
                                mView.loginSucceed(loginParameters);
                            } else {
                                mView.hideLoading();
                                mView.showVipDialog(vipMessageEntity, loginParameters);
                            }
                        } else {
                            if (vipMessageEntity.getData().getTips() == null || vipMessageEntity.getData().getTips().isEmpty()) {
                                mView.hideLoading();
                                mView.loginSucceed(loginParameters);
                            } else {
                                mView.hideLoading();
                                mView.showVipDialog(vipMessageEntity, loginParameters);
                            }
                        }
                    }

                    @Override
                    public void onError() {
                        EfunLogUtil.logD("获取会员tips信息失败");
                        if (isViewDetached()) {
                            return;
                        }
                        mView.hideLoading();
                        mView.loginSucceed(loginParameters);
                    }
                })
                .build();

        // Sent as POST; the domains come from the dynamic URL keys for the preferred and spare
        // platform servers.
        HttpRequestClient.newCall(requestBeen, mView.getAty(), HttpRequestClient.Request.POST).execute();
    }

}
