package com.garvobex.ubsdk.social;

/**
 * Result of SocialManager.share; each call carries the share platform code.
 */
public interface ShareListener {
    void onShareSuccess(String sharePlatform);

    void onShareError(String sharePlatform);

    void onShareCancel(String sharePlatform);
}
