package com.talnora.tc.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * One shared Gson for parsing the server's responses.
 */
public class GsonUtil {

    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }

    /**
     * The parsed response, or null when the body is not JSON (an error page, say), as for a
     * missing body.
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        try {
            return GSON.fromJson(json, classOfT);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
