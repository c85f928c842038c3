/*
 * Checks the activity pages reached from the profile: the personal centre's activity-reward row
 * loads the activity URL in the common web view, a row's button in the activities list opens that
 * activity's details, and the contact page opens. Each screen is opened with the intent the
 * previous click started, and the checks read the title bar's texts.
 */
package com.jalriza.doctortree.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.view.CommonWebViewActivity;
import com.jalriza.doctortree.view.HomeActivity;
import com.jalriza.doctortree.view.MyActivitiesActivity;
import com.jalriza.doctortree.view.MyActivityDetailsActivity;
import com.jalriza.doctortree.view.MyContactActivity;

import org.junit.Test;

public class MyActivitiesTest extends ProfileBase {

	@Test
	public void theCentresActivityRowShowsTheActivityPage() {
		signIn("1");
		// Extra open_personal_center set to 3 opens home on the personal-centre tab, where the
		// reward row lives.
		HomeActivity home = open(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra("open_personal_center", 3));
		home.findViewById(R.id.rlActivityReward).performClick();
		CommonWebViewActivity page = open(CommonWebViewActivity.class, nextStarted());
		assertEquals(ConstantsValue.activity_url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
		assertTrue(texts(page.findViewById(R.id.cnb_titlebar)).contains("[活动奖励]"));
	}

	@Test
	public void anActivitysButtonOpensItsDetails() {
		signIn("1");
		MyActivitiesActivity a = open(MyActivitiesActivity.class);
		ListView list = (ListView) a.findViewById(R.id.lvActivities);
		// Doctor 1's seed gives five activities.
		assertEquals(5, list.getAdapter().getCount());
		// getView builds the third row on its own, outside the list, so its button can be clicked
		// without the list having laid it out.
		View row = list.getAdapter().getView(2, null, list);
		row.findViewById(R.id.btnGo).performClick();
		Intent next = nextStarted();
		assertEquals(MyActivityDetailsActivity.class.getName(), next.getComponent().getClassName());
		MyActivityDetailsActivity d = open(MyActivityDetailsActivity.class, next);
		// The details title shows the theme of the entry at position 2, which shows the row's own
		// item was passed on.
		assertTrue(texts(d.findViewById(R.id.cnb_titlebar)).contains("[活动主题2]"));
	}

	@Test
	public void theContactPageOpens() {
		signIn("1");
		MyContactActivity c = open(MyContactActivity.class);
		assertTrue(texts(c.findViewById(R.id.cnb_titlebar)).contains("[联系我们]"));
	}
}
