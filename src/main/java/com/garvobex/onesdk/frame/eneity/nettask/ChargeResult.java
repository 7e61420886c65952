package com.garvobex.onesdk.frame.eneity.nettask;

/**
 * The order the base layer makes for a payment that goes through the channel's store route.
 */
public class ChargeResult {
    public String orderId;
}
