package com.garvobex.seasdk.btcore.common.event;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts SDK events on the default EventBus, where the SDK's modules subscribe to them.
 */
public class SdkEventManager {

    public static void postEvent(Object event) {
        EventBus.getDefault().post(event);
    }
}
