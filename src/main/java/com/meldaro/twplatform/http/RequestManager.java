/*
 * Builds the parameter maps for two platform-server calls and sends both through one private post
 * helper. Each public method puts in gameCode from the string resources, plus the caller's uid,
 * serverCode, timestamp and sign; the red-dot call also adds serverId. post finds the domain,
 * sends the form on an EfunHttpUtil worker thread and switches to the main thread to call back.
 * The callback only learns whether a body arrived, so reading the JSON code inside it is up to the
 * caller.
 */
package com.meldaro.twplatform.http;

import android.content.Context;

import com.talnora.core.http.EfunHttpUtil;
import com.talnora.core.res.EfunResConfiguration;
import com.talnora.core.tools.EfunResourceUtil;
import com.meldaro.twplatform.util.LogUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Requests to the platform server (the efunPlatformPreferredUrl string resource). Each one POSTs
 * form parameters on a worker thread and answers on the main thread; only HTTP 200 is success.
 */
public class RequestManager {

    private static final String LOG_TAG = "RequestManager";
    private static final String GIFT_RED_DOT_INFO = "getGiftRedDotInfo.shtml";
    private static final String FLOATING_BUTTONS = "getFloatingButtons.shtml";

    /**
     * Whether the user has gifts to show a red dot for. The answer is
     * {"code":"e1000","isRedPot":true|false} on success.
     */
    public static void getGiftRedDotInfo(Context context, String uid, String serverCode, String serverId,
                                         String timestamp, String sign, RequestCallback callback) {
        // A LinkedHashMap keeps insertion order, so the form fields go out in the order they are
        // put here.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("gameCode", EfunResConfiguration.getGameCode(context));
        params.put("uid", uid);
        params.put("serverCode", serverCode);
        params.put("serverId", serverId);
        params.put("timestamp", timestamp);
        params.put("sign", sign);
        post(context, GIFT_RED_DOT_INFO, params, callback);
    }

    /**
     * The items of the floating window, an answer read as
     * {@link com.meldaro.twplatform.manager.bean.FloatingButtons}.
     */
    public static void getFloatingButtons(Context context, String uid, String serverCode,
                                          String timestamp, String sign, RequestCallback callback) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("gameCode", EfunResConfiguration.getGameCode(context));
        params.put("uid", uid);
        params.put("serverCode", serverCode);
        params.put("timestamp", timestamp);
        params.put("sign", sign);
        post(context, FLOATING_BUTTONS, params, callback);
    }

    private static void post(Context context, String interfaceAddr, final Map<String, String> params,
                             final RequestCallback callback) {
        String domain = EfunResourceUtil.findStringByName(context, "efunPlatformPreferredUrl");
        // A missing resource gives null, which becomes "". joinUrl then builds a path with no
        // host, the URL cannot be opened, and the callback gets onError.
        final String url = EfunHttpUtil.joinUrl(domain == null ? "" : domain, interfaceAddr);
        EfunHttpUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(LOG_TAG, url + "?" + params);
                String response = null;
                try {
                    // This is a form body (json false) with only200 true. Any status other than
                    // 200, a timeout or a network error throws and leaves response null.
                    response = EfunHttpUtil.post(url, params, false, true);
                    LogUtil.d(LOG_TAG, response);
                } catch (Exception e) {
                    LogUtil.d(LOG_TAG, url + " failed: " + e);
                }
                // Copied into a final local so the main-thread Runnable can capture it.
                final String result = response;
                EfunHttpUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback is allowed: the request still goes out and its result is
                        // dropped.
                        if (callback == null) {
                            return;
                        }
                        if (result == null) {
                            callback.onError();
                        } else {
                            callback.onSuccess(result);
                        }
                    }
                });
            }
        });
    }
}
