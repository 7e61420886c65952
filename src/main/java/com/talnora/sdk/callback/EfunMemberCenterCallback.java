package com.talnora.sdk.callback;

/**
 * Told how the member center ended: returnCode 1 when it was closed, 2 when the user logged out.
 */
public interface EfunMemberCenterCallback {

    void onProcessFinished(int returnCode, Object returnParam);
}
