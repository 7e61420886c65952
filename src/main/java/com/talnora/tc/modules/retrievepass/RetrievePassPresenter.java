/*
 * Presenter for both recovery screens. Each method checks that the view is attached, shows
 * loading, signs its parameters and POSTs them through HttpRequestClient to a login-domain
 * endpoint, giving a spare domain next to the preferred one. The signature is an MD5 of the app
 * key, the timestamp and request fields joined in an order that differs per endpoint. Replies are
 * parsed with GsonUtil: code "1000" calls a success method on the view, any other code toasts the
 * server message, and a request error toasts a timeout string. ConfirmAccountFragment calls
 * checkBindState, and RetrieveFragment calls getVerificationCode and changePassword.
 */
package com.talnora.tc.modules.retrievepass;

import android.text.TextUtils;

import com.talnora.core.res.EfunResConfiguration;
import com.talnora.core.tools.EfunStringUtil;
import com.talnora.tc.managers.DomainHelper;
import com.talnora.tc.modules.base.BasePresenter;
import com.talnora.tc.network.HttpRequestClient;
import com.talnora.tc.network.RequestBeen;
import com.talnora.tc.network.RequestCallback;
import com.talnora.tc.network.been.BaseResponse;
import com.talnora.tc.network.been.UserAuthMsgResponse;
import com.talnora.tc.util.GsonUtil;
import com.talnora.tc.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 忘记密码
 */

public class RetrievePassPresenter extends BasePresenter<RetrieveContract.View> implements RetrieveContract.Presenter {


    @Override
    public void checkBindState(final String account) {
        // Nothing is sent without an attached view, because mView supplies the context for
        // configuration and domains.
        if (isViewDetached()) {
            return;
        }
        mView.showLoading();

        // A millisecond timestamp as text; this same value goes into both the signature and the
        // timestamp parameter.
        String timestamp = System.currentTimeMillis() + "";
        String gameCode = EfunResConfiguration.getGameCode(mView.getAty());

        // Signed text is app key + timestamp + account + game code, in that order; the parameters
        // below carry the same strings.
        String signature = EfunStringUtil.toMd5(
                EfunResConfiguration.getAppKey(mView.getAty())
                        + timestamp
                        + account
                        + gameCode, false);

        Map<String, String> params = new HashMap<>();
        params.put("loginName", account);
        params.put("gameCode", gameCode);
        params.put("timestamp", timestamp);
        params.put("language", EfunResConfiguration.getSDKLanguage(mView.getAty()));
        params.put("signature", signature);

        HttpRequestClient.newCall(new RequestBeen.Builder().preferredDomain(DomainHelper
                .getLoginPreferredUrl(mView.getAty())).spareDomain
                (DomainHelper.getLoginSpareUrl(mView.getAty())).interfaceAddr("assist_checkUserHasAuthMsg.shtml")
                .params(params).callback(new RequestCallback() {
            @Override
            public void onSuccess(String json) {
                // Logging happens before the detach check, so replies are logged even after the
                // view is gone.
                LogUtil.logJson("checkBindState", json);

                if (isViewDetached()) {
                    return;
                }
                // If hideLoading returns false, the reply is dropped without any message.
                if (!mView.hideLoading()) {
                    return;
                }
                UserAuthMsgResponse response = GsonUtil.fromJson(json, UserAuthMsgResponse.class);
                // A reply that does not parse gives null, which leaves the screen with loading
                // hidden and no message.
                if (response != null) {
                    // Only this code counts as success; handleBindState then chooses phone or
                    // email.
                    if ("1000".equals(response.getCode())) {  // 成功  -->  跳转到忘记密码二级界面
                        mView.handleBindState(response);
                    } else {  // 失败
                        LogUtil.e("checkBindState fail : " + response.getMessage());
                        mView.toast(response.getMessage());
                    }
                }
            }

            @Override
            public void onError() {
                // 请求出错
                if (isViewDetached()) {
                    return;
                }

                mView.hideLoading();
                // Every request failure shows the same timeout text.
                mView.toast(getResourceString("e_twui4_t_time_out"));
            }
        }).build(), mView.getAty(), HttpRequestClient.Request.POST, false).execute();
    }

    @Override
    public void getVerificationCode(final String loginName, final String type) {
        if (isViewDetached()) {
            return;
        }
        mView.showLoading();

        String gameCode = EfunResConfiguration.getGameCode(mView.getAty());
        String timestamp = System.currentTimeMillis() + "";

        // The order differs from checkBindState: app key + timestamp + game code + login name.
        String signature = EfunStringUtil.toMd5(
                EfunResConfiguration.getAppKey(mView.getAty()) + timestamp + gameCode + loginName, false);

        Map<String, String> params = new HashMap<>();
        params.put("loginName", loginName);
        params.put("gameCode", gameCode);
        params.put("timestamp", timestamp);
        params.put("language", EfunResConfiguration.getSDKLanguage(mView.getAty()));
        params.put("signature", signature);
        // type is sent but is not part of this signature.
        params.put("type", type);

        HttpRequestClient.newCall(new RequestBeen.Builder().preferredDomain(DomainHelper
                .getLoginPreferredUrl(mView.getAty())).spareDomain
                (DomainHelper.getLoginSpareUrl(mView.getAty())).interfaceAddr("assist_loadCodeForLoginName.shtml")
                .params(params).callback(new RequestCallback() {
            @Override
            public void onSuccess(String json) {
                LogUtil.logJson("VerificationCode", json);

                if (isViewDetached()) {
                    return;
                }
                // Unlike checkBindState, this method ignores the result of hideLoading.
                mView.hideLoading();

                BaseResponse response = GsonUtil.fromJson(json, BaseResponse.class);
                if (response != null) {
                    if ("1000".equals(response.getCode())) {  // 成功  -->  提示用户
                        // The view builds the destination message from its own arguments; the
                        // reply only signals success.
                        mView.toastVerificationCode();
                    } else {  // 失败
                        LogUtil.e("getVerificationCode fail : " + response.getMessage());
                        mView.toast(response.getMessage());
                    }
                }
            }

            @Override
            public void onError() {
                // 请求出错
                if (isViewDetached()) {
                    return;
                }

                mView.hideLoading();
                mView.toast(getResourceString("e_twui4_t_time_out"));
            }
        }).build(), mView.getAty(), HttpRequestClient.Request.POST, false).execute();
    }

    @Override
    public void changePassword(final String account, final String password, String passwordAgain, String type, String verificationCode) {
        if (isViewDetached()) {
            return;
        }
        // 输入校验
        if (TextUtils.isEmpty(account)) {
            // The checks run in this order and stop at the first failure with its own toast,
            // before loading is shown or anything is sent.
            mView.toast(getResourceString("e_twui4_t_account_empty"));
            return;
        }
        if (TextUtils.isEmpty(verificationCode)) {
            mView.toast(getResourceString("e_twui4_t_verify_empty"));
            return;
        }
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(passwordAgain)) {
            mView.toast(getResourceString("e_twui4_t_password_empty"));
            return;
        }
        // Only the first password's length is checked, so 5 or 19 characters fail while 6 and 18
        // pass; equality comes next, so a short mismatched pair reports the format error.
        if (password.length() < 6 || password.length() > 18) {
            mView.toast(getResourceString("e_twui4_t_password_format"));
            return;
        }
        if (!password.equals(passwordAgain)) {
            mView.toast(getResourceString("e_twui4_t_password_equal"));
            return;
        }

        mView.showLoading();

        String gameCode = EfunResConfiguration.getGameCode(mView.getAty());
        String timestamp = System.currentTimeMillis() + "";

        // Signed order: app key, timestamp, account, code, new password, game code, type.
        String signature = EfunStringUtil.toMd5(
                EfunResConfiguration.getAppKey(mView.getAty()) + timestamp + account + verificationCode
                        + password + gameCode + type, false);

        Map<String, String> params = new HashMap<>();
        params.put("loginName", account);
        params.put("newPwd", password);
        params.put("gameCode", gameCode);
        params.put("code", verificationCode);
        params.put("timestamp", timestamp);
        params.put("language", EfunResConfiguration.getSDKLanguage(mView.getAty()));
        params.put("signature", signature);
        params.put("type", type);

        HttpRequestClient.newCall(new RequestBeen.Builder().preferredDomain(DomainHelper
                .getLoginPreferredUrl(mView.getAty())).spareDomain
                (DomainHelper.getLoginSpareUrl(mView.getAty())).interfaceAddr("assist_codeChangePwd.shtml")
                .params(params).callback(new RequestCallback() {
            @Override
            public void onSuccess(String json) {
                LogUtil.logJson("codeChangePwd", json);

                if (isViewDetached()) {
                    return;
                }
                mView.hideLoading();

                BaseResponse response = GsonUtil.fromJson(json, BaseResponse.class);
                if (response != null) {
                    if ("1000".equals(response.getCode())) {  // 成功  -->  跳转到登陆界面
                        // account and password are the arguments captured when the request was
                        // made, not values read again from the view.
                        mView.changeSucceed(account, password);
                    } else {  // 失败
                        LogUtil.e("codeChangePwd fail : " + response.getMessage());
                        mView.toast(response.getMessage());
                    }
                }
            }

            @Override
            public void onError() {
                // 请求出错
                if (isViewDetached()) {
                    return;
                }

                mView.hideLoading();
                mView.toast(getResourceString("e_twui4_t_time_out"));
            }
        }).build(), mView.getAty(), HttpRequestClient.Request.POST, false).execute();
    }
}
