/*
 * Shared helpers for the record tests, built on the server, sign-in and waiting calls inherited
 * from RoboBase. Some helpers add cases and appendixes straight into the server's lists. Others
 * drive the UI as a user would: click a list row by a key of its item, read or click the latest
 * dialog, and take a photo by writing a picture to the camera intent's output uri. recordVoice
 * records a voice note by writing bytes into the recorder's current file between a touch down and
 * a touch up. field and data reach into objects and intents for values the screens keep to
 * themselves.
 */
package com.jalriza.doctortree.records;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalriza.doctortree.RoboBase;
import com.jalriza.doctortree.domain.CPatient;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Helpers of the record and sign tests. */
abstract class RecordsBase extends RoboBase {

	/** The patient as MyPatientDetailsActivity passes it ("data"). */
	Intent withPatient(Class<?> screen, String patientId) {
		// The stored patient is round-tripped through JSON into a CPatient, so the extra is built
		// from the server's current data for that patientId.
		Intent i = new Intent(app, screen);
		i.putExtra("data", JSON.parseObject(JSON.toJSONString(server.byKey("patients", "patientId", patientId)), CPatient.class));
		return i;
	}

	/** A record of the store, made for one test. */
	JSONObject addCase(String dpid, String caseType, String content) {
		// The ordered JSONObject keeps keys in insertion order, and the id is 900 plus the current
		// count: with 3 cases the new one gets "903", and each call adds one more.
		JSONObject c = new JSONObject(true);
		c.put("caseId", "" + (900 + server.list("cases").size()));
		c.put("dpid", dpid);
		c.put("caseType", caseType);
		c.put("content", content);
		c.put("caseDate", "2026-12-01 00:00:00");
		c.put("ctime", "2026-12-01 08:00:00");
		server.list("cases").add(c);
		return c;
	}

	JSONObject addAppendix(JSONObject c, String type) {
		JSONObject a = new JSONObject(true);
		// Uses the same numbering over caseAppendixes; filePath is case/<caseId>/<appendixId> with
		// .amr for type "2" and .jpg otherwise, and only type "2" gets a length of four seconds.
		a.put("appendixId", "" + (900 + server.list("caseAppendixes").size()));
		a.put("caseId", c.getString("caseId"));
		a.put("type", type);
		a.put("filePath", "case/" + c.getString("caseId") + "/" + a.getString("appendixId") + ("2".equals(type) ? ".amr" : ".jpg"));
		if ("2".equals(type)) {
			a.put("second", "4");
		}
		server.list("caseAppendixes").add(a);
		return a;
	}

	static Intent waitStarted() {
		// A one-element array lets the lambda keep the intent it found, while waitFor retries
		// until nextStarted yields one that is not null.
		Intent[] found = new Intent[1];
		waitFor(() -> (found[0] = nextStarted()) != null);
		return found[0];
	}

	/** Finds the list row whose item has key = value and clicks (or long-clicks) it. */
	static void clickRow(ListView lv, String key, String value, boolean longClick) {
		// Scans the adapter's items rather than the visible rows, skips items that are not maps,
		// and stops at the first match; when nothing matches, an AssertionError names the key and
		// value.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object item = lv.getAdapter().getItem(i);
			if (item instanceof Map && value.equals(((Map<?, ?>) item).get(key))) {
				if (longClick) {
					// Calls the long-click listener directly with no view, so a list without such
					// a listener fails with a NullPointerException.
					lv.getOnItemLongClickListener().onItemLongClick(lv, null, i, i);
				} else {
					lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
				}
				return;
			}
		}
		throw new AssertionError("no row " + key + "=" + value);
	}

	/** The texts of the dialog shown last. */
	static String dialogTexts() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Fails the test when no dialog has been shown yet.
		assertNotNull(d);
		return texts(d.getWindow().getDecorView());
	}

	/** Clicks the button with this text in the dialog shown last. */
	static void clickInDialog(String text) {
		View b = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		assertNotNull(text, b);
		b.performClick();
		settle();
	}

	/**
	 * Depth-first search for the first TextView whose text equals the given one; buttons extend
	 * TextView, so dialog buttons are found by their label.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Takes a photo as the camera would: the picture is written where PhotoImageUtils asked for it. */
	static String takePhoto(Activity screen, View addButton) throws Exception {
		addButton.performClick();
		// Item 1 of the choice dialog followed by the positive button makes the screen start the
		// camera intent.
		android.app.AlertDialog choice = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		choice.getListView().performItemClick(null, 1, 1);
		choice.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Intent camera = waitStarted();
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(8, 6, java.awt.image.BufferedImage.TYPE_INT_RGB);
		// An 8 by 6 PNG is written to the path the screen put in EXTRA_OUTPUT, and then RESULT_OK
		// is delivered with no data intent.
		javax.imageio.ImageIO.write(img, "png", new File(out.getPath()));
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		settle();
		return out.getPath();
	}

	/** Records a voice note by holding the button: the microphone's bytes go to the recorder's file. */
	static void recordVoice(Activity screen, View button, int seconds, String bytes) throws Exception {
		button.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
		// The recorder's current output file is reached through the screen's utils field and its
		// mVoiceHandler, and the given bytes are written there as the recording's content.
		Object handler = field(field(screen, "utils"), "mVoiceHandler");
		File file = (File) field(handler, "current");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes.getBytes("UTF-8"));
		}
		Thread.sleep(seconds * 1000 + 50); // the length is taken from the wall clock
		button.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		// After the release the main looper is advanced 600 ms, so delayed posts run before
		// settle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		settle();
	}

	/**
	 * Looks the field up on the object's class and then on each superclass in turn, so inherited
	 * private fields are reached; when no class declares it, the last NoSuchFieldException is
	 * rethrown.
	 */
	static Object field(Object o, String name) throws Exception {
		Class<?> c = o.getClass();
		while (true) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
				if (c == null) {
					throw e;
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	static HashMap<String, Object> data(Intent i) {
		// A "data" extra that is not a HashMap throws ClassCastException here, while the types of
		// its entries go unchecked.
		return (HashMap<String, Object>) i.getSerializableExtra("data");
	}
}
