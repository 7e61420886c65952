package com.meldaro.twplatform.http;

/**
 * Answer of a platform request, delivered on the main thread.
 */
public interface RequestCallback {

    /**
     * @param result the response body as the server sent it
     */
    void onSuccess(String result);

    /**
     * The server could not be reached or answered with an HTTP error.
     */
    void onError();
}
