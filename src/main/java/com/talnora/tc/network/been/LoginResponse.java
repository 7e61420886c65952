package com.talnora.tc.network.been;

/**
 * Answer of the account login.
 */
public class LoginResponse extends BaseResponse {

    private String userid;
    private String sign;
    private String timestamp;
    /** Refund notice shown before the login goes on; empty when there is none. */
    private String refundTip;

    public String getUserid() {
        return userid;
    }

    public String getSign() {
        return sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getRefundTip() {
        return refundTip;
    }
}
