package com.talnora.tc.network.been;

/**
 * The phone and email bound to an account; empty when none is bound.
 */
public class UserAuthMsgResponse extends BaseResponse {

    private String phone;
    private String email;

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }
}
