package com.talnora.tc.network.been;

/**
 * The "notice" section of the switch settings: the announcement page shown when the login pages
 * open.
 */
public class NoticeSwitchEntity {

    private String gameUrl;

    public String getGameUrl() {
        return gameUrl;
    }
}
