/*
 * Thin wrappers around one shared Gson instance set to write null fields. The single-object and
 * Type-based readers catch conversion errors, log them and return null. fromJsonToList(JsonArray,
 * Class) lets Gson's exceptions reach the caller and returns an empty list for an empty array.
 */
package com.renretec.jingqi.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.stream.JsonReader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class JsonUtil {
	/**
	 * serializeNulls makes toJson write a null field as "field": null instead of leaving it out.
	 */
	private static Gson gson = new GsonBuilder().serializeNulls().create();

	private JsonUtil() {
	}

	/**
	 * All three toJson overloads delegate to the same Gson; a null argument gives the text "null".
	 */
	public static <T> String toJson(T obj) {
		return gson.toJson(obj);
	}

	public static String toJson(Map<String, ?> map) {
		return gson.toJson(map);
	}

	public static <T> String toJson(List<T> list) {
		return gson.toJson(list);
	}

	public static <T> T fromJson(String json, Class<T> clazz) {
		T result = null;

		try {
			result = gson.fromJson(json, clazz);
		} catch (Exception e) {
			GlobalUtil.logE("json can not convert to " + clazz.getName(), e);
		}

		return result;
	}

	public static <T> List<T> fromJsonToList(String json, Type t) {
		List<T> result = null;

		try {
			result = gson.fromJson(json, t);
		} catch (Exception e) {
			GlobalUtil.logE("json can not convert to " + t.getClass().getName(),
					e);
		}

		return result;
	}

	public static <T> List<T> fromJsonToList(JsonArray jsonArray, Class<T> clazz) {
		List<T> list = new ArrayList<T>();

		int length = jsonArray.size();
		for (int i = 0; i < length; ++i) {
			list.add(gson.fromJson(jsonArray.get(i), clazz));
		}

		return list;
	}

	public static <T> T fromJson(JsonReader jr, Type t) {
		T result = null;

		try {
			result = gson.fromJson(jr, t);
		} catch (Exception e) {
			GlobalUtil.logE("json can not convert to " + t.getClass().getName(),
					e);
		}

		return result;
	}

}
