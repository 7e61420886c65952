package com.talnora.core.res;

import android.content.Context;

import com.talnora.core.db.EfunDatabase;
import com.talnora.core.tools.EfunResourceUtil;

/**
 * The game's settings from the string resources (efun_config.xml) and the current login's user id
 * and sign.
 */
public class EfunResConfiguration {

    private static final String DB_NAME = "Efun.db";

    private static final String CURRENT_USER_ID = "CURRENT_EFUN_USER_ID";

    private static String loginSign = "";

    public static String getGameCode(Context context) {
        return EfunResourceUtil.findStringByName(context, "efunGameCode");
    }

    public static String getAppKey(Context context) {
        return EfunResourceUtil.findStringByName(context, "efunAppKey");
    }

    /**
     * The language sent to the servers, such as "zh_TW".
     */
    public static String getSDKLanguage(Context context) {
        return EfunResourceUtil.findStringByName(context, "efunLanguage");
    }

    /**
     * The region platform of this build, such as "tw".
     */
    public static String getAppPlatform(Context context) {
        return EfunResourceUtil.findStringByName(context, "efunAppPlatform");
    }

    public static String getLoginPreferredUrl(Context context) {
        return EfunResourceUtil.findStringByName(context, "efunLoginPreferredUrl");
    }

    public static String getLoginSpareUrl(Context context) {
        return EfunResourceUtil.findStringByName(context, "efunLoginSpareUrl");
    }

    public static String getEfunPayPreferredUrl(Context context) {
        return EfunResourceUtil.findStringByName(context, "efunPayPreferredUrl");
    }

    public static String getEfunPaySpareUrl(Context context) {
        return EfunResourceUtil.findStringByName(context, "efunPaySpareUrl");
    }

    /**
     * Records a finished login: the user id is stored, the sign is kept for this process.
     */
    public static void setLoginInfo(Context context, String userId, String sign) {
        EfunDatabase.saveSimpleInfo(context, DB_NAME, CURRENT_USER_ID, userId == null ? "" : userId);
        loginSign = sign == null ? "" : sign;
    }

    /**
     * The user id of the last login, "" before any.
     */
    public static String getCurrentEfunUserId(Context context) {
        return EfunDatabase.getSimpleString(context, DB_NAME, CURRENT_USER_ID);
    }

    /**
     * The sign of the login in this process, "" before any.
     */
    public static String getLoginSign() {
        return loginSign;
    }

    /**
     * The token the login returned (its sign), sent as accessToken.
     */
    public static String getSDKLoginReturnData() {
        return loginSign;
    }
}
