package com.talnora.tc.network.been;

/**
 * Fields every answer of the login server carries: "1000" is success, any other code comes with
 * a message for the user.
 */
public class BaseResponse {

    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
