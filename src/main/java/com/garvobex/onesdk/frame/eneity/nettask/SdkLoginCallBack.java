package com.garvobex.onesdk.frame.eneity.nettask;

/**
 * The account a channel reports after its login.
 */
public class SdkLoginCallBack {
    public String userId;
    public String token;
}
