package com.talnora.sdk.entrance.entity;

import com.talnora.sdk.callback.EfunWebviewCallback;

/**
 * A page for efunOpenWebPage: its URL and the callback told when it closes.
 */
public class EfunWebPageEntity {

    private String url;
    private EfunWebviewCallback callback;

    private EfunWebPageEntity(String url, EfunWebviewCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    public static EfunWebPageEntity getWebPageEntityWithUrl(String url, EfunWebviewCallback callback) {
        return new EfunWebPageEntity(url, callback);
    }

    public String getUrl() {
        return url;
    }

    public EfunWebviewCallback getCallback() {
        return callback;
    }
}
