package com.garvobex.onesdk.track;

import android.text.TextUtils;

import com.garvobex.onesdk.common.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Analytics events of the game and of the SDK (role events).
 *
 * STAND-IN BACKEND: the analytics service this layer reports to is not part of this project.
 * Events are recorded in memory and logged; a flush moves the recorded events to the sent list
 * instead of uploading them.
 */
public class SaTrackManager {
    private static final List<JSONObject> sPending = new ArrayList<>();
    private static final List<JSONObject> sSent = new ArrayList<>();

    /**
     * @param properties JSON object text, or empty for none
     * @param isFlush    send the recorded events at once
     */
    public static void sensorsTrack(String eventId, String properties, boolean isFlush) {
        JSONObject props;
        try {
            props = TextUtils.isEmpty(properties) ? new JSONObject() : new JSONObject(properties);
        } catch (JSONException e) {
            LogUtil.d("sensorsTrack " + eventId + " dropped, properties are not a JSON object: " + properties);
            return;
        }
        track(eventId, props);
        if (isFlush) {
            flush();
        }
    }

    public static synchronized void track(String eventId, JSONObject properties) {
        JSONObject event = new JSONObject();
        try {
            event.put("event", eventId);
            event.put("time", System.currentTimeMillis());
            event.put("properties", properties);
        } catch (JSONException e) {
            // put with a non-null name and these value types does not throw
        }
        LogUtil.d("track " + event);
        sPending.add(event);
    }

    public static synchronized void flush() {
        LogUtil.d("flush " + sPending.size() + " events");
        sSent.addAll(sPending);
        sPending.clear();
    }

    /**
     * Recorded events not sent yet (stand-in backend).
     */
    public static synchronized List<JSONObject> getPendingEvents() {
        return new ArrayList<>(sPending);
    }

    /**
     * Events sent by a flush (stand-in backend).
     */
    public static synchronized List<JSONObject> getSentEvents() {
        return new ArrayList<>(sSent);
    }
}
