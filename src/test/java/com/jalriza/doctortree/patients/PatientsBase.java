package com.jalriza.doctortree.patients;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalriza.doctortree.RoboBase;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** The patients area's tests: signed in as doctor 1, the store's patient lists put back after each test. */
public abstract class PatientsBase extends RoboBase {

	private static final String[] LISTS = { "patients", "groups", "patientApplies", "freeChats" };
	private final Map<String, String> saved = new HashMap<String, String>();

	@Before
	public void signedInWithTheSeed() {
		for (String name : LISTS) {
			saved.put(name, server.list(name).toJSONString());
		}
		signIn("1");
	}

	@After
	public void putTheStoreBack() {
		for (String name : LISTS) {
			server.store.put(name, JSON.parseArray(saved.get(name)));
		}
	}

	protected JSONObject patient(String id) {
		return server.byKey("patients", "patientId", id);
	}

	/** Types into the open dialog's field (when given) and presses its button with that text. */
	protected static void answerDialog(String input, String button) {
		Dialog d = ShadowDialog.getLatestDialog();
		View root = d.getWindow().getDecorView();
		if (input != null) {
			((EditText) find(root, EditText.class, null)).setText(input);
		}
		find(root, TextView.class, button).performClick();
		settle();
	}

	/** The first view of that type (with that text, when given) under root. */
	protected static View find(View root, Class<?> type, String text) {
		if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), type, text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** Adds n patients of doctor 1 to the store, in the group given. */
	protected void addPatients(int n, String groupId) {
		JSONArray list = server.list("patients");
		for (int i = 0; i < n; i++) {
			JSONObject p = new JSONObject(true);
			p.put("patientId", "" + (500 + i));
			p.put("doctorId", "1");
			p.put("name", "患者" + i);
			p.put("sex", "1");
			p.put("age", "50");
			p.put("vip", "0");
			p.put("groupId", groupId);
			p.put("dpid", "" + (5000 + i));
			p.put("portrait", "");
			list.add(p);
		}
	}
}
