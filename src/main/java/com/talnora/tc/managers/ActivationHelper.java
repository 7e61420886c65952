/*
 * Tracks whether the device still needs an activation code. It keeps a three-valued status
 * (unknown, verified, unverified) as an integer in shared preferences under one key.
 * checkActivationStatus queries the login server only while the stored status is unknown, and its
 * success callback writes the result back. isNeedActivation then reads that value and answers true
 * only for unverified. A separate random-activation flag is held in a static field in memory, set
 * by setNewActivation and read by isRandomActivation.
 */
package com.talnora.tc.managers;

import android.content.Context;

import com.talnora.core.res.EfunResConfiguration;
import com.talnora.core.tools.EfunLocalUtil;
import com.talnora.platform.login.comm.jnibridge.CCJ;
import com.talnora.tc.network.HttpRequestClient;
import com.talnora.tc.network.RequestBeen;
import com.talnora.tc.network.RequestCallback;
import com.talnora.tc.network.been.BaseResponse;
import com.talnora.tc.util.GsonUtil;
import com.talnora.tc.util.LogUtil;
import com.talnora.tc.util.SPUtil;

import java.util.HashMap;
import java.util.Map;

public class ActivationHelper {

    private static final String ACTIVATION_CODE = "ACTIVATION_CODE";

    private static final int ACTIVATION_UNKNOW = 0; //激活状态未知

    private static final int ACTIVATION_VERIFIED = 1; //已激活

    private static final int ACTIVATION_UNVERIFIED = 2; //未激活

    /**
     * Held only in memory and not saved to preferences. Before setNewActivation is called it is
     * null, which isRandomActivation treats as random.
     */
    private static String newActivation; //是否是随机激活

    //是否需要激活
    public static boolean isNeedActivation(Context context) {
        // Only the unverified status answers true. Unknown and verified both count as not needing
        // a code, so an unchecked device passes until a server reply is stored.
        if (ACTIVATION_UNVERIFIED == SPUtil.getInteger(context, ACTIVATION_CODE)) {
            LogUtil.i("需要预热码");
            return true;
        }
        LogUtil.i("不需要预热码");
        return false;
    }

    //是否是随机激活码
    public static boolean isRandomActivation(Context context) {
        // True for any value except the exact string "false", including null and "FALSE".
        return !"false".equals(newActivation);
    }

    //设置是否是新激活码
    public static void setNewActivation(Context context, String newActivation) {
        ActivationHelper.newActivation = newActivation;
    }

    //已激活
    public static void alreadyActivation(Context context) {
        SPUtil.saveInteger(context, ACTIVATION_CODE, ACTIVATION_VERIFIED);
    }

    //激活状态未知
    public static void setActivationUnknow(Context context) {
        SPUtil.saveInteger(context, ACTIVATION_CODE, ACTIVATION_UNKNOW);
    }

    //检测激活状态
    public static void checkActivationStatus(final Context context) {
        // Any stored verified or unverified status skips the request, so the server is asked only
        // while the status is unknown. setActivationUnknow makes the next call query again.
        if (SPUtil.getInteger(context, ACTIVATION_CODE) != ACTIVATION_UNKNOW) return;

        //生成参数
        Map<String, String> params = new HashMap<>();
        params.put("gameCode", EfunResConfiguration.getGameCode(context));
        params.put("equipmentCode", EfunLocalUtil.getLocalAndroidId(context));
        params.put("mac", EfunLocalUtil.getLocalMacAddress(context));
        params.put("imei", EfunLocalUtil.getLocalImeiAddress(context));
        // Posted to the login preferred domain, with the spare domain given as an alternative.
        // DomainHelper builds both with a trailing slash, so the interface name can follow
        // directly.
        HttpRequestClient.newCall(new RequestBeen.Builder()
                .preferredDomain(DomainHelper.getLoginPreferredUrl(context))
                .spareDomain(DomainHelper.getLoginSpareUrl(context))
                .interfaceAddr("standard_checkIsBound.shtml")
                .params(params)
                .callback(new RequestCallback() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtil.logJson("ActivationStatus", response);
                        BaseResponse baseResponse = GsonUtil.fromJson(response, BaseResponse.class);
                        // Code "1000" stores verified, and "2000" keeps the status unknown so the
                        // next call asks again. Every other code stores unverified. A reply that
                        // does not parse into a BaseResponse also resets the status to unknown.
                        if (baseResponse != null) {
                            if ("1000".equals(baseResponse.getCode())) {
                                SPUtil.saveInteger(context, ACTIVATION_CODE, ACTIVATION_VERIFIED);
                            } else if ("2000".equals(baseResponse.getCode())) {
                                SPUtil.saveInteger(context, ACTIVATION_CODE, ACTIVATION_UNKNOW);
                            } else {
                                SPUtil.saveInteger(context, ACTIVATION_CODE, ACTIVATION_UNVERIFIED);
                            }
                        } else {
                            SPUtil.saveInteger(context, ACTIVATION_CODE, ACTIVATION_UNKNOW);
                        }
                    }

                    @Override
                    public void onError() {
                    }

                })
                .build(), CCJ.getContext(), HttpRequestClient.Request.POST, false).execute();
    }
}
