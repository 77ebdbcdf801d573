package com.lanlelia.nvchuang.activity;

import com.google.gson.Gson;

/**
 * One shared Gson for the activity screens, which keep their drafts as JSON.
 */
public class GsonHelper {
    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
