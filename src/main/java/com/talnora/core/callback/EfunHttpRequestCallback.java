package com.talnora.core.callback;

/**
 * Result of an {@link com.talnora.core.http.EfunHttpRequest}, delivered on the main thread.
 */
public interface EfunHttpRequestCallback<T> {

    void onSuccess(T result);

    void onFailed(String error);
}
