/*
 * Drives the account-binding screen by sending POST form requests and turning their JSON replies
 * into calls on the attached view. checkPhoneArea loads the area list. getVerificationCode starts
 * a chain: it checks whether the account already has a phone or e-mail bound, checks the bind
 * count for phones, and then asks the server to send a code. bind submits that code. Each step
 * re-checks that the view is still attached before touching it, and each chained step hides the
 * previous request's loading indicator before the next step shows it again.
 */
package com.talnora.tc.modules.bind;

import android.text.TextUtils;

import com.talnora.core.res.EfunResConfiguration;
import com.talnora.core.tools.EfunLocalUtil;
import com.talnora.core.tools.EfunStringUtil;
import com.talnora.tc.managers.DomainHelper;
import com.talnora.tc.modules.base.BasePresenter;
import com.talnora.tc.network.HttpRequestClient;
import com.talnora.tc.network.RequestBeen;
import com.talnora.tc.network.RequestCallback;
import com.talnora.tc.network.been.BaseResponse;
import com.talnora.tc.network.been.BindCountResponse;
import com.talnora.tc.network.been.PhoneAreaResponse;
import com.talnora.tc.network.been.UserAuthMsgResponse;
import com.talnora.tc.util.GsonUtil;
import com.talnora.tc.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no state of its own; the view comes from the base class as mView, and every request reads
 * configuration and the activity through it, so calls made after detachment return early.
 */
public class BindPresenter extends BasePresenter<BindContract.View> implements BindContract.Presenter {

    @Override
    public void checkPhoneArea() {

        // Guard so that mView, dereferenced below to build parameters, is never used once the view
        // has gone.
        if (isViewDetached()) {
            return;
        }

        // Unlike the login requests below, this one carries no timestamp or signature and shows no
        // loading indicator.
        Map<String, String> map = new HashMap<>();
        map.put("platform", "tn");
        map.put("language", EfunResConfiguration.getSDKLanguage(mView.getAty()));
        map.put("type", "area");
        map.put("eid", EfunLocalUtil.efun_uuid);
        map.put("accessToken", EfunResConfiguration.getSDKLoginReturnData());
        map.put("packageVersion", "6.3.3");
        map.put("version", "android");
        // If the package lookup throws, the exception is printed and the request is still sent,
        // just without a versionCode key.
        try {
            map.put("versionCode", String.valueOf(mView.getAty().getPackageManager().getPackageInfo(mView.getAty().getPackageName(), 0).versionCode));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only a preferred domain is set here, while the other requests also pass a spare domain.
        RequestBeen requestBeen = new RequestBeen.Builder()
                .preferredDomain(DomainHelper.getPlatformUrl(mView.getAty()))
                .interfaceAddr("area/listHotAndAllArea.shtml")
                .params(map)
                .callback(new RequestCallback() {
                    @Override
                    public void onSuccess(String response) {

                        // The reply can arrive after the screen is gone, so attachment is checked
                        // again inside the callback.
                        if (isViewDetached()) {
                            return;
                        }

                        LogUtil.logJson("checkPhoneArea", response);
                        PhoneAreaResponse phoneAreaResponse = GsonUtil.fromJson(response, PhoneAreaResponse.class);
                        // Both "1000" and "e1000" count as success; any other code, or a reply
                        // that parses to null, leaves the view untouched.
                        if (phoneAreaResponse != null && ("1000".equals(phoneAreaResponse.getCode()) ||
                                "e1000".equals(phoneAreaResponse.getCode()))) {

                            mView.setPhoneArea(phoneAreaResponse);
                        }
                    }

                    // Network failures are ignored, so the area list simply stays unset.
                    @Override
                    public void onError() {

                    }
                }).build();

        HttpRequestClient.newCall(requestBeen, mView.getAty(), HttpRequestClient.Request.POST, false).execute();

    }

    /**
     * type "1" binds a phone number, type "0" binds an e-mail address.
     */
    @Override
    public void getVerificationCode(String account, String password, final String type, final String contact) {

        if (isViewDetached()) {
            return;
        }

        // Account and password are checked first, so an empty account together with an empty
        // contact shows only the account message.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            mView.toast(getResourceString("e_twui4_t_account_pass_empty"));
            return;
        } else if (TextUtils.isEmpty(contact)) {
            mView.toast(getResourceString("e_twui4_t_phone_email_empty"));
            return;
        }

        // Loading stays visible until one of the callbacks below calls hideLoading.
        mView.showLoading();

        final String loginName = account;

        final String gameCode = EfunResConfiguration.getGameCode(mView.getAty());
        final String timestamp = System.currentTimeMillis() + "";
        // The signature is the MD5 of app key, timestamp, login name and game code joined with no
        // separator. For app key "K", timestamp "T", login "user1" and game "G" it hashes
        // "KTuser1G". The same timestamp string is sent so the server can rebuild the hash.
        final String signature = EfunStringUtil.toMd5(EfunResConfiguration.getAppKey(mView.getAty()) + timestamp + loginName + gameCode, false);

        Map<String, String> map = new HashMap<>();
        map.put("loginName", loginName);
        map.put("gameCode", gameCode);
        map.put("timestamp", timestamp);
        map.put("language", EfunResConfiguration.getSDKLanguage(mView.getAty()));
        map.put("signature", signature);

        RequestBeen requestBeen = new RequestBeen.Builder()
                .preferredDomain(DomainHelper.getLoginPreferredUrl(mView.getAty()))
                .spareDomain(DomainHelper.getLoginSpareUrl(mView.getAty()))
                .interfaceAddr("assist_checkUserHasAuthMsg.shtml")
                .params(map)
                .callback(new RequestCallback() {
                    @Override
                    public void onSuccess(String response) {

                        LogUtil.logJson("checkBindState", response);

                        if (isViewDetached()) {
                            return;
                        }

                        // When hideLoading returns false the reply is discarded without parsing,
                        // so no later step of the chain runs.
                        if (!mView.hideLoading()) {return;}

                        UserAuthMsgResponse userAuthMsgResponse = GsonUtil.fromJson(response, UserAuthMsgResponse.class);

                        if (userAuthMsgResponse != null) {
                            if ("1000".equals(userAuthMsgResponse.getCode())) {

                                // A type other than "1" or "0" falls through both branches, and
                                // the call ends with loading hidden and no message.
                                if ("1".equals(type)) {
                                    if (TextUtils.isEmpty(userAuthMsgResponse.getPhone())) {
                                        // Phone binding goes through checkBindCount first, which
                                        // decides whether the code may be requested.
                                        checkBindCount(account, password, type, contact);
                                    } else {
                                        mView.hasBind("1", userAuthMsgResponse.getPhone());
                                    }
                                } else if ("0".equals(type)) {
                                    if (TextUtils.isEmpty(userAuthMsgResponse.getEmail())) {
                                        // E-mail binding skips the bind-count check and asks for
                                        // the code directly, with forceCode "1", an empty phone
                                        // and the contact as email.
                                        requestVerificationCode(account, password, "1", "", contact);
                                    } else {
                                        mView.hasBind("0", userAuthMsgResponse.getEmail());
                                    }
                                }

                            } else {
                                // A non-"1000" code shows the server's message; a reply that fails
                                // to parse produces neither a log line nor a toast.
                                LogUtil.e("checkBindState fail : " + userAuthMsgResponse.getMessage());
                                mView.toast(userAuthMsgResponse.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError() {

                        if (isViewDetached()) {
                            return;
                        }

                        // Any request failure hides loading and reports a timeout.
                        mView.hideLoading();

                        mView.toast(getResourceString("e_twui4_t_time_out"));
                    }
                })
                .build();

        HttpRequestClient.newCall(requestBeen, mView.getAty(), HttpRequestClient.Request.POST, false).execute();
    }

    /**
     * Asks how many accounts already use the contact. Only a count of "0" lets the flow continue
     * to requestVerificationCode; otherwise the server's message for that contact type is shown.
     * The caller hid its loading before this runs, so loading is shown again here.
     */
    private void checkBindCount(String account, String password, String type, final String contact) {

        if (isViewDetached()) {
            return;
        }

        mView.showLoading();

        final String timestamp = System.currentTimeMillis() + "";

        String phone = "";
        String email = "";

        // Exactly one of phone and email carries the contact and the other stays an empty string;
        // both keys are always sent.
        if ("1".equals(type)) {
            phone = contact;
        }
        if ("0".equals(type)) {
            email = contact;
        }

        final String finalPhone = phone;
        final String finalEmail = email;

        Map<String, String> map = new HashMap<>();
        map.put("email", finalEmail);
        map.put("phone", finalPhone);
        map.put("timestamp", timestamp);
        map.put("gameCode", EfunResConfiguration.getGameCode(mView.getAty()));
        map.put("language", EfunResConfiguration.getSDKLanguage(mView.getAty()));
        // Signed as the MD5 of app key, timestamp, phone and email concatenated. With an empty
        // email the hash covers only app key + timestamp + phone.
        map.put("signature", EfunStringUtil.toMd5(EfunResConfiguration.getAppKey(mView.getAty()) + timestamp + finalPhone + finalEmail, false));

        // Copies into final locals so the anonymous callback can capture them.
        final String finalType = type;
        final String finalAccount = account;
        final String finalPassword = password;
        RequestBeen requestBeen = new RequestBeen.Builder()
                .preferredDomain(DomainHelper.getLoginPreferredUrl(mView.getAty()))
                .spareDomain(DomainHelper.getLoginSpareUrl(mView.getAty()))
                .interfaceAddr("assist_loadBindCount.shtml")
                .params(map)
                .callback(new RequestCallback() {
                    @Override
                    public void onSuccess(String response) {

                        LogUtil.logJson("checkBindCount", response);

                        if (isViewDetached()) {
                            return;
                        }

                        if (!mView.hideLoading()) {
                            return;
                        }

                        BindCountResponse bindCountResponse = GsonUtil.fromJson(response, BindCountResponse.class);
                        if (bindCountResponse != null && "1000".equals(bindCountResponse.getCode())) {
                            if ("1".equals(finalType)) {
                                // Counts arrive as strings and are compared to "0" as text, so a
                                // value such as "00", or a null, takes the toast branch.
                                if ("0".equals(bindCountResponse.getPhone())) {
                                    // Phone codes are requested with an empty forceCode, e-mail
                                    // codes with "1".
                                    requestVerificationCode(finalAccount, finalPassword, "", finalPhone, finalEmail);
                                } else {
                                    mView.toast(bindCountResponse.getMessage_phone());
                                }
                            } else if ("0".equals(finalType)) {
                                if ("0".equals(bindCountResponse.getEmail())) {
                                    requestVerificationCode(finalAccount, finalPassword, "1", finalPhone, finalEmail);
                                } else {
                                    mView.toast(bindCountResponse.getMessage_email());
                                }
                            }
                        } else {
                            // On the failure path, a parsed reply shows its general message, while
                            // a null parse is only logged.
                            if (bindCountResponse != null) {
                                LogUtil.e("assist_loadBindCount.shtml " + bindCountResponse.getMessage());
                                mView.toast(bindCountResponse.getMessage());
                            } else {
                                LogUtil.e("response is null while request assist_loadBindCount.shtml");
                            }
                        }

                    }

                    @Override
                    public void onError() {

                        if (isViewDetached()) {
                            return;
                        }

                        // Unlike getVerificationCode and bind, failure here only hides loading and
                        // shows no timeout message.
                        mView.hideLoading();

                    }
                })
                .build();

        HttpRequestClient.newCall(requestBeen, mView.getAty(), HttpRequestClient.Request.POST, false).execute();

    }

    /**
     * Sends the account password along with the contact fields so the server sends a verification
     * code. forceCode is passed through unchanged and is not read anywhere else in this class.
     * This request carries no timestamp or signature.
     */
    private void requestVerificationCode(String account, String password, String forceCode, String phone, String email) {

        if (isViewDetached()) {
            return;
        }

        mView.showLoading();

        String gameCode = EfunResConfiguration.getGameCode(mView.getAty());

        Map<String, String> map = new HashMap<>();
        map.put("gameCode", gameCode);
        map.put("language", EfunResConfiguration.getSDKLanguage(mView.getAty()));
        map.put("loginName", account);
        map.put("loginPwd", password);
        map.put("phone", phone);
        map.put("email", email);
        map.put("forceCode", forceCode);

        RequestBeen requestBeen = new RequestBeen.Builder()
                .preferredDomain(DomainHelper.getLoginPreferredUrl(mView.getAty()))
                .spareDomain(DomainHelper.getLoginSpareUrl(mView.getAty()))
                .interfaceAddr("assist_loadCodeWithAccount.shtml")
                .params(map)
                .callback(new RequestCallback() {
                    @Override
                    public void onSuccess(String response) {

                        LogUtil.logJson("VerificationCode", response);

                        if (isViewDetached()) {
                            return;
                        }

                        if (!mView.hideLoading()) {
                            return;
                        }

                        BaseResponse baseResponse = GsonUtil.fromJson(response, BaseResponse.class);
                        if (baseResponse != null) {
                            // On "1000" the view is notified first and then the server's message
                            // is toasted; other codes only toast, so the message appears in both
                            // cases.
                            if ("1000".equals(baseResponse.getCode())) {
                                mView.getVerificationCodeSucceed();
                            }
                            mView.toast(baseResponse.getMessage());
                        }
                    }

                    @Override
                    public void onError() {

                        if (isViewDetached()) {
                            return;
                        }

                        // Failure hides loading without any message.
                        mView.hideLoading();

                    }
                })
                .build();

        HttpRequestClient.newCall(requestBeen, mView.getAty(), HttpRequestClient.Request.POST, false).execute();
    }

    /**
     * Submits the code the user received. Only account and code are checked, so email and phone
     * are sent exactly as given, including empty values.
     */
    @Override
    public void bind(String account, String code, String email, String phone) {

        if (isViewDetached()) {
            return;
        }

        if (TextUtils.isEmpty(account)) {
            mView.toast(getResourceString("e_twui4_t_account_pass_empty"));
            return;
        } else if (TextUtils.isEmpty(code)) {
            mView.toast(getResourceString("e_twui4_t_verify_empty"));
            return;
        }

        mView.showLoading();

        Map<String, String> map = new HashMap<>();
        map.put("gameCode", EfunResConfiguration.getGameCode(mView.getAty()));
        map.put("language", EfunResConfiguration.getSDKLanguage(mView.getAty()));
        // A timestamp is sent, but no signature is computed for this request.
        map.put("timestamp", System.currentTimeMillis() + "");
        map.put("code", code);
        map.put("loginName", account);
        map.put("email", email);
        map.put("phone", phone);

        RequestBeen requestBeen = new RequestBeen.Builder()
                .preferredDomain(DomainHelper.getLoginPreferredUrl(mView.getAty()))
                .spareDomain(DomainHelper.getLoginSpareUrl(mView.getAty()))
                .interfaceAddr("assist_bind.shtml")
                .params(map)
                .callback(new RequestCallback() {
                    @Override
                    public void onSuccess(String response) {

                        LogUtil.logJson("assist_bind", response);

                        if (isViewDetached()) {
                            return;
                        }

                        if (!mView.hideLoading()) {
                            return;
                        }

                        BaseResponse baseResponse = GsonUtil.fromJson(response, BaseResponse.class);
                        if (baseResponse != null) {
                            if ("1000".equals(baseResponse.getCode())) {
                                // On success the server's message goes to bindSucceed instead of
                                // being toasted.
                                mView.bindSucceed(baseResponse.getMessage());
                            } else {
                                LogUtil.e("assist_bind fail : " + baseResponse.getMessage());
                                mView.toast(baseResponse.getMessage());
                            }
                        }

                    }

                    @Override
                    public void onError() {

                        if (isViewDetached()) {
                            return;
                        }

                        mView.hideLoading();

                        mView.toast(getResourceString("e_twui4_t_time_out"));

                    }
                })
                .build();

        HttpRequestClient.newCall(requestBeen, mView.getAty(), HttpRequestClient.Request.POST, false).execute();
    }

}
