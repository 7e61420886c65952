package com.garvobex.onesdk.track;

import android.text.TextUtils;

import com.garvobex.onesdk.common.utils.LogUtil;
import com.mover.twswy.standin.AnalyticsBackend;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Analytics events of the game and of the SDK (role events), handed to the analytics service
 * (here its stand-in, com.mover.twswy.standin.AnalyticsBackend).
 */
public class SaTrackManager {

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

    public static void track(String eventId, JSONObject properties) {
        JSONObject event = new JSONObject();
        try {
            event.put("event", eventId);
            event.put("time", System.currentTimeMillis());
            event.put("properties", properties);
        } catch (JSONException e) {
            // put with a non-null name and these value types does not throw
        }
        LogUtil.d("track " + event);
        AnalyticsBackend.receive(event);
    }

    public static void flush() {
        LogUtil.d("flush");
        AnalyticsBackend.flush();
    }
}
