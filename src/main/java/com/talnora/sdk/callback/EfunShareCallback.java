package com.talnora.sdk.callback;

import android.os.Bundle;

/**
 * Result of efunShare. The bundle carries "message", and on failure the reason.
 */
public interface EfunShareCallback {

    void onShareSuccess(Bundle bundle);

    void onShareFail(Bundle bundle);
}
