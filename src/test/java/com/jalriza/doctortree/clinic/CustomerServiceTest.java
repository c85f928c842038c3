/*
 * Robolectric tests for the customer service screen. One test taps the online service button and
 * checks the chat screen it starts and the name it stores. The other taps the call button,
 * confirms the dialog and checks the dial intent. The button helper finds a dialog button by its
 * label.
 */
package com.jalriza.doctortree.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalriza.doctortree.R;
import com.jalriza.doctortree.view.CustomerServiceActivity;
import com.jalriza.doctortree.view.OnlineChatActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

public class CustomerServiceTest extends ClinicBase {

	@Test
	public void onlineServiceOpensTheChatWithTheServiceAccount() {
		signIn("1");
		CustomerServiceActivity a = open(CustomerServiceActivity.class);
		a.findViewById(R.id.btnCustomerServise).performClick();
		Intent[] chat = new Intent[1];
		// A lambda can't assign a local, so the next started intent goes into a one-element array.
		// The wait ends once that intent is non-null.
		waitFor(() -> (chat[0] = nextStarted()) != null);
		assertEquals(OnlineChatActivity.class.getName(), chat[0].getComponent().getClassName());
		assertTrue(chat[0].getBooleanExtra("isDocChat", false));
		Map<?, ?> data = (Map<?, ?>) chat[0].getSerializableExtra("data");
		// The three chat extras are joined with | so one assertion checks them all. The expected
		// tId is the id of doctor 1's csSessions entry on the test server.
		assertEquals("9|4|" + server.byKey("csSessions", "doctorId", "1").getString("id"),
				data.get("oppositeId") + "|" + data.get("FromType") + "|" + data.get("tId"));
		assertEquals("医生树客服", pref("doc_name_info", ""));
	}

	@Test
	public void callingDialsTheHotlineAfterConfirming() {
		signIn("1");
		CustomerServiceActivity a = open(CustomerServiceActivity.class);
		a.findViewById(R.id.btnCallCustomerServise).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The confirm button is found by its label, searching the dialog's whole view tree.
		button(d.getWindow().getDecorView(), "拨打").performClick();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000123456", dial.getDataString());
	}

	/**
	 * Depth-first search that returns the first Button whose text equals the label. A view that is
	 * not a ViewGroup skips the loop. Null means no match anywhere under v.
	 */
	private static Button button(View v, String text) {
		if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
			return (Button) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Button b = button(((ViewGroup) v).getChildAt(i), text);
			if (b != null) {
				return b;
			}
		}
		return null;
	}
}
