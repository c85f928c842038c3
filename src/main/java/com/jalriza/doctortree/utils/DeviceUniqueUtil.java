package com.jalriza.doctortree.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Stable id of this install, part of the "client" request header: ANDROID_ID, or a UUID kept in
 * the preferences when there is none.
 */
public class DeviceUniqueUtil {

	private static final String KEY_DEVICE_ID = "device_unique_id";

	public static String getDeviceUniqueInfo(Context context) {
		SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(context);
		String id = (String) prefs.get(KEY_DEVICE_ID, "");
		if (!TextUtils.isEmpty(id)) {
			return id;
		}
		try {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(id)) {
			id = UUID.randomUUID().toString().replace("-", "");
		}
		prefs.put(KEY_DEVICE_ID, id);
		return id;
	}
}
