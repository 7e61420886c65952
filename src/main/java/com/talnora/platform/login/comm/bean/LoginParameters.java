package com.talnora.platform.login.comm.bean;

/**
 * What a login hands to the game: the server's code and message, the user id, sign and timestamp,
 * and how the user logged in.
 */
public class LoginParameters {

    private String code;
    private String message;
    private String userId;
    private String sign;
    private long timestamp;
    private String loginType;
    private String thirdPlateId;
    private String fbId;
    private String userIconUrl;
    private int status;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * "efun", "fb", "google", "baha", "mac" or "eapp".
     */
    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getThirdPlateId() {
        return thirdPlateId;
    }

    public void setThirdPlateId(String thirdPlateId) {
        this.thirdPlateId = thirdPlateId;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public String getUserIconUrl() {
        return userIconUrl;
    }

    public void setUserIconUrl(String userIconUrl) {
        this.userIconUrl = userIconUrl;
    }

    /**
     * The guest (mac) login state: -1 normal, 0 bound to an account, 1 notice, 2 must bind.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "LoginParameters{code=" + code + ", message=" + message + ", userId=" + userId
                + ", timestamp=" + timestamp + ", loginType=" + loginType + ", thirdPlateId=" + thirdPlateId
                + ", status=" + status + "}";
    }
}
