/*
 * Checks the settings and about screens for doctor 1: the message switch, sharing, the about
 * page's update check and disclaimer, feedback, and password change. changePassword fills the old
 * and both new fields, checks the title bar, taps its right button and settles. Each password test
 * then reads the result from the screen, the last toast or the store's doctor record.
 */
package com.jalriza.doctortree.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.utils.ShareUtils;
import com.jalriza.doctortree.view.AboutUsActivity;
import com.jalriza.doctortree.view.ChangePasswordActivity;
import com.jalriza.doctortree.view.CommonWebViewActivity;
import com.jalriza.doctortree.view.HomeActivity;
import com.jalriza.doctortree.view.LoginActivity;
import com.jalriza.doctortree.view.SettingsActivity;
import com.jalriza.doctortree.view.BaseActivity;
import com.umeng.socialize.controller.UMServiceFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

public class SettingsTest extends ProfileBase {

	@Test
	public void theMessageSwitchSavesOutCallAndFlips() {
		signIn("1");
		SettingsActivity a = open(SettingsActivity.class);
		Button sw = (Button) a.findViewById(R.id.togg_control_message);
		// The switch asks for confirmation first; afterwards both the store record and the app's
		// cached doctor hold outCall "0", and the button uses the off drawable.
		sw.performClick();
		clickInDialog("确定");
		waitFor(() -> "0".equals(server.byId("doctors", "1").getString("outCall")));
		waitFor(() -> "0".equals(BaseActivity.getDoctor(app).getOutCall()));
		assertEquals(R.drawable.switch_off, shadowOf(sw.getBackground()).getCreatedFromResId());
	}

	@Test
	public void shareTheAppOpensTheShareBoard() {
		signIn("1");
		SettingsActivity a = open(SettingsActivity.class);
		a.findViewById(R.id.rl_share).performClick();
		assertTrue(UMServiceFactory.getUMSocialService("com.umeng.share").isShareBoardShown());
		// Closes the share board this test opened.
		UMServiceFactory.getUMSocialService("com.umeng.share").dismissShareBoard();
	}

	@Test
	public void aboutShowsTheDisclaimerAndChecksForUpdates() {
		signIn("1");
		open(SettingsActivity.class).findViewById(R.id.rl_aboutUs).performClick();
		Intent about = nextStarted();
		assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
		AboutUsActivity a = open(AboutUsActivity.class, about);
		a.findViewById(R.id.rlCheckUpdate).performClick();
		assertEquals("当前已是最新版本", lastToast());
		a.findViewById(R.id.rlDisclaimer).performClick();
		Intent web = nextStarted();
		// The disclaimer's intent carries the URL in a HashMap extra under "url", and the web
		// screen loads that same URL.
		assertEquals(ConstantsValue.MianZ_h5, ((HashMap<?, ?>) web.getSerializableExtra("data")).get("url"));
		CommonWebViewActivity page = open(CommonWebViewActivity.class, web);
		assertEquals(ConstantsValue.MianZ_h5, shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void feedbackKeepsASentTextAndRefusesAnEmptyOne() {
		signIn("1");
		open(AboutUsActivity.class).findViewById(R.id.rlFeedback).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		// The feedback dialog is found by its send button's text; its edit field is the first
		// child of the send button's parent.
		View send = find(form.getWindow().getDecorView(), "发送");
		send.performClick();
		assertEquals("请输入反馈内容", lastToast());
		((EditText) ((ViewGroup) send.getParent()).getChildAt(0)).setText("希望能按科室筛选患者");
		// A non-empty send closes the dialog and records the text in a JSON array under "sent" in
		// the umeng_feedback preferences.
		send.performClick();
		assertFalse(form.isShowing());
		assertEquals("[\"希望能按科室筛选患者\"]", app.getSharedPreferences("umeng_feedback", 0).getString("sent", null));
	}

	private ChangePasswordActivity changePassword(String old, String new1, String new2) {
		ChangePasswordActivity a = open(ChangePasswordActivity.class);
		((EditText) a.findViewById(R.id.etOldPassword)).setText(old);
		((EditText) a.findViewById(R.id.etNewPassword1)).setText(new1);
		((EditText) a.findViewById(R.id.etNewPassword2)).setText(new2);
		// The title and the confirm button both sit in the title bar; the confirm is its right
		// item, ll_right.
		assertEquals("[修改密码][确定]", texts(a.findViewById(R.id.cnb_titlebar)));
		a.findViewById(R.id.ll_right).performClick();
		settle();
		return a;
	}

	@Test
	public void aChangedPasswordSignsIn() {
		signIn("1");
		// abc123 is doctor 1's stored password, so the change goes through, and the new password
		// is then tried on a real login.
		ChangePasswordActivity a = changePassword("abc123", "newpw456", "newpw456");
		waitFor(a::isFinishing);
		assertEquals("密码修改成功", lastToast());
		assertEquals("newpw456", server.byId("doctors", "1").getString("password"));
		BaseActivity.clearLoginInfo(app);
		LoginActivity login = open(LoginActivity.class);
		((EditText) login.findViewById(R.id.et_account)).setText("13800000001");
		((EditText) login.findViewById(R.id.et_password)).setText("newpw456");
		login.findViewById(R.id.btn_login).performClick();
		Intent home = null;
		// One started intent is taken per round, for up to 100 rounds, so intents started before
		// HomeActivity are skipped.
		for (int i = 0; i < 100 && home == null; i++) {
			settle();
			Intent next = nextStarted();
			if (next != null && HomeActivity.class.getName().equals(next.getComponent().getClassName())) {
				home = next;
			}
		}
		assertTrue(home != null);
	}

	@Test
	public void aWrongOldPasswordIsRefused() {
		signIn("1");
		ChangePasswordActivity a = changePassword("wrong99", "newpw456", "newpw456");
		// A wrong old password keeps the screen open and the stored password unchanged.
		assertFalse(a.isFinishing());
		assertEquals("abc123", server.byId("doctors", "1").getString("password"));
	}

	@Test
	public void differentNewPasswordsAreRefused() {
		signIn("1");
		changePassword("abc123", "newpw456", "newpw789");
		assertEquals("两次输入的密码不一致", lastToast());
	}

	@Test
	public void aShortPasswordIsRefused() {
		signIn("1");
		// Three characters fall below the six-character minimum.
		changePassword("abc123", "ab1", "ab1");
		assertEquals("密码须为6-16位字母或数字", lastToast());
	}
}
