/*
 * Publishes discussions and cases through SendDicussAndCard, opened from the circle tab's editor
 * dialog or directly with the extra card1. write fills a title box and a content box chosen by
 * view id, taps send and settles. The field send holds the screen write acts on, so that screen
 * must be opened first. Posts that go through are checked on the fake server and in the lists;
 * refusals are checked by the last toast and an unchanged circlePosts count.
 */
package com.jalriza.doctortree.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.view.DicussDetailsActivity;
import com.jalriza.doctortree.view.SendDicussAndCard;
import com.jalriza.doctortree.view.fragment.FragmentDoctorCircle;
import com.jalriza.doctortree.view.fragment.circle.FragmentCircleDicuss;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.util.HashMap;

/** Publishing a discussion or a case, with pictures, and the checks on title and content. */
public class SendDicussAndCardTest extends CircleBase {

	private SendDicussAndCard send;

	/**
	 * The refusal tests pass 0 and fill the discussion boxes; the picture test passes 1 and fills
	 * the case boxes.
	 */
	private SendDicussAndCard openSend(String card1) {
		send = open(SendDicussAndCard.class, new Intent(app, SendDicussAndCard.class).putExtra("card1", card1));
		return send;
	}

	/**
	 * The ids pick the discussion pair or the case pair of boxes; both are set before the tap.
	 */
	private void write(int titleId, String title, int contentId, String content) {
		((EditText) send.findViewById(titleId)).setText(title);
		((EditText) send.findViewById(contentId)).setText(content);
		send.findViewById(R.id.send_dicuss_card).performClick();
		settle();
	}

	@Test
	public void aPublishedDiscussionIsSeenInTheList() {
		signIn("1");
		FragmentDoctorCircle circle = openCircle();
		circle.getView().findViewById(R.id.ll_editor).performClick();
		latestDialog().findViewById(R.id.ll_toDicuss).performClick();
		Intent started = nextStarted();
		send = open(SendDicussAndCard.class, started);
		write(R.id.et_send_dicuss, "糖尿病足换药经验", R.id.up_etdicuss, "分享几点糖尿病足创面换药的体会，欢迎补充。");
		assertEquals("发布成功", lastToast());
		assertTrue(send.isFinishing());
		// Robolectric does not hand a finished screen's result on by itself, so the shadow passes
		// the result code and intent to home; only then must the new title appear in the list.
		shadowOf(home).receiveResult(started, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
		settle();
		PullToRefreshListView lv = (PullToRefreshListView) page(circle, FragmentCircleDicuss.class).getView().findViewById(R.id.lvfragmentcircle);
		assertTrue(texts(lv).contains("糖尿病足换药经验"));
	}

	@Test
	public void aCaseIsPublishedWithItsPicture() throws Exception {
		signIn("1");
		openSend("1");
		GridView grid = (GridView) send.findViewById(R.id.send_card_gv);
		// Item 0 of the picture grid opens the choice of source.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		// Picks the choice at position 1 and confirms; the next started intent must be a camera
		// capture.
		choose.getListView().performItemClick(null, 1, 1);
		choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		Intent camera = nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera is faked: a 40 by 30 JPEG is written to the file the intent names as its
		// output, then RESULT_OK is returned.
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		FileOutputStream out = new FileOutputStream(photo.getPath());
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(send).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// Picks the case kind that the server stores as subclassType 3.
		send.findViewById(R.id.rb_card_talk).performClick();
		write(R.id.et_send_card, "反复晕厥病例讨论", R.id.up_etCard, "患者男性六十岁，反复晕厥三个月，动态心电图见长间歇。");
		// The screen finishes only once publishing ends, so the test waits for it.
		waitFor(() -> send.isFinishing());
		JSONObject post = server.byKey("circlePosts", "title", "反复晕厥病例讨论");
		assertEquals("1", post.getString("type"));
		assertEquals("3", post.getString("subclassType"));
		JSONObject image = server.list("circleImages").getJSONObject(0);
		// The post's image path is built from the id of the stored image, which must hold some
		// bytes.
		assertEquals("circle/" + image.getString("id") + ".jpg", post.getString("imageBigUrls"));
		assertTrue(image.getIntValue("size") > 0);
		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put("id", post.getString("id"));
		DicussDetailsActivity page = open(DicussDetailsActivity.class, new Intent(app, DicussDetailsActivity.class).putExtra("info", info));
		ImageView picture = (ImageView) ((GridView) page.findViewById(R.id.detail_gv_detail)).getChildAt(0).findViewById(R.id.iv_image);
		// A 40-pixel-wide bitmap shows the uploaded picture came back, not a seeded 32-pixel one.
		waitFor(() -> picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 40);
	}

	@Test
	public void anEmptyTitleIsRefused() {
		signIn("1");
		openSend("0");
		write(R.id.et_send_dicuss, "", R.id.up_etdicuss, "内容足够长的一段讨论文字。");
		assertEquals(app.getString(R.string.send_dicuss_title_no_empty), lastToast());
	}

	@Test
	public void aTitleOver30CharactersIsRefused() {
		signIn("1");
		openSend("0");
		// 31 characters, one over the 30 allowed.
		write(R.id.et_send_dicuss, new String(new char[31]).replace('\0', '题'), R.id.up_etdicuss, "内容足够长的一段讨论文字。");
		assertEquals(app.getString(R.string.send_dicuss_title_max), lastToast());
	}

	@Test
	public void contentUnder10CharactersIsRefused() {
		signIn("1");
		openSend("0");
		// 太短了 has 3 characters, under the 10 required.
		write(R.id.et_send_dicuss, "短内容", R.id.up_etdicuss, "太短了");
		assertEquals("讨论内容不能少于10个字符", lastToast());
	}

	@Test
	public void contentOver5000CharactersIsRefused() {
		signIn("1");
		openSend("0");
		// 5001 characters, one over the limit.
		write(R.id.et_send_dicuss, "长内容", R.id.up_etdicuss, new String(new char[5001]).replace('\0', '字'));
		assertEquals("讨论内容不能超过5000个字符", lastToast());
		// The 4 seeded posts stay the only ones.
		assertEquals(4, server.list("circlePosts").size());
	}
}
