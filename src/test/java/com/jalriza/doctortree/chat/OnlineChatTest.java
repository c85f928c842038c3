/*
 * Exercises the one-to-one chat screen against the test server and the IM client. Each kind of
 * sent message (text, image, voice, offered free slot) must show in the conversation and be saved
 * under the chat's tId. Server history and delivered messages must appear, and the quick-reply and
 * plus helpers must feed their results back. chatWith is the shared entry: it signs in, registers
 * patient 101 with the data service, and opens OnlineChatActivity with the data map a patient's
 * page passes. The last tests reach the chat from the work platform and the customer service
 * screen.
 */
package com.jalriza.doctortree.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.clinic.PlusTest;
import com.jalriza.doctortree.service.RongYDataService;
import com.jalriza.doctortree.view.CustomerServiceActivity;
import com.jalriza.doctortree.view.ImagePagerRongActivity;
import com.jalriza.doctortree.view.OnlineChatActivity;
import com.jalriza.doctortree.view.PlusSignActivity;
import com.jalriza.doctortree.view.RongSmsCheckActivity;

import io.rong.imkit.RCloudContext;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

public class OnlineChatTest extends ChatBase {

	/** The chat as a patient's page opens it: the patient added to the service's users, the giveChat row as data. */
	private OnlineChatActivity chatWith(String tId) {
		// Registering the patient with the service goes with the tests' checks that the patient's
		// name, not the id, shows in the title bar and on messages.
		signInWithUsers("1");
		RongYDataService.addFriend(new RongIMClient.UserInfo("101", "王芳", "img/p101.png"));
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("tId", tId);
		data.put("patientId", "101");
		data.put("name", "王芳");
		data.put("oppositeId", "101");
		// The group extra is empty here, unlike the discussion chat's "yes".
		return open(OnlineChatActivity.class, new Intent(app, OnlineChatActivity.class).putExtra("data", data).putExtra("group", ""));
	}

	@Test
	public void aTextIsSentShownAndSavedUnderThePatientsName() {
		OnlineChatActivity chat = chatWith("t-text");
		ConversationFragment f = conversation(chat);
		say(f, "今天血压多少？");
		// saved(tId) is polled because the row appears only some time after the send; one row
		// means exactly this message.
		waitFor(() -> saved("t-text").size() == 1);
		JSONObject row = saved("t-text").get(0);
		assertEquals("RC:TxtMsg", row.getString("classname"));
		assertEquals("今天血压多少？", row.getString("content"));
		assertEquals("1", row.getString("fromUserId"));
		assertEquals("101", row.getString("targetId"));
		assertEquals("0", row.getString("type"));
		// extraStr is a JSON string that must carry a UUID key.
		assertTrue(JSONObject.parseObject(row.getString("extraStr")).containsKey("UUID"));
		assertTrue(texts(f.getView()).contains("今天血压多少？"));
		assertTrue(texts(chat.findViewById(R.id.cnb_titlebar)).contains("王芳"));
	}

	@Test
	public void anImageIsSavedWithItsThumbnailAndBigUrl() throws Exception {
		File thumb = new File(app.getCacheDir(), "thumb.jpg");
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(thumb));
		ConversationFragment f = conversation(chatWith("t-image"));
		// ImageMessage.obtain takes the local thumbnail file and the big image's URL; the row must
		// keep the URL unchanged as imageBigUrl and a non-empty imageThum.
		f.sendMessage(ImageMessage.obtain(Uri.fromFile(thumb), Uri.parse("http://img.clinic-app.example/big1.jpg")));
		waitFor(() -> saved("t-image").size() == 1);
		JSONObject row = saved("t-image").get(0);
		assertEquals("RC:ImgMsg", row.getString("classname"));
		assertEquals("http://img.clinic-app.example/big1.jpg", row.getString("imageBigUrl"));
		assertTrue(row.getString("imageThum").length() > 0);
		assertTrue(texts(f.getView()).contains("[图片]"));
	}

	@Test
	public void tappingAnImageOpensThePagerOnIt() throws Exception {
		File thumb = new File(app.getCacheDir(), "thumb.jpg");
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(thumb));
		OnlineChatActivity chat = chatWith("t-pics");
		ConversationFragment f = conversation(chat);
		f.sendMessage(ImageMessage.obtain(Uri.fromFile(thumb), Uri.parse("http://img.clinic-app.example/a.jpg")));
		f.sendMessage(ImageMessage.obtain(Uri.fromFile(thumb), Uri.parse("http://img.clinic-app.example/b.jpg")));
		ListView list = (ListView) find(f.getView(), ListView.class, null);
		// Tapping position 2 must land on the second of the two images: the pager's indicator
		// reads 2/2 and the server log shows b.jpg being fetched.
		list.performItemClick(null, 2, 2);
		ImagePagerRongActivity viewer = open(ImagePagerRongActivity.class, started(chat));
		assertEquals("2/2", ((TextView) viewer.findViewById(R.id.indicator)).getText().toString());
		waitFor(() -> server.log.contains("GET /b.jpg"));
	}

	@Test
	public void aVoiceNoteIsSavedWithItsSoundAndLength() throws Exception {
		File amr = new File(app.getCacheDir(), "note.amr");
		// The bytes are arbitrary; the row must store them Base64-encoded with NO_WRAP, and the
		// duration 3 given to obtain comes back as the string "3" in voiceLenth.
		Files.write(amr.toPath(), "#!AMR\nsound".getBytes());
		ConversationFragment f = conversation(chatWith("t-voice"));
		f.sendMessage(VoiceMessage.obtain(Uri.fromFile(amr), 3));
		waitFor(() -> saved("t-voice").size() == 1);
		JSONObject row = saved("t-voice").get(0);
		assertEquals("RC:VcMsg", row.getString("classname"));
		assertEquals(Base64.encodeToString("#!AMR\nsound".getBytes(), Base64.NO_WRAP), row.getString("voice"));
		assertEquals("3", row.getString("voiceLenth"));
	}

	@Test
	public void theHistoryComesFromTheServer() {
		// A history row from patient 101 to doctor 1 on the server; opening the chat must load it
		// and show it as "name: text".
		JSONObject old = new JSONObject();
		old.put("tId", "t-hist");
		old.put("type", "0");
		old.put("classname", "RC:TxtMsg");
		old.put("content", "吃药后好多了");
		old.put("fromUserId", "101");
		old.put("targetId", "1");
		old.put("messageId", "9001");
		old.put("dateTime", "1765000000000");
		server.list("chats").add(old);
		ConversationFragment f = conversation(chatWith("t-hist"));
		waitFor(() -> texts(f.getView()).contains("王芳: 吃药后好多了"));
	}

	@Test
	public void aReceivedMessageReachesTheOpenConversation() {
		ConversationFragment f = conversation(chatWith("t-recv"));
		RongIMClient.Message m = new RongIMClient.Message();
		m.setSenderUserId("101");
		m.setContent(new TextMessage("医生，我头晕"));
		// deliver must accept the message, after which the open fragment shows it prefixed with
		// the sender's name.
		assertTrue(RCloudContext.getInstance().getRongIMClient().deliver(m));
		waitFor(() -> texts(f.getView()).contains("王芳: 医生，我头晕"));
	}

	@Test
	public void aPickedQuickReplyFillsTheInput() {
		OnlineChatActivity chat = chatWith("t-quick");
		ConversationFragment f = conversation(chat);
		click(f, "常用语");
		Intent pick = started(chat);
		assertEquals(RongSmsCheckActivity.class.getName(), pick.getComponent().getClassName());
		RongSmsCheckActivity templates = open(RongSmsCheckActivity.class, pick);
		ListView list = (ListView) templates.findViewById(R.id.smsList);
		waitFor(() -> list.getChildCount() > 0);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Robolectric does not pass results between activities, so the template screen's result
		// intent is handed back to the chat by hand; the first template's text must then fill the
		// input box.
		assertEquals(Activity.RESULT_OK, shadowOf(templates).getResultCode());
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, shadowOf(templates).getResultIntent());
		assertEquals("请按时服药，两周后来医院复诊。", input(f).getText().toString());
	}

	@Test
	public void aFreeSlotOfferedByThePlusButtonIsSentWithItsId() {
		OnlineChatActivity chat = chatWith("t-plus");
		ConversationFragment f = conversation(chat);
		click(f, "加号");
		Intent sign = started(chat);
		PlusSignActivity form = open(PlusSignActivity.class, sign);
		// PlusTest.day picks a day cell; with the afternoon slot chosen and submitted, the form
		// must finish with an intent naming the booked free slot.
		PlusTest.day(form, true).performClick();
		form.findViewById(R.id.rl_onclick_pm).performClick();
		form.findViewById(R.id.btn_tvSubMit).performClick();
		waitFor(form::isFinishing);
		Intent slot = shadowOf(form).getResultIntent();
		JSONObject booked = server.byId("appointments", slot.getStringExtra("pAppointFreeId"));
		// The booking stored on the server must tie the slot to this chat's tId and patient 101.
		assertEquals("t-plus|101", booked.getString("tId") + "|" + booked.getString("patientId"));
		shadowOf(chat).receiveResult(sign, shadowOf(form).getResultCode(), slot);
		waitFor(() -> saved("t-plus").size() == 1);
		JSONObject row = saved("t-plus").get(0);
		assertEquals(slot.getStringExtra("pInfo"), row.getString("content"));
		// The slot's text pInfo becomes the saved content and its booking id travels in extraStr
		// as appointFreeId, which links the message to the appointment.
		assertEquals(booked.getString("id"), JSONObject.parseObject(row.getString("extraStr")).getString("appointFreeId"));
		assertTrue(texts(f.getView()).contains(slot.getStringExtra("pInfo")));
	}

	@Test
	public void aConversationRowOfTheWorkPlatformOpensItsChat() {
		JSONObject old = new JSONObject();
		old.put("tId", "t-row");
		old.put("type", "0");
		old.put("classname", "RC:TxtMsg");
		old.put("content", "明天要复查吗");
		old.put("fromUserId", "102");
		old.put("targetId", "1");
		old.put("dateTime", "1765000000000");
		server.list("chats").add(old);
		signInWithUsers("1");
		FragmentActivity host = workPlatform();
		LinearLayout rows = (LinearLayout) host.findViewById(R.id.ll_chat_list);
		waitFor(() -> texts(rows).contains("[赵强]") && texts(rows).contains("[明天要复查吗]"));
		row(rows, "[赵强]").performClick();
		ConversationFragment f = conversation(open(OnlineChatActivity.class, started(host)));
		waitFor(() -> texts(f.getView()).contains("赵强: 明天要复查吗"));
	}

	/** The work platform's conversation row showing the name. */
	private static android.view.View row(LinearLayout rows, String name) {
		// Only the current children of the LinearLayout are scanned; when none matches, the
		// failure message includes all shown texts.
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (texts(rows.getChildAt(i)).contains(name)) {
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name + " in " + texts(rows));
	}

	@Test
	public void anOpenedConversationsUnreadCountGoesToZeroAndStays() {
		signInWithUsers("1");
		FragmentActivity host = workPlatform();
		LinearLayout rows = (LinearLayout) host.findViewById(R.id.ll_chat_list);
		// The seeded data shows a total unread badge of 3, with 2 of them on patient 101's row.
		// After that chat is opened and the platform is reopened, the total must drop to 1 and the
		// row must no longer show 2, so the reset outlasts the screen.
		waitFor(() -> texts(rows).contains("[王芳]") && "[3]".equals(texts(host.findViewById(R.id.tv_chat_unread))));
		assertTrue(texts(row(rows, "[王芳]")).contains("[2]"));
		row(rows, "[王芳]").performClick();
		open(OnlineChatActivity.class, started(host));
		FragmentActivity again = workPlatform();
		LinearLayout after = (LinearLayout) again.findViewById(R.id.ll_chat_list);
		waitFor(() -> texts(after).contains("[王芳]") && "[1]".equals(texts(again.findViewById(R.id.tv_chat_unread))));
		assertFalse(texts(row(after, "[王芳]")).contains("[2]"));
	}

	@Test
	public void customerServiceOpensItsChat() {
		signInWithUsers("1");
		CustomerServiceActivity cs = open(CustomerServiceActivity.class, new Intent(app, CustomerServiceActivity.class));
		cs.findViewById(R.id.btnCustomerServise).performClick();
		waitFor(() -> shadowOf(cs).peekNextStartedActivity() != null);
		Intent i = started(cs);
		// The customer service button must start a chat whose title bar names the service account.
		OnlineChatActivity chat = open(OnlineChatActivity.class, i);
		assertTrue(texts(chat.findViewById(R.id.cnb_titlebar)).contains("医生树客服"));
	}
}
