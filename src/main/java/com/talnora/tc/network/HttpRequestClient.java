package com.talnora.tc.network;

import android.content.Context;

import com.talnora.core.http.EfunHttpUtil;
import com.talnora.tc.util.LogUtil;

/**
 * Sends a RequestBeen as form parameters on a background thread: first to the preferred domain,
 * then, if that fails, to the spare domain. Only an HTTP 200 answer counts as success. The
 * callback runs on the main thread.
 */
public class HttpRequestClient {

    public enum Request {
        POST
    }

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
        EfunHttpUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                String addr = requestBeen.getInterfaceAddr();
                LogUtil.d("HttpRequestClient", request + " " + addr + (logParams ? " " + requestBeen.getParams() : ""));
                String response = null;
                try {
                    response = EfunHttpUtil.postWithSpare(requestBeen.getPreferredDomain(), requestBeen.getSpareDomain(),
                            addr, requestBeen.getParams(), false, true);
                } catch (Exception e) {
                    LogUtil.e("HttpRequestClient", addr + " failed : " + e);
                }
                final String result = response;
                EfunHttpUtil.runOnMainThread(new Runnable() {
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
}
