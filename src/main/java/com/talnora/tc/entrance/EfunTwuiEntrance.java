package com.talnora.tc.entrance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talnora.core.res.EfunResConfiguration;
import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.platform.login.comm.callback.OnEfunLoginListener;
import com.talnora.tc.managers.DataHelper;
import com.talnora.tc.ui.PageContainer;
import com.talnora.tc.util.LogUtil;

/**
 * Opens the login pages and reports how the login ended to the listener given to startLogin.
 */
public class EfunTwuiEntrance {

    private static OnEfunLoginListener mLoginListener;

    public static void startLogin(Activity activity, OnEfunLoginListener listener) {
        mLoginListener = listener;
        activity.startActivity(new Intent(activity, PageContainer.class));
    }

    /**
     * Records the login (user id and sign for later requests, the rest for the next auto-login),
     * closes the login page (when given as context) and reports the parameters, with code "1000"
     * if they carry none.
     */
    public static void loginSucceed(Context context, LoginParameters loginParameters) {
        if (TextUtils.isEmpty(loginParameters.getCode())) {
            loginParameters.setCode("1000");
        }
        EfunResConfiguration.setLoginInfo(context, loginParameters.getUserId(), loginParameters.getSign());
        DataHelper.saveAutoLoginInfo(context, loginParameters);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        report(loginParameters);
    }

    /**
     * Reports a cancelled login (code "1101").
     */
    public static void loginCancel(Context context) {
        LoginParameters loginParameters = new LoginParameters();
        loginParameters.setCode("1101");
        report(loginParameters);
    }

    private static void report(LoginParameters loginParameters) {
        if (mLoginListener == null) {
            LogUtil.e("EfunTwuiEntrance : no login listener for code " + loginParameters.getCode());
            return;
        }
        mLoginListener.onFinishLoginProcess(loginParameters);
    }
}
