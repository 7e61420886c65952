/*
 * Replays the last saved login without user input: login() reads the stored login type and sends
 * it either to an account/password command or to a third-party command, and both commands run
 * asynchronously. Their callbacks parse the JSON reply and may show a refund tip first. A device
 * ("mac") login then resolves its status code, while every other successful login fetches VIP tips
 * over an HTTP POST before it reports success. Each entry point and each callback checks
 * isViewDetached() before touching mView, because replies can arrive after the view is gone.
 * Loading is shown before each network call and hidden before results are shown.
 */
package com.talnora.tc.modules.autologin;

import android.text.TextUtils;

import com.talnora.core.res.EfunResConfiguration;
import com.talnora.core.task.EfunCommandCallBack;
import com.talnora.core.task.EfunCommandExecute;
import com.talnora.core.task.command.abstracts.EfunCommand;
import com.talnora.core.tools.EfunLogUtil;
import com.talnora.core.url.EfunDynamicUrl;
import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.platform.login.comm.execute.EfunThirdPlatLoginOrRegCmd;
import com.talnora.platform.login.comm.execute.EfunUserLoginCmd;
import com.talnora.tc.managers.DataHelper;
import com.talnora.tc.managers.DomainHelper;
import com.talnora.tc.modules.base.BaseFragment;
import com.talnora.tc.modules.base.BasePresenter;
import com.talnora.tc.network.HttpRequestClient;
import com.talnora.tc.network.RequestBeen;
import com.talnora.tc.network.RequestCallback;
import com.talnora.tc.network.been.LoginResponse;
import com.talnora.tc.network.been.ThirdPlateLoginResponse;
import com.talnora.tc.network.been.VipMessageEntity;
import com.talnora.tc.util.GsonUtil;
import com.talnora.tc.util.LogUtil;
import com.talnora.tc.util.SPUtil;

import java.util.HashMap;
import java.util.Map;

public class AutoLoginPresenter extends BasePresenter<AutoLoginContract.View> implements AutoLoginContract.Presenter{

    @Override
    public void login() {
        if(isViewDetached()) return;
        // Only the exact value "efun" picks the password path; any other value, including a
        // missing one, is passed unchanged to thirdPlatLogin as the third-party type.
        String autoLoginType = DataHelper.getAutoLoginType(mView.getAty());
        if("efun".equals(autoLoginType))
            efunLogin();
        else
            thirdPlatLogin(autoLoginType);
    }

    /**efun登入*/
    private void efunLogin(){
        if(isViewDetached()) return;
        mView.showLoading();
        // The credentials and attribution names are the ones DataHelper kept from the previous
        // login, so nothing is typed here.
        String account = DataHelper.getLastAccount(mView.getAty());
        String password = DataHelper.getLastPassword(mView.getAty());
        String advertisersName = DataHelper.getAdvertisersName(mView.getAty());
        String partnerName = DataHelper.getPartnerName(mView.getAty());
        EfunUserLoginCmd cmd = new EfunUserLoginCmd(mView.getAty(), account, password, advertisersName, partnerName);
        cmd.setPreferredUrl(DomainHelper.getLoginPreferredUrl(mView.getAty()));
        cmd.setSpareUrl(DomainHelper.getLoginSpareUrl(mView.getAty()));
        cmd.setCallback(new EfunCommandCallBack() {
            public void cmdCallBack(EfunCommand cmd) {
                LogUtil.logJson("login", cmd.getResponse());
                if(isViewDetached()) return;
                final LoginResponse response = GsonUtil.fromJson(cmd.getResponse(), LoginResponse.class);
                // A reply that is null, cannot be parsed, or has no code is treated as a time-out,
                // so the user sees the generic time-out text instead of a server message.
                if (response == null || TextUtils.isEmpty(response.getCode())) {
                    mView.hideLoading();
                    mView.toast(getResourceString("e_twui4_t_time_out"));
                    mView.loginFail();
                    return;
                }

                // On this path "1000" is the only success code; any other code shows the server's
                // own message and ends in loginFail().
                if ("1000".equals(response.getCode())) {
                    final LoginParameters params = new LoginParameters();
                    params.setCode(response.getCode());
                    params.setUserId(response.getUserid());
                    params.setMessage(response.getMessage());
                    params.setSign(response.getSign());
                    params.setTimestamp(Long.parseLong(response.getTimestamp()));
                    // The type is fixed to "efun" here, while the third-party path stores the type
                    // it was given.
                    params.setLoginType("efun");
                    params.setUserIconUrl(DataHelper.getAutoLoginIcon(mView.getAty()));
                    // The success path goes on only when hideLoading() returns true; if it returns
                    // false, neither loginSucceed nor loginFail is called. The failure branches
                    // call hideLoading() but ignore its result.
                    if (mView.hideLoading()) {
                        if (!TextUtils.isEmpty(response.getRefundTip())) {
                            // When a refund tip exists, the VIP request starts only from the toast
                            // callback, so the tip is shown before the tips request and any dialog
                            // it leads to.
                            mView.toast(response.getRefundTip(), new BaseFragment.ToastCallback() {
                                @Override
                                public void callback() {
                                    // The raw timestamp string from the reply is forwarded, so
                                    // getVipTips sends it exactly as received instead of the
                                    // parsed long.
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
                    mView.loginFail();
                }
            }
        });
        EfunCommandExecute.getInstance().asynExecute(mView.getAty(), cmd);
    }

    /**
     * Logs in with a stored third-party id under the given type and then routes the reply either
     * to the device status check or to the VIP tips request.
     */
    private void thirdPlatLogin(final String loginType){
        if(isViewDetached()) return;
        mView.showLoading();
        String advertisersName = DataHelper.getAdvertisersName(mView.getAty());
        String partnerName = DataHelper.getPartnerName(mView.getAty());
        final String thirdPlateId = DataHelper.getAutoLoginThirdPlateId(mView.getAty());
        // Non-"fb" types send an empty string; only "fb" sends the saved login info that SPUtil
        // keeps under the third-party id.
        String thirdLoginInfo = "";
        if ("fb".equals(loginType)) {
            // 获取存储的登录信息
            thirdLoginInfo = SPUtil.get(mView.getAty(), thirdPlateId);
        }

        EfunThirdPlatLoginOrRegCmd cmd = new EfunThirdPlatLoginOrRegCmd(mView.getAty(), thirdPlateId, advertisersName, partnerName, "android", loginType, thirdLoginInfo);
        cmd.setPreferredUrl(DomainHelper.getLoginPreferredUrl(mView.getAty()));
        cmd.setSpareUrl(DomainHelper.getLoginSpareUrl(mView.getAty()));
        cmd.setCallback(new EfunCommandCallBack() {
            @Override
            public void cmdCallBack(EfunCommand cmd) {
                LogUtil.logJson("thirdPlatLogin", cmd.getResponse());
                if(isViewDetached()) return;
                // Here the result of hideLoading() gates the whole callback, so a false return
                // drops both success and failure handling.
                if(!mView.hideLoading()) return;
                final ThirdPlateLoginResponse response = GsonUtil.fromJson(
                        cmd.getResponse(), ThirdPlateLoginResponse.class);
                if (response == null || TextUtils.isEmpty(response.getCode())) {
                    mView.toast(getResourceString("e_twui4_t_time_out"));
                    mView.loginFail();
                    return;
                }

                // Both "1000" and "1006" count as success; for the "mac" type, "1010" is also
                // accepted further down.
                boolean loginResult = "1000".equals(response.getCode())||"1006".equals(response.getCode());
                final String loginMessage = response.getMessage();

                final LoginParameters params = new LoginParameters();
                params.setLoginType(loginType);
                params.setThirdPlateId(thirdPlateId);
                params.setUserIconUrl(DataHelper.getAutoLoginIcon(mView.getAty()));
                params.setUserId(response.getUserid());
                // The timestamp is optional here: an empty value is skipped, and a non-numeric one
                // is logged and left unset, so parsing never aborts the login.
                if (!TextUtils.isEmpty(response.getTimestamp())) {
                    try{
                        params.setTimestamp(Long.valueOf(response.getTimestamp()));
                    }catch(NumberFormatException e){
                        LogUtil.e("NumberFormatException in thirdPlatLogin");
                        e.printStackTrace();
                    }
                }
                params.setSign(response.getSign());
                params.setCode(response.getCode());
                params.setMessage(response.getMessage());
                // The status is copied because macLoginSelectAction decides purely on it.
                params.setStatus(response.getStatus());

                // Device logins never request VIP tips; they end in the status switch instead.
                if ("mac".equals(loginType)) {
                    if (loginResult || "1010".equals(response.getCode())) {
                        if (!TextUtils.isEmpty(response.getRefundTip())) {
                            mView.toast(response.getRefundTip(), new BaseFragment.ToastCallback() {
                                @Override
                                public void callback() {
                                    macLoginSelectAction(params);
                                }
                            });
                        } else {
                            macLoginSelectAction(params);
                        }
                    } else {
                        LogUtil.e("thirdPlatLogin : " + loginMessage);
                        mView.toast(loginMessage);
                        mView.loginFail();
                    }

                }else{
                    // A non-device login counts as success only on "1000" or "1006"; "1010" falls
                    // through to the failure branch and loginFail().
                    if(loginResult){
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
                    }else{
                        LogUtil.e("thirdPlatLogin : "+loginMessage);
                        mView.toast(loginMessage);
                        mView.loginFail();
                    }
                }

            }
        });
        EfunCommandExecute.getInstance().asynExecute(mView.getAty(), cmd);
    }

    /**
     * Maps the server status to one outcome. For example, status 1 opens the notice dialog with
     * all params, and status 2 opens the warning dialog with only the message. A status outside -1
     * to 2 is only logged, so the view gets no success, failure or dialog call.
     */
    private void macLoginSelectAction(LoginParameters params) {
        switch (params.getStatus()) {
            case -1:
                // 正常登入
                LogUtil.i("免注册登入正常,不需要弹出提示");
                mView.loginSucceed(params);
                break;
            case 0:
                // 账号已捆绑
                LogUtil.i("免注册账号已绑定，提示使用绑定的efun账号登入");
                mView.toast(params.getMessage());
                mView.loginFail();
                break;
            case 1:
                // 达到提示限制
                LogUtil.i("免注册达到提示限制，弹出选择提示");
                mView.macNoticeDialog(params);
                break;
            case 2:
                // 达到登入上限
                LogUtil.i("免注册达到登入上限，必须绑定账号");
                mView.macWarnDialog(params.getMessage());
                break;
            default:
                LogUtil.e("免注册登入,出现未知错误，status --> " + params.getStatus());
                break;
        }
    }

    /**
     * The tips request never blocks login: each reply leads to either loginSucceed or
     * showVipDialog with the same parameters, and an error also leads to loginSucceed.
     */
    private void getVipTips(final LoginParameters loginParameters, final String timestamp){
        if(isViewDetached()) return;
        mView.showLoading();
        Map<String, String> params = new HashMap<>();
        // uid, sign and timestamp come from the login reply, so the tips request reuses the login
        // signature instead of signing again.
        params.put("uid", String.valueOf(loginParameters.getUserId()));
        params.put("gameCode", EfunResConfiguration.getGameCode(mView.getAty()));
        params.put("platform", "tn");
        params.put("sign", loginParameters.getSign());
        params.put("timestamp", timestamp);
        params.put("language", EfunResConfiguration.getSDKLanguage(mView.getAty()));
        params.put("category", "login");
        // The domains come from EfunDynamicUrl under the platform keys, not from DomainHelper as
        // the login commands do.
        HttpRequestClient.newCall(new RequestBeen.Builder()
                .preferredDomain(EfunDynamicUrl.getDynamicUrl(mView.getAty(),"efunPlatformPreferredUrl"))
                .spareDomain(EfunDynamicUrl.getDynamicUrl(mView.getAty(),"efunPlatformSpareUrl"))
                .interfaceAddr("getTipsMessage.shtml")
                .params(params)
                .callback(new RequestCallback() {
                    @Override
                    public void onSuccess(String response) {
                        if(isViewDetached()) return;
                        LogUtil.logJson("getVipTips", response);
                        VipMessageEntity entity = GsonUtil.fromJson(response, VipMessageEntity.class);
                        // Only code "e1000" with a data object can produce a dialog; any other
                        // reply, including one that failed to parse, counts as a plain successful
                        // login.
                        if (entity == null || !"e1000".equals(entity.getCode()) || entity.getData() == null) {
                            mView.hideLoading();
                            mView.loginSucceed(loginParameters);
                            return;
                        }

                        // imgFlag decides which field must be filled: image when it is true, tips
                        // otherwise. If that field is null or empty, the login succeeds without a
                        // dialog.
                        if(entity.getData().isImgFlag()){
                            //图片提示检测
                            if(entity.getData().getImage()==null||entity.getData().getImage().isEmpty()){
                                mView.hideLoading();
                                mView.loginSucceed(loginParameters);
                                return;
                            }
                            mView.hideLoading();
                            // Success is not reported here; the dialog receives the login
                            // parameters to carry on with.
                            mView.showVipDialog(entity, loginParameters);
                        }else{
                            //文字提示检测
                            if(entity.getData().getTips()==null||entity.getData().getTips().isEmpty()){
                                mView.hideLoading();
                                mView.loginSucceed(loginParameters);
                                return;
                            }
                            mView.hideLoading();
                            mView.showVipDialog(entity, loginParameters);
                        }

                    }

                    @Override
                    public void onError() {
                        // The failure is logged before the detach check, so it is recorded even
                        // when no view remains; a failed tips call still counts as a successful
                        // login.
                        EfunLogUtil.logD("获取会员tips信息失败");
                        if(isViewDetached()) return;
                        mView.hideLoading();
                        mView.loginSucceed(loginParameters);
                    }
                })
                .build(), mView.getAty(), HttpRequestClient.Request.POST)
                .execute();
    }
}
