package com.jalriza.doctortree.circle;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.jalriza.doctortree.RoboBase;
import com.jalriza.doctortree.view.HomeActivity;
import com.jalriza.doctortree.view.fragment.FragmentDoctorCircle;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** The circle's tests: the circle tab as HomeActivity hosts it; each test leaves the circle's store as it found it. */
public abstract class CircleBase extends RoboBase {

	private static final String[] LISTS = { "circlePosts", "circleComments", "circleMessages", "circleInterests",
			"circleFollows", "circleApplies", "circleImages" };
	private final Map<String, String> saved = new HashMap<String, String>();

	@Before
	public void keepStore() {
		for (String name : LISTS) {
			saved.put(name, server.list(name).toJSONString());
		}
	}

	@After
	public void restoreStore() {
		for (String name : LISTS) {
			server.store.put(name, JSON.parseArray(saved.get(name)));
		}
	}

	protected HomeActivity home;

	/** The home screen opened on the circle tab (tab index 2), as the app selects it. */
	protected FragmentDoctorCircle openCircle() {
		home = open(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra("open_personal_center", 2));
		return (FragmentDoctorCircle) home.getSupportFragmentManager().findFragmentByTag("医生圈");
	}

	protected static <T extends Fragment> T page(FragmentDoctorCircle circle, Class<T> type) {
		for (Fragment f : circle.getChildFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		return null;
	}

	/** The shown row of a list whose texts contain the text. */
	protected static View row(ListView lv, String text) {
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (texts(lv.getChildAt(i)).contains(text)) {
				return lv.getChildAt(i);
			}
		}
		throw new AssertionError("no row with " + text + " in " + texts(lv));
	}

	/** Taps the row of a list whose texts contain the text, as a finger would. */
	protected static void tapRow(ListView lv, String text) {
		View v = row(lv, text);
		int pos = lv.getPositionForView(v);
		lv.performItemClick(v, pos, lv.getItemIdAtPosition(pos));
		settle();
	}

	/** Clicks the view under the root that shows exactly this text. */
	protected static void clickText(View root, String text) {
		View v = withText(root, text);
		if (v == null) {
			throw new AssertionError("no " + text + " in " + texts(root));
		}
		v.performClick();
		settle();
	}

	private static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected static View latestDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d.getWindow().getDecorView();
	}

	/** The doctor ids that praised a post. */
	protected JSONArray praisedBy(String postId) {
		return server.byId("circlePosts", postId).getJSONArray("praisedBy");
	}
}
