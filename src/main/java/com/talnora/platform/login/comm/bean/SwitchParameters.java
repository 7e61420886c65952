package com.talnora.platform.login.comm.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The switch server's answer: a code, a message and one JSON section per switch type in "data".
 */
public class SwitchParameters {

    private final String response;
    private String code = "";
    private JSONObject data;

    /**
     * Throws JSONException when response is not a JSON object.
     */
    public SwitchParameters(String response) throws JSONException {
        this.response = response;
        JSONObject json = new JSONObject(response);
        code = json.optString("code");
        data = json.optJSONObject("data");
    }

    public String getResponse() {
        return response;
    }

    public String getCode() {
        return code;
    }

    /**
     * The section of that switch type as JSON text, "" when the answer has none.
     */
    public String getSwitchByKey(String key) {
        if (data == null || TextUtils.isEmpty(key)) {
            return "";
        }
        Object section = data.opt(key);
        if (section == null || section == JSONObject.NULL) {
            return "";
        }
        return section.toString();
    }
}
