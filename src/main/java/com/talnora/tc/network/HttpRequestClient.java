package com.talnora.tc.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.talnora.tc.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends a RequestBeen as form parameters on a background thread: first to the preferred domain,
 * then, if that fails, to the spare domain. The callback runs on the main thread.
 */
public class HttpRequestClient {

    public enum Request {
        POST
    }

    private static final int TIMEOUT = 15000;

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpRequestClient");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final RequestBeen requestBeen;
    private final Request request;
    private final boolean logParams;

    private HttpRequestClient(RequestBeen requestBeen, Request request, boolean logParams) {
        this.requestBeen = requestBeen;
        this.request = request;
        this.logParams = logParams;
    }

    public static HttpRequestClient newCall(RequestBeen requestBeen, Context context, Request request) {
        return newCall(requestBeen, context, request, true);
    }

    /**
     * @param logParams false keeps the parameters (passwords, codes, signatures) out of the log
     */
    public static HttpRequestClient newCall(RequestBeen requestBeen, Context context, Request request, boolean logParams) {
        return new HttpRequestClient(requestBeen, request, logParams);
    }

    public void execute() {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String response = send(requestBeen.getPreferredDomain());
                if (response == null && !TextUtils.isEmpty(requestBeen.getSpareDomain())) {
                    LogUtil.w("preferred domain failed, trying spare domain for " + requestBeen.getInterfaceAddr());
                    response = send(requestBeen.getSpareDomain());
                }
                final String result = response;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        RequestCallback callback = requestBeen.getCallback();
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

    /**
     * Returns the body of an HTTP 200 answer, or null when the domain is empty or the request
     * fails.
     */
    private String send(String domain) {
        if (TextUtils.isEmpty(domain)) {
            return null;
        }
        String url = domain + requestBeen.getInterfaceAddr();
        String body = encodeParams(requestBeen.getParams());
        LogUtil.d("HttpRequestClient", request + " " + url + (logParams ? " " + body : ""));
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(request.name());
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            byte[] bytes = body.getBytes("UTF-8");
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = connection.getOutputStream();
            out.write(bytes);
            out.close();
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                LogUtil.e("HttpRequestClient", url + " answered " + code);
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            return buffer.toString("UTF-8");
        } catch (Exception e) {
            LogUtil.e("HttpRequestClient", url + " failed : " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * A null value is sent as an empty parameter.
     */
    private static String encodeParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                String value = entry.getValue() == null ? "" : entry.getValue();
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
