/*
 * Tests QuickLoginActivity, where a phone number and a texted or spoken code sign a doctor in.
 * type() opens a new screen and fills the phone, the code and the agreement box; confirm() taps
 * the confirm row and settles. The code buttons ask the stub server for a code, which the tests
 * read back with code(). Confirm checks the agreement, the phone and the code locally before the
 * server checks the code itself. The last test opens the agreement page in CommonWebViewActivity.
 */
package com.jalriza.doctortree.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.utils.SharedPreferencesHelper;
import com.jalriza.doctortree.view.BaseActivity;
import com.jalriza.doctortree.view.CommonWebViewActivity;
import com.jalriza.doctortree.view.HomeActivity;
import com.jalriza.doctortree.view.LoginActivity;
import com.jalriza.doctortree.view.QuickLoginActivity;

import org.junit.Test;

/** Signing in with a code sent by SMS or voice (QuickLoginActivity, from the login screen's title bar). */
public class QuickLoginTest extends AccountBase {

	/**
	 * Replaced by each type() call; confirm() and the assertions act on the latest screen.
	 */
	private QuickLoginActivity screen;

	private QuickLoginActivity type(String phone, String code, boolean agree) {
		screen = open(QuickLoginActivity.class);
		((EditText) screen.findViewById(R.id.et_phone)).setText(phone);
		((EditText) screen.findViewById(R.id.et_verification_code)).setText(code);
		((CheckBox) screen.findViewById(R.id.cbLoginNewAccountAgreeProtocol)).setChecked(agree);
		return screen;
	}

	private void confirm() {
		screen.findViewById(R.id.rl_confirm).performClick();
		settle();
	}

	@Test
	public void anSmsCodeSignsIn() {
		LoginActivity login = open(LoginActivity.class);
		// The login screen's title bar carries the quick login entry on its right, which the next
		// click opens.
		assertEquals("[登录][快速登录]", texts(login.findViewById(R.id.cnb_titlebar)));
		login.findViewById(R.id.ll_right).performClick();
		assertEquals(QuickLoginActivity.class.getName(), nextScreen());
		type("13800000001", "", true).findViewById(R.id.tv_verification_code_right).performClick();
		// The code button is disabled once the request has gone out; the code is then read from
		// the server's records.
		waitFor(() -> !screen.findViewById(R.id.tv_verification_code_right).isEnabled());
		((EditText) screen.findViewById(R.id.et_verification_code)).setText(code(server, "13800000001", "login"));
		confirm();
		assertEquals(HomeActivity.class.getName(), nextScreen());
		// The saved token must map to doctor 1, the owner of the phone that signed in.
		assertEquals("1", server.tokens.get(SharedPreferencesHelper.getInstance(app).get("shstoken", "")));
		assertEquals("张明", BaseActivity.getDoctor(app).getName());
	}

	@Test
	public void aVoiceCodeIsSentAndItsButtonWaits() {
		type("13800000002", "", true).findViewById(R.id.tv_voice_verification_code).performClick();
		waitFor(() -> !screen.findViewById(R.id.tv_voice_verification_code).isEnabled());
		// A voice code is recorded under the same login purpose as a texted one and has four
		// characters.
		assertEquals(4, code(server, "13800000002", "login").length());
	}

	@Test
	public void aWrongCodeShowsTheServersMessage() {
		type("13800000001", "0000", true).findViewById(R.id.tv_verification_code_right).performClick();
		waitFor(() -> !code(server, "13800000001", "login").isEmpty());
		((EditText) screen.findViewById(R.id.et_verification_code)).setText(
				code(server, "13800000001", "login").equals("0000") ? "1111" : "0000");
		confirm();
		waitFor(() -> "验证码错误".equals(lastToast()));
	}

	@Test
	public void theAgreementMustBeTicked() {
		// Phone and code are valid and only the box is unticked, so only the agreement check can
		// fail.
		type("13800000001", "1234", false);
		confirm();
		assertEquals(screen.getString(R.string.read_and_agree_protocol), lastToast());
	}

	@Test
	public void anEmptyPhoneIsRefused() {
		type("", "1234", true);
		confirm();
		assertEquals(screen.getString(R.string.account_not_null), lastToast());
	}

	@Test
	public void anEmptyCodeIsRefused() {
		type("13800000001", "", true);
		confirm();
		assertEquals(screen.getString(R.string.veri_not_null), lastToast());
	}

	@Test
	public void aCodeNotOf4IsRefused() {
		// Five digits is refused here, since this screen wants exactly four.
		type("13800000001", "12345", true);
		confirm();
		assertEquals(screen.getString(R.string.verification_code_is4), lastToast());
	}

	@Test
	public void aWrongPhoneIsRefused() {
		// Ten digits, one short of a valid phone.
		type("1380000001", "1234", true);
		confirm();
		assertEquals(screen.getString(R.string.phone_ts), lastToast());
	}

	@Test
	public void aCodeNeedsAPhone() {
		// The text-code button refuses an empty phone; the voice-code button then refuses a phone
		// starting with 2.
		type("", "", true).findViewById(R.id.tv_verification_code_right).performClick();
		assertEquals(screen.getString(R.string.input_phone_num), lastToast());
		((EditText) screen.findViewById(R.id.et_phone)).setText("2380000000");
		screen.findViewById(R.id.tv_voice_verification_code).performClick();
		assertEquals(screen.getString(R.string.phone_ts), lastToast());
	}

	@Test
	public void theAgreementOpens() {
		type("", "", false).findViewById(R.id.tvProtocol).performClick();
		CommonWebViewActivity page = open(CommonWebViewActivity.class, nextStarted());
		WebView web = (WebView) page.findViewById(R.id.webView);
		// The web view must load the agreement address from ConstantsValue, and the page must show
		// the agreement title.
		assertEquals(ConstantsValue.USER_PROTOCOL_URL, shadowOf(web).getLastLoadedUrl());
		assertTrue(texts(page.getWindow().getDecorView()).contains(page.getString(R.string.net_protocol)));
	}
}
