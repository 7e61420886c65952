package com.talnora.core.callback;

import android.os.Bundle;

/**
 * Outcome of a purchase started with efunPay.
 */
public interface EfunPayCallBack {

    void onPaySuccess(Bundle bundle);

    void onPayFailure(Bundle bundle);
}
