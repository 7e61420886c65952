/*
 * The constructor takes four event fields, and the game code, Android ID and advertising ID are
 * added afterwards through setters. The class itself exposes no getters for any of its fields.
 */
package com.talnora.tc.bean;

/**
 * One tracking event of the login pages, handed to EfunEvent.logEvent, which sends its fields.
 */
public class TwuiEventEntity {

    private String userId;
    private String loginSign;
    private String event;
    private String gpId;
    private String gameCode;
    private String androidId;
    private String advertisingId;

    public TwuiEventEntity(String userId, String loginSign, String event, String gpId) {
        this.userId = userId;
        this.loginSign = loginSign;
        this.event = event;
        this.gpId = gpId;
    }

    public void setGameCode(String gameCode) {
        this.gameCode = gameCode;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }
}
