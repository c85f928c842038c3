package com.jalriza.doctortree.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * JSON text to HashMap/ArrayList and back. Objects become HashMap<String,Object>, arrays
 * ArrayList<Object>, booleans stay Boolean, numbers become String (screens cast them to String),
 * null becomes "". Single-quoted JSON is accepted.
 */
public class JsonParser {

	/**
	 * @return the parsed object, or an empty map on bad input
	 */
	public static HashMap<String, Object> getMapFromJson(String json) {
		try {
			if (json != null && json.trim().length() > 0) {
				return getMapFromJsonObject(new JSONObject(json));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new HashMap<String, Object>();
	}

	public static HashMap<String, Object> getMapFromJsonObject(JSONObject jsonObject) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		if (jsonObject == null) {
			return map;
		}
		Iterator<String> keys = jsonObject.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, convert(jsonObject.opt(key)));
		}
		return map;
	}

	public static String getJsonFromMap(Map<String, ?> map) {
		if (map == null) {
			return "{}";
		}
		return new JSONObject(map).toString();
	}

	private static ArrayList<Object> getListFromJsonArray(JSONArray array) {
		ArrayList<Object> list = new ArrayList<Object>();
		for (int i = 0; i < array.length(); i++) {
			list.add(convert(array.opt(i)));
		}
		return list;
	}

	private static Object convert(Object value) {
		if (value == null || value == JSONObject.NULL) {
			return "";
		}
		if (value instanceof JSONObject) {
			return getMapFromJsonObject((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			return getListFromJsonArray((JSONArray) value);
		}
		if (value instanceof Boolean) {
			return value;
		}
		return value.toString();
	}
}
