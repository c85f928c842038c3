/*
 * Drives HomeActivity under Robolectric against the stub server, signed in as doctor 1, and checks
 * four things: the work platform's banner, chat list and counters; the red dots on its entries and
 * tabs; the screens its entries start; and which tab the launch extra selects. Each test calls
 * home(tab) first, because that sets the home field that tabs(), current(), dot() and shown() all
 * read. Tests that flip "read" flags on the server's dyMsgs rows set them back to "0" at the end,
 * so later tests see the same unread state.
 */
package com.jalriza.doctortree.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.LinearLayout;

import com.jalriza.doctortree.R;
import com.jalriza.doctortree.utils.SharedPreferencesHelper;
import com.jalriza.doctortree.view.CustomerServiceActivity;
import com.jalriza.doctortree.view.GroupSendMsgActivity;
import com.jalriza.doctortree.view.HomeActivity;
import com.jalriza.doctortree.view.OnlineChatActivity;
import com.jalriza.doctortree.view.OutPatientListActivity;
import com.jalriza.doctortree.view.PhonePatientListActivity;
import com.jalriza.doctortree.view.SystemNotificationsActivity;
import com.jalriza.doctortree.view.fragment.FragmentDoctorCircle;
import com.jalriza.doctortree.view.fragment.FragmentMsgReminder;
import com.jalriza.doctortree.view.fragment.FragmentPersonalCenter;
import com.jalriza.doctortree.view.fragment.MyPatientFragment;

import org.junit.Test;

import java.util.HashMap;

/** The home screen's four tabs and its work platform (FragmentMsgReminder). */
public class HomeTest extends AccountBase {

	/**
	 * The activity under test, shared by all the helpers below and replaced by each home() call.
	 */
	private HomeActivity home;

	private HomeActivity home(int tab) {
		signIn("1");
		// The open_personal_center extra picks the first tab by index: 0 work platform, 1
		// patients, 2 circle, 3 personal center, as the instanceof checks in the tests show.
		home = open(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra("open_personal_center", tab));
		// Lets the tab fragments and their posted work run before the caller inspects any views.
		settle();
		return home;
	}

	/** The tab host (found by type: HomeActivity changes its id). */
	private FragmentTabHost tabs() {
		return find(home.getWindow().getDecorView());
	}

	/**
	 * Depth-first search in child order; the first FragmentTabHost met is returned, and null when
	 * the tree holds none.
	 */
	private static FragmentTabHost find(View v) {
		if (v instanceof FragmentTabHost) {
			return (FragmentTabHost) v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				FragmentTabHost t = find(((android.view.ViewGroup) v).getChildAt(i));
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	private Fragment current() {
		// The fragment manager holds each tab's fragment under the tab's tag, so looking up the
		// current tag gives the selected tab's fragment.
		return home.getSupportFragmentManager().findFragmentByTag(tabs().getCurrentTabTag());
	}

	private boolean dot(int tab) {
		// A tab has a dot only when its tab view's iv_red_point is VISIBLE; GONE and INVISIBLE
		// both count as no dot.
		return tabs().getTabWidget().getChildTabViewAt(tab).findViewById(R.id.iv_red_point).getVisibility() == View.VISIBLE;
	}

	private String shown(int id) {
		return texts(home.findViewById(id));
	}

	@Test
	public void theWorkPlatformShowsTheDoctorItsCountsAndRecentChats() {
		home(0);
		assertTrue(current() instanceof FragmentMsgReminder);
		// The banner, chat list and advert fill in asynchronously, so the test polls until all
		// three are ready before it asserts on their texts.
		waitFor(() -> shown(R.id.home_banner).contains("200.50") && shown(R.id.ll_chat_list).contains("[医生树小助手]")
				&& home.findViewById(R.id.bv_advert).getVisibility() == View.VISIBLE);
		String banner = shown(R.id.home_banner);
		// The bracketed count must equal the number of server patients whose doctorId is "1", so
		// adding a patient for doctor 1 to the stub data changes the expected text with it.
		assertTrue(banner, banner.contains("张明,你好") && banner.contains("已认证")
				&& banner.contains("[" + server.list("patients").stream().filter(p -> "1".equals(((com.alibaba.fastjson.JSONObject) p).getString("doctorId"))).count() + "]"));
		String chats = shown(R.id.ll_chat_list);
		assertTrue(chats, chats.contains("[王芳]") && chats.contains("医生您好，血压又高了"));
		// The work platform stores a value under FragmentMsgReminder.TREE_id in shared
		// preferences; the value this stub data yields is polled for, since it is written after
		// loading.
		waitFor(() -> "9".equals(SharedPreferencesHelper.getInstance(app).get(FragmentMsgReminder.TREE_id, "")));
	}

	@Test
	public void theRedDotsFollowTheCounters() {
		home(0);
		// Waits for the clinic dot, the circle tab's dot, the call-us dot and an unread chat count
		// of 3; the telephone dot and the first tab's dot are then checked without waiting.
		waitFor(() -> home.findViewById(R.id.v_clinic_red).getVisibility() == View.VISIBLE && dot(2)
				&& home.findViewById(R.id.v_call_us_red).getVisibility() == View.VISIBLE
				&& "[3]".equals(texts(home.findViewById(R.id.tv_chat_unread))));
		assertEquals(View.VISIBLE, home.findViewById(R.id.v_tel_red).getVisibility());
		assertTrue(dot(0));
		// No settle follows the click, so hiding the call-us dot has to happen during the click
		// itself.
		home.findViewById(R.id.rl_call_us).performClick();
		assertEquals(View.GONE, home.findViewById(R.id.v_call_us_red).getVisibility());
	}

	@Test
	public void theEntriesOpenTheirScreens() {
		home(0);
		int[] entries = { R.id.rl_clinic, R.id.rl_tel, R.id.rl_sys, R.id.rl_call_us, R.id.rl_group };
		Class<?>[] screens = { OutPatientListActivity.class, PhonePatientListActivity.class,
				SystemNotificationsActivity.class, CustomerServiceActivity.class, GroupSendMsgActivity.class };
		// entries and screens are paired by index, so both arrays must keep the same length and
		// order.
		for (int i = 0; i < entries.length; i++) {
			home.findViewById(entries[i]).performClick();
			// The started intent is read right after each click with no settle, so each entry has
			// to start its screen during the click.
			assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
		}
	}

	@Test
	public void theClinicScreenClearsItsDot() {
		home(0);
		home.findViewById(R.id.rl_clinic).performClick();
		// Running the started OutPatientListActivity must reset the stored clinic dot count to 0
		// and mark server message 1 read; the -1 default keeps the wait going until that is
		// written.
		open(OutPatientListActivity.class, nextStarted());
		waitFor(() -> (Integer) SharedPreferencesHelper.getInstance(app).get("unpdate_home_clinic_red_data", -1) == 0);
		assertEquals("1", server.byId("dyMsgs", "1").getString("read"));
		// Both messages go back to unread so the dots the other tests expect are still there.
		server.byId("dyMsgs", "1").put("read", "0");
		server.byId("dyMsgs", "2").put("read", "0");
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aChatRowOpensTheConversation() {
		home(0);
		waitFor(() -> ((LinearLayout) home.findViewById(R.id.ll_chat_list)).getChildCount() > 0);
		((LinearLayout) home.findViewById(R.id.ll_chat_list)).getChildAt(0).performClick();
		Intent chat = nextStarted();
		assertEquals(OnlineChatActivity.class.getName(), chat.getComponent().getClassName());
		// The intent's data extra is a HashMap; with this stub data the first chat row is the
		// conversation with oppositeId "101".
		assertEquals("101", ((HashMap<String, Object>) chat.getSerializableExtra("data")).get("oppositeId"));
	}

	@Test
	public void thePatientsTabOpens() {
		home(0);
		// Switches tabs through the host itself; settle lets the fragment transaction run before
		// current() looks the fragment up.
		tabs().setCurrentTab(1);
		settle();
		assertTrue(current() instanceof MyPatientFragment);
	}

	@Test
	public void theCircleTabOpensAndClearsItsDot() {
		home(2);
		assertTrue(current() instanceof FragmentDoctorCircle);
		// The circle tab's dot clears once the screen has marked server message 3 read; the flag
		// is reset below for the other tests.
		waitFor(() -> !dot(2));
		assertEquals("1", server.byId("dyMsgs", "3").getString("read"));
		server.byId("dyMsgs", "3").put("read", "0");
	}

	@Test
	public void openPersonalCenterPicksTheTabWithTheDoctorsData() {
		home(3);
		assertTrue(current() instanceof FragmentPersonalCenter);
		String all = texts(home.getWindow().getDecorView());
		// The personal center must show the signed-in doctor's name, title and hospital as held in
		// the server's data for doctor 1.
		assertTrue(all, all.contains("[张明]") && all.contains("[主任医师]") && all.contains("[市第一人民医院]"));
	}
}
