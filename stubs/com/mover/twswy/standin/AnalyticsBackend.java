// Stand-in for the analytics service that the one-SDK layer's sensors tracking
// (com.garvobex.onesdk.track.SaTrackManager) reports to, which cannot be reached here: it keeps the
// events it receives, in order, for this process; a flush moves them from pending to sent.
package com.mover.twswy.standin;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class AnalyticsBackend {

    private static final List<JSONObject> pending = new ArrayList<>();
    private static final List<JSONObject> sent = new ArrayList<>();

    private AnalyticsBackend() {
    }

    public static synchronized void receive(JSONObject event) {
        pending.add(event);
    }

    public static synchronized void flush() {
        sent.addAll(pending);
        pending.clear();
    }

    /**
     * Received events not flushed yet.
     */
    public static synchronized List<JSONObject> pending() {
        return new ArrayList<>(pending);
    }

    /**
     * Events sent by a flush.
     */
    public static synchronized List<JSONObject> sent() {
        return new ArrayList<>(sent);
    }
}
