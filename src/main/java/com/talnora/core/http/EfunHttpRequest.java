/*
 * Runs one POST set up through Builder. execute moves the call to a worker thread, where
 * EfunHttpUtil.postWithSpare tries the preferred domain and then the spare one, and posts the
 * outcome back to the main thread. There, deliver makes exactly one callback call: onFailed with
 * the exception message, onSuccess with the raw body, or onSuccess with the body parsed by Gson
 * into the builder's response class. If parsing throws, it calls onFailed instead.
 */
package com.talnora.core.http;

import android.content.Context;

import com.google.gson.Gson;
import com.talnora.core.callback.EfunHttpRequestCallback;
import com.talnora.core.tools.EfunLogUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to an Efun server: parameters go to preferred domain + interface, and to the spare
 * domain when the preferred one fails. The callback runs on the main thread with the body as a
 * String, or parsed with Gson into the class given to the builder.
 */
public class EfunHttpRequest {

    /**
     * Every Efun interface is called with POST.
     */
    public enum RequestType {
        post
    }

    private final Builder builder;

    private EfunHttpRequest(Builder builder) {
        this.builder = builder;
    }

    public void execute() {
        // The request keeps the builder object itself, not a copy, so its fields are read when
        // this worker runs rather than when build() was called.
        final Builder b = builder;
        EfunHttpUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                String body = null;
                String error = null;
                try {
                    // only200 is false here, so any status below 400 counts as success, unlike
                    // RequestManager, which accepts only 200.
                    body = EfunHttpUtil.postWithSpare(b.preferredDomain, b.spareDomain, b.interfaceName, b.params, b.postJson, false);
                } catch (Exception e) {
                    EfunLogUtil.logE("request " + b.interfaceName + " failed: " + e);
                    // String.valueOf turns a null message into "null". As a result, error is
                    // non-null whenever an exception was caught, and deliver relies on that to
                    // choose onFailed.
                    error = String.valueOf(e.getMessage());
                }
                final String result = body;
                final String failure = error;
                EfunHttpUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        deliver(b, result, failure);
                    }
                });
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(Builder b, String body, String error) {
        EfunHttpRequestCallback<T> callback = (EfunHttpRequestCallback<T>) b.callback;
        if (callback == null) {
            return;
        }
        if (error != null) {
            callback.onFailed(error);
            return;
        }
        // With no response class, or with String.class, the body is handed over unparsed.
        if (b.responseClass == null || b.responseClass == String.class) {
            callback.onSuccess((T) body);
            return;
        }
        try {
            // The unchecked cast holds because callback() ties responseClass and the callback to
            // the same T.
            callback.onSuccess((T) new Gson().fromJson(body, b.responseClass));
        } catch (Exception e) {
            // A parse error, such as malformed JSON, is reported through onFailed with a "bad
            // response: " prefix.
            callback.onFailed("bad response: " + e.getMessage());
        }
    }

    public static class Builder {

        private String preferredDomain = "";
        private String spareDomain = "";
        private String interfaceName = "";
        private final Map<String, String> params = new LinkedHashMap<>();
        private Context context;
        private RequestType requestType = RequestType.post;
        private boolean postJson;
        private Class<?> responseClass;
        private EfunHttpRequestCallback<?> callback;

        public Builder url(String preferredDomain, String spareDomain, String interfaceName) {
            // Null values become "", which postWithSpare treats as an absent domain and skips.
            this.preferredDomain = preferredDomain == null ? "" : preferredDomain;
            this.spareDomain = spareDomain == null ? "" : spareDomain;
            this.interfaceName = interfaceName == null ? "" : interfaceName;
            return this;
        }

        public Builder param(String key, String value) {
            params.put(key, value);
            return this;
        }

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder requestType(RequestType requestType) {
            this.requestType = requestType;
            return this;
        }

        /**
         * true sends the parameters as one JSON object, false as a form.
         */
        public Builder postJson(boolean postJson) {
            this.postJson = postJson;
            return this;
        }

        public <T> Builder callback(Class<T> responseClass, EfunHttpRequestCallback<T> callback) {
            this.responseClass = responseClass;
            this.callback = callback;
            return this;
        }

        public EfunHttpRequest build() {
            return new EfunHttpRequest(this);
        }
    }
}
