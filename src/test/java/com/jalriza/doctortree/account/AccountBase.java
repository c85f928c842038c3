package com.jalriza.doctortree.account;

import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.jalriza.doctortree.RoboBase;

import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Helpers of the account tests: the next screen by name, and the dialog on top. */
abstract class AccountBase extends RoboBase {

	/** Waits for the app to start a screen and gives its class name. */
	static String nextScreen() {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);
		return next[0].getComponent().getClassName();
	}

	/** The code the stand-in last sent to the phone for the purpose (login, register, reset). */
	static String code(StubServer server, String phone, String purpose) {
		for (Object o : server.list("smsCodes")) {
			JSONObject c = (JSONObject) o;
			if (phone.equals(c.getString("mobile")) && purpose.equals(c.getString("purpose"))) {
				return c.getString("code");
			}
		}
		return "";
	}

	/** The texts of the dialog shown last (null when none is showing). */
	static String dialogTexts() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null || !d.isShowing() ? null : texts(d.getWindow().getDecorView());
	}

	/** Clicks the button of the dialog on top that reads the given text. */
	static void clickDialogButton(String text) {
		Button b = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		assertNotNull(text, b);
		b.performClick();
		settle();
	}

	private static Button find(View v, String text) {
		if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
			return (Button) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = find(((ViewGroup) v).getChildAt(i), text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}
}
