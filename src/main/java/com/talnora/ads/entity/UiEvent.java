package com.talnora.ads.entity;

/**
 * A user-flow event ("register", "login" ...) posted on the default EventBus; EfunEvent logs it.
 */
public class UiEvent {

    private String event;

    public void setEvent(String event) {
        this.event = event;
    }
}
