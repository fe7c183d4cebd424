/*
 * Gson wrappers sharing one static instance; a Gson instance may be used from several threads.
 */
package com.evnetix.cg.utils;

import com.google.gson.Gson;

public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static <T> T parseJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static String Object2Json(Object obj) {
        return GSON.toJson(obj);
    }
}
