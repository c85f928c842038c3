/*
 * Drives the doctor's group-send screens end to end against the test server. The flows are
 * choosing groups or patients, writing a text or an article with a photo, sending it, and finding
 * it in the sent list, its detail screen or its web page. Every confirmed send ends as a row in
 * the server's "groupSends" list, which lastSend reads from its end. right taps whichever part of
 * the title bar carries the listener, so each screen can be confirmed the same way.
 */
package com.jalriza.doctortree.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.widget.CNavigationBar;
import com.jalriza.doctortree.view.CommonWebViewActivity;
import com.jalriza.doctortree.view.GroupSendArticleActivity;
import com.jalriza.doctortree.view.GroupSendContextActivity;
import com.jalriza.doctortree.view.GroupSendMsgActivity;
import com.jalriza.doctortree.view.GroupSendMsgInfoActivity;
import com.jalriza.doctortree.view.SelectGroupSendMsgActivity;
import com.jalriza.doctortree.view.SelectPeopleSendMsgActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GroupSendTest extends ChatBase {

	/** The title bar's right item (some screens listen on its text, others on its box). */
	static void right(Activity a) {
		// Screens differ in where they hang the listener, so the text view is clicked only when it
		// has one and the enclosing ll_right box otherwise. settle() then lets the posted work run
		// before the caller reads any result.
		TextView tv = ((CNavigationBar) a.findViewById(R.id.cnb_titlebar)).getTvRight();
		(tv.hasOnClickListeners() ? tv : a.findViewById(R.id.ll_right)).performClick();
		settle();
	}

	/**
	 * Expects at least one send to exist, since on an empty list the index is -1; call it only
	 * after a send has been confirmed.
	 */
	private JSONObject lastSend() {
		JSONArray all = server.list("groupSends");
		return all.getJSONObject(all.size() - 1);
	}

	@Test
	public void theSentListShowsEachSendAndATextOpensItsDetail() {
		signIn("1");
		FragmentActivity work = workPlatform();
		// The group row of the work platform starts the list, and started(work) supplies that very
		// intent so the list opens as the app would open it.
		work.findViewById(R.id.rl_group).performClick();
		GroupSendMsgActivity list = open(GroupSendMsgActivity.class, started(work));
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.ptrlv)).getRefreshableView();
		waitFor(() -> texts(rows).contains("【通知】   春节期间门诊时间调整为上午。"));
		assertTrue(texts(rows).contains("患者(2人)"));
		// Child and position 1 hold the first send, as the later checks on getChildAt(1) for a
		// newly listed send also assume; tapping it opens that send's detail.
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		GroupSendMsgInfoActivity info = open(GroupSendMsgInfoActivity.class, started(list));
		assertTrue(texts(info.getWindow().getDecorView()).contains("春节期间门诊时间调整为上午。"));
	}

	@Test
	public void anArticleNeedsTheServersCheckFirst() {
		signIn("1");
		GroupSendMsgActivity list = open(GroupSendMsgActivity.class);
		list.findViewById(R.id.group_send_image_and_context).performClick();
		waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		// For doctor 1 the composer starts at once, with FromType 2 in its intent.
		assertEquals(2, started(list).getIntExtra("FromType", 0));
		// The headers are cleared so that signing in as doctor 2 does not carry doctor 1's request
		// headers along.
		BaseDataTask.getHeaders(app).clear();
		signIn("2");
		GroupSendMsgActivity uncertified = open(GroupSendMsgActivity.class);
		uncertified.findViewById(R.id.group_send_image_and_context).performClick();
		// For doctor 2 the click first asks the server's checkGroupChat endpoint. Once that
		// request is logged and settled, nothing may have been started, so the refusal follows the
		// server's answer.
		waitFor(() -> server.log.get(server.log.size() - 1).endsWith("checkGroupChat.json"));
		settle();
		assertNull(started(uncertified));
	}

	@Test
	public void aTextToAllGroupsIsSentAndListedFirst() {
		signIn("1");
		SelectGroupSendMsgActivity groups = open(SelectGroupSendMsgActivity.class,
				new Intent(app, SelectGroupSendMsgActivity.class).putExtra("FromType", 1));
		waitFor(() -> texts(groups.findViewById(R.id.send_group_listview)).contains("高血压"));
		// Checking the all box selects every listed group, and confirming must pass mark "0" and
		// the count "2人" to the text screen.
		groups.findViewById(R.id.pAllChexBox).performClick();
		right(groups);
		Intent next = started(groups);
		assertEquals("0", next.getStringExtra("mark"));
		assertEquals("2人", next.getStringExtra("num"));
		GroupSendContextActivity text = open(GroupSendContextActivity.class, next);
		((EditText) text.findViewById(R.id.send_text)).setText("下周一起门诊搬到三楼，请大家留意。");
		right(text);
		waitFor(() -> "发送成功".equals(lastToast()));
		// Sending to all groups reaches the server with targetId "2", and the send must then be
		// the first row of a freshly opened sent list.
		assertEquals("2", lastSend().getString("targetId"));
		ListView rows = ((PullToRefreshListView) open(GroupSendMsgActivity.class).findViewById(R.id.ptrlv)).getRefreshableView();
		waitFor(() -> rows.getChildCount() > 1 && texts(rows.getChildAt(1)).contains("下周一起门诊搬到三楼"));
	}

	@Test
	public void anEmptyOrShortTextIsRefused() {
		signIn("1");
		// The size is taken first so the end can show that neither refused click reached the
		// server.
		int before = server.list("groupSends").size();
		GroupSendContextActivity text = open(GroupSendContextActivity.class,
				new Intent(app, GroupSendContextActivity.class).putExtra("mark", "0").putExtra("num", "2人"));
		// With nothing typed the empty-content toast appears; "太短了" has 3 characters, under the
		// minimum of 10, so the second toast is the length one.
		right(text);
		assertEquals("消息内容不能为空", lastToast());
		((EditText) text.findViewById(R.id.send_text)).setText("太短了");
		right(text);
		assertEquals("消息内容不能少于10个字符", lastToast());
		assertEquals(before, server.list("groupSends").size());
	}

	@Test
	public void anArticleWithAPhotoGoesToThePickedPatients() throws Exception {
		signIn("1");
		SelectPeopleSendMsgActivity people = open(SelectPeopleSendMsgActivity.class,
				new Intent(app, SelectPeopleSendMsgActivity.class).putExtra("gId", "5").putExtra("FromType", 2));
		ListView rows = ((PullToRefreshListView) people.findViewById(R.id.ptrlv)).getRefreshableView();
		waitFor(() -> texts(rows).contains("王芳"));
		// Tapping the patient row selects that patient, and confirming must pass mark "2" and the
		// patient's id 101 as sendId to the article screen.
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		right(people);
		Intent next = started(people);
		assertEquals("2", next.getStringExtra("mark"));
		assertEquals("101", next.getStringExtra("sendId"));

		GroupSendArticleActivity article = open(GroupSendArticleActivity.class, next);
		article.findViewById(R.id.add_image).performClick();
		// In the photo-source dialog item 1 is picked and confirmed, after which the activity is
		// expected to have started an intent carrying MediaStore.EXTRA_OUTPUT.
		AlertDialog choose = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(choose).clickOnItem(1);
		choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		Intent camera = started(article);
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test acts as the camera: it writes a 60x40 JPEG to the requested path and returns
		// RESULT_OK, and the width 60 is checked again at the end on the picture the server
		// serves.
		Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(out.getPath()));
		shadowOf(article).receiveResult(camera, Activity.RESULT_OK, null);
		((EditText) article.findViewById(R.id.send_title)).setText("高血压饮食");
		((EditText) article.findViewById(R.id.send_context)).setText("少盐少油，多吃蔬菜水果，坚持运动。");
		right(article);
		waitFor(() -> "发送成功".equals(lastToast()));
		assertEquals("1", lastSend().getString("targetId"));
		// The send's content field is itself a JSON string, parsed here for its title.
		assertEquals("高血压饮食", JSONObject.parseObject(lastSend().getString("content")).getString("title"));

		GroupSendMsgActivity list = open(GroupSendMsgActivity.class);
		ListView sent = ((PullToRefreshListView) list.findViewById(R.id.ptrlv)).getRefreshableView();
		waitFor(() -> sent.getChildCount() > 1 && texts(sent.getChildAt(1)).contains("高血压饮食"));
		sent.performItemClick(sent.getChildAt(1), 1, 0);
		CommonWebViewActivity page = open(CommonWebViewActivity.class, started(list));
		// the WebView's page and its picture, as the WebView would load them
		String html = new String(read(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl()), "UTF-8");
		assertTrue(html, html.contains("高血压饮食") && html.contains("少盐少油，多吃蔬菜水果，坚持运动。"));
		// The page's first img src is a path relative to ConstantsValue.BASE. Fetching and
		// decoding it must give the 60-pixel-wide photo written above, which proves the upload
		// made the round trip.
		Matcher img = Pattern.compile("<img src=\"([^\"]*)\"").matcher(html);
		assertTrue(html, img.find());
		byte[] picture = read(ConstantsValue.BASE + img.group(1));
		assertEquals(60, BitmapFactory.decodeByteArray(picture, 0, picture.length).getWidth());
	}

	/**
	 * Reads a URL's whole body; try-with-resources closes the stream even when the read throws.
	 */
	private static byte[] read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
