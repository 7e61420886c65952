/*
 * Adapts the EfunSDK entry point to the BtSdkBusiness contract. Lifecycle callbacks, login,
 * logout, payment, exit, role reporting and several social and web features are forwarded to
 * EfunSDK, and the results are mapped back onto the target-SDK listener or onto small listener
 * interfaces. A single lazily created instance holds the session state: login fills the user id,
 * sign, timestamp and login type, and enterGame stores the role. Payment, customer service, the
 * member center and bindFacebook read that state, so they need a finished login and usually
 * enterGame too. Most EfunSDK calls use the activity held by ContextUtil.
 */
package com.garvobex.onesdk.manager.efun;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.garvobex.onesdk.common.thread.ThreadProxy;
import com.garvobex.onesdk.common.utils.ContextUtil;
import com.garvobex.onesdk.common.utils.LogUtil;
import com.garvobex.onesdk.common.utils.ResourceUtil;
import com.garvobex.onesdk.frame.BtSdkBusiness;
import com.garvobex.onesdk.frame.eneity.base.Args;
import com.garvobex.onesdk.frame.eneity.nettask.ChargeResult;
import com.garvobex.onesdk.frame.eneity.nettask.SdkLoginCallBack;
import com.garvobex.onesdk.frame.eneity.sdk.GameRoleInfo;
import com.garvobex.onesdk.frame.eneity.sdk.SDKPaymentInfo;
import com.garvobex.onesdk.frame.listener.OnTargetsdkListener;
import com.garvobex.seasdk.btcore.common.constant.LifecycleEventType;
import com.garvobex.seasdk.btcore.common.event.LifecycleEvent;
import com.garvobex.seasdk.btcore.common.event.SdkEventManager;
import com.garvobex.seasdk.btcore.common.util.BTResourceUtil;
import com.talnora.core.callback.EfunPayCallBack;
import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.platform.login.comm.callback.EfunLogoutListener;
import com.talnora.platform.login.comm.callback.OnEfunLoginListener;
import com.talnora.sdk.callback.EfunBindCallback;
import com.talnora.sdk.callback.EfunInviteCallBack;
import com.talnora.sdk.callback.EfunMemberCenterCallback;
import com.talnora.sdk.callback.EfunWebviewCallback;
import com.talnora.sdk.entrance.EfunSDK;
import com.talnora.sdk.entrance.constant.EfunInvitationType;
import com.talnora.sdk.entrance.constant.EfunPayType;
import com.talnora.sdk.entrance.entity.EfunBindEntity;
import com.talnora.sdk.entrance.entity.EfunCustomerServiceEntity;
import com.talnora.sdk.entrance.entity.EfunInvitationEntity;
import com.talnora.sdk.entrance.entity.EfunLoginEntity;
import com.talnora.sdk.entrance.entity.EfunLogoutEntity;
import com.talnora.sdk.entrance.entity.EfunMemberCenterEntity;
import com.talnora.sdk.entrance.entity.EfunPayEntity;
import com.talnora.sdk.entrance.entity.EfunPlatformEntity;
import com.talnora.sdk.entrance.entity.EfunRoleEntity;
import com.talnora.sdk.entrance.entity.EfunSocialUserInfo;
import com.talnora.sdk.entrance.entity.EfunTrackingEventEntity;
import com.talnora.sdk.entrance.entity.EfunWebPageEntity;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class EfunSdkManager extends BtSdkBusiness {

    /**
     * Initialization-on-demand holder: the JVM creates SDK_MANAGER once, on the first getInstance
     * call, and class initialization makes that creation thread-safe without locking.
     */
    private static class SdkManagerHolder {
        private static final EfunSdkManager SDK_MANAGER = new EfunSdkManager();
    }

    public static EfunSdkManager getInstance() {
        return SdkManagerHolder.SDK_MANAGER;
    }

    /**
     * Key that trackEvent reads from extendParams for the server info; a missing key yields null
     * in the tracking entity.
     */
    public static final String SERVER_ID = "serverId";
    public static final String SERVER_NAME = "serverName";
    /**
     * Key that trackEvent reads from extendParams for the role info. ROLE_NAME and ROLE_LEVEL
     * below are read the same way.
     */
    public static final String ROLE_ID = "roleId";
    public static final String ROLE_NAME = "roleName";
    /**
     * 角色等级
     */
    public static final String ROLE_LEVEL = "roleLevel";

    /**
     * uiType value accepted by showUi; any other value makes showUi do nothing.
     */
    public static final int SHOW_UI_CUSTOMER_SERVICE = 1;

    /**
     * Set only in the login success callback, as a String built from the numeric user id. It stays
     * null until then, which the null guards in showUi and showUserCenter rely on.
     */
    private String mEfunUserId;
    /**
     * Stored by enterGame. efunPay and bindFacebook dereference it without a null check, so they
     * need enterGame to have run first.
     */
    private GameRoleInfo mRoleInfo;
    /**
     * Sign and timestamp from the last successful login, sent as query parameters by bindFacebook.
     */
    private String mEfunSign;
    private long mEfunTimestamp;
    /**
     * Login type from the last successful login, exposed only through getLoginType.
     */
    private String mLoginType;

    @Override
    protected void sdkOncreate(Activity activity) {
        super.sdkOncreate(activity);
        // Posts a game-activity-create lifecycle event for subscribers of SdkEventManager before
        // EfunSDK is initialized. The saved instance state is always passed as null.
        LifecycleEvent lifecycleEvent = new LifecycleEvent.Builder()
                .lifecycleEventType(LifecycleEventType.onGameActivityCreate)
                .activity(activity)
                .savedInstanceState(null)
                .build();
        SdkEventManager.postEvent(lifecycleEvent);
        // 清空EventBus的默认实例
        try {
            // Nulls EventBus's static defaultInstance field by reflection, so the next
            // EventBus.getDefault() call builds a new bus instead of reusing an existing one.
            // Failures are only printed, and creation then continues with the old instance.
            Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
            defaultInstance.setAccessible(true);
            defaultInstance.set(null, null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // initial runs before onCreate. Both use the activity held by ContextUtil, not the
        // activity argument.
        EfunSDK.getInstance().initial(ContextUtil.getInstance().getActivity());
        EfunSDK.getInstance().onCreate(ContextUtil.getInstance().getActivity(), null);
    }

    // sdk初始化
    @Override
    public void targetSdkInit(OnTargetsdkListener listener) {
        // Reports success at once without calling EfunSDK, because the EfunSDK setup already
        // happened in sdkOncreate. The listener argument is ignored in favor of
        // getTargetsdkListener().
        LogUtil.p("初始化成功");
        getTargetsdkListener().onInitSuccess();
    }

    /**
     * 登录
     */
    @Override
    public void targetsdkLogin(OnTargetsdkListener listener) {
        EfunLoginEntity efunLoginEntity = new EfunLoginEntity(new OnEfunLoginListener() {
            @Override
            public void onFinishLoginProcess(LoginParameters params) {
                LogUtil.p("onFinishLoginProcess params:" + params.getCode());
                // Codes 1000 and 1006 both count as success, and 1101 counts as cancel. Any other
                // code produces no callback at all, so the caller keeps waiting.
                if ("1000".equals(params.getCode()) ||
                        "1006".equals(params.getCode())) {
                    LogUtil.p("登录成功");
                    // Session fields are stored before onLoginSuccess fires, so a listener that
                    // immediately calls pay or enterGame already sees the user id and sign.
                    mEfunUserId = "" + params.getUserId();
                    mEfunSign = params.getSign();
                    mEfunTimestamp = params.getTimestamp();
                    mLoginType = params.getLoginType();
                    SdkLoginCallBack callBack = new SdkLoginCallBack();
                    callBack.token = params.getSign();
                    callBack.userId = "" + params.getUserId();
                    Args args = new Args();
                    // The login timestamp travels to the framework as a decimal string in
                    // args.arg1. The sign becomes the token.
                    args.arg1 = "" + params.getTimestamp();
                    getTargetsdkListener().onLoginSuccess(callBack, args);
                } else if ("1101".equals(params.getCode())) {
                    LogUtil.p("登录取消");
                    // Login cancel is reported with the message text and code -26.
                    getTargetsdkListener().onLoginFail("登录取消", -26);
                }
            }
        });
        // 禁止SDK自动登录
        efunLoginEntity.setAutoLogin(false);
        // 启动SDK登录模块
        EfunSDK.getInstance().efunLogin(ContextUtil.getInstance().getActivity(), efunLoginEntity);
    }

    /**
     * Returns null until a login succeeds.
     */
    public String getLoginType() {
        return mLoginType;
    }

    /**
     * 登出
     */
    @Override
    public void targetsdkLogout(OnTargetsdkListener listener) {
        // Logout completion is asynchronous. Teardown and the onLogoutSuccess callback run only
        // when EfunSDK calls afterLogout.
        EfunLogoutEntity efunLogoutEntity = new EfunLogoutEntity(new EfunLogoutListener() {
            @Override
            public void afterLogout() {
                logoutSuccess();
            }
        });
        EfunSDK.getInstance().efunLogout(ContextUtil.getInstance().getActivity(), efunLogoutEntity);
    }

    /**
     * Shared teardown for a logout started here and for the member center's return code 2. It ends
     * the role session, destroys the platform view, then notifies the listener.
     */
    private void logoutSuccess() {
        LogUtil.p("切换成功");
        EfunSDK.getInstance().efunRoleLogout(ContextUtil.getInstance().getActivity());
        EfunSDK.getInstance().efunDestoryPlatform(ContextUtil.getInstance().getActivity());
        getTargetsdkListener().onLogoutSuccess();
    }

    /**
     * 充值
     */
    @Override
    public void sdkPay(SDKPaymentInfo info) {
        // A payType of 0 goes through the superclass flow, and any other value opens a
        // third-platform payment whose order id is the payment info's outOrderNo.
        if (info.getPayType() == 0) {
            super.sdkPay(info);
        } else {
            efunPay(false, info, null);
        }
    }

    /**
     * 充值
     */
    @Override
    public void sdkPay(SDKPaymentInfo info, GameRoleInfo roleInfo) {
        // Same dispatch as the single-argument overload. The roleInfo argument reaches only the
        // superclass path, since efunPay takes name and level from mRoleInfo instead.
        if (info.getPayType() == 0) {
            super.sdkPay(info, roleInfo);
        } else {
            efunPay(false, info, null);
        }
    }

    /**
     * Builds one EfunPayEntity and hands it to EfunSDK. Server and role id come from
     * sdkPaymentInfo, while role name and level come from mRoleInfo. For the Google path
     * googleChargeResult must be non-null, and for the third-platform path it is unused.
     */
    private void efunPay(boolean isGooglePlay, final SDKPaymentInfo sdkPaymentInfo, ChargeResult googleChargeResult) {
        EfunPayType type;
        if (isGooglePlay) {
            type = EfunPayType.PAY_GOOGLE;
        } else {
            type = EfunPayType.PAY_THIRD_PLATFORM;
        }
        // The remark is a JSON object with a single orderId key, for example {"orderId":"A1"} when
        // outOrderNo is "A1". If put fails, the remark is sent as {}.
        JSONObject remarkJson = new JSONObject();
        try {
            //客户自定义server订单号
            if (isGooglePlay) {
                remarkJson.put("orderId", googleChargeResult.orderId);
            } else {
                remarkJson.put("orderId", sdkPaymentInfo.getOutOrderNo());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String remark = remarkJson.toString();
        LogUtil.d("efun remark = " + remark);

        EfunPayEntity efunPayEntity = new EfunPayEntity(

                // 充值类型
                type,

                // 用户ID
                mEfunUserId,

                // 服务器ID
                sdkPaymentInfo.getZoneId(),

                // 角色ID
                sdkPaymentInfo.getRoleId(),

                // 角色昵称
                mRoleInfo.getRoleName(),

                // 角色等级
                mRoleInfo.getRoleLevel() + "",

                // 开发者自定义字段，json字符串格式
                remark,

                // 商品ID
                sdkPaymentInfo.platformGoodsId,

                // 商品额度（元宝）
                sdkPaymentInfo.coinsAmount + "",

                // 商品价格
                sdkPaymentInfo.getMoney() + "",

                // 充值回调
                new EfunPayCallBack() {

                    /**
                     * 充值成功回调
                     */
                    @Override
                    public void onPaySuccess(Bundle bundle) {
                        LogUtil.d("efun onPaySuccess");
                        getTargetsdkListener().onPaySuccess("支付成功");
                    }

                    // A payment failure is reported with code -36 in both code positions, along
                    // with the original outOrderNo so the caller can match the order.
                    @Override
                    public void onPayFailure(Bundle bundle) {
                        LogUtil.d("efun onPayFailure");
                        getTargetsdkListener().onPayFail(-36, "支付失败", -36 ,sdkPaymentInfo.outOrderNo);
                    }

                });
        LogUtil.d("efunPayEntity = " + efunPayEntity);
        EfunSDK.getInstance().efunPay(ContextUtil.getInstance().getActivity(), efunPayEntity);
    }


    /**
     * Google Play充值
     */
    @Override
    public void targetSdkPay(SDKPaymentInfo info, ChargeResult result, GameRoleInfo roleInfo, OnTargetsdkListener listener) {
        // The Google path takes the order id from the ChargeResult rather than from outOrderNo.
        // The roleInfo and listener arguments are not used.
        efunPay(true, info, result);
    }

    /**
     * 退出操作
     */
    @Override
    public void targetsdkExit(OnTargetsdkListener listener) {
        // Only ends the role session on the EfunSDK side and then reports exit success. Lifecycle
        // teardown is left to onDestroy.
        EfunSDK.getInstance().efunRoleLogout(ContextUtil.getInstance().getActivity());
        LogUtil.d("退出成功");
        getTargetsdkListener().onExitSuccess();
    }

    /**
     * 触发退出的方法
     */
    @Override
    public void sdkExit() {
        // isExitByExitView always returns false in this class, so the confirmation dialog path is
        // always taken.
        if (isExitByExitView()) {
            targetsdkExit(getTargetsdkListener());
        } else {
            // Each of the four texts starts as a built-in Chinese default and is replaced by the
            // string resource of the same name when that resource exists.
            Activity activity = ContextUtil.getInstance().getActivity();

            String exitMsg = "确定退出游戏吗？";
            try {
                exitMsg = activity.getResources().getString(ResourceUtil.getStringId(activity,"bt_exit_msg"));
            } catch (Resources.NotFoundException ignored) {
            }

            String exitTitle = "温馨提示";

            try {
                exitTitle = activity.getResources().getString(ResourceUtil.getStringId(activity,"bt_exit_title"));
            } catch (Resources.NotFoundException ignored) {
            }

            String exitConfirmBtnText = "是";

            try {
                exitConfirmBtnText = activity.getResources().getString(ResourceUtil.getStringId(activity,"bt_exit_comfirm_btn_text"));
            } catch (Resources.NotFoundException ignored) {
            }

            String exitCancelBtnText = "否";

            try {
                exitCancelBtnText = activity.getResources().getString(ResourceUtil.getStringId(activity,"bt_exit_cancel_btn_text"));
            } catch (Resources.NotFoundException ignored) {
            }

            AlertDialog.Builder dialog =
                    new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            dialog.setTitle(exitTitle);
            dialog.setMessage(exitMsg);
            // The cancel listener catches dismissal by the back key, because touches outside the
            // dialog are disabled below. Both this path and the negative button report exit code
            // -37, each with its own message, and only when an SDK listener is set.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    if (getSdkListener() != null) {
                        getSdkListener().onExit(-37, "退出游戏取消");
                    }
                }
            });
            dialog.setPositiveButton(exitConfirmBtnText,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(
                                DialogInterface self, int which) {
                            // The confirm button closes the dialog before running the exit, so
                            // targetsdkExit's callbacks do not fire while the dialog is still
                            // showing.
                            self.dismiss();
                            targetsdkExit(getTargetsdkListener());
                        }
                    });
            dialog.setNegativeButton(exitCancelBtnText,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface self,
                                            int which) {
                            self.dismiss();
                            if (getSdkListener() != null) {
                                getSdkListener().onExit(-37, "退出游戏取消，玩家关闭窗口");
                            }
                        }
                    });
            AlertDialog alertDialog = dialog.create();
            alertDialog.setCanceledOnTouchOutside(false);
            // FLAG_DIM_BEHIND is set on the created dialog's window so the game behind it is
            // dimmed while the user decides.
            Window window = alertDialog.getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            alertDialog.show();
        }
    }

    @Override
    public boolean isExitByExitView() {
        return false;
    }

    public void showUi(final int uiType) {
        // Runs on the main thread because EfunSDK opens UI. The user id and role are read when the
        // runnable runs, not when showUi is called.
        ThreadProxy.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (uiType == SHOW_UI_CUSTOMER_SERVICE) {
                    // Returns silently before login or enterGame, so the caller gets no signal
                    // that nothing was shown.
                    if (mEfunUserId == null || mRoleInfo == null) {
                        return;
                    }
                    // Customer service receives the VIP level as text and an empty string in the
                    // last position.
                    EfunCustomerServiceEntity efunCustomerServiceEntity = new EfunCustomerServiceEntity(mEfunUserId,
                            mRoleInfo.getServerId(),
                            mRoleInfo.getServerName(),
                            mRoleInfo.getRoleId(),
                            mRoleInfo.getRoleName(),
                            mRoleInfo.getRoleLevel() + "",
                            mRoleInfo.getVipLevel() + "",
                            "");
                    EfunSDK.getInstance().efunCustomerService(ContextUtil.getInstance().getActivity(), efunCustomerServiceEntity);
                }
            }
        });
    }

    @Override
    public void showBBSpage() {

    }

    @Override
    public void showUserCenter() {
        // Silently does nothing until login and enterGame have both happened.
        if (mEfunUserId == null || mRoleInfo == null) {
            return;
        }
        EfunMemberCenterEntity efunMemberCenterEntity = new EfunMemberCenterEntity(
                // 用户ID
                mEfunUserId,

                // 服务器ID
                mRoleInfo.getServerId(),

                // 服务器名称
                mRoleInfo.getServerName(),

                // 角色编号
                mRoleInfo.getRoleId(),

                // 角色名
                mRoleInfo.getRoleName(),

                // 等级
                mRoleInfo.getRoleLevel() + "",

                // 角色VIP等级
                mRoleInfo.getVipLevel() + "",

                null,

                // 回调接口
                new EfunMemberCenterCallback() {
                    @Override
                    public void onProcessFinished(int returnCode, Object returnParam) {
                        // 2: 注销
                        if (2 == returnCode) {
                            // Return code 2 runs the same teardown as a normal logout, so the game
                            // sees onLogoutSuccess whether the user signs out here or through
                            // targetsdkLogout. Other return codes are ignored.
                            logoutSuccess();
                        }
                    }
                });
        EfunSDK.getInstance().efunMemberCenter(ContextUtil.getInstance().getActivity(), efunMemberCenterEntity);
    }

    /**
     * Role and server fields come only from extendParams under the ROLE_ and SERVER_ keys. The
     * user id comes from the last login. extendParams must be non-null, or run throws on the main
     * thread.
     */
    public void trackEvent(final String eventName, final String eventToken, final Map<String, String> extendParams) {
        ThreadProxy.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.p("eventName = " + eventName + ", eventToken = " + eventToken + ", extendParams = " + extendParams);
                EfunTrackingEventEntity efunTrackingEventEntity = new EfunTrackingEventEntity.TrackingEventBuilder(eventName)
                        .setUserId(mEfunUserId)
                        .setRoleInfo(extendParams.get(ROLE_ID), extendParams.get(ROLE_NAME), extendParams.get(ROLE_LEVEL))
                        .setServerInfo(extendParams.get(SERVER_ID), extendParams.get(SERVER_NAME))
                        .build();
                EfunSDK.getInstance().efunTrackEvent(ContextUtil.getInstance().getActivity(),efunTrackingEventEntity);
            }
        });
    }

    /**
     * 进入游戏成功后调用
     */
    @Override
    public void enterGame(GameRoleInfo roleInfo) {
        // Calls the superclass first, then keeps roleInfo for later pay, customer-service,
        // member-center and web-page calls. After that it reports the role login to EfunSDK and
        // shows the platform entry with the same role data.
        super.enterGame(roleInfo);
        mRoleInfo = roleInfo;
        EfunRoleEntity efunRoleEntity = new EfunRoleEntity(
                // 用户ID
                mEfunUserId,

                // 服务器ID
                roleInfo.getServerId(),

                // 服务器名称
                roleInfo.getServerName(),

                // 角色编号
                roleInfo.getRoleId(),

                // 角色名称
                roleInfo.getRoleName(),

                // 角色等级
                roleInfo.getRoleLevel() + ""
        );
        EfunSDK.getInstance().efunRoleLogin(ContextUtil.getInstance().getActivity(), efunRoleEntity);

        // The platform entity gets an empty string in its last position. Unlike customer service,
        // it carries no server name or VIP level.
        EfunPlatformEntity platformEntity = new EfunPlatformEntity(
                // 用户ID
                mEfunUserId,

                // 服务器ID
                roleInfo.getServerId(),

                // 角色编号
                roleInfo.getRoleId(),

                // 角色名
                roleInfo.getRoleName(),

                // 角色等级
                roleInfo.getRoleLevel() + "",

                ""
        );
        EfunSDK.getInstance().efunShowPlatform(ContextUtil.getInstance().getActivity(), platformEntity);
    }

    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);
        // Lifecycle callbacks call the superclass first and then forward the same activity
        // argument to EfunSDK.
        EfunSDK.getInstance().onStart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);

        // Resume, like create, also posts a lifecycle event for SdkEventManager subscribers,
        // before EfunSDK.onResume.
        LifecycleEvent lifecycleEvent = new LifecycleEvent.Builder()
                .lifecycleEventType(LifecycleEventType.onGameActivityResume)
                .activity(activity)
                .savedInstanceState(null)
                .build();
        SdkEventManager.postEvent(lifecycleEvent);

        EfunSDK.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        EfunSDK.getInstance().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
        EfunSDK.getInstance().onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        EfunSDK.getInstance().onDestroy(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        super.onRestart(activity);
        EfunSDK.getInstance().onRestart(activity);
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        // Forwards results so EfunSDK can complete flows it launched through activities, such as
        // login or payment.
        EfunSDK.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed(Activity activity) {

    }

    @Override
    public int getUserType() {
        return 0;
    }

    @Override
    public void showToolFloat(Activity activity) {
    }

    @Override
    public void removeToolFloat(Activity activity) {

    }

    @Override
    public String getSDKVersionName() {
        return "v1.0";
    }

    @Override
    public void showWebBrowser(Activity activity, String url, boolean isTransition) {
    }

    /**
     * Any code other than 1 is reported as onUnbind, including failures and cancels, so the
     * listener cannot tell "not bound" apart from an error. The work runs on the main thread,
     * using the user id current at that time.
     */
    public void bindPhone(final BindPhoneListener listener) {
        ThreadProxy.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                EfunBindEntity entity = new EfunBindEntity.Builder()
                        .bindType(EfunBindEntity.EfunBindingType.BIND_PHONE)
                        .userId(mEfunUserId)
                        .callback(new EfunBindCallback() {
                            @Override
                            public void onBindResult(int code, String message) {
                                if (code == 1) {
                                    listener.onBind();
                                } else {
                                    listener.onUnbind();
                                }
                            }
                        })
                        .build();
                EfunSDK.getInstance().efunBind(ContextUtil.getInstance().getActivity(), entity);
            }
        });
    }

    /**
     * Same result mapping as bindPhone, but the CHECK_PHONE_BINDING_STATE type makes EfunSDK only
     * query the state: code 1 means bound.
     */
    public void checkPhoneBindingState(final BindPhoneListener listener) {
        ThreadProxy.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                EfunBindEntity entity = new EfunBindEntity.Builder()
                        .bindType(EfunBindEntity.EfunBindingType.CHECK_PHONE_BINDING_STATE)
                        .userId(mEfunUserId)
                        .callback(new EfunBindCallback() {
                            @Override
                            public void onBindResult(int code, String message) {
                                if (code == 1) {
                                    listener.onBind();
                                } else {
                                    listener.onUnbind();
                                }
                            }
                        })
                        .build();
                EfunSDK.getInstance().efunBind(ContextUtil.getInstance().getActivity(), entity);
            }
        });
    }

    /**
     * 授权登录以及获取用户信息
     */
    public void fetchFbUserInfo(int width, int height,
                                final FetchFbUserInfoListener listener) {
        // The Bundle's TYPE_STATE selects the outcome. Any state other than the three handled ones
        // produces no listener call.
        EfunInviteCallBack callBack = new EfunInviteCallBack() {
            @Override
            public void onResult(Bundle bundle) {
                String state = bundle.getString("TYPE_STATE");
                LogUtil.d("getAuthorizeLoginEntity onResult state = " + state);
                if ("STATE_SUCCESS".equals(state)) {
                    // On success the user info is serialized with Gson and passed as a JSON
                    // string. A success state without TYPE_AUTHORIZE_INFO is turned into a
                    // failure.
                    EfunSocialUserInfo userInfo = bundle.getParcelable("TYPE_AUTHORIZE_INFO");
                    if (userInfo != null) {
                        LogUtil.d("getAuthorizeLoginEntity userInfo = " + userInfo.toString());
                        listener.onSuccess(new Gson().toJson(userInfo));
                    } else {
                        LogUtil.d("getAuthorizeLoginEntity userInfo 为空");
                        listener.onFail("获取FB登录信息失败,userInfo 为空");
                    }
                } else if ("STATE_FAILED".equals(state)) {
                    LogUtil.d("getAuthorizeLoginEntity 获取FB登录信息失败");
                    listener.onFail("获取FB登录信息失败");
                } else if ("STATE_CANCEL".equals(state)) {
                    LogUtil.d("getAuthorizeLoginEntity 取消获取FB登录信息");
                    listener.onCancel("取消获取FB登录信息");
                }

            }
        };
        // The authorization entity uses the FACEBOOK invitation type with the given width and
        // height.
        EfunInvitationEntity authorizeLoginEntity = EfunInvitationEntity.getAuthorizeLoginEntity(EfunInvitationType.EFUN_INVITE_FACEBOOK, width, height, callBack);
        EfunSDK.getInstance().authorizeLogin(ContextUtil.getInstance().getActivity(), authorizeLoginEntity);
    }

    public void fetchPlayingFriends(int width, final String token,
                                    final FetchFriendsListener listener) {
        EfunInviteCallBack callBack = new EfunInviteCallBack() {
            @Override
            public void onResult(Bundle bundle) {
                String state = bundle.getString("TYPE_STATE");
                LogUtil.d("fetchPlayingFriends onResult state = " + state);
                if ("STATE_SUCCESS".equals(state)) {
                    // A success bundle without TYPE_FRIEND_LIST fails with "list is null" instead
                    // of returning an empty friends list.
                    ArrayList<EfunSocialUserInfo> list = bundle.getParcelableArrayList("TYPE_FRIEND_LIST");
                    LogUtil.d("fetchPlayingFriends list = " + list);
                    if (list == null) {
                        listener.onFail("list is null");
                        return;
                    }

                    // The result map holds nextPage and previousPage (each "" when absent) plus a
                    // friends list of six-key maps. For example, two returned users give a friends
                    // list of size 2, each map holding thirdId, displayUserName, gender, iconUrl,
                    // iconHeight and iconWidth.
                    Map<String, Object> result = new HashMap<>(8);
                    String nextPage = bundle.getString("TYPE_PAGE_NEXT", "");
                    String previousPage = bundle.getString("TYPE_PAGE_PREVIOUS", "");
                    result.put("nextPage", nextPage);
                    result.put("previousPage", previousPage);

                    List<Map<String, Object>> friends = new ArrayList<>();
                    for (EfunSocialUserInfo user : list) {
                        Map<String, Object> friend = new HashMap<>(8);
                        friend.put("thirdId", user.getThirdId());
                        friend.put("displayUserName", user.getDisplayUserName());
                        friend.put("gender", user.getGender());
                        friend.put("iconUrl", user.getIconUrl());
                        friend.put("iconHeight", user.getIconHeight());
                        friend.put("iconWidth", user.getIconWidth());
                        friends.add(friend);
                    }
                    result.put("friends", friends);
                    listener.onSuccess(result);
                } else if ("STATE_FAILED".equals(state)) {
                    LogUtil.d("getFriendsEntity 获取在玩好友失败");
                    listener.onFail("获取在玩好友失败");
                } else if ("STATE_CANCEL".equals(state)) {
                    LogUtil.d("getFriendsEntity 获取在玩好友取消");
                    listener.onCancel("取消获取在玩好友");
                }
            }
        };
        // The token is passed through to the friends entity unchanged, together with the width.
        EfunInvitationEntity friendsEntity = EfunInvitationEntity.getFriendsEntity(EfunInvitationType.EFUN_INVITE_FACEBOOK,
                width, token, callBack);
        EfunSDK.getInstance().fetchPlayingFriends(ContextUtil.getInstance().getActivity(), friendsEntity);
    }

    public void bindFacebook(String baseUrl, final BindFacebookListener listener) {
        // The game code is read from the app's string resources through the EfunSDK utility class,
        // not through this module's ResourceUtil.
        String efunGameCode = com.talnora.tc.util.ResourceUtil.getString(ContextUtil.getInstance().getActivity(), "efunGameCode");

        // Requires login and enterGame. Each %s is filled in order with the URL-encoded value, and
        // the long timestamp prints as decimal, e.g. user 7 and timestamp 1234 give
        // "...?uid=7&sign=...&timestamp=1234&..." and server "S One" gives "serverName=S%20One".
        // baseUrl is appended as it is, not used as a format string.
        String url = baseUrl + String.format("?uid=%s&sign=%s&timestamp=%s&gameCode=%s&serverCode=%s&roleId=%s&serverName=%s&roleName=%s", Uri.encode(mEfunUserId), Uri.encode(mEfunSign), mEfunTimestamp, Uri.encode(efunGameCode), Uri.encode(mRoleInfo.getServerId()), Uri.encode(mRoleInfo.getRoleId()),
                Uri.encode(mRoleInfo.getServerName()), Uri.encode(mRoleInfo.getRoleName()));

        LogUtil.d("bindFacebook url =" + baseUrl);

        // The web page opens with the assembled URL. The only feedback is onFinish when the page
        // closes, so the listener learns nothing about whether binding succeeded.
        EfunWebPageEntity entity = EfunWebPageEntity.getWebPageEntityWithUrl(url, new EfunWebviewCallback() {
            /**
             * 页面关闭时调用
             */
            @Override
            public void onFinish() {
                LogUtil.d("web onFinish 关闭页面");
                listener.onFinish();
            }
        });
        EfunSDK.getInstance().efunOpenWebPage(ContextUtil.getInstance().getActivity(), entity);
    }

    /**
     * Delegates to BTResourceUtil and returns the context it produces for the given language.
     */
    public Context changeLocale(Context context, String language) {
        return BTResourceUtil.changeLocale(context, language);
    }

    public boolean setLanguage(String language) {
        return BTResourceUtil.setLanguage(language);
    }

    @Override
    public Context attachBaseContext(Context newBase) {
        // Returns null and does not wrap newBase.
        return null;
    }
}
