/*
 * Drives the doctor-circle tab through the CircleBase helpers and the fake server. Each test signs
 * a doctor in, opens the tab, taps views and lets queued work run with settle. It then checks both
 * the texts on screen and the server's records, such as a post's praisedBy list or a doctor's
 * circleInterests. The cases page and the discussions page are child fragments of the tab, found
 * with page.
 */
package com.jalriza.doctortree.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabWidget;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.utils.SharedPreferencesHelper;
import com.jalriza.doctortree.view.SendDicussAndCard;
import com.jalriza.doctortree.view.SettingFollowDepartmentsActivity;
import com.jalriza.doctortree.view.fragment.FragmentDoctorCircle;
import com.jalriza.doctortree.view.fragment.circle.FragmentCircleCard;
import com.jalriza.doctortree.view.fragment.circle.FragmentCircleDicuss;
import com.jalriza.doctortree.widget.DoctorInfoCirclePop;

import org.junit.Test;


/** The circle tab: cases, discussions, praise, the red dot, the followed departments. */
public class CircleTabTest extends CircleBase {

	/**
	 * Both pages keep their rows under the id lvfragmentcircle, so the fragment passed in decides
	 * which list comes back; the page's view must already exist.
	 */
	private static PullToRefreshListView list(android.support.v4.app.Fragment page) {
		return (PullToRefreshListView) page.getView().findViewById(R.id.lvfragmentcircle);
	}

	@Test
	public void casesThenDiscussionsPageByPage() throws Exception {
		signIn("1");
		// Twenty clones of post 2, a discussion, each get a new id and the title 讨论 plus their
		// index, so the discussions fill more than one page.
		for (int i = 0; i < 20; i++) {
			JSONObject p = server.byId("circlePosts", "2").clone();
			p.put("id", server.newId("circlePosts"));
			p.put("title", "讨论" + i);
			server.list("circlePosts").add(p);
		}
		FragmentDoctorCircle circle = openCircle();
		String cases = texts(list(page(circle, FragmentCircleCard.class)));
		assertTrue(cases.contains("难治性高血压病例分享") && cases.contains("股骨颈骨折合并糖尿病求助"));
		// The clones are discussions and must stay off the cases page.
		assertFalse(cases.contains("讨论0"));

		circle.getView().findViewById(R.id.rb_circle_dicuss).performClick();
		settle();
		PullToRefreshListView dicuss = list(page(circle, FragmentCircleDicuss.class));
		ListView lv = dicuss.getRefreshableView();
		HeaderViewListAdapter rows = (HeaderViewListAdapter) lv.getAdapter();
		// The list's adapter wraps header views, so the count is read from the wrapped adapter:
		// the first page holds 20 posts.
		assertEquals(20, rows.getWrappedAdapter().getCount());
		// Child 1, past the list's first child, must be the posting notice, ahead of the 20 added
		// posts.
		assertTrue(texts(lv.getChildAt(1)).contains("医生圈发帖须知"));
		// With 20 clones plus the 2 seeded discussions there are 22, so pulling up must bring the
		// 2 the first page left out.
		pullUp(dicuss);
		settle();
		assertEquals(22, rows.getWrappedAdapter().getCount());
	}

	@Test
	public void openingTheTabClearsItsRedDot() {
		signIn("1");
		// A count of 2 under the red-dot key stands for unseen updates before the tab opens.
		SharedPreferencesHelper.getInstance(app).put("unpdate_home_doc_center_red_data", 2);
		openCircle();
		// Tab 2 is the circle tab; its red point must be hidden.
		View tab = ((TabWidget) home.findViewById(android.R.id.tabs)).getChildTabViewAt(2);
		assertEquals(View.GONE, tab.findViewById(R.id.iv_red_point).getVisibility());
		// The default -1 tells a missing key from one reset to 0; the tab must store 0.
		assertEquals(0, SharedPreferencesHelper.getInstance(app).get("unpdate_home_doc_center_red_data", -1));
	}

	@Test
	public void likeThenUnlikeACase() {
		signIn("1");
		ListView lv = list(page(openCircle(), FragmentCircleCard.class)).getRefreshableView();
		// Rows are looked up again after each settle, because the list can rebuild them; the
		// fracture case is post 3.
		row(lv, "股骨颈骨折").findViewById(R.id.ll_zan).performClick();
		settle();
		// Doctor 1, 张明, is added to post 3's praisedBy on the server, and his name shows among the
		// row's praise names.
		assertTrue(praisedBy("3").contains("1"));
		assertTrue(texts(row(lv, "股骨颈骨折")).contains("[张明]"));
		row(lv, "股骨颈骨折").findViewById(R.id.ll_zan).performClick();
		settle();
		// A second tap takes both back.
		assertFalse(praisedBy("3").contains("1"));
		assertFalse(texts(row(lv, "股骨颈骨折")).contains("[张明]"));
	}

	@Test
	public void followedDepartmentsFilterTheCases() {
		signIn("1");
		FragmentDoctorCircle circle = openCircle();
		circle.getView().findViewById(R.id.rl_doc_menu).performClick();
		// The menu is a popup window outside the fragment's view tree, so it comes from the
		// Robolectric shadow of the application.
		PopupWindow menu = org.robolectric.Shadows.shadowOf(app).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.rl_setting_division).performClick();
		Intent next = nextStarted();
		// The settings screen is told which kind of circle it filters: "card", the cases.
		assertEquals("card", next.getStringExtra(DoctorInfoCirclePop.CIRCLE_TYPE));
		SettingFollowDepartmentsActivity setting = open(SettingFollowDepartmentsActivity.class, next);
		android.widget.GridView grid = (android.widget.GridView) setting.findViewById(R.id.choose_division_gridview);
		// Picks the grid item at position 1, whose department the server then stores as 1016.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		((com.jalriza.doctortree.widget.CNavigationBar) setting.findViewById(R.id.cnb_titlebar)).getLlRight().performClick();
		// Settles twice so that work started during the first round also finishes before the
		// checks.
		settle();
		settle();
		assertTrue(setting.isFinishing());
		assertEquals("1016", server.byKey("circleInterests", "doctorId", "1").getString("department"));
		String cases = texts(list(page(circle, FragmentCircleCard.class)));
		// With 1016 followed, the cases page keeps the fracture case and drops the hypertension
		// one.
		assertTrue(cases.contains("股骨颈骨折合并糖尿病求助"));
		assertFalse(cases.contains("难治性高血压病例分享"));
	}

	@Test
	public void anUncertifiedDoctorCannotPublish() {
		// Doctor 2 is not certified, so the discussion choice in the editor dialog only shows a
		// toast.
		signIn("2");
		FragmentDoctorCircle circle = openCircle();
		circle.getView().findViewById(R.id.ll_editor).performClick();
		latestDialog().findViewById(R.id.ll_toDicuss).performClick();
		assertEquals(app.getString(R.string.unauthorized_reminder), lastToast());
		Intent next = nextStarted();
		// Nothing may be started, or at most a screen other than the publishing one.
		assertTrue(next == null || !SendDicussAndCard.class.getName().equals(next.getComponent().getClassName()));
	}
}
