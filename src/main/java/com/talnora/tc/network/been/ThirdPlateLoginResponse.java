package com.talnora.tc.network.been;

/**
 * Answer of the third-party (fb, google, baha, eapp) and device (mac) login.
 */
public class ThirdPlateLoginResponse extends BaseResponse {

    private String userid;
    private String sign;
    private String timestamp;
    /**
     * Device login only: -1 normal, 0 already bound to an account, 1 notice limit reached, 2 login
     * limit reached.
     */
    private int status;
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

    public int getStatus() {
        return status;
    }

    public String getRefundTip() {
        return refundTip;
    }
}
