package com.talnora.ads.event;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mover.twswy.standin.AdsBackend;
import com.talnora.ads.entity.UiEvent;
import com.talnora.core.res.EfunResConfiguration;
import com.talnora.core.tools.EfunLogUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The ads tracker. Each event is sent to the ads backend as one JSON object: the event's own
 * fields, "eventType" (its class name) and the game code when the event has none. UiEvents posted
 * on the default EventBus are logged once {@link #register} has run for that EventBus.
 */
public class EfunEvent {

    private static final Gson GSON = new Gson();

    private final Context context;

    private EfunEvent(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Subscribes the tracker to UiEvents on the current default EventBus.
     */
    public static void register(Context context) {
        EventBus.getDefault().register(new EfunEvent(context));
    }

    @Subscribe
    public void onUiEvent(UiEvent event) {
        logEvent(context, event);
    }

    /**
     * May run on any thread.
     */
    public static void logEvent(Context context, Object event) {
        JsonObject json = GSON.toJsonTree(event).getAsJsonObject();
        json.addProperty("eventType", event.getClass().getSimpleName());
        if (!json.has("gameCode")) {
            json.addProperty("gameCode", EfunResConfiguration.getGameCode(context));
        }
        EfunLogUtil.logD("EfunEvent " + json);
        AdsBackend.receive(json.toString());
    }
}
