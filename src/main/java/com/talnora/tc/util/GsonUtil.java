package com.talnora.tc.util;

import com.google.gson.Gson;

/**
 * One shared Gson for parsing the server's responses.
 */
public class GsonUtil {

    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
