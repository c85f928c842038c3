/*
 * Follows the circle tab's popup menu and the my-circle screen to the screens they open, and
 * checks which posts each one lists. The menu helper opens the tab, taps a popup row and returns
 * the intent it started; open turns that intent into the screen and shown collects its texts. Two
 * tests set FragmentMsgReminder.TREE_id in shared preferences to change what an author's avatar
 * opens, then set it back to an empty string.
 */
package com.jalriza.doctortree.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.utils.SharedPreferencesHelper;
import com.jalriza.doctortree.view.CustomerServiceActivity;
import com.jalriza.doctortree.view.EssenceActivity;
import com.jalriza.doctortree.view.MessageDetail;
import com.jalriza.doctortree.view.MyCircleDetail;
import com.jalriza.doctortree.view.MyCirclle;
import com.jalriza.doctortree.view.fragment.FragmentDoctorCircle;
import com.jalriza.doctortree.view.fragment.FragmentMsgReminder;
import com.jalriza.doctortree.view.fragment.circle.FragmentCircleCard;
import com.jalriza.doctortree.widget.CNavigationBar;

import org.junit.Test;
import org.robolectric.Shadows;

/** The circle menu's screens: the essence, my posts, the ones I joined, messages; and the customer-service authors. */
public class MyCircleTest extends CircleBase {

	/** Opens the circle tab's menu and taps one of its rows; returns the screen it starts. */
	private Intent menu(int rowId) {
		FragmentDoctorCircle circle = openCircle();
		circle.getView().findViewById(R.id.rl_doc_menu).performClick();
		// The popup is outside the tab's view tree, so it comes from the Robolectric shadow of the
		// application.
		PopupWindow pop = Shadows.shadowOf(app).getLatestPopupWindow();
		pop.getContentView().findViewById(rowId).performClick();
		return nextStarted();
	}

	private static String shown(android.app.Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	@Test
	public void theEssenceListsTheMarkedPosts() {
		signIn("1");
		String shown = shown(open(EssenceActivity.class, menu(R.id.rl_elite)));
		assertTrue(shown.contains("膝关节置换术后康复讨论") && shown.contains("难治性高血压病例分享"));
		// Only posts marked as essence show: the knee discussion and the hypertension case, not
		// the fracture case or the notice.
		assertFalse(shown.contains("股骨颈骨折") || shown.contains("医生圈发帖须知"));
	}

	@Test
	public void myPublishedDiscussions() {
		signIn("1");
		MyCircleDetail mine = open(MyCircleDetail.class, menu(R.id.rl_my_release_topic));
		String shown = shown(mine);
		assertTrue(shown.contains("[" + app.getString(R.string.my_circle_release_dicuss) + "]"));
		// Among discussions, doctor 1 published only the notice; the knee discussion and the
		// hypertension case must not be listed.
		assertTrue(shown.contains("医生圈发帖须知"));
		assertFalse(shown.contains("膝关节置换") || shown.contains("难治性高血压"));
	}

	@Test
	public void theDiscussionsIJoined() {
		signIn("1");
		String shown = shown(open(MyCircleDetail.class, menu(R.id.rl_participation_topic)));
		// Doctor 1 joined the knee discussion, post 2, which holds his comment; his own notice is
		// not listed.
		assertTrue(shown.contains("膝关节置换术后康复讨论"));
		assertFalse(shown.contains("医生圈发帖须知"));
	}

	@Test
	public void anAnonymousAuthorsAvatarInTheDiscussionsIJoinedOpensNoPage() {
		// isName 1 marks post 2's author as anonymous.
		server.byId("circlePosts", "2").put("isName", "1");
		signIn("1");
		// Even with TREE_id set to 9, the avatar tap must start nothing.
		SharedPreferencesHelper.getInstance(app).put(FragmentMsgReminder.TREE_id, "9");
		MyCircleDetail joined = open(MyCircleDetail.class, menu(R.id.rl_participation_topic));
		ListView lv = ((PullToRefreshListView) joined.findViewById(R.id.lv_circle_detail)).getRefreshableView();
		row(lv, "膝关节置换").findViewById(R.id.circle_head1).performClick();
		// The key is emptied before the assertion, so it is reset even when the check fails.
		SharedPreferencesHelper.getInstance(app).put(FragmentMsgReminder.TREE_id, "");
		assertEquals(null, nextStarted());
	}

	@Test
	public void myCircleTitleIconIsShownAndOpensTheMessages() {
		signIn("1");
		View icon = ((CNavigationBar) open(MyCirclle.class).findViewById(R.id.cnb_titlebar)).getIvRight();
		// The title bar's right icon must be visible, not only present.
		assertTrue(icon.isShown());
		icon.performClick();
		assertEquals(MessageDetail.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void myCircleMenuOpensMyCases() {
		signIn("1");
		MyCirclle menu = open(MyCirclle.class);
		menu.findViewById(R.id.ll_release_card).performClick();
		String shown = shown(open(MyCircleDetail.class, nextStarted()));
		// Only doctor 1's case, the hypertension one, is listed.
		assertTrue(shown.contains("难治性高血压病例分享"));
		assertFalse(shown.contains("股骨颈骨折"));
	}

	@Test
	public void aCommentOnMyPostIsANewMessage() {
		// A message of type 1 from doctor 2 to doctor 1 about post 4, not yet read.
		JSONObject m = new JSONObject();
		m.put("id", "1");
		m.put("toId", "1");
		m.put("fromId", "2");
		m.put("postId", "4");
		m.put("type", "1");
		m.put("content", "很有启发的病例");
		m.put("time", "2026-12-15 10:00");
		server.list("circleMessages").add(m);
		signIn("1");
		FragmentDoctorCircle circle = openCircle();
		View banner = page(circle, FragmentCircleCard.class).getView().findViewById(R.id.ll_new_message);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// The cases page's banner counts one new message.
		assertTrue(texts(banner).contains("[1条新消息]"));
		banner.performClick();
		String shown = shown(open(MessageDetail.class, nextStarted()));
		// The message names the sender 李华 and shows the comment and the post, with the post's kind
		// before its title.
		assertTrue(shown.contains("[李华]") && shown.contains("[评论了我: 很有启发的病例]") && shown.contains("[【病例分享】难治性高血压病例分享]"));
		// Opening the messages marks the message read on the server.
		assertTrue(server.byId("circleMessages", "1").getBooleanValue("read"));
	}

	@Test
	public void aCustomerServiceAuthorOpensCustomerService() {
		signIn("1");
		// With TREE_id set to 2, the fracture case's author avatar must open customer service.
		SharedPreferencesHelper.getInstance(app).put(FragmentMsgReminder.TREE_id, "2");
		FragmentDoctorCircle circle = openCircle();
		ListView lv = ((PullToRefreshListView) page(circle, FragmentCircleCard.class).getView().findViewById(R.id.lvfragmentcircle)).getRefreshableView();
		row(lv, "股骨颈骨折").findViewById(R.id.circle_head1).performClick();
		assertEquals(CustomerServiceActivity.class.getName(), nextStarted().getComponent().getClassName());
		SharedPreferencesHelper.getInstance(app).put(FragmentMsgReminder.TREE_id, "");
	}
}
