/*
 * Validates an account and password, obtains a user id from the chosen third-party source, binds
 * that id to the account through an asynchronous command and passes the resulting login parameters
 * to the view. Control runs from bind to a platform callback or a direct UUID lookup, then to
 * bindThirdIdWithEfunAccount, and then to the command callback. Each asynchronous callback checks
 * isViewDetached before it touches mView, because it may arrive after the view has gone away.
 * Validation failures and reply errors reach the user as toasts through the view.
 */
package com.talnora.tc.modules.third;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.talnora.core.task.EfunCommandCallBack;
import com.talnora.core.task.EfunCommandExecute;
import com.talnora.core.task.command.abstracts.EfunCommand;
import com.talnora.core.tools.EfunLocalUtil;
import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.platform.login.comm.execute.EfunBindCmd;
import com.talnora.tc.managers.DataHelper;
import com.talnora.tc.managers.DomainHelper;
import com.talnora.tc.modules.base.BasePresenter;
import com.talnora.tc.util.BahaUtil;
import com.talnora.tc.util.FBUtil;
import com.talnora.tc.util.GoogleUtil;
import com.talnora.tc.util.GsonUtil;
import com.talnora.tc.util.LogUtil;
import com.talnora.tc.util.TrackUtil;

public class ThirdBindPresenter extends BasePresenter<ThirdBindContract.View> implements ThirdBindContract.Presenter {
    
    /**
     * These rules match those in the dialog, but the inputs are not trimmed here. Empty fields, an
     * account outside 6 to 18 letter-led word characters, an account starting with "efun" or "yh"
     * in any case, or a password outside 6 to 18 characters each stop the flow with their own
     * toast. A third-party sign-in starts only after every check passes.
     */
    @Override
    public void bind(final String type, final String account, final String password) {
        if (isViewDetached()) {
            return;
        }
        
        // 检查用户名和密码是否为空
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            mView.toast(getResourceString("e_twui4_t_account_pass_empty"));
            return;
        }
        
        // 检查用户名规则
        if (!account.matches("^[a-zA-Z]\\w{5,17}$")) {
            mView.toast(getResourceString("e_twui4_t_account_format"));
            return;
        }
        if (account.toLowerCase().matches("^(efun|yh)[\\w\\W]{1,46}$")) {
            mView.toast(getResourceString("e_twui4_t_account_format2"));
            return;
        }
        
        // 检查密码规则
        if (password.length() < 6 || password.length() > 18) {
            mView.toast(getResourceString("e_twui4_t_password_format"));
            return;
        }
        
        // 第三方绑定
        switch (type) {
        case "fb":
            // FBUtil and BahaUtil take the activity and GoogleUtil does not. In each case the
            // success callback supplies the id to bind, and a failure message is logged and then
            // shown as a toast if the view is still attached.
            FBUtil.bind(mView.getAty(), new FBUtil.Callback() {
                @Override
                public void onSuccess(FBUtil.FacebookUser facebookUser) {
                    if (isViewDetached()) {
                        return;
                    }
                    bindThirdIdWithEfunAccount(facebookUser.getFbId(), type, account, password);
                }
                @Override
                public void onFail(String msg) {
                    LogUtil.e(msg);
                    if (isViewDetached()) {
                        return;
                    }
                    mView.toast(msg);
                }
            });
            break;
        case "google":
            GoogleUtil.login(new GoogleUtil.Callback() {
                @Override
                public void onSuccess(GoogleUtil.GoogleUser googleUser) {
                    if (isViewDetached()) {
                        return;
                    }
                    bindThirdIdWithEfunAccount(googleUser.getGoogleId(), type, account, password);
                }
                @Override
                public void onFail(String msg) {
                    LogUtil.e(msg);
                    if (isViewDetached()) {
                        return;
                    }
                    mView.toast(msg);
                }
            });
            break;
        case "baha":
            BahaUtil.login(mView.getAty(), new BahaUtil.Callback() {
                @Override
                public void onSuccess(String bahaId) {
                    if (isViewDetached()) {
                        return;
                    }
                    bindThirdIdWithEfunAccount(bahaId, type, account, password);
                }
                @Override
                public void onFail(String msg) {
                    LogUtil.e(msg);
                    if (isViewDetached()) {
                        return;
                    }
                    mView.toast(msg);
                }
            });
            break;
        case "mac":
            // Device binding needs either the external storage write permission or a private UUID,
            // and the UUID from EfunLocalUtil then serves as the third-party id. When neither
            // holds, only a log line is written, with no loading and no toast.
            if ((ActivityCompat.checkSelfPermission(mView.getAty(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) || EfunLocalUtil.isPrivateUUID(mView.getAty())) {
                String uuid = EfunLocalUtil.getEfunUUid(mView.getAty());
                LogUtil.i("uuid " + uuid);
                bindThirdIdWithEfunAccount(uuid, type, account, password);
            } else {
                LogUtil.e("mac login while permission deny!");
            }
            break;
        default:
            LogUtil.e("ThirdBindPresenter bind type is not expected !");
            break;
        }
    }
    
    /**
     * Loading is shown before the request and hidden in the callback only while the view is
     * attached; if the view has detached by then, the reply is logged and dropped.
     */
    private void bindThirdIdWithEfunAccount(String thirdId, final String thirdPlate, final String account, final String password) {
        if (isViewDetached()) {
            return;
        }
        mView.showLoading();
        String advName = DataHelper.getAdvertisersName(mView.getAty());
        String partner = DataHelper.getPartnerName(mView.getAty());
        // Uses the same arguments as the dialog's request: an empty string, the fixed "android"
        // value, the stored advertiser and partner names, and the preferred and spare login URLs.
        EfunBindCmd command = new EfunBindCmd(mView.getAty(), thirdId, account, password, "", thirdPlate, "android", advName, partner);
        command.setPreferredUrl(DomainHelper.getLoginPreferredUrl(mView.getAty()));
        command.setSpareUrl(DomainHelper.getLoginSpareUrl(mView.getAty()));
        command.setCallback(new EfunCommandCallBack() {
            @Override
            public void cmdCallBack(EfunCommand efunCommand) {
                LogUtil.logJson(efunCommand.getResponse());
                if (isViewDetached()) {
                    return;
                }
                mView.hideLoading();
                ThirdBindResponse response = GsonUtil.fromJson(efunCommand.getResponse(), ThirdBindResponse.class);
                // A reply that cannot be parsed or has no code is shown as a timeout, and "1000"
                // is the only code handled as success.
                if (response == null || TextUtils.isEmpty(response.getCode())) {
                    mView.toast(getResourceString("e_twui4_t_time_out"));
                } else if ("1000".equals(response.getCode())) {
                    //绑定成功
                    LoginParameters parameters = new LoginParameters();
                    // Success becomes LoginParameters with login type "efun", filled with the
                    // reply's user id, sign, code and message.
                    parameters.setLoginType("efun");
                    parameters.setUserId(response.getUserid());
                    // Long.valueOf throws NumberFormatException for a null or non-numeric
                    // timestamp such as "abc". The exception is caught, so the bind still succeeds
                    // and setTimestamp is simply not called.
                    try {
                        parameters.setTimestamp(Long.valueOf(response.getTimestamp()));
                    } catch (NumberFormatException e) {
                        LogUtil.e("NumberFormatException in bindThirdIdWithEfunAccount");
                        e.printStackTrace();
                    }
                    parameters.setSign(response.getSign());
                    parameters.setCode(response.getCode());
                    parameters.setMessage(response.getMessage());
                    
                    // The icon URL is read from a string resource, not from the reply.
                    parameters.setUserIconUrl(getResourceString("e_twui4_default_icon"));
                    // The entered, untrimmed credentials are stored with a true flag before
                    // tracking and before the view callback.
                    DataHelper.saveAccountInfo(mView.getAty(), account, password, true);
                    //统计是否绑定成功
                    switch (thirdPlate) {
                    case "fb":
                        TrackUtil.eventLog(mView.getAty(), "fbBind", String.valueOf(parameters.getUserId()), parameters.getSign());
                        break;
                    case "google":
                        TrackUtil.eventLog(mView.getAty(), "gooBind", String.valueOf(parameters.getUserId()), parameters.getSign());
                        break;
                    case "baha":
                        TrackUtil.eventLog(mView.getAty(), "bahaBind", String.valueOf(parameters.getUserId()), parameters.getSign());
                        break;
                    case "mac":
                        TrackUtil.eventLog(mView.getAty(), "deviceBind", String.valueOf(parameters.getUserId()), parameters.getSign());
                        break;
                    default:
                        break;
                    }
                    mView.bindSucceed(parameters);
                } else {
                    // On any other code the loading is already hidden; an empty message produces
                    // only a log line, so the user sees no toast.
                    if (TextUtils.isEmpty(response.getMessage())) {
                        LogUtil.e("bindThirdIdWithEfunAccount fail without message!");
                    } else {
                        LogUtil.e("bindThirdIdWithEfunAccount fail : " + response.getMessage());
                        mView.toast(response.getMessage());
                    }
                }
            }
        });
        EfunCommandExecute.getInstance().asynExecute(mView.getAty(), command);
    }
}
