package com.jalriza.doctortree.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * App preferences. Values are stored by their runtime type and read back typed by the default
 * value passed to get.
 */
public class SharedPreferencesHelper {

	private static final String PREFS_NAME = "doctortree_prefs";

	private static SharedPreferencesHelper instance = null;

	private final SharedPreferences prefs;
	private final Context app;

	private SharedPreferencesHelper(Context context) {
		app = context;
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** One helper for the running application (a new application gets its own). */
	public static synchronized SharedPreferencesHelper getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.app != app) {
			instance = new SharedPreferencesHelper(app);
		}
		return instance;
	}

	/**
	 * @return the stored value when it has the default's type, otherwise defValue
	 */
	public Object get(String key, Object defValue) {
		Object value = prefs.getAll().get(key);
		if (value == null) {
			return defValue;
		}
		if (defValue == null || defValue.getClass().isInstance(value)) {
			return value;
		}
		return defValue;
	}

	/** null removes the key */
	public void put(String key, Object value) {
		SharedPreferences.Editor editor = prefs.edit();
		if (value == null) {
			editor.remove(key);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			editor.putString(key, value.toString());
		}
		editor.apply();
	}

	public void put(Map<String, String> map) {
		if (map == null) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		editor.apply();
	}
}
