package com.jalriza.doctortree.clinic;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalriza.doctortree.RoboBase;
import com.jalriza.doctortree.utils.SharedPreferencesHelper;

import java.lang.reflect.Field;

/** Helpers of the clinic tests: rows of a pull-to-refresh list, the status filter, a fresh request. */
abstract class ClinicBase extends RoboBase {

	/** A new outpatient request of 王芳 to doctor 1 with the given state. */
	protected JSONObject appointment(int status, String desc) {
		JSONObject a = new JSONObject(true);
		a.put("id", server.newId("appointments"));
		a.put("tradeNo", "TT" + a.getString("id"));
		a.put("doctorId", "1");
		a.put("patientId", "101");
		a.put("date", "2027-01-04");
		a.put("period", "上午");
		a.put("status", status);
		a.put("isFree", 0);
		a.put("diseaseDesc", desc);
		a.put("price", "50");
		a.put("type", "2");
		a.put("hospital", "市第一人民医院");
		server.list("appointments").add(a);
		return a;
	}

	protected Object pref(String key, Object def) {
		return SharedPreferencesHelper.getInstance(app).get(key, def);
	}

	protected static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** The texts of each row the list's adapter makes, "" when it has no adapter. */
	protected static String rows(ListView lv) {
		ListAdapter ad = lv.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			sb.append(texts(ad.getView(i, null, lv))).append('\n');
		}
		return sb.toString();
	}

	/** Taps the row whose texts contain the text. */
	protected static void tapRow(ListView lv, String text) {
		ListAdapter ad = lv.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			if (texts(ad.getView(i, null, lv)).contains(text)) {
				lv.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no row with " + text + " in " + rows(lv));
	}

	/** Picks a state in the screen's status popup (its field "pop"), as a tap on its row would. */
	protected static void pickStatus(Activity a, String label) throws Exception {
		Field f = a.getClass().getDeclaredField("pop");
		f.setAccessible(true);
		ViewGroup rows = (ViewGroup) ((PopupWindow) f.get(a)).getContentView();
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			if (label.equals(((TextView) row.findViewById(com.jalriza.doctortree.R.id.tv)).getText().toString())) {
				row.performClick();
				settle();
				return;
			}
		}
		throw new AssertionError("no status " + label);
	}
}
