/*
 * Sends one signed POST with the game code, the requested type names, platform, language and a
 * timestamp to the configured preferred and spare URLs. It turns the answer into SwitchParameters
 * for the caller's callback, or passes null.
 */
package com.talnora.platform.login.comm.utils;

import android.content.Context;

import com.talnora.core.callback.EfunHttpRequestCallback;
import com.talnora.core.http.EfunHttpRequest;
import com.talnora.core.res.EfunResConfiguration;
import com.talnora.core.tools.EfunLogUtil;
import com.talnora.core.tools.EfunStringUtil;
import com.talnora.core.url.EfunDynamicUrl;
import com.talnora.platform.login.comm.bean.SwitchParameters;
import com.talnora.platform.login.comm.callback.OnEfunSwitchCallBack;

/**
 * Reads the game's switch settings from the platform server.
 */
public class EfunSwitchHelper {

    /**
     * typeNames is a comma list such as "notice,login"; the answer carries one section per known
     * type. The callback runs on the main thread, with null when the server could not be reached
     * or answered no JSON.
     */
    public static void switchInitByTypeNames(Context context, String typeNames, final OnEfunSwitchCallBack callBack) {
        String gameCode = EfunResConfiguration.getGameCode(context);
        // Taken once, so the same value goes into both the timestamp parameter and the signature.
        // For app key K, timestamp T and game code G, the signature is toMd5 of "KTG".
        String timestamp = String.valueOf(System.currentTimeMillis());
        new EfunHttpRequest.Builder()
                .url(EfunDynamicUrl.getDynamicUrl(context, "efunPlatformPreferredUrl"),
                        EfunDynamicUrl.getDynamicUrl(context, "efunPlatformSpareUrl"), "switch_initByTypeNames.shtml")
                .param("gameCode", gameCode)
                .param("typeNames", typeNames)
                .param("platform", EfunResConfiguration.getAppPlatform(context))
                .param("language", EfunResConfiguration.getSDKLanguage(context))
                .param("timestamp", timestamp)
                .param("signature", EfunStringUtil.toMd5(EfunResConfiguration.getAppKey(context) + timestamp + gameCode, false))
                .context(context)
                .requestType(EfunHttpRequest.RequestType.post)
                .postJson(false)
                .callback(String.class, new EfunHttpRequestCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        SwitchParameters parameters;
                        // A constructor that throws on an answer it cannot read gives null, the
                        // same result as a failed request, so callers must handle null.
                        try {
                            parameters = new SwitchParameters(result);
                        } catch (Exception e) {
                            EfunLogUtil.logE("switch answer is not JSON: " + result);
                            parameters = null;
                        }
                        // Each of the two paths calls the callback exactly once per request.
                        callBack.switchCallBack(parameters);
                    }

                    @Override
                    public void onFailed(String error) {
                        EfunLogUtil.logE("switch request failed: " + error);
                        // Failure also yields null, so the caller cannot tell a failed request
                        // from an unreadable answer; only the log keeps the error text.
                        callBack.switchCallBack(null);
                    }
                }).build().execute();
    }
}
