/*
 * Tests RegisterActivity, reached from the login screen's register button. fill() opens it and
 * enters phone, code and password; the get-code button asks the stub server for a register code,
 * and confirm() taps the confirm button and settles. A successful registration adds a doctor row
 * with the phone as tel, signs that doctor in and opens HomeActivity. Local checks on phone, code
 * and password, and server checks on phone and code, each end in a toast.
 */
package com.jalriza.doctortree.account;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.utils.SharedPreferencesHelper;
import com.jalriza.doctortree.view.HomeActivity;
import com.jalriza.doctortree.view.LoginActivity;
import com.jalriza.doctortree.view.RegisterActivity;

import org.junit.Test;

/** Registering (RegisterActivity, from the login screen's register button). */
public class RegisterTest extends AccountBase {

	private RegisterActivity screen;

	/**
	 * Goes through the login screen each time, so the register button's intent is tested on every
	 * call.
	 */
	private RegisterActivity fill(String phone, String code, String password) {
		open(LoginActivity.class).findViewById(R.id.btn_register).performClick();
		screen = open(RegisterActivity.class, nextStarted());
		((EditText) screen.findViewById(R.id.et_register_phone)).setText(phone);
		((EditText) screen.findViewById(R.id.et_register_code)).setText(code);
		((EditText) screen.findViewById(R.id.et_register_password)).setText(password);
		return screen;
	}

	private void confirm() {
		screen.findViewById(R.id.btn_register_confirm).performClick();
		settle();
	}

	@Test
	public void aPhoneACodeAndAPasswordRegisterAndSignIn() {
		fill("13900000009", "", "new123").findViewById(R.id.btn_register_get_code).performClick();
		// The number has no account, so the server records a register code; the wait ends once
		// code() finds it.
		waitFor(() -> !code(server, "13900000009", "register").isEmpty());
		((EditText) screen.findViewById(R.id.et_register_code)).setText(code(server, "13900000009", "register"));
		confirm();
		assertEquals(HomeActivity.class.getName(), nextScreen());
		// The new doctor is found by phone; its password must be the one entered and its id the
		// owner of the saved token.
		JSONObject d = server.byKey("doctors", "tel", "13900000009");
		assertEquals("new123", d.getString("password"));
		assertEquals(d.getString("id"), server.tokens.get(SharedPreferencesHelper.getInstance(app).get("shstoken", "")));
	}

	@Test
	public void aRegisteredPhoneGetsNoCode() {
		fill("13800000001", "", "").findViewById(R.id.btn_register_get_code).performClick();
		// This phone already belongs to doctor 1, so the server refuses it and records no register
		// code, which code() reports as "".
		waitFor(() -> "该手机号已注册".equals(lastToast()));
		assertEquals("", code(server, "13800000001", "register"));
	}

	@Test
	public void aWrongCodeIsRefusedByTheServer() {
		// No code was requested for this phone, so 1234 cannot match and the server refuses it.
		fill("13900000008", "1234", "new123");
		confirm();
		waitFor(() -> "验证码错误".equals(lastToast()));
	}

	@Test
	public void aCodeNeedsAPhone() {
		fill("", "", "").findViewById(R.id.btn_register_get_code).performClick();
		assertEquals(screen.getString(R.string.input_phone_num), lastToast());
	}

	@Test
	public void aWrongPhoneIsRefused() {
		fill("1390000000", "1234", "new123");
		confirm();
		assertEquals(screen.getString(R.string.phone_ts), lastToast());
	}

	@Test
	public void aCodeNotOf4To6DigitsIsRefused() {
		// The letter breaks the digits-only rule even though the length is short too.
		fill("13900000008", "12a", "new123");
		confirm();
		assertEquals(screen.getString(R.string.note_ts), lastToast());
	}

	@Test
	public void aPasswordOutside6To16LettersOrDigitsIsRefused() {
		// Three letters fall short of the six-character minimum.
		fill("13900000008", "1234", "new");
		confirm();
		assertEquals(screen.getString(R.string.pwd_ts), lastToast());
	}
}
