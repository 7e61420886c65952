// Stand-in for the Toutiao (ByteDance) tracking SDK (com.ss.android.common.applog): the agent
// that starts tracking and follows the app's sessions. There is no tracking server: like every
// event, the calls are recorded by AppLogNewUtils.onEventV3.
package com.ss.android.common.applog;

import com.ss.android.common.lib.AppLogNewUtils;

import android.content.Context;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class TeaAgent {
    private static TeaConfig config;
    private static String userUniqueId;

    public static void init(TeaConfig teaConfig) {
        config = teaConfig;
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("app_name", teaConfig.appName);
        params.put("channel", teaConfig.channel);
        params.put("aid", teaConfig.aid);
        AppLogNewUtils.onEventV3("init", new JSONObject(params));
    }

    public static void onResume(Context context) {
        AppLogNewUtils.onEventV3("launch", session(context));
    }

    public static void onPause(Context context) {
        AppLogNewUtils.onEventV3("terminate", session(context));
    }

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("user_unique_id", id);
        AppLogNewUtils.onEventV3("user_unique_id", new JSONObject(params));
    }

    private static JSONObject session(Context context) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("page", context.getClass().getName());
        params.put("aid", config != null ? config.aid : 0);
        params.put("user_unique_id", userUniqueId);
        return new JSONObject(params);
    }
}
