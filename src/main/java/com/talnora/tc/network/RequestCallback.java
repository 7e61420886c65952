package com.talnora.tc.network;

/**
 * Answer of an HttpRequestClient call, delivered on the main thread.
 */
public interface RequestCallback {

    /**
     * The response body of the first domain that answered with HTTP 200.
     */
    void onSuccess(String response);

    /**
     * Neither the preferred nor the spare domain answered.
     */
    void onError();
}
