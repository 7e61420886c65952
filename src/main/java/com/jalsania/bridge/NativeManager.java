package com.jalsania.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The engine side of the bridge. The game's activity hands itself in with setActivity; results
 * go back to the engine as JSON text through sendMessage.
 */
public class NativeManager {
    private static final String TAG = "NativeManager";

    private static Activity sActivity;
    private static MessageListener sMessageListener;

    /**
     * Receives the JSON text the bridge sends to the engine.
     */
    public interface MessageListener {
        void onMessage(String message);
    }

    public static void setActivity(Activity activity) {
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static Context getContext() {
        return sActivity;
    }

    public static void setMessageListener(MessageListener listener) {
        sMessageListener = listener;
    }

    /**
     * Parses a JSON object into a map holding the values as JSONObject keeps them (Integer, Long,
     * Double, Boolean, String, JSONArray, JSONObject). Text that is not a JSON object gives an
     * empty map.
     */
    public static Map<String, Object> convertToJsonMap(String json) {
        Map<String, Object> map = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, jsonObject.get(key));
            }
        } catch (JSONException e) {
            Log.e(TAG, "convertToJsonMap: " + e.getMessage());
        }
        return map;
    }

    /**
     * Writes a map, with nested maps and lists, as JSON text.
     */
    public static String convertToJsonString(Map<String, Object> map) {
        return new JSONObject(map).toString();
    }

    /**
     * Hands the text to the engine side.
     */
    public static void sendMessage(String message) {
        if (sMessageListener != null) {
            sMessageListener.onMessage(message);
        } else {
            Log.d(TAG, "sendMessage: " + message);
        }
    }

    /**
     * Starts the app's launcher activity, bringing the running game to the front.
     */
    public static void launchApplication(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(intent);
    }
}
