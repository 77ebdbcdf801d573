package com.lanlelia.nvchuang.main;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson wrapper used to parse the lists carried in intent extras.
 */
public class JsonUtils {

	private static final Gson gson = new Gson();

	public static <T> T fromJson(String json, Type type) {
		return gson.fromJson(json, type);
	}
}
