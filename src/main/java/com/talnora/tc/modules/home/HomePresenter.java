/*
 * Runs several third-party sign-in routes (Facebook, Google, Baha, an eapp account and a device
 * UUID labelled "mac") through one shared server login. Each entry point gets an id from its
 * platform helper and fills a LoginParameters with a login type, third-party id and icon URL. It
 * then hands them to thirdPlatLogin, which runs an asynchronous login-or-register command and
 * copies the server reply back into the same parameters object. The reply goes to the view as a
 * success, a toast or, for "mac", a status-driven dialog. Every asynchronous callback re-checks
 * isViewDetached, because mView may be gone by the time a platform or network result arrives.
 */
package com.talnora.tc.modules.home;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.talnora.core.res.EfunResConfiguration;
import com.talnora.core.task.EfunCommandCallBack;
import com.talnora.core.task.EfunCommandExecute;
import com.talnora.core.task.command.abstracts.EfunCommand;
import com.talnora.core.tools.EfunLocalUtil;
import com.talnora.core.tools.EfunStringUtil;
import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.platform.login.comm.execute.EfunThirdPlatLoginOrRegCmd;
import com.talnora.tc.R;
import com.talnora.tc.managers.DataHelper;
import com.talnora.tc.managers.DomainHelper;
import com.talnora.tc.modules.base.BasePresenter;
import com.talnora.tc.network.HttpRequestClient;
import com.talnora.tc.network.RequestBeen;
import com.talnora.tc.network.RequestCallback;
import com.talnora.tc.network.been.ThirdPlateLoginResponse;
import com.talnora.tc.network.been.UserPictureResponse;
import com.talnora.tc.util.BahaUtil;
import com.talnora.tc.util.FBUtil;
import com.talnora.tc.util.GoogleUtil;
import com.talnora.tc.util.GsonUtil;
import com.talnora.tc.util.LogUtil;
import com.talnora.tc.util.SPUtil;
import com.facebook.internal.ImageRequest;

import java.util.HashMap;
import java.util.Map;

public class HomePresenter extends BasePresenter<HomeContract.View> implements HomeContract.Presenter {

    @Override
    public void facebookLogin(Activity aty) {
        // Returns before starting the Facebook flow when no view is attached, so no login UI opens
        // for a dead screen.
        if (isViewDetached()) return;
        FBUtil.login(aty, new FBUtil.Callback() {
            @Override
            public void onSuccess(FBUtil.FacebookUser user) {
                LogUtil.i("fbid " + user.getFbId());
                LogUtil.i("Name " + user.getName());
                LogUtil.i("Gender " + user.getGender());
                LogUtil.i("BusinessId " + user.getBusinessId());
                // Checked again because this callback runs after the Facebook dialog, and
                // mView.getAty() would fail if the view detached meanwhile.
                if (isViewDetached()) return;
                // Save FbId, BusinessId to SPUtil
                SPUtil.save(mView.getAty(), user.getFbId(), user.getBusinessId());
                // Save facebook account name to local
                DataHelper.saveFacebookAccountName(mView.getAty(), user.getName());
                LoginParameters loginParameters = new LoginParameters();
                // Builds a 96x96 profile picture URL from the Facebook id. Facebook is the only
                // route here that passes a non-empty business id on to thirdPlatLogin.
                loginParameters.setUserIconUrl(String.valueOf(ImageRequest.getProfilePictureUri(user.getFbId(), 96, 96)));
                loginParameters.setFbId(user.getFbId());
                loginParameters.setThirdPlateId(user.getFbId());
                loginParameters.setLoginType("fb");
                thirdPlatLogin(loginParameters, user.getFbId(), user.getBusinessId());
            }

            @Override
            public void onFail(String msg) {
                LogUtil.e(msg);
                if (isViewDetached()) return;
                mView.toast(msg);
            }
        });
    }

    @Override
    public void googleLogin() {
        if (isViewDetached()) return;
        GoogleUtil.login(new GoogleUtil.Callback() {
            @Override
            public void onSuccess(GoogleUtil.GoogleUser user) {
                LogUtil.i("googleId " + user.getGoogleId());
                LogUtil.i("Name " + user.getName());
                LogUtil.i("email " + user.getEmail());
                LogUtil.i("photo " + user.getPhotoUrl());
                if (isViewDetached()) return;
                // Save google account name to local SharedPreferences file
                DataHelper.saveGoogleAccountName(mView.getAty(), user.getName());

                LoginParameters loginParameters = new LoginParameters();
                // An empty or null photo URL falls back to the bundled Google icon string, so the
                // icon URL is never left blank.
                if (TextUtils.isEmpty(user.getPhotoUrl())) {
                    // If current google user has no ICON, set default ICON to it
                    loginParameters.setUserIconUrl(mView.getAty().getString(R.string.e_twui4_google_icon));
                } else {
                    loginParameters.setUserIconUrl(user.getPhotoUrl());
                }
                loginParameters.setLoginType("google");
                loginParameters.setThirdPlateId(user.getGoogleId());
                // Google has no business id, so an empty string is sent in its place.
                thirdPlatLogin(loginParameters, user.getGoogleId(), "");
            }

            @Override
            public void onFail(String msg) {
                LogUtil.e(msg);
                if (isViewDetached()) return;
                mView.toast(msg);
            }
        });
    }

    @Override
    public void bahaLogin() {
        if (isViewDetached()) return;
        // BahaUtil needs the view's activity, which is why the detach guard above must run first.
        BahaUtil.login(mView.getAty(), new BahaUtil.Callback() {
            @Override
            public void onSuccess(String bahaId) {
                LogUtil.i("bahaId : " + bahaId);
                if (isViewDetached()) return;
                LoginParameters loginParameters = new LoginParameters();
                loginParameters.setLoginType("baha");
                loginParameters.setThirdPlateId(bahaId);
                loginParameters.setUserIconUrl(mView.getAty().getString(R.string.e_twui4_baha_icon));
                thirdPlatLogin(loginParameters, bahaId, "");
            }

            @Override
            public void onFail(String msg) {
                LogUtil.e(msg);
                if (isViewDetached()) return;
                mView.toast(msg);
            }
        });
    }

    @Override
    public void eappLogin(String efunUserId, final String efunSign, String efunName, final String efunLoginType) {
        if (isViewDetached()) return;
        // The loading indicator is shown here for the icon request, and thirdPlatLogin shows it
        // again for the login itself.
        mView.showLoading();
        // Save account name
        DataHelper.saveEappAccountName(mView.getAty(), efunName);
        // Save eapp login type
        DataHelper.saveEappLoginType(mView.getAty(), efunLoginType);
        final LoginParameters loginParameters = new LoginParameters();
        loginParameters.setLoginType("eapp");
        // The third-party id for this route is efunSign, not the user id. The user id is only used
        // below to fetch the icon.
        loginParameters.setThirdPlateId(efunSign);

        String gameCode = EfunResConfiguration.getGameCode(mView.getAty());
        // The signature is an MD5 of appKey + timestamp + userId + gameCode in that order. For
        // example, appKey "k", timestamp "123", userId "42" and gameCode "g" hash the string
        // "k12342g". Changing the order would produce a different signature.
        String timestamp = String.valueOf(System.currentTimeMillis());
        // appKey + timestamp + userId + gameCode
        String sign = EfunStringUtil.toMd5(
                EfunResConfiguration.getAppKey(mView.getAty()) + timestamp + efunUserId + gameCode, false);

        Map<String, String> map = new HashMap<>();
        // String.valueOf turns a null efunUserId into the text "null" rather than throwing.
        map.put("userId", String.valueOf(efunUserId));
        map.put("signature", sign);
        map.put("timestamp", timestamp);
        map.put("gameCode", gameCode);
        map.put("fields", "icon");
        map.put("iconSize", "small");

        // The icon lookup uses the same preferred and spare login domains as the login command. It
        // is sent as a POST by the execute call at the end of this method.
        RequestBeen requestBeen = new RequestBeen.Builder()
                .preferredDomain(DomainHelper.getLoginPreferredUrl(mView.getAty()))
                .spareDomain(DomainHelper.getLoginSpareUrl(mView.getAty()))
                .interfaceAddr("assist_loadUserExpandMsg.shtml")
                .params(map)
                .callback(new RequestCallback() {
                    @Override
                    public void onSuccess(String json) {
                        LogUtil.logJson("getUserPicture", json);
                        if (isViewDetached()) return;
                        UserPictureResponse pictureResponse = GsonUtil.fromJson(json, UserPictureResponse.class);
                        // An unparsable reply or a missing icon falls back to the default icon, so
                        // a bad icon response never stops the login.
                        if (pictureResponse == null || TextUtils.isEmpty(pictureResponse.getIcon())) {
                            // No user icon returned, set default user icon
                            loginParameters.setUserIconUrl(getResourceString("e_twui4_default_icon"));
                        } else {
                            loginParameters.setUserIconUrl(pictureResponse.getIcon());
                        }
                        // The login continues only when hideLoading returns true. Otherwise this
                        // callback ends without logging in.
                        if (!mView.hideLoading()) return;
                        thirdPlatLogin(loginParameters, efunSign, "");
                    }

                    @Override
                    public void onError() {
                        if (isViewDetached()) return;
                        if (!mView.hideLoading()) return;
                        // A failed icon request still proceeds to login, just with the default
                        // icon.
                        loginParameters.setUserIconUrl(getResourceString("e_twui4_default_icon"));
                        thirdPlatLogin(loginParameters, efunSign, "");
                    }
                })
                .build();

        HttpRequestClient.newCall(requestBeen, mView.getAty(), HttpRequestClient.Request.POST, false).execute();
    }

    @Override
    public void macLogin() {
        if (isViewDetached()) return;
        // Device-id login goes ahead only when storage write permission is granted or
        // isPrivateUUID is true. Otherwise it returns with only a log entry: no toast and no
        // loading indicator.
        boolean hasWritePermission = ActivityCompat
                .checkSelfPermission(
                        mView.getAty(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;

        if (!hasWritePermission && !EfunLocalUtil.isPrivateUUID(mView.getAty())) {
            LogUtil.e("mac login while permission deny!");
            return;
        }

        String eUUID = EfunLocalUtil.getEfunUUid(mView.getAty());

        LogUtil.i("uuid " + eUUID);

        LoginParameters loginParameters = new LoginParameters();
        loginParameters.setLoginType("mac");
        loginParameters.setThirdPlateId(eUUID);
        // This icon is read through getResourceString by name, while the Google and Baha icons use
        // R.string ids directly.
        loginParameters.setUserIconUrl(getResourceString("e_twui4_mac_icon"));
        thirdPlatLogin(loginParameters, eUUID, "");
    }

    /**
     * Shared final step for every route. It shows loading, runs the platform login command, then
     * mutates params and passes that same object to the view or to macLoginSelectAction.
     */
    private void thirdPlatLogin(final LoginParameters params, final String thirdPlateId, final String businessId) {
        if (isViewDetached()) return;
        mView.showLoading();
        // Save third login type
        DataHelper.saveThirdLoginType(mView.getAty(), params.getLoginType());

        String advertisersName = DataHelper.getAdvertisersName(mView.getAty());
        String partnerName = DataHelper.getPartnerName(mView.getAty());

        // The constructor arguments are positional: context, third-party id, advertiser, partner,
        // the fixed platform "android", login type, then business id.
        EfunThirdPlatLoginOrRegCmd loginCmd = new EfunThirdPlatLoginOrRegCmd(
                mView.getAty(),
                thirdPlateId,
                advertisersName,
                partnerName,
                "android",
                params.getLoginType(),
                businessId);

        loginCmd.setPreferredUrl(DomainHelper.getLoginPreferredUrl(mView.getAty()));
        loginCmd.setSpareUrl(DomainHelper.getLoginSpareUrl(mView.getAty()));

        loginCmd.setCallback(new EfunCommandCallBack() {
            @Override
            public void cmdCallBack(EfunCommand cmd) {
                LogUtil.logJson("thirdPlatLogin", cmd.getResponse());

                if (isViewDetached()) return;
                // A false return from hideLoading stops all handling of the reply, including
                // toasts.
                if (!mView.hideLoading()) return;

                ThirdPlateLoginResponse response = GsonUtil.fromJson(cmd.getResponse(), ThirdPlateLoginResponse.class);
                // A reply that cannot be parsed, or one without a code, is reported with the
                // timeout message.
                if (response == null || TextUtils.isEmpty(response.getCode())) {
                    mView.toast(getResourceString("e_twui4_t_time_out"));
                } else {
                    // Both 1000 and 1006 count as success for every login type.
                    boolean success = "1000".equals(response.getCode()) || "1006".equals(response.getCode());
                    String msg = response.getMessage();

                    // Copy server response into login parameters
                    params.setUserId(response.getUserid());
                    // The timestamp is parsed only when present. A non-numeric value is logged and
                    // left unset without stopping the login.
                    if (!TextUtils.isEmpty(response.getTimestamp())) {
                        try {
                            params.setTimestamp(Long.valueOf(response.getTimestamp()));
                        } catch (NumberFormatException e) {
                            LogUtil.e("NumberFormatException in thirdPlatLogin");
                            e.printStackTrace();
                        }
                    }
                    params.setSign(response.getSign());
                    params.setCode(response.getCode());
                    params.setMessage(response.getMessage());
                    params.setStatus(response.getStatus());

                    // The "mac" type also accepts code 1010. Its accepted replies go through the
                    // status switch instead of straight to loginSucceed.
                    if ("mac".equals(params.getLoginType())) {
                        if (success || "1010".equals(response.getCode())) {
                            // 成功 or 1010
                            macLoginSelectAction(params);
                        } else {
                            // 失败
                            LogUtil.e("thirdPlatLogin : " + msg);
                            mView.toast(msg);
                        }
                    } else {
                        if (success) {
                            mView.loginSucceed(params);
                        } else {
                            LogUtil.e("thirdPlatLogin : " + msg);
                            mView.toast(msg);
                        }
                    }
                }
            }
        });

        // Runs asynchronously, so the callback above fires later, which is why it re-checks the
        // view.
        EfunCommandExecute.getInstance().asynExecute(mView.getAty(), loginCmd);
    }

    /**
     * Chooses the view action for an accepted device-id login from the status the server returned.
     */
    private void macLoginSelectAction(LoginParameters params) {
        int status = params.getStatus();
        switch (status) {
            case 1:
                LogUtil.i("免注册达到提示限制，弹出选择提示");
                // Status 1 opens the notice dialog with the full params, so the dialog can still
                // continue the login.
                mView.macNoticeDialog(params);
                break;

            case 2:
                LogUtil.i("免注册达到登入上限，必须绑定账号");
                // Status 2 passes only the message to the warning dialog, so no login params reach
                // the view on this path.
                mView.macWarnDialog(params.getMessage());
                break;
            case 0:
                LogUtil.i("免注册账号已绑定，提示使用绑定的efun账号登入");
                // Status 0 only shows the server message, and the login does not complete.
                mView.toast(params.getMessage());
                break;

            case -1:
                LogUtil.i("免注册登入正常,不需要弹出提示");
                // Status -1 is the only status that completes the login directly.
                mView.loginSucceed(params);
                break;

            default:
                // Any other status is only logged: the loading indicator is already hidden and no
                // message reaches the user.
                LogUtil.e("免注册登入,出现未知错误，status --> " + status);
                break;
        }
    }
}
