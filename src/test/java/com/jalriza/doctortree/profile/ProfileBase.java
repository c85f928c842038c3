package com.jalriza.doctortree.profile;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jalriza.doctortree.RoboBase;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** The profile tests' helpers: the store lists they change are put back after each test, dialogs are clicked by text. */
public abstract class ProfileBase extends RoboBase {

	private static final String[] LISTS = { "doctors", "meals", "outSlots", "questions", "uploads" };
	private final Map<String, String> saved = new HashMap<String, String>();

	@Before
	public void keepStore() {
		for (String name : LISTS) {
			saved.put(name, JSON.toJSONString(server.list(name)));
		}
	}

	@After
	public void restoreStore() {
		for (String name : LISTS) {
			server.store.put(name, JSON.parseArray(saved.get(name)));
		}
	}

	/**
	 * Waits until the latest dialog shows the text: ProgressDialogUtils' one dialog outlives a test, so whether a
	 * request's "正在加载…" shows first depends on the tests before.
	 */
	protected static void waitForDialog(String text) {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
	}

	/** Clicks the view showing the text in the latest dialog. */
	protected static void clickInDialog(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		View v = find(d.getWindow().getDecorView(), text);
		if (v == null) {
			throw new AssertionError("no \"" + text + "\" in the dialog: " + texts(d.getWindow().getDecorView()));
		}
		v.performClick();
		settle();
	}

	protected static View find(View v, String text) {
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
}
