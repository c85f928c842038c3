package com.jalriza.doctortree.revenue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.ListAdapter;

import com.alibaba.fastjson.JSONObject;
import com.jalriza.doctortree.RoboBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Helpers of the revenue and store tests: the rows a list shows, a row tapped, a pull-up. */
public abstract class RevenueBase extends RoboBase {

	/** Rows a test put in the store, taken out after it. */
	protected final List<Object> added = new ArrayList<Object>();

	@After
	public void dropAdded() {
		for (String list : new String[] { "accountOrders", "goods", "scoreOrders" }) {
			server.list(list).removeAll(added);
		}
	}

	/** Starts a screen and lets the stand-in answer all it asks, and what it asks after those answers. */
	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		T a = RoboBase.open(type, intent);
		List<String> log = StubServer.start().log;
		for (int i = 0, seen = -1, still = 0; i < 400 && still < 8; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			int now;
			synchronized (log) {
				now = log.size();
			}
			still = now == seen ? still + 1 : 0;
			seen = now;
		}
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	protected static <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** The texts of every data row of the list, header rows left out. */
	protected static String rows(AdapterView<?> list) {
		ListAdapter a = (ListAdapter) list.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItem(i) != null) {
				sb.append(texts(a.getView(i, null, list))).append('\n');
			}
		}
		return sb.toString();
	}

	/** Taps the data row at index i (header rows counted out). */
	protected static void tapRow(AdapterView<?> list, int i) {
		for (int p = 0, n = 0; p < list.getCount(); p++) {
			if (list.getItemAtPosition(p) != null && n++ == i) {
				list.performItemClick(null, p, p);
				settle();
				return;
			}
		}
		throw new AssertionError("no row " + i);
	}

	/** Types the text into the screen's field. */
	protected static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** Adds an income row of the signed-in doctor to the store. */
	protected JSONObject income(String doctorId, String tradeNo, String type, String fee, String patient, String date) {
		JSONObject o = new JSONObject(true);
		o.put("tradeNo", tradeNo);
		o.put("doctorId", doctorId);
		o.put("productName", "收入" + type);
		o.put("productType", type);
		o.put("description", "备注" + tradeNo);
		o.put("fee", fee);
		o.put("patientName", patient);
		o.put("age", "30");
		o.put("sex", "1");
		o.put("date", date);
		o.put("payDate", "");
		o.put("orderStatus", "3");
		server.list("accountOrders").add(o);
		added.add(o);
		return o;
	}
}
