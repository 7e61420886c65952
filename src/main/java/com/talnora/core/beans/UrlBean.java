/*
 * Carries the login, platform and pay domains for one game, plus the qxdlSwitch flag. Login and
 * pay each have a preferred and a spare domain, while the platform has only a preferred one. The
 * fields have no setters and are only read here.
 */
package com.talnora.core.beans;

/**
 * The server domains a game gets from the dynamic-URL interface, and whether the device must be
 * activated (qxdlSwitch).
 */
public class UrlBean {

    private String efunLoginPreferredUrl;
    private String efunLoginSpareUrl;
    private String efunPlatformPreferredUrl;
    private String efunPayPreferredUrl;
    private String efunPaySpareUrl;
    private boolean qxdlSwitch;

    public String getEfunLoginPreferredUrl() {
        return efunLoginPreferredUrl;
    }

    public String getEfunLoginSpareUrl() {
        return efunLoginSpareUrl;
    }

    public String getEfunPlatformPreferredUrl() {
        return efunPlatformPreferredUrl;
    }

    public String getEfunPayPreferredUrl() {
        return efunPayPreferredUrl;
    }

    public String getEfunPaySpareUrl() {
        return efunPaySpareUrl;
    }

    public boolean isQxdlSwitch() {
        return qxdlSwitch;
    }

    @Override
    public String toString() {
        // Joins each preferred and spare pair with " | ", so an absent domain prints as null.
        return "UrlBean{login=" + efunLoginPreferredUrl + " | " + efunLoginSpareUrl
                + ", platform=" + efunPlatformPreferredUrl
                + ", pay=" + efunPayPreferredUrl + " | " + efunPaySpareUrl
                + ", qxdlSwitch=" + qxdlSwitch + "}";
    }
}
