package com.talnora.tc.network.been;

/**
 * The "advertisingAudit" section of the switch settings: the user agreement's address.
 */
public class ProtocolSwitchEntity {

    private String termsLink;

    public String getTermsLink() {
        return termsLink;
    }
}
