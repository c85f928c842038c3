/*
 * Covers the doctor side of the circle: the doctor list and its search, a doctor's profile,
 * following by sending a verification message, agreeing to a follow request, paging through
 * requests, the followed-doctor list and unfollowing. doctors opens the circle tab, switches to
 * its doctor page and returns that page's inner ListView. It leaves the circle field set for the
 * search box and buttons the tests use next. CircleBase saves the circle lists before each test
 * and restores them after, so seeds such as follows last only one test.
 */
package com.jalriza.doctortree.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.view.DoctorDetail;
import com.jalriza.doctortree.view.MyWatchlistActivity;
import com.jalriza.doctortree.view.VerificationInforActivity;
import com.jalriza.doctortree.view.applyFocusListActivity;
import com.jalriza.doctortree.view.fragment.FragmentDoctorCircle;
import com.jalriza.doctortree.view.fragment.circle.FragmentCircleDoctor;
import com.jalriza.doctortree.widget.CNavigationBar;

import org.junit.Test;


/** Finding doctors, a doctor's profile, following with a message, follow requests, followed doctors. */
public class CircleDoctorsTest extends CircleBase {

	/**
	 * Set by doctors(); any test that reads it must call doctors() first.
	 */
	private FragmentDoctorCircle circle;

	private ListView doctors() {
		circle = openCircle();
		circle.getView().findViewById(R.id.rb_circle_doctor).performClick();
		settle();
		return ((PullToRefreshListView) page(circle, FragmentCircleDoctor.class).getView().findViewById(R.id.ptrlv)).getRefreshableView();
	}

	private DoctorDetail openDoctor(String id) {
		return open(DoctorDetail.class, new Intent(app, DoctorDetail.class).putExtra("doctorId", id));
	}

	private void follows(String from, String to) {
		// Seeds a follow row with the fixed id 9; each test seeds at most one, and CircleBase's
		// restore removes it afterwards.
		JSONObject f = new JSONObject();
		f.put("id", "9");
		f.put("fromId", from);
		f.put("toId", to);
		server.list("circleFollows").add(f);
	}

	@Test
	public void doctorsAreListedAndSearched() {
		signIn("1");
		ListView lv = doctors();
		waitFor(() -> texts(lv).contains("[张明]") && texts(lv).contains("[李华]"));
		((EditText) circle.getView().findViewById(R.id.et_search_doc)).setText("骨科");
		// The search text must narrow the list from both doctors to just one of them.
		circle.getView().findViewById(R.id.ll_search_doc).performClick();
		waitFor(() -> texts(lv).contains("[李华]") && !texts(lv).contains("[张明]"));
	}

	@Test
	public void aDoctorRowOpensHisProfile() {
		signIn("1");
		tapRow(doctors(), "李华");
		DoctorDetail detail = open(DoctorDetail.class, nextStarted());
		String shown = texts(detail.getWindow().getDecorView());
		assertTrue(shown.contains("[李华]") && shown.contains("[市中心医院]") && shown.contains("[骨科]") && shown.contains("[关节外科]"));
		// For a doctor not yet followed the button reads 关注; unfollowAfterConfirming expects 取消关注
		// once a follow exists.
		assertTrue(shown.contains("[关注]"));
	}

	@Test
	public void followingSendsAMessage() {
		signIn("1");
		DoctorDetail detail = openDoctor("2");
		detail.findViewById(R.id.ll_addFocus).performClick();
		settle();
		Intent next = nextStarted();
		assertEquals("2", next.getStringExtra("doctorId"));
		VerificationInforActivity ver = open(VerificationInforActivity.class, next);
		((EditText) ver.findViewById(R.id.ver_send_content)).setText("我是张明，想和您交流");
		((CNavigationBar) ver.findViewById(R.id.cnb_titlebar)).getTvRight().performClick();
		settle();
		assertEquals("验证信息已发送", lastToast());
		assertTrue(ver.isFinishing());
		// The request must be stored as a circleApplies row from 1 to 2 holding the typed message.
		JSONObject apply = server.byKey("circleApplies", "fromId", "1");
		assertEquals("2", apply.getString("toId"));
		assertEquals("我是张明，想和您交流", apply.getString("message"));
	}

	@Test
	public void anEmptyVerificationMessageIsRefused() {
		signIn("1");
		VerificationInforActivity ver = open(VerificationInforActivity.class,
				new Intent(app, VerificationInforActivity.class).putExtra("doctorId", "2"));
		((CNavigationBar) ver.findViewById(R.id.cnb_titlebar)).getTvRight().performClick();
		assertEquals("验证信息不能为空", lastToast());
	}

	@Test
	public void aVerificationMessageOver200CharactersIsRefused() {
		signIn("1");
		VerificationInforActivity ver = open(VerificationInforActivity.class,
				new Intent(app, VerificationInforActivity.class).putExtra("doctorId", "2"));
		((EditText) ver.findViewById(R.id.ver_send_content)).setText(new String(new char[201]).replace('\0', '字'));
		((CNavigationBar) ver.findViewById(R.id.cnb_titlebar)).getTvRight().performClick();
		// The 201 characters are one over the 200 limit, and the refusal must leave no application
		// stored.
		assertEquals("验证信息不能超过200个字", lastToast());
		assertNull(server.byKey("circleApplies", "fromId", "1"));
	}

	@Test
	public void aFollowRequestIsAgreed() {
		JSONObject a = new JSONObject();
		a.put("id", "1");
		a.put("fromId", "1");
		a.put("toId", "2");
		a.put("message", "我是张明，想和您交流");
		a.put("status", "0");
		a.put("time", "2026-12-15 09:00");
		server.list("circleApplies").add(a);
		signIn("2");
		applyFocusListActivity apply = open(applyFocusListActivity.class);
		ListView lv = ((PullToRefreshListView) apply.findViewById(R.id.apply_focus_lv)).getRefreshableView();
		assertTrue(texts(row(lv, "张明")).contains("[我是张明，想和您交流]"));
		// clickText needs a view showing exactly 同意 and searches only inside that request's row.
		// The row must then read 已同意, and a follow from 1 to 2 must exist.
		clickText(row(lv, "张明"), "同意");
		assertTrue(texts(row(lv, "张明")).contains("[已同意]"));
		assertEquals("2", server.byKey("circleFollows", "fromId", "1").getString("toId"));
	}

	@Test
	public void moreFollowRequestsLoadOnPullUp() throws Exception {
		// Seeds 25 pending requests to doctor 2 so the list has more than a handful to page
		// through.
		for (int i = 1; i <= 25; i++) {
			JSONObject a = new JSONObject();
			a.put("id", "" + i);
			a.put("fromId", "1");
			a.put("toId", "2");
			a.put("message", "请求" + i);
			a.put("status", "0");
			a.put("time", "2026-12-15 09:00");
			server.list("circleApplies").add(a);
		}
		signIn("2");
		applyFocusListActivity apply = open(applyFocusListActivity.class);
		PullToRefreshListView ptr = (PullToRefreshListView) apply.findViewById(R.id.apply_focus_lv);
		// Mode BOTH allows the pull-up; afterwards the adapter's data rows, with header and footer
		// views subtracted, must number all 25.
		assertEquals(PullToRefreshBase.Mode.BOTH, ptr.getMode());
		pullUp(ptr);
		ListView lv = ptr.getRefreshableView();
		waitFor(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 25);
	}

	@Test
	public void followedDoctorsAreListed() {
		follows("1", "2");
		signIn("1");
		doctors();
		circle.getView().findViewById(R.id.rlMyDoctor).performClick();
		MyWatchlistActivity list = open(MyWatchlistActivity.class, nextStarted());
		String shown = texts(list.getWindow().getDecorView());
		assertTrue(shown.contains("[李华]") && shown.contains("[副主任医师]"));
		// Only doctor 2 is followed, so the signed-in doctor 1 must not be listed.
		assertFalse(shown.contains("[张明]"));
	}

	@Test
	public void unfollowAfterConfirming() {
		follows("1", "2");
		signIn("1");
		DoctorDetail detail = openDoctor("2");
		assertTrue(texts(detail.getWindow().getDecorView()).contains("[取消关注]"));
		// With a follow present the same button unfollows, but only after the dialog's 确定; the
		// follow list must then be empty and the profile closing.
		detail.findViewById(R.id.ll_addFocus).performClick();
		settle();
		clickText(latestDialog(), "确定");
		assertTrue(server.list("circleFollows").isEmpty());
		assertTrue(detail.isFinishing());
	}
}
