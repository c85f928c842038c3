/*
 * Tests the doctor's quick-reply templates as the settings screen reaches them: listing, adding,
 * refusing empty content, editing and deleting. Each case is checked both on screen and in the
 * server's "quickReplies" list. fromSettings signs in as doctor 1, opens the list from settings
 * and waits until rows are shown. template looks a stored entry up by title, and type fills the
 * title and content fields and confirms through the title bar.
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
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.view.NewSmsActivity;
import com.jalriza.doctortree.view.RongSmsCheckActivity;
import com.jalriza.doctortree.view.SettingsActivity;
import com.jalriza.doctortree.view.UpdateSmsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SmsTemplateTest extends ChatBase {

	private RongSmsCheckActivity fromSettings() {
		signIn("1");
		SettingsActivity settings = open(SettingsActivity.class);
		settings.findViewById(R.id.smsmodel).performClick();
		RongSmsCheckActivity list = open(RongSmsCheckActivity.class, started(settings));
		waitFor(() -> ((ListView) list.findViewById(R.id.smsList)).getChildCount() > 0);
		return list;
	}

	/**
	 * Returns the first stored template with that title, or null when none matches, which the
	 * delete test relies on.
	 */
	private JSONObject template(String title) {
		for (Object o : server.list("quickReplies")) {
			if (title.equals(((JSONObject) o).getString("title"))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private static void type(Activity a, String title, String content) {
		((EditText) a.findViewById(R.id.send_text_title)).setText(title);
		((EditText) a.findViewById(R.id.send_text)).setText(content);
		GroupSendTest.right(a);
	}

	@Test
	public void aNewTemplateIsSavedAndListed() {
		RongSmsCheckActivity list = fromSettings();
		assertTrue(texts(list.findViewById(R.id.smsList)).contains("复诊提醒"));
		GroupSendTest.right(list);
		Intent add = started(list);
		NewSmsActivity edit = open(NewSmsActivity.class, add);
		type(edit, "检查前", "检查前一晚十点后请禁食。");
		assertEquals("保存成功", lastToast());
		// The editor's result is passed back to the list by hand so the list reloads and shows the
		// new title.
		shadowOf(list).receiveResult(add, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		settle();
		assertTrue(texts(list.findViewById(R.id.smsList)).contains("检查前"));
		assertEquals("检查前一晚十点后请禁食。", template("检查前").getString("template"));
	}

	@Test
	public void anEmptyContentIsRefused() {
		signIn("1");
		// Comparing the store's size before and after shows that the refused save stored nothing.
		int before = server.list("quickReplies").size();
		type(open(NewSmsActivity.class), "空的", "");
		assertEquals("消息内容不能为空,请重新输入", lastToast());
		assertEquals(before, server.list("quickReplies").size());
	}

	@Test
	public void aTemplateIsEditedUnlessUnchanged() {
		JSONObject t = new JSONObject();
		// Added before the list opens, and expected to be the last row, which the test taps.
		t.put("id", server.newId("quickReplies"));
		t.put("doctorId", "1");
		t.put("title", "饮食");
		t.put("template", "清淡饮食。");
		server.list("quickReplies").add(t);
		RongSmsCheckActivity list = fromSettings();
		ListView rows = (ListView) list.findViewById(R.id.smsList);
		rows.performItemClick(rows.getChildAt(rows.getCount() - 1), rows.getCount() - 1, 0);
		UpdateSmsActivity edit = open(UpdateSmsActivity.class, started(list));
		// Confirming without any change must be refused; only then is the content changed and
		// saved.
		GroupSendTest.right(edit);
		assertEquals("当前内容无变化,请修改", lastToast());
		type(edit, "饮食", "清淡饮食，少吃咸菜。");
		assertEquals("保存成功", lastToast());
		assertEquals("清淡饮食，少吃咸菜。", template("饮食").getString("template"));
	}

	@Test
	public void aLongPressDeletesATemplate() {
		JSONObject t = new JSONObject();
		t.put("id", server.newId("quickReplies"));
		t.put("doctorId", "1");
		t.put("title", "作废");
		t.put("template", "这条要删掉。");
		server.list("quickReplies").add(t);
		RongSmsCheckActivity list = fromSettings();
		ListView rows = (ListView) list.findViewById(R.id.smsList);
		int last = rows.getCount() - 1;
		// The long-click listener is called directly and the dialog's positive button confirms.
		// The adapter must then hold one row fewer: with 3 rows, last is 2 and the count becomes
		// 2.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(last), last, 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertNull(template("作废"));
		assertEquals(last, rows.getAdapter().getCount());
	}
}
