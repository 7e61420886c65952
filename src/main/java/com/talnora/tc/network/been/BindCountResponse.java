package com.talnora.tc.network.been;

/**
 * How many accounts a phone or email is already bound to ("0" when free), with a message for each
 * field when it may not be bound again.
 */
public class BindCountResponse extends BaseResponse {

    private String phone;
    private String email;
    private String message_phone;
    private String message_email;

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getMessage_phone() {
        return message_phone;
    }

    public String getMessage_email() {
        return message_email;
    }
}
