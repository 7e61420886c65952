package com.talnora.tc.network.been;

/**
 * Answer of the account registration; a new account is logged in at once.
 */
public class RegisterResponse extends BaseResponse {

    private String userid;
    private String sign;
    private String timestamp;

    public String getUserid() {
        return userid;
    }

    public String getSign() {
        return sign;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
