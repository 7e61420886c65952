/*
 * String codes that SocialManager.share switches on to pick a platform; any other code opens the
 * share chooser.
 */
package com.garvobex.ubsdk.social;

/**
 * description: 分享平台说明
 */

public class SharePlatform {
    public static final String SHARE_EFUN_FB = "0";
    public static final String SHARE_EFUN_INSTAGRAM = "1";
    public static final String SHARE_EFUN_LINE = "2";
    public static final String SHARE_EFUN_WHATSAPP = "3";
    public static final String SHARE_EFUN_MESSENGER = "4";
}
