package com.talnora.sdk.entrance.constant;

/**
 * How a purchase is paid: through Google Play, or through a third-party pay platform.
 */
public enum EfunPayType {
    PAY_GOOGLE,
    PAY_THIRD_PLATFORM
}
