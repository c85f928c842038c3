/*
 * Static helpers for reading values out of maps, checking input formats with regexes, removing
 * duplicate rows from lists of maps, and joining and splitting comma-separated strings. Two of the
 * helpers also start the image pager activities, passing the URL list and start index as intent
 * extras.
 */
package com.jalriza.doctortree.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.jalriza.doctortree.domain.RongImPicBean;
import com.jalriza.doctortree.view.ImagePagerActivity;
import com.jalriza.doctortree.view.ImagePagerRongActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class MethodUtils {
	public static Map<String, Object> jsonObject2Map(Object obj) {
		Map<String, Object> map = null;
		// Returns null for anything that is not a JSONObject.
		if (obj instanceof JSONObject) {
			JSONObject jobt = (JSONObject) obj;
			map = JsonParser.getMapFromJsonObject(jobt);
		}
		return map;
	}

	/**
	 * Reverse lookup: returns the key of the first entry whose value equals the given value, in
	 * HashMap iteration order. Returns "-1" when nothing matches or an argument is null.
	 */
	public static String getStatusId(HashMap<String, String> map, String value) {
		if (value == null || map == null) {
			return "-1";
		}
		Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			if(value.equals(entry.getValue())){
				return entry.getKey();
			}
		}
		return "-1";
	}
	
	public static String getValueFormMap(String key, String defValue,
			HashMap<String, Object> databean) {
		if (databean != null && databean.size() > 0) {
			Object obj = databean.get(key);
			// A value that is empty after trimming counts as missing and keeps the default.
			if (obj != null && !obj.toString().trim().equals("")) {
				defValue = obj.toString();
			}
		}
		return defValue;
	}

	/**
	 * 获取Int值
	 */
	public static int getIntValueFormMap(String key, int defValue,
			HashMap<String, Object> databean) {
		if (databean != null && databean.size() > 0) {
			Object obj = databean.get(key);
			if (obj != null && !obj.toString().trim().equals("")) {
				try {
					// A non-integer value such as "1.5" fails to parse, so the default is
					// returned.
					int out = Integer.valueOf(obj.toString());
					defValue = out;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return defValue;
	}

	public static String getValueFormMap(HashMap<String, String> databean,
			String key, String defValue) {
		if (databean != null && databean.size() > 0) {
			Object obj = databean.get(key);
			// Unlike the other overload, this one returns an empty string as it is.
			if (obj != null ) {
				defValue = obj.toString();
			}
		}
		return defValue;
	}

	public static boolean isPhone(String phone) {
		boolean out = false;
		if (phone != null && !phone.equals("")) {
			// Matches exactly 11 digits, starting with 1.
			String reg = "^1[0-9]{10}$";
			out = phone.matches(reg);
		}
		return out;
	}
	
	public static boolean isFitPassword(String password) {
		boolean out = false;
		if (password != null && !password.trim().equals("")) {
			String reg = "[0-9a-zA-Z]{6,16}";
			out = password.matches(reg);
		}
		return out;
	}
	
	public static boolean isNumber(String str) {
		boolean out = false;
		if (str != null && !str.trim().equals("")) {
			// Letters are accepted as well as digits.
			String reg = "[0-9a-zA-Z]+";
			out = str.matches(reg);
		}
		return out;
	}
	
	public static boolean isFitNote(String note) {
		boolean out = false;
		if (note != null && !note.equals("")) {
			String reg = "[0-9]{4,6}";
			out = note.matches(reg);
		}
		return out;
	}
	
	public static boolean isStringNull(String str) {
		return str == null || str.equals("");
	}
	
	public static String cutStr(String val, int length) {
		if(isStringNull(val))
			val = "";
		else if(val.length() > length) {
			val = val.substring(0, length);
		}
		return val;
	}
	
	public static ArrayList<HashMap<String, String>> removeRepeat(
			ArrayList<HashMap<String, String>> preData) {
		try {
			// The row key joins every value as "_v1_v2". A later duplicate takes the stored slot
			// of the first one but keeps its position. So rows with a=1, a=2, a=1 come back as the
			// third row, then the second.
			Map<String, HashMap<String, String>> map = new LinkedHashMap<String, HashMap<String, String>>(preData.size());
			for (HashMap<String, String> row : preData) {
				String key = "";
				String[] keys = row.keySet().toArray(new String[0]);
				for(String k : keys) {
					key += "_" + MethodUtils.getValueFormMap(row, k, "");
				}
                
                map.put(key, row);
            }
			preData.clear();
			preData.addAll(map.values());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return preData;
    }
	
	public static ArrayList<HashMap<String, Object>> removeRepeat(ArrayList<HashMap<String, Object>> preData, String... keys) {
		try {
			
			Map<String, HashMap<String, Object>> map = new LinkedHashMap<String, HashMap<String, Object>>(preData.size());
			for (HashMap<String, Object> row : preData) {
				String key = "";
				// Once the keys are filled from the first row, that same key set is used for every
				// later row.
				if(keys == null || keys.length == 0) {
					keys = row.keySet().toArray(new String[0]);
				}
				for(String k : keys) {
					// Blank values add an empty segment, because this overload treats them as
					// missing.
					key += "_" + MethodUtils.getValueFormMap(k, "", row);
				}
                
                map.put(key, row);
            }
			preData.clear();
			preData.addAll(map.values());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return preData;
	}
	
	public static ArrayList<String> getArrFromString(String str){
		ArrayList<String> arr = new ArrayList<String>();
		if(!TextUtils.isEmpty(str)) {
			// String.split drops trailing empty parts, so "a,b," gives two items.
			String[] tmp = str.split(",");
			for(int i = 0;i < tmp.length;i++) {
				arr.add(tmp[i]);
			}
		}
		return arr;
	}

	public static void imageBrower(Activity activity, int position, ArrayList<String> urls) {
		Intent intent = new Intent(activity, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		intent.putExtra("isLocal", false);
		activity.startActivity(intent);
	}
	
	public static String stringFromList(ArrayList<String> pics) {

		StringBuffer buff = new StringBuffer();
		// A null list gives null, and an empty list gives "".
		if (pics != null) {
			for (int i =0;i < pics.size();i ++) {
				if(i == pics.size() - 1){
					buff.append(pics.get(i));
				} else{
					buff.append(pics.get(i));
					buff.append(",");
				}
			} 
			return buff.toString();
		}
		return null;
	}
	
	public static ArrayList<HashMap<String, Object>> removeMapByString(
			ArrayList<HashMap<String, Object>> preData, String keyInfo) {
		ArrayList<HashMap<String, Object>> newMap = new ArrayList<HashMap<String, Object>>();
		try {
			for(HashMap<String, Object> hashMap : preData){
				// A row without a doctorId throws here. The catch runs before the list is cleared,
				// so the list comes back unchanged.
				if(!((String)hashMap.get("doctorId")).contains(keyInfo)){
					newMap.add(hashMap);
				}
			}
			preData.clear();
			preData.addAll(newMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return preData;
	}
	
	public static void imageRongBrower(Activity activity, int position, final ArrayList<RongImPicBean> urls) {
		Intent intent = new Intent(activity, ImagePagerRongActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		intent.putExtra("isLocal", false);
		activity.startActivity(intent);
	}
}
