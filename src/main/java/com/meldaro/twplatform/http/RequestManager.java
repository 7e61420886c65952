package com.meldaro.twplatform.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talnora.core.res.EfunResConfiguration;
import com.talnora.core.tools.EfunResourceUtil;
import com.meldaro.twplatform.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Requests to the platform server (the efunPlatformPreferredUrl string resource). Each one POSTs
 * form parameters on a worker thread and answers on the main thread.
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
        if (domain == null) {
            domain = "";
        }
        if (!domain.endsWith("/")) {
            domain = domain + "/";
        }
        final String url = domain + interfaceAddr;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = doPost(url, params);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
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
        }).start();
    }

    /**
     * @return the response body, null on any failure
     */
    private static String doPost(String url, Map<String, String> params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
            LogUtil.d(LOG_TAG, url + "?" + body);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil.d(LOG_TAG, url + " answered " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            in.close();
            String result = bytes.toString("UTF-8");
            LogUtil.d(LOG_TAG, result);
            return result;
        } catch (Exception e) {
            LogUtil.d(LOG_TAG, url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
