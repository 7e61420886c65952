/*
 * Callbacks that report a phone being bound or unbound.
 */
package com.garvobex.onesdk.manager.efun;

public interface BindPhoneListener {
    void onBind();

    void onUnbind();
}
