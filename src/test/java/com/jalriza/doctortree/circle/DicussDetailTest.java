/*
 * Covers a post's detail screen, DicussDetailsActivity, opened with a map under "info" that holds
 * only the post id. The page field keeps the opened screen, and comments and send read it, so each
 * test opens a post first. replyToZhangMing builds the reply state several tests start from: a tap
 * on 张明's comment puts the reply prefix in the box. Checks read the fake server's circleComments
 * and circlePosts records and the texts on screen; refusals are checked by the last toast.
 */
package com.jalriza.doctortree.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.view.DicussDetailsActivity;
import com.jalriza.doctortree.view.ImagePagerActivity;
import com.jalriza.doctortree.view.fragment.DoctorDetailFragment;
import com.jalriza.doctortree.view.fragment.FragmentDoctorCircle;
import com.jalriza.doctortree.view.fragment.circle.FragmentCircleDicuss;
import com.jalriza.doctortree.widget.PullToRefreshLayout;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;

/** A post's page: the post, its comments, comment and reply with their checks, praise, pictures. */
public class DicussDetailTest extends CircleBase {

	/**
	 * The screen under test, set by openPost or by a test that opens the screen itself.
	 */
	private DicussDetailsActivity page;

	/** The post's page as a list row opens it: with the row's map as "info". */
	private DicussDetailsActivity openPost(String id) {
		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put("id", id);
		page = open(DicussDetailsActivity.class, new Intent(app, DicussDetailsActivity.class).putExtra("info", info));
		return page;
	}

	private ListView comments() {
		return (ListView) page.findViewById(R.id.lv_dicuss_detail);
	}

	/**
	 * Replaces the box's whole text, so any reply prefix must be part of the text given.
	 */
	private void send(String text) {
		EditText et = (EditText) page.findViewById(R.id.comment_send_content);
		et.setText(text);
		page.findViewById(R.id.comment_send).performClick();
		settle();
	}

	@Test
	public void aDiscussionRowOpensThePostAndItsComments() {
		signIn("1");
		FragmentDoctorCircle circle = openCircle();
		circle.getView().findViewById(R.id.rb_circle_dicuss).performClick();
		settle();
		PullToRefreshListView lv = (PullToRefreshListView) page(circle, FragmentCircleDicuss.class).getView().findViewById(R.id.lvfragmentcircle);
		tapRow(lv.getRefreshableView(), "膝关节置换术后康复讨论");
		// Opens the intent the row tap started, so the screen gets the same extras a real tap
		// gives.
		page = open(DicussDetailsActivity.class, nextStarted());
		String shown = texts(page.getWindow().getDecorView());
		assertTrue(shown.contains("[" + app.getString(R.string.doctor_circle_dicuss_detail) + "]"));
		assertTrue(shown.contains("术后第几天开始下地负重比较合适"));
		assertTrue(shown.contains("[一般术后第二天即可在助行器保护下负重。]"));
		// Besides the title and content, the screen shows the seeded comment and the post's view
		// count.
		assertTrue(shown.contains("[浏览36次]"));
	}

	@Test
	public void aCommentShowsInTheList() {
		signIn("2");
		openPost("4");
		send("很有启发的病例");
		assertEquals("很有启发的病例", server.byKey("circleComments", "postId", "4").getString("content"));
		// Doctor 2's row shows the hospital 市中心医院 before the comment text.
		assertTrue(texts(comments()).contains("[市中心医院][很有启发的病例]"));
		// Post 4 had no comments, so after this one the count reads 1.
		assertEquals("1", ((android.widget.TextView) page.findViewById(R.id.detail_comment)).getText().toString());
	}

	/** Doctor 2 taps 张明's comment on post 2: the box gets the reply prefix. */
	private EditText replyToZhangMing() {
		signIn("2");
		openPost("2");
		// Tapping the comment row itself starts a reply to that comment's author.
		tapRow(comments(), "一般术后第二天");
		return (EditText) page.findViewById(R.id.comment_send_content);
	}

	@Test
	public void aReplyNamesTheCommentItAnswers() {
		EditText et = replyToZhangMing();
		assertEquals("回复：张明", et.getText().toString());
		// The prefix 回复：张明 is sent along, but the server stores only 谢谢指导, with sendId 1, the id
		// of 张明, the doctor it answers.
		send(et.getText() + "谢谢指导");
		JSONObject reply = server.byKey("circleComments", "content", "谢谢指导");
		assertEquals("1", reply.getString("sendId"));
		// The list shows a reply as the answered name, a colon and the text.
		assertTrue(texts(comments()).contains("张明: 谢谢指导]"));
	}

	@Test
	public void aCommentAfterAReplyIsSentWholeAndAnswersNoOne() {
		// First a reply, then a plain comment in the same box.
		send(replyToZhangMing().getText() + "谢谢指导");
		send("很有启发的病例");
		JSONObject comment = server.byKey("circleComments", "content", "很有启发的病例");
		// byKey finds the comment only if its whole text was stored, so a shortened text leaves it
		// null and fails with "not sent whole"; sendId must be empty, answering no one.
		assertEquals("", comment == null ? "not sent whole" : comment.getString("sendId"));
	}

	@Test
	public void aBackspaceInACommentAfterAReplyDeletesOneCharacter() {
		EditText et = replyToZhangMing();
		send(et.getText() + "谢谢指导");
		// After the reply, the box holds a plain text; the cursor at 2 sits after both characters.
		et.setText("好的");
		et.setSelection(2);
		// One delete key press must remove one character: 好的 becomes 好.
		et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		assertEquals("好", et.getText().toString());
	}

	@Test
	public void aReplyPrefixTheKeyboardDeletesMakesAPlainComment() {
		EditText et = replyToZhangMing();
		// Edits through an input connection, as a soft keyboard would, rather than through
		// setText.
		InputConnection input = et.onCreateInputConnection(new EditorInfo());
		// Deletes every character before the cursor, prefix included; the text committed next must
		// then be sent as a plain comment.
		input.deleteSurroundingText(et.length(), 0);
		input.commitText("很有启发的病例", 1);
		page.findViewById(R.id.comment_send).performClick();
		settle();
		JSONObject comment = server.byKey("circleComments", "content", "很有启发的病例");
		assertEquals("", comment == null ? "not sent whole" : comment.getString("sendId"));
	}

	@Test
	public void anEmptyCommentIsRefused() {
		signIn("2");
		openPost("2");
		// Two spaces count as empty.
		send("  ");
		assertEquals("评论内容不能为空", lastToast());
	}

	@Test
	public void aReplyWithOnlyItsPrefixIsRefused() {
		// Only the prefix 回复：张明 is sent, with nothing after it, so the reply message shows, not
		// the comment one.
		send(replyToZhangMing().getText().toString());
		assertEquals("回复内容不能为空", lastToast());
	}

	@Test
	public void aCommentOver1000CharactersIsRefused() {
		signIn("2");
		openPost("2");
		// 1001 characters, one over the limit.
		send(new String(new char[1001]).replace('\0', '好'));
		assertEquals("评论不能超过1000字", lastToast());
		// The seeded comment stays the only one.
		assertEquals(1, server.list("circleComments").size());
	}

	@Test
	public void likeThePostAndAComment() {
		signIn("2");
		openPost("2");
		page.findViewById(R.id.ll_zan_detail).performClick();
		settle();
		assertTrue(praisedBy("2").contains("2"));
		// Doctor 2's praise lifts the post's praise count to 2.
		assertEquals("2", ((android.widget.TextView) page.findViewById(R.id.detail_praise)).getText().toString());
		row(comments(), "一般术后第二天").findViewById(R.id.ll_comment_praise).performClick();
		settle();
		assertTrue(server.byId("circleComments", "1").getJSONArray("praisedBy").contains("2"));
		// Comment 1's praisedBy now holds doctor 2, and its row shows a praise count of 1.
		assertTrue(texts(row(comments(), "一般术后第二天")).contains("[1]"));
	}

	@Test
	public void commentsComePageByPage() {
		// 21 clones plus the seeded comment make 22 comments on post 2.
		for (int i = 0; i < 21; i++) {
			JSONObject c = server.byId("circleComments", "1").clone();
			c.put("id", server.newId("circleComments"));
			c.put("content", "评论" + i);
			// A new empty array gives each clone its own praise list instead of the seeded
			// comment's.
			c.put("praisedBy", new com.alibaba.fastjson.JSONArray());
			server.list("circleComments").add(c);
		}
		signIn("1");
		openPost("2");
		// With 22 comments, 23 rows after loading more means one row beyond the comments, so the
		// first page's 21 rows hold 20 comments.
		assertEquals(21, comments().getAdapter().getCount());
		DoctorDetailFragment f = (DoctorDetailFragment) page.getSupportFragmentManager().findFragmentById(R.id.llContainer);
		// Calls the fragment's load-more handler directly with the screen's refresh layout, in
		// place of a pull.
		f.onLoadMore((PullToRefreshLayout) page.findViewById(R.id.refresh_view));
		settle();
		assertEquals(23, comments().getAdapter().getCount());
	}

	@Test
	public void aPictureOpensTheImagePager() {
		signIn("1");
		openPost("3");
		GridView gv = (GridView) page.findViewById(R.id.detail_gv_detail);
		android.widget.ImageView seeded = (android.widget.ImageView) gv.getChildAt(0).findViewById(R.id.iv_image);
		// Waits until the first seeded picture, 32 pixels wide, has loaded as a bitmap before
		// tapping.
		waitFor(() -> seeded.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) seeded.getDrawable()).getBitmap().getWidth() == 32);
		// Taps the second picture, at position 1.
		gv.performItemClick(gv.getChildAt(1), 1, 1);
		Intent next = nextStarted();
		assertEquals(ImagePagerActivity.class.getName(), next.getComponent().getClassName());
		ArrayList<String> urls = (ArrayList<String>) next.getSerializableExtra("image_urls");
		// Both of the post's picture paths go to the pager, in order.
		assertEquals("[img/case3_1.jpg, img/case3_2.jpg]", urls.toString());
		ImagePagerActivity pager = open(ImagePagerActivity.class, next);
		// The pager opens on the tapped picture, the second of two.
		assertEquals("2/2", ((android.widget.TextView) pager.findViewById(R.id.indicator)).getText().toString());
	}
}
