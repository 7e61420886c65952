package com.meldaro.twplatform.entrance;

/**
 * What the floating button needs to ask the platform server about the logged-in user: the user id,
 * the server code of the role that entered the game, and the timestamp and sign that go with them.
 */
public class PlatformEntity {

    private String uid;
    private String serverCode;
    private String timestamp;
    private String sign;

    public PlatformEntity(String uid, String serverCode, String timestamp, String sign) {
        this.uid = uid;
        this.serverCode = serverCode;
        this.timestamp = timestamp;
        this.sign = sign;
    }

    public String getUid() {
        return uid;
    }

    public String getServerCode() {
        return serverCode;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
