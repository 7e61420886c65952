// Stand-in for the ads tracking backend that the channel's ads tracker (com.talnora.ads) reports to,
// which cannot be reached here: it keeps the events it receives, in order, for this process.
package com.mover.twswy.standin;

import java.util.ArrayList;
import java.util.List;

public final class AdsBackend {

    private static final List<String> events = new ArrayList<>();

    private AdsBackend() {
    }

    /**
     * One event as a JSON object.
     */
    public static synchronized void receive(String eventJson) {
        events.add(eventJson);
    }

    public static synchronized List<String> received() {
        return new ArrayList<>(events);
    }

    public static synchronized void clear() {
        events.clear();
    }
}
