/*
 * Bridges a native or script layer, reached through NativeManager, to the SDK managers. Incoming
 * requests arrive as static methods that take a JSON string. NativeManager.convertToJsonMap parses
 * that string into a map, and helper builders turn the map into SDK objects such as GameRoleInfo
 * or SDKPaymentInfo before calling BtOneSDKManager, EfunSdkManager, SocialManager and similar
 * classes. Results return asynchronously through listeners. Each listener builds a map with
 * "msgkey" and "statusCode", and sometimes "content", and sends it back as JSON through
 * NativeManager.sendMessage. Login, logout, exit and pay results reach the native side only
 * through the OnSDKListener registered in init, so init has to run before those calls report
 * anything. The class keeps no mutable state; it holds only constants.
 */
package com.jalsania.wrap;

import android.app.Activity;
import android.util.Log;

import com.jalsania.bridge.NativeManager;
import com.garvobex.onesdk.common.utils.ManifestUtil;
import com.garvobex.onesdk.common.utils.NetworkUtil;
import com.garvobex.onesdk.common.utils.SplashUtil;
import com.garvobex.onesdk.frame.eneity.sdk.GameRoleInfo;
import com.garvobex.onesdk.frame.eneity.sdk.LoginResultInfo;
import com.garvobex.onesdk.frame.eneity.sdk.SDKInitInfo;
import com.garvobex.onesdk.frame.eneity.sdk.SDKPaymentInfo;
import com.garvobex.onesdk.frame.listener.OnSDKListener;
import com.garvobex.onesdk.manager.BtOneSDKManager;
import com.garvobex.onesdk.manager.efun.BindFacebookListener;
import com.garvobex.onesdk.manager.efun.BindPhoneListener;
import com.garvobex.onesdk.manager.efun.EfunSdkManager;
import com.garvobex.onesdk.manager.efun.FetchFbUserInfoListener;
import com.garvobex.onesdk.manager.efun.FetchFriendsListener;
import com.garvobex.onesdk.manager.utils.PlatformUtil;
import com.garvobex.onesdk.track.SaTrackManager;
import com.garvobex.seasdk.btcore.common.share.ShareObject;
import com.garvobex.seasdk.btcore.common.util.BTResourceUtil;
import com.garvobex.ubsdk.social.ShareListener;
import com.garvobex.ubsdk.social.SocialManager;

import java.util.HashMap;
import java.util.Map;

public class OneSDKWrap {
    /**
     * Log tag shared by every Log.d call in this class.
     */
    private static final String TAG = "OneSDKWrap";
    // init
    private static final String KEY_INIT = "key_sdk_init";
    // login
    private static final String KEY_LOGIN = "key_sdk_login";
    // logout
    private static final String KEY_LOGOUT = "key_sdk_logout";
    // exit
    private static final String KEY_EXIT = "key_sdk_exit";
    // onKeyUp
    private static final String KEY_ON_KEY_UP = "key_on_key_up";
    // intercept exit
    private static final String KEY_INTERCEPT_EXIT = "key_intercept_exit";
    // pay
    private static final String KEY_PAY = "key_sdk_pay";
    // share
    private static final String KEY_SHARE = "key_sdk_share";
    // bind phone
    private static final String KEY_BIND_PHONE = "key_sdk_bind_phone";
    /**
     * This key is separate from KEY_BIND_PHONE so the receiver can tell a state check from a bind
     * request, even though both send the same 0 or 1 status codes.
     */
    private static final String KEY_CHECK_PHONE_BINDING_STATE = "key_sdk_check_phone_binding_state";

    // passport facebook
    private static final String KEY_BIND_FB = "key_sdk_fb_bind";
    /**
     * The two fetch keys carry a "content" entry only on success; their failure and cancel
     * messages hold just msgkey and statusCode.
     */
    private static final String KEY_FETCH_FB_USER = "key_fetch_fb_user";
    private static final String KEY_FETCH_FB_FRIENDS = "key_fetch_fb_friends";

    /**
     * Field names in every outgoing result map. Only the three-argument sendResult uses
     * CONTENT_KEY.
     */
    private final static String RESULT_KEY = "statusCode";
    private final static String CONTENT_KEY = "content";
    // init
    public static void init(Activity context, boolean isSupportRestart, boolean isHideSplash) {
                // The listener given here is the single route for init, login, logout, exit and
                // pay results. Every callback except onLogin and onExit forwards its code through
                // sendResult and drops msg.
                BtOneSDKManager.sdkInit(getInitInfo(context, isSupportRestart, isHideSplash), new OnSDKListener() {

                    @Override
                    public void onInit(int code, String msg) {
                        Log.d(TAG, "onInit statusCode: " + code);
                        // The init code is forwarded unchanged under key_sdk_init, so the native
                        // side sees the SDK's own status value.
                        sendResult(KEY_INIT, code);
                    }

                    @Override
                    public void onLogin(LoginResultInfo loginResultInfo, int code) {
                        Log.d(TAG, "onLogin statusCode: " + code);
                        // The map is built by hand instead of through sendResult because a
                        // successful login adds session fields beyond msgkey and statusCode.
                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap.put("msgkey", KEY_LOGIN);
                        resultMap.put(RESULT_KEY, code);
                        // loginResultInfo is read only when code equals STATUS_OK (0). For any
                        // other code the message holds only msgkey and statusCode.
                        if(code == STATUS_OK) {
                            // This logs only whether a session id is present, not the id itself.
                            Log.d(TAG, "onLogin sessionId received: " + (loginResultInfo.btSessionId != null));
                            Log.d(TAG, "onLogin platformId: " + loginResultInfo.platformId);
                            Log.d(TAG, "onLogin desc: " + loginResultInfo.desc);
                            resultMap.put("sessionId", loginResultInfo.btSessionId);
                            resultMap.put("platformId", loginResultInfo.platformId);
                            resultMap.put("desc", loginResultInfo.desc);
                        }
                        NativeManager.sendMessage(NativeManager.convertToJsonString(resultMap));
                    }

                    @Override
                    public void onLogout(int code, String msg) {
                        Log.d(TAG, "onLogout statusCode: " + code);
                        sendResult(KEY_LOGOUT, code);
                    }

                    @Override
                    public void onExit(int code, String msg) {
                        Log.d(TAG, "onExit statusCode: " + code);
                        // Only code 0 destroys the SDK and then finishes the activity, in that
                        // order. Any other code is logged and nothing is sent to the native side.
                        if(code == 0) {
                            BtOneSDKManager.getInstance().sdkDestroy();
                            NativeManager.getActivity().finish();
                        }
                    }

                    @Override
                    public void onPay(int code, String msg) {
                        Log.d(TAG, "onPay statusCode: " + code);
                        sendResult(KEY_PAY, code);
                    }
                });
    }

    /**
     * isSupportRestart comes from manifest meta-data and defaults to false when absent. This
     * overload always passes false for isHideSplash.
     */
    public static void init(Activity context) {
        boolean isSupportRestart = ManifestUtil.getBooleanMetaData(context, "isSupportRestart", false);
        Log.d(TAG, "isSupportRestart: " + isSupportRestart);
        OneSDKWrap.init(context, isSupportRestart, false);
    }

    /**
     * String entry point for the native side. isSupportRestart is still read from the manifest,
     * not from param. For example, {"isHideSplash":true} leads to init(activity, <manifest value
     * or false>, true).
     */
    public static void init(String param) {
        Log.d(TAG, "init " + param);
        Activity activity = NativeManager.getActivity();
        Map<String, Object> params = NativeManager.convertToJsonMap(param);
        boolean isSupportRestart = ManifestUtil.getBooleanMetaData(activity, "isSupportRestart", false);
        Object objHideSplash = params.get("isHideSplash");
        // A missing isHideSplash defaults to false. If the key is present, its value must be a
        // Boolean, or the cast throws.
        boolean isHideSplash = objHideSplash != null ? (boolean) objHideSplash : false;
        OneSDKWrap.init(activity, isSupportRestart, isHideSplash);
    }

    // login
    public static void login(String param) {
        Log.d(TAG, "login " + param);
        // No result is returned here; the outcome arrives later in onLogin of the listener
        // registered by init and goes out under key_sdk_login.
        BtOneSDKManager.getInstance().sdkLogin();
    }
    // logout
    public static void logout(String param) {
        Log.d(TAG, "logout " + param);
        BtOneSDKManager.getInstance().sdkLogout();
    }
    // exit
    public static void exit(String param) {
        Log.d(TAG, "exit " + param);
        // The exit result comes back through onExit, which finishes the activity on code 0.
        BtOneSDKManager.getInstance().sdkExit();
    }
    // destroy
    public static void destroy(String param) {
        Log.d(TAG, "destroy " + param);
        // Destroys directly and sends no message back to the native side.
        BtOneSDKManager.getInstance().sdkDestroy();
    }
    // pay
    public static void pay(String param) {
        Log.d(TAG, "pay " + param);
        // One parsed map feeds both the payment builder and the optional role builder, so role
        // keys and payment keys share a single JSON object.
        Map<String, Object> map = NativeManager.convertToJsonMap(param);
        SDKPaymentInfo paymentInfo = getPaymentInfo(map);
        GameRoleInfo gameRoleInfo = getPayRoleInfo(map);
        // getPayRoleInfo returns null unless all nine required role keys are present. In that case
        // the payment goes out without role data through the single-argument sdkPay.
        if (gameRoleInfo == null) {
            BtOneSDKManager.getInstance().sdkPay(paymentInfo);
        } else {
            BtOneSDKManager.getInstance().sdkPay(paymentInfo, gameRoleInfo);
        }
    }
    // check sdk init
    public static int checkSdkInit(String param) {
        Log.d(TAG, "checkSdkInit " + param);
        // The SDK's value is returned to the caller directly and no message is sent.
        int ret = BtOneSDKManager.getInstance().checkSdkInit();
        Log.d(TAG, "checkSdkInit - result: " + ret);
        return ret;
    }
    // create role
    public static void createRole(String param) {
        Log.d(TAG, "createRole " + param);
        Map<String, Object> map = NativeManager.convertToJsonMap(param);
        GameRoleInfo gameRoleInfo = getGameRoleInfo(map);
        // Role events are tagged by type: 1 here, 2 in enterGame, 3 in upgradeRole and 4 for
        // payment role data in getPayRoleInfo. The map must hold every required role key, or
        // getGameRoleInfo throws.
        gameRoleInfo.setType(1);
        BtOneSDKManager.getInstance().createRole(gameRoleInfo);
    }
    // enter game
    public static void enterGame(String param) {
        Log.d(TAG, "enterGame " + param);
        Map<String, Object> map = NativeManager.convertToJsonMap(param);
        GameRoleInfo gameRoleInfo = getGameRoleInfo(map);
        // Type 2 marks entering the game; the map needs the same required keys as createRole.
        gameRoleInfo.setType(2);
        BtOneSDKManager.getInstance().enterGame(gameRoleInfo);
    }
    // upgrade role
    public static void upgradeRole(String param) {
        Log.d(TAG, "upgradeRole " + param);
        Map<String, Object> map = NativeManager.convertToJsonMap(param);
        GameRoleInfo gameRoleInfo = getGameRoleInfo(map);
        // Type 3 marks a role upgrade; the map needs the same required keys as createRole.
        gameRoleInfo.setType(3);
        BtOneSDKManager.getInstance().upgradeRole(gameRoleInfo);
    }
    // isShowUserCenterButton
    public static boolean isShowUserCenterButton(String param) {
        Log.d(TAG, "isShowUserCenterButton " + param);
        // Uses the application context from NativeManager instead of the activity, because no UI
        // is shown.
        boolean ret = PlatformUtil.isShowUserCenterButton(NativeManager.getContext());
        Log.d(TAG, "isShowUserCenterButton - result: " + (ret ? "true" : "false"));
        return ret;
    }

    // showUserCenter
    public static void showUserCenter(String param) {
        Log.d(TAG, "showUserCenter " + param);
        BtOneSDKManager.getInstance().showUserCenter();
    }
    // showBBSpage
    public static void showBBSpage(String param) {
        Log.d(TAG, "showBBSpage " + param);
        BtOneSDKManager.getInstance().showBBSpage();
    }
    // showWebBrowser
    public static void showWebBrowser(String param) {
        Log.d(TAG, "showWebBrowser " + param);
        Activity activity = NativeManager.getActivity();
        Map<String, Object> params = NativeManager.convertToJsonMap(param);
        // Both keys are required. A missing isUserBrowser makes the unboxing cast throw
        // NullPointerException, and url must be a String.
        String url = (String) params.get("url");
        boolean isUserBrowser = (boolean) params.get("isUserBrowser");
        BtOneSDKManager.getInstance().showWebBrowser(activity, url, isUserBrowser);
    }

    // getDevJson
    public static String getDevJson(String param) {
        Log.d(TAG, "getDevJson " + param);
        // Returns the SDK's string as-is; it is logged before being handed back.
        String ret = BtOneSDKManager.getInstance().getDevJson();
        Log.d(TAG, "getDevJson result: " + ret);
        return ret;
    }
    // getDeviceProperties
    public static String getDeviceProperties(String param) {
        Log.d(TAG, "getDeviceProperties " + param);
        String ret = BtOneSDKManager.getInstance().getDeviceProperties();
        Log.d(TAG, "getDeviceProperties result: " + ret);
        return ret;
    }
    // getNetworkInfo
    public static String getNetworkInfo(String param) {
        Log.d(TAG, "getNetworkInfo " + param);
        // Returns the network type name reported by NetworkUtil for the current context.
        String ret = NetworkUtil.getNetworkTypeName(NativeManager.getContext());
        Log.d(TAG, "getNetworkInfo - result: " + ret);
        return ret;
    }
    // getPlatformId
    public static int getPlatformId(String param) {
        Log.d(TAG, "getPlatformId " + param);
        // Read from the integer manifest meta-data "btplatformId" and returned as an int.
        int ret = ManifestUtil.getIntMetaData(NativeManager.getContext(), "btplatformId");
        Log.d(TAG, "getPlatformId - result: " + ret);
        return ret;
    }
    // getGameId
    public static String getGameId(String param) {
        Log.d(TAG, "getGameId " + param);
        // The manifest integer is turned into a String for the caller, so 1234 becomes "1234".
        int ret = ManifestUtil.getIntMetaData(NativeManager.getContext(), "garvobexId");
        Log.d(TAG, "getGameId - result: " + ret);
        return String.valueOf(ret);
    }
    // getRunningType
    public static int getRunningType(String param) {
        Log.d(TAG, "getRunningType " + param);
        // Returns the integer manifest meta-data "debugconfig" unchanged.
        int ret = ManifestUtil.getIntMetaData(NativeManager.getContext(), "debugconfig");
        Log.d(TAG, "getRunningType - result: " + ret);
        return ret;
    }
    // sensorsTrack
    public static void sensorsTrack(String param) {
        Log.d(TAG, "sensorsTrack " + param);
        Map<String, Object> map = NativeManager.convertToJsonMap(param);
        // properties is passed on as a raw string and not parsed here. isFlush is required and
        // must be a Boolean.
        String eventId = (String) map.get("eventId");
        String properties = (String) map.get("properties");
        boolean isFlush = (boolean) map.get("isFlush");
        SaTrackManager.sensorsTrack(eventId, properties, isFlush);
    }

    // isAutomatorEnabled
    public static boolean isAutomatorEnabled(String param) {
        Log.d(TAG, "isAutomatorEnable " + param);
        // Defaults to false when the meta-data entry is absent.
        boolean ret = ManifestUtil.getBooleanMetaData(NativeManager.getContext(), "bt_gautomator_enable", false);
        Log.d(TAG, "isAutomatorEnable - result: " + (ret ? "true" : "false"));
        return ret;
    }

    public static void showTransition(String param) {
        Log.d(TAG, "showTransition " + param);
        // final so the anonymous Runnable can capture it. Android requires dialogs to be shown on
        // the UI thread, so the work is posted with runOnUiThread instead of running on the
        // calling thread.
        final Activity activity = NativeManager.getActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                SplashUtil.showTransitionDialog(activity);
            }
        });
    }
    
    public static void hideTransition(String param) {
        Log.d(TAG, "hideTransition " + param);
        Activity activity = NativeManager.getActivity();
        // Hiding is posted to the UI thread as well, so it is queued after any pending
        // showTransition post from the same thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                SplashUtil.hideTransitionDialog();
            }
        });
    }

    public static String getCurrentUserId(String param) {
        Log.d(TAG, "getCurrentUserId " + param);
        // Returned directly from the SDK without logging the value.
        return BtOneSDKManager.getInstance().getCurrentUserId();
    }

    public static int getUserType(String param) {
        Log.d(TAG, "getUserType " + param);
        // Returned directly from the SDK without logging the value.
        return BtOneSDKManager.getInstance().getUserType();
    }

    public static void share(String param) {
        Log.d(TAG, "share " + param);
        Map<String, Object> map = NativeManager.convertToJsonMap(param);

        Activity activity = NativeManager.getActivity();
        Object objSharePlatform = map.get("sharePlatform");
        Object objTitle = map.get("title");
        Object objImg = map.get("img");
        Object objUrl = map.get("url");
        // String.valueOf accepts a numeric platform, turning 2 into "2", and a missing key gives
        // "0". title, img and url default to "" and must be Strings when present.
        String sharePlatform = objSharePlatform != null ? String.valueOf(objSharePlatform) : "0";
        String title = objTitle != null ? (String) objTitle : "";
        String img = objImg != null ? (String) objImg : "";
        String url = objUrl != null ? (String) objUrl : "";

        ShareObject shareObject = ShareObject.newBuilder()
                .sharePlatform(sharePlatform)
                .title(title)
                .imgPath(img)
                .shareUrl(url)
                .build();

        // The listener is registered before share is called so that this share's outcome is
        // reported. Success, error and cancel become 0, -1 and -2 under key_sdk_share, and the
        // platform argument is not forwarded.
        SocialManager.getInstance().setShareListener(new ShareListener() {
            @Override
            public void onShareSuccess(String sharePlatform) {
                sendResult(KEY_SHARE, STATUS_SHARE_SUCCESS);
            }

            @Override
            public void onShareError(String sharePlatform) {
                sendResult(KEY_SHARE, STATUS_SHARE_FAIL);
            }


            @Override
            public void onShareCancel(String sharePlatform) {
                sendResult(KEY_SHARE, STATUS_SHARE_CANCEL);
            }
        });
        SocialManager.getInstance().share(activity, shareObject);
    }


    // keyUp

    public static void interceptExit() {
        // Sends key_intercept_exit with status 0 to the native side; this class never calls it
        // itself.
        sendResult(KEY_INTERCEPT_EXIT, STATUS_OK);
    }

    /**
     * This message carries a "keyCode" entry instead of "statusCode", so the receiver must read it
     * differently from other results.
     */
    public static void sendKeyUpMessage(int keyCode) {
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("msgkey", KEY_ON_KEY_UP);
        resultMap.put("keyCode", keyCode);
        NativeManager.sendMessage(NativeManager.convertToJsonString(resultMap));
    }

    /**
     * Bundles the activity and the two flags that sdkInit needs into one object.
     */
    private static SDKInitInfo getInitInfo(Activity context, boolean isSupportRestart, boolean isHideSplash) {
        SDKInitInfo sdkInitInfo = new SDKInitInfo();
        sdkInitInfo.setActivity(context);
        sdkInitInfo.setSupportReStart(isSupportRestart);
        sdkInitInfo.setHideSplash(isHideSplash);
        return sdkInitInfo;
    }

    /**
     * The first nine keys are required. A missing roleLevel throws NullPointerException on
     * unboxing, and a missing roleCTime or registerTime becomes the text "null", which
     * Long.valueOf rejects with NumberFormatException.
     */
    private static GameRoleInfo getGameRoleInfo(Map<String, Object> params) {
        GameRoleInfo gameRoleInfo = new GameRoleInfo();
        // 一定有的
        String roleId = (String) params.get("roleId");
        String roleName = (String) params.get("roleName");
        int roleLevel = (int) params.get("roleLevel");
        String serverId = (String) params.get("serverId");
        String serverName = (String) params.get("serverName");
        // Converting through String.valueOf accepts an Integer, a Long or a numeric string:
        // Integer 42 becomes "42" and then 42L. A Double such as 42.0 gives "42.0" and throws
        // NumberFormatException.
        long roleCTime = Long.valueOf(String.valueOf(params.get("roleCTime")));
        String loginTime = (String) params.get("loginTime");
        String lastLogoutTime = (String) params.get("lastLogoutTime");
        long registerTime = Long.valueOf(String.valueOf(params.get("registerTime")));

        gameRoleInfo.setRoleId(roleId);
        gameRoleInfo.setRoleName(roleName);
        gameRoleInfo.setRoleLevel(roleLevel);
        gameRoleInfo.setServerId(serverId);
        gameRoleInfo.setServerName(serverName);
        gameRoleInfo.setRoleCTime(roleCTime);
        gameRoleInfo.setLoginTime(loginTime);
        gameRoleInfo.setLastLogoutTime(lastLogoutTime);
        gameRoleInfo.setRegisterTime(registerTime);

        // 游戏不一定有
        Object objVipLevel = params.get("vipLevel");
        Object objLogoutTime = params.get("logoutTime");
        Object objOnlineTime = params.get("onlineTime");
        Object objRoleExp = params.get("roleExp");
        Object objExpGain = params.get("expGain");
        Object objScene = params.get("scene");
        Object objLastOperation = params.get("lastOperation");
        Object objRoleLevelMTime = params.get("roleLevelMTime");
        Object objPower = params.get("power");
        Object objRoleBalance = params.get("gameRoleBalance");
        Object objGuildId = params.get("guildId");
        Object objGuildName = params.get("guildName");
        Object objGuildLevel = params.get("guildLevel");
        Object objGuildLeader = params.get("guildLeader");

        // vipLevel and guildLevel are cast to int, so when present they must be Integers.
        if (objVipLevel != null) {
            gameRoleInfo.setVipLevel((int) objVipLevel);
        }
        if (objLogoutTime != null) {
            gameRoleInfo.setLogoutTime((String) objLogoutTime);
        }
        if (objOnlineTime != null) {
            gameRoleInfo.setOnlineTime((String) objOnlineTime);
        }
        if (objRoleExp != null) {
            // Optional long fields use the same String.valueOf then Long.valueOf conversion as
            // roleCTime and need whole-number values.
            gameRoleInfo.setRoleExp(Long.valueOf(String.valueOf(objRoleExp)));
        }
        if (objExpGain != null) {
            gameRoleInfo.setExpGain(Long.valueOf(String.valueOf(objExpGain)));
        }
        if (objScene != null) {
            gameRoleInfo.setScene((String) objScene);
        }
        if (objLastOperation != null) {
            gameRoleInfo.setLastOperation((String) objLastOperation);
        }
        if (objRoleLevelMTime != null) {
            gameRoleInfo.setRoleLevelMTime(Long.valueOf(String.valueOf(objRoleLevelMTime)));
        }
        if (objPower != null) {
            gameRoleInfo.setPower(Long.valueOf(String.valueOf(objPower)));
        }
        if (objRoleBalance != null) {
            gameRoleInfo.setGameRoleBalance((String) objRoleBalance);
        }
        if (objGuildId != null) {
            gameRoleInfo.setGuildId((String) objGuildId);
        }
        if (objGuildName != null) {
            gameRoleInfo.setGuildName((String) objGuildName);
        }
        if (objGuildLevel != null) {
            gameRoleInfo.setGuildLevel((int) objGuildLevel);
        }
        if (objGuildLeader != null) {
            gameRoleInfo.setGuildLeader((String) objGuildLeader);
        }
        return gameRoleInfo;
    }

    private static SDKPaymentInfo getPaymentInfo(Map<String, Object> params) {
        // Every key in this first group is required. money goes through String.valueOf, so Integer
        // 6 becomes "6" and then 6.0. payType, moreCharge, rate and coinsAmount are cast to int
        // and must be present Integers.
        SDKPaymentInfo payParam = new SDKPaymentInfo();
        // 一定有值
        String roleId = (String) params.get("roleId");
        String callBackStr = (String) params.get("callBackStr");
        double money = Double.valueOf(String.valueOf(params.get("money")));
        int payType = (int) params.get("payType");
        int moreCharge = (int) params.get("moreCharge");
        String productName = (String) params.get("productName");
        int rate = (int) params.get("rate");
        String gameGold = (String) params.get("gameGold");
        String goodsId = (String) params.get("goodsId");
        String outOrderNo = (String) params.get("outOrderNo");
        int coinsAmount = (int) params.get("coinsAmount");

        payParam.setRoleId(roleId);
        payParam.setCallBackStr(callBackStr);
        payParam.setMoney(money);
        payParam.setPayType(payType);
        payParam.setMoreCharge(moreCharge);
        payParam.setProductName(productName);
        payParam.setRate(rate);
        payParam.setGameGold(gameGold);
        payParam.setGoodsId(goodsId);
        payParam.setOutOrderNo(outOrderNo);
        payParam.setCoinsAmount(coinsAmount);

        // 不一定有值
        Object objPlatformGoodsId = params.get("platformGoodsId");
        Object objExStr = params.get("exStr");
        Object objZoneId = params.get("zoneId");

        if (objPlatformGoodsId != null) {
            payParam.setPlatformGoodsId((String) objPlatformGoodsId);
        }
        if (objExStr != null) {
            payParam.setExStr((String) objExStr);
        }
        if (objZoneId != null) {
            payParam.setZoneId((String) objZoneId);
        }
        return payParam;
    }

    /**
     * Checks that all nine required role keys exist before delegating, so a missing key yields
     * null instead of an exception. The values are not type-checked, so a present key of the wrong
     * type still throws inside getGameRoleInfo.
     */
    public static GameRoleInfo getPayRoleInfo(Map<String, Object> params) {
        GameRoleInfo gameRoleInfo = null;
        Object objRoleId = params.get("roleId");
        Object objRoleName = params.get("roleName");
        Object objServerId = params.get("serverId");
        Object objServerName = params.get("serverName");
        Object objRoleLevel = params.get("roleLevel");
        Object objRoleCTime = params.get("roleCTime");
        Object objLoginTime = params.get("loginTime");
        Object objLastLogoutTime = params.get("lastLogoutTime");
        Object objRegisterTime = params.get("registerTime");

        if (objRoleId != null && objRoleName != null
                && objServerId != null && objServerName != null
                && objRoleLevel != null && objRoleCTime != null
                && objLoginTime != null && objLastLogoutTime != null
                && objRegisterTime != null) {
            gameRoleInfo = getGameRoleInfo(params);
            // Type 4 marks role data attached to a payment; it replaces nothing else that
            // getGameRoleInfo filled in.
            gameRoleInfo.setType(4);
        }
        return gameRoleInfo;
    }

    /**
     * Used as the success code for login comparisons, intercept exit and the Facebook bind result.
     */
    private static final int STATUS_OK = 0;
    // share listener
    private static final int STATUS_SHARE_SUCCESS = 0;
    private static final int STATUS_SHARE_CANCEL = -2;
    private static final int STATUS_SHARE_FAIL = -1;
    // bind phone listener


    private static final int STATUS_PHONE_BIND = 0;
    private static final int STATUS_PHONE_UNBIND = 1;


    private static void sendResult(String key, int statusCode) {
        // Every result message has exactly two entries, msgkey and statusCode; NativeManager
        // converts the map to JSON before sending it.
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("msgkey", key);
        resultMap.put(RESULT_KEY, statusCode);
        NativeManager.sendMessage(NativeManager.convertToJsonString(resultMap));
    }

    /**
     * This is the same message plus a "content" entry carrying content.
     */
    private static void sendResult(String key, int statusCode, Object content) {
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("msgkey", key);
        resultMap.put(RESULT_KEY, statusCode);
        // content is stored as given, whether a String such as userInfo or a Map such as friends.
        // Turning it into JSON is left to convertToJsonString.
        resultMap.put(CONTENT_KEY, content);
        NativeManager.sendMessage(NativeManager.convertToJsonString(resultMap));
    }


    public static void showUi(String param) {
        Log.d(TAG, "showUi : " + param);
        Map<String, Object> params = NativeManager.convertToJsonMap(param);
        // "type" is required and must be an Integer, otherwise the cast throws.
        int displayType = (int) params.get("type");
        EfunSdkManager.getInstance().showUi(displayType);    }


    public static void adjustTrack(String param) {
        Log.d(TAG, "adjustTrack " + param);
        Map<String, Object> params = NativeManager.convertToJsonMap(param);
        // Each of the three keys is required, because toString on a missing value throws
        // NullPointerException. extendParams is itself a JSON string that is parsed a second time,
        // for example {"extendParams":"{\"a\":1}"} gives the map {a=1}.
        String eventName = params.get("eventName").toString();
        String eventToken = params.get("eventToken").toString();
        String extendParams = params.get("extendParams").toString();
        Map extendData = NativeManager.convertToJsonMap(extendParams);

        EfunSdkManager.getInstance().trackEvent(eventName, eventToken, extendData);
    }


    public static void bindPhone(String param) {
        Log.d(TAG, "bindPhone " + param);
        // onBind sends 0 and onUnbind sends 1 under key_sdk_bind_phone; the method itself returns
        // nothing.
        EfunSdkManager.getInstance().bindPhone(new BindPhoneListener() {

            @Override
            public void onBind() {
                sendResult(KEY_BIND_PHONE, STATUS_PHONE_BIND);
            }

            @Override
            public void onUnbind() {
                sendResult(KEY_BIND_PHONE, STATUS_PHONE_UNBIND);
            }
        });
    }



    /**
     * Reports whether a phone is bound (see onBind and onUnbind).
     *
     * @param param
     */
    public static void checkBindPhone(String param) {
        Log.d(TAG, "checkPhoneBindingState " + param);

        // Uses the same 0 and 1 codes as bindPhone but reports them under the check key.
        EfunSdkManager.getInstance().checkPhoneBindingState(new BindPhoneListener() {
            @Override
            public void onBind() {
                sendResult(KEY_CHECK_PHONE_BINDING_STATE, STATUS_PHONE_BIND);
            }

            @Override
            public void onUnbind() {
                sendResult(KEY_CHECK_PHONE_BINDING_STATE, STATUS_PHONE_UNBIND);
            }
        });
    }

    /**
     * Fetches the Facebook user info with the given icon size.
     *
     * @param param Map<String, Object> params : iconWidth, iconHeight
     */
    public static void fetchFbUserInfo(String param) {
        Log.d(TAG, "fetchPlayingFriends " + param);
        Map<String, Object> params = NativeManager.convertToJsonMap(param);
        // Both icon sizes are required Integers and are passed to the SDK unchanged.
        int width = (int) params.get("iconWidth");
        int height = (int) params.get("iconHeight");

        EfunSdkManager.getInstance().fetchFbUserInfo(width, height, new FetchFbUserInfoListener() {
            @Override
            public void onSuccess(String userInfo) {
                // Success sends status 0 with the user info string as content; failure and cancel
                // send no content and drop msg.
                sendResult(KEY_FETCH_FB_USER, STATUS_SHARE_SUCCESS, userInfo);
            }

            @Override
            public void onFail(String msg) {
                sendResult(KEY_FETCH_FB_USER, STATUS_SHARE_FAIL);
            }

            @Override
            public void onCancel(String msg) {
                sendResult(KEY_FETCH_FB_USER, STATUS_SHARE_CANCEL);
            }
        });
    }

    /**
     * Fetches the Facebook friends who play the game.
     *
     * @param param Map<String, Object> params : limit, url
     */
    public static void fetchPlayingFriends(String param) {
        Log.d(TAG, "fetchPlayingFriends " + param);
        Map<String, Object> params = NativeManager.convertToJsonMap(param);
        // limit must be an Integer. url is read with toString, so any non-null value is accepted.
        int limit = (int) params.get("limit");
        String url = params.get("url").toString();
        EfunSdkManager.getInstance().fetchPlayingFriends(limit, url, new FetchFriendsListener() {
            @Override
            public void onSuccess(Map friends) {
                // The friends map goes out as content and is serialized together with the outer
                // result map.
                sendResult(KEY_FETCH_FB_FRIENDS, STATUS_SHARE_SUCCESS, friends);
            }

            @Override
            public void onFail(String msg) {
                sendResult(KEY_FETCH_FB_FRIENDS, STATUS_SHARE_FAIL);
            }

            @Override
            public void onCancel(String msg) {
                sendResult(KEY_FETCH_FB_FRIENDS, STATUS_SHARE_CANCEL);
            }
        });
    }


    /**
     * Binds a Facebook account; the result is sent when binding finishes.
     *
     * @param param Map<String, Object> params : url
     */
    public static void bindFacebook(String param) {
        Log.d(TAG, "bindFacebook : " + param);
        Map<String, Object> params = NativeManager.convertToJsonMap(param);
        String url = params.get("url").toString();

        // The listener has only onFinish, so this request always reports STATUS_OK when binding
        // finishes and has no separate failure code.
        EfunSdkManager.getInstance().bindFacebook(url, new BindFacebookListener() {
            @Override
            public void onFinish() {
                sendResult(KEY_BIND_FB, STATUS_OK);
            }
        });
    }

    public static boolean setLanguage(String param) {
        Log.d(TAG, "setLanguage " + param);
        Map<String, Object> params = NativeManager.convertToJsonMap(param);
        // language must be a String if present. The boolean from BTResourceUtil is returned
        // directly and no message is sent.
        String language = (String) params.get("language");
        return BTResourceUtil.setLanguage(language);
    }
}
