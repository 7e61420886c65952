package com.garvobex.onesdk.frame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.garvobex.onesdk.common.utils.ContextUtil;
import com.garvobex.onesdk.common.utils.LogUtil;
import com.garvobex.onesdk.common.utils.ManifestUtil;
import com.garvobex.onesdk.common.utils.NetworkUtil;
import com.garvobex.onesdk.common.utils.SplashUtil;
import com.garvobex.onesdk.frame.eneity.base.Args;
import com.garvobex.onesdk.frame.eneity.nettask.ChargeResult;
import com.garvobex.onesdk.frame.eneity.nettask.SdkLoginCallBack;
import com.garvobex.onesdk.frame.eneity.sdk.GameRoleInfo;
import com.garvobex.onesdk.frame.eneity.sdk.LoginResultInfo;
import com.garvobex.onesdk.frame.eneity.sdk.SDKInitInfo;
import com.garvobex.onesdk.frame.eneity.sdk.SDKPaymentInfo;
import com.garvobex.onesdk.frame.listener.OnSDKListener;
import com.garvobex.onesdk.frame.listener.OnTargetsdkListener;
import com.garvobex.onesdk.track.SaTrackManager;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of a channel business. The game's calls arrive here; the template methods (target*) run
 * the channel, which reports through getTargetsdkListener(). That listener turns the channel's
 * results into calls of the game's OnSDKListener, passing the channel's codes through (0 is
 * success).
 */
public abstract class BtSdkBusiness {
    public static final int CODE_SUCCESS = 0;

    /**
     * Values of checkSdkInit.
     */
    public static final int SDK_INITED = 1;
    public static final int SDK_NOT_INITED = 0;

    private OnSDKListener mSdkListener;
    private boolean mInited;
    private String mUserId;

    private final OnTargetsdkListener mTargetsdkListener = new OnTargetsdkListener() {
        @Override
        public void onInitSuccess() {
            mInited = true;
            if (mSdkListener != null) {
                mSdkListener.onInit(CODE_SUCCESS, "init success");
            }
        }

        @Override
        public void onLoginSuccess(SdkLoginCallBack callBack, Args args) {
            mUserId = callBack.userId;
            if (mSdkListener != null) {
                mSdkListener.onLogin(getLoginResultInfo(callBack, args), CODE_SUCCESS);
            }
        }

        @Override
        public void onLoginFail(String msg, int code) {
            LogUtil.p("login fail " + code + ": " + msg);
            if (mSdkListener != null) {
                mSdkListener.onLogin(null, code);
            }
        }

        @Override
        public void onLogoutSuccess() {
            mUserId = null;
            if (mSdkListener != null) {
                mSdkListener.onLogout(CODE_SUCCESS, "logout success");
            }
        }

        @Override
        public void onPaySuccess(String msg) {
            if (mSdkListener != null) {
                mSdkListener.onPay(CODE_SUCCESS, msg);
            }
        }

        @Override
        public void onPayFail(int code, String msg, int errorCode, String orderId) {
            LogUtil.p("pay fail " + code + "/" + errorCode + " order " + orderId + ": " + msg);
            if (mSdkListener != null) {
                mSdkListener.onPay(code, msg);
            }
        }

        @Override
        public void onExitSuccess() {
            if (mSdkListener != null) {
                mSdkListener.onExit(CODE_SUCCESS, "exit");
            }
        }
    };

    /**
     * btSessionId is the channel's token, platformId the manifest's btplatformId, desc a JSON
     * object with the channel's userId and the login timestamp (args.arg1).
     */
    private LoginResultInfo getLoginResultInfo(SdkLoginCallBack callBack, Args args) {
        LoginResultInfo info = new LoginResultInfo();
        info.btSessionId = callBack.token;
        info.platformId = ManifestUtil.getIntMetaData(ContextUtil.getInstance().getActivity(), "btplatformId");
        JSONObject desc = new JSONObject();
        try {
            desc.put("userId", callBack.userId);
            desc.put("timestamp", args.arg1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        info.desc = desc.toString();
        return info;
    }

    public OnSDKListener getSdkListener() {
        return mSdkListener;
    }

    protected OnTargetsdkListener getTargetsdkListener() {
        return mTargetsdkListener;
    }

    /**
     * Keeps the game's listener, shows the splash unless the game hides it, then runs the
     * channel's sdkOncreate and targetSdkInit. ContextUtil holds the activity already.
     */
    public void sdkInit(SDKInitInfo info, OnSDKListener listener) {
        mSdkListener = listener;
        mInited = false;
        final Activity activity = info.getActivity();
        if (!info.isHideSplash()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SplashUtil.showSplash(activity);
                }
            });
        }
        sdkOncreate(activity);
        targetSdkInit(mTargetsdkListener);
    }

    /**
     * Runs before targetSdkInit; the base has nothing to create.
     */
    protected void sdkOncreate(Activity activity) {
        LogUtil.p("sdkOncreate " + activity);
    }

    public int checkSdkInit() {
        return mInited ? SDK_INITED : SDK_NOT_INITED;
    }

    public void sdkLogin() {
        targetsdkLogin(mTargetsdkListener);
    }

    public void sdkLogout() {
        targetsdkLogout(mTargetsdkListener);
    }

    public void sdkExit() {
        targetsdkExit(mTargetsdkListener);
    }

    /**
     * Removes the channel's floating tool; checkSdkInit reports not initialised until the next
     * init.
     */
    public void sdkDestroy() {
        removeToolFloat(ContextUtil.getInstance().getActivity());
        mInited = false;
    }

    public void sdkPay(SDKPaymentInfo info) {
        charge(info, null);
    }

    public void sdkPay(SDKPaymentInfo info, GameRoleInfo roleInfo) {
        charge(info, roleInfo);
    }

    /**
     * The store route: the order is the game's own order number.
     */
    private void charge(SDKPaymentInfo info, GameRoleInfo roleInfo) {
        ChargeResult result = new ChargeResult();
        result.orderId = info.getOutOrderNo();
        targetSdkPay(info, result, roleInfo, mTargetsdkListener);
    }

    public void createRole(GameRoleInfo roleInfo) {
        trackRole(roleInfo);
    }

    public void enterGame(GameRoleInfo roleInfo) {
        trackRole(roleInfo);
    }

    public void upgradeRole(GameRoleInfo roleInfo) {
        trackRole(roleInfo);
    }

    /**
     * Records the role as an analytics event named by its type (1 createRole, 2 enterGame,
     * 3 upgradeRole) with the role's fields and the current user id as properties.
     */
    private void trackRole(GameRoleInfo roleInfo) {
        String eventId;
        switch (roleInfo.getType()) {
            case 1:
                eventId = "createRole";
                break;
            case 2:
                eventId = "enterGame";
                break;
            case 3:
                eventId = "upgradeRole";
                break;
            default:
                LogUtil.d("role type " + roleInfo.getType() + " is not tracked");
                return;
        }
        try {
            JSONObject properties = new JSONObject(new Gson().toJson(roleInfo));
            properties.put("userId", mUserId);
            SaTrackManager.track(eventId, properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getCurrentUserId() {
        return mUserId;
    }

    /**
     * The app and SDK identity: platformId, gameId, runningType (manifest), packageName,
     * versionName, sdkVersion and androidId.
     */
    public String getDevJson() {
        Activity activity = ContextUtil.getInstance().getActivity();
        JSONObject json = new JSONObject();
        try {
            json.put("platformId", ManifestUtil.getIntMetaData(activity, "btplatformId"));
            json.put("gameId", ManifestUtil.getIntMetaData(activity, "garvobexId"));
            json.put("runningType", ManifestUtil.getIntMetaData(activity, "debugconfig"));
            json.put("packageName", activity.getPackageName());
            try {
                json.put("versionName", activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                json.put("versionName", "");
            }
            json.put("sdkVersion", getSDKVersionName());
            json.put("androidId", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Facts about the device: brand, model, osVersion, apiLevel, screen size in pixels, density,
     * language and network type.
     */
    public String getDeviceProperties() {
        Activity activity = ContextUtil.getInstance().getActivity();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        JSONObject json = new JSONObject();
        try {
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
            json.put("osVersion", Build.VERSION.RELEASE);
            json.put("apiLevel", Build.VERSION.SDK_INT);
            json.put("screenWidth", metrics.widthPixels);
            json.put("screenHeight", metrics.heightPixels);
            json.put("density", metrics.density);
            json.put("language", activity.getResources().getConfiguration().locale.toString());
            json.put("network", NetworkUtil.getNetworkTypeName(activity));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    // Lifecycle of the game activity, forwarded by the game. The base has nothing to do on them.

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    // Channel part.

    public abstract void targetSdkInit(OnTargetsdkListener listener);

    public abstract void targetsdkLogin(OnTargetsdkListener listener);

    public abstract void targetsdkLogout(OnTargetsdkListener listener);

    /**
     * Pays through the channel's store route with the order made by the base.
     */
    public abstract void targetSdkPay(SDKPaymentInfo info, ChargeResult result, GameRoleInfo roleInfo, OnTargetsdkListener listener);

    public abstract void targetsdkExit(OnTargetsdkListener listener);

    /**
     * True when the channel shows its own exit view; sdkExit then skips the confirmation.
     */
    public abstract boolean isExitByExitView();

    public abstract int getUserType();

    public abstract void showUserCenter();

    public abstract void showBBSpage();

    public abstract void showWebBrowser(Activity activity, String url, boolean isTransition);

    public abstract void showToolFloat(Activity activity);

    public abstract void removeToolFloat(Activity activity);

    public abstract String getSDKVersionName();

    public abstract void onWindowFocusChanged(Activity activity, boolean hasFocus);

    public abstract void onBackPressed(Activity activity);

    public abstract Context attachBaseContext(Context newBase);
}
