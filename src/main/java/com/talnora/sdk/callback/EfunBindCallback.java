package com.talnora.sdk.callback;

/**
 * Result of efunBind. code 1 means the phone is bound; any other code means it is not, or that
 * the state could not be learned (message says why).
 */
public interface EfunBindCallback {

    void onBindResult(int code, String message);
}
