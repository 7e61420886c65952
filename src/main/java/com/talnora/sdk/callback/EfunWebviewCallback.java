package com.talnora.sdk.callback;

/**
 * Told when a web page opened by the SDK has closed.
 */
public interface EfunWebviewCallback {

    void onFinish();
}
