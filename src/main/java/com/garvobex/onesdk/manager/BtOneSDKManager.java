package com.garvobex.onesdk.manager;

import com.garvobex.onesdk.common.utils.ContextUtil;
import com.garvobex.onesdk.frame.BtSdkBusiness;
import com.garvobex.onesdk.frame.eneity.sdk.SDKInitInfo;
import com.garvobex.onesdk.frame.listener.OnSDKListener;
import com.garvobex.onesdk.manager.efun.EfunSdkManager;

/**
 * Entry of the one-SDK layer: gives the channel business and starts it.
 */
public class BtOneSDKManager {

    /**
     * The channel business. This project has one channel, Efun.
     */
    public static BtSdkBusiness getInstance() {
        return EfunSdkManager.getInstance();
    }

    /**
     * Keeps the init activity in ContextUtil, then lets the channel business keep the listener
     * and initialise.
     */
    public static void sdkInit(SDKInitInfo info, OnSDKListener listener) {
        ContextUtil.getInstance().setActivity(info.getActivity());
        getInstance().sdkInit(info, listener);
    }
}
