package com.garvobex.onesdk.manager.utils;

import android.content.Context;

import com.garvobex.onesdk.common.utils.ManifestUtil;

public class PlatformUtil {
    /**
     * btplatformId of the Efun channel, the only channel of this project.
     */
    public static final int PLATFORM_EFUN = 1;

    /**
     * The game shows its user center button when the manifest's platform is a channel with a user
     * center: Efun opens its member center from showUserCenter.
     */
    public static boolean isShowUserCenterButton(Context context) {
        return ManifestUtil.getIntMetaData(context, "btplatformId") == PLATFORM_EFUN;
    }
}
