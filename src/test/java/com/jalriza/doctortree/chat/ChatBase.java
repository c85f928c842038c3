/*
 * Helpers for the chat tests. signInWithUsers() signs a doctor in, saves an IM token and runs
 * RongYDataService until the doctor's user info is known; workPlatform() hosts FragmentMsgReminder
 * in a bare activity. The conversation helpers find the input field and buttons of the IM kit's
 * ConversationFragment by walking its views, and say() types and sends through them. saved() and
 * started() read back the server's chat rows and the screen an activity started.
 */
package com.jalriza.doctortree.chat;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalriza.doctortree.RoboBase;
import com.jalriza.doctortree.service.RongYDataService;
import com.jalriza.doctortree.utils.SharedPreferencesHelper;
import com.jalriza.doctortree.view.BaseActivity;
import com.jalriza.doctortree.view.fragment.FragmentMsgReminder;

import io.rong.imkit.fragment.ConversationFragment;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The chat tests' helpers: the patient lists the chat screens read, and the conversation view's parts. */
abstract class ChatBase extends RoboBase {

	/** Signs in and runs the user service as HomeActivity starts it: the doctor and the patients become the IM's users. */
	void signInWithUsers(String doctorId) {
		signIn(doctorId);
		// The IM token is the doctor id followed by ":chat", so doctor 1 gets "1:chat".
		SharedPreferencesHelper.getInstance(app).put("rongToken", doctorId + ":chat");
		// Creates the service and delivers one start command with no flags and start id 1.
		Robolectric.buildService(RongYDataService.class).create().startCommand(0, 1);
		// The service loads users asynchronously; the wait ends once the signed-in doctor is
		// known.
		waitFor(() -> RongYDataService.getUserInfoById(doctorId) != null);
	}

	/** The work platform (HomeActivity's first tab) on its own. */
	static FragmentActivity workPlatform() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// executePendingTransactions makes the add happen now, so the fragment's views exist when
		// the caller gets the host.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentMsgReminder()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		return host;
	}

	static ConversationFragment conversation(BaseActivity a) {
		// Takes the first fragment the activity holds, so the conversation fragment must be first
		// in the list.
		return (ConversationFragment) a.getSupportFragmentManager().getFragments().get(0);
	}

	static EditText input(ConversationFragment f) {
		return (EditText) find(f.getView(), EditText.class, null);
	}

	static void click(ConversationFragment f, String label) {
		find(f.getView(), Button.class, label).performClick();
	}

	static void say(ConversationFragment f, String text) {
		input(f).setText(text);
		click(f, "发送");
		settle();
	}

	static View find(View v, Class<?> type, String text) {
		// With text null any view of the type matches; with a text the view is cast to TextView,
		// so type must be a TextView kind such as Button or EditText.
		if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The server's saved chat rows of one conversation. */
	List<JSONObject> saved(String tId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : server.list("chats")) {
			// Rows match on tId and keep the order of the server's list.
			if (tId.equals(((JSONObject) o).getString("tId"))) {
				list.add((JSONObject) o);
			}
		}
		return list;
	}

	static Intent started(Activity from) {
		return org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
	}
}
