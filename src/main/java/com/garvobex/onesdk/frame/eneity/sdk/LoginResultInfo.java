package com.garvobex.onesdk.frame.eneity.sdk;

/**
 * What the game gets for a successful login.
 */
public class LoginResultInfo {
    /**
     * The channel's login token.
     */
    public String btSessionId;
    /**
     * btplatformId from the manifest.
     */
    public int platformId;
    /**
     * JSON text with the channel's userId and the login timestamp.
     */
    public String desc;
}
