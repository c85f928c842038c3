/*
 * Walks password recovery from the login screen's forget button. PasswordRecoverActivity asks the
 * stub server for a reset code, checks the phone and the code, and starts PasswordNewActivity;
 * that screen checks the two entered passwords and sends the new one, then returns to
 * LoginActivity. The main test signs in with the new password and puts doctor 2's old password
 * back on the server. newPassword() opens PasswordNewActivity directly with fixed extras, so its
 * local checks can be tested without a verified code.
 */
package com.jalriza.doctortree.account;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.jalriza.doctortree.R;
import com.jalriza.doctortree.view.HomeActivity;
import com.jalriza.doctortree.view.LoginActivity;
import com.jalriza.doctortree.view.PasswordNewActivity;
import com.jalriza.doctortree.view.PasswordRecoverActivity;

import org.junit.Test;

/** Recovering a password (PasswordRecoverActivity, then PasswordNewActivity), from the login screen. */
public class PasswordRecoverTest extends AccountBase {

	/**
	 * Set by recover(); the tests read it after the helper returns.
	 */
	private PasswordRecoverActivity recover;

	/**
	 * Fills both fields but taps nothing, so each test chooses which button (code request or
	 * commit) it checks.
	 */
	private PasswordRecoverActivity recover(String phone, String code) {
		open(LoginActivity.class).findViewById(R.id.btn_forget_psw).performClick();
		recover = open(PasswordRecoverActivity.class, nextStarted());
		((EditText) recover.findViewById(R.id.etPasswordRecoverPhone)).setText(phone);
		((EditText) recover.findViewById(R.id.msg_value)).setText(code);
		return recover;
	}

	private PasswordNewActivity newPassword(String p1, String p2) {
		// Supplies the mobile and authcode extras that PasswordRecoverActivity passes on, so the
		// password form can be reached directly.
		PasswordNewActivity a = open(PasswordNewActivity.class, new Intent(app, PasswordNewActivity.class)
				.putExtra("mobile", "13800000002").putExtra("authcode", "1234"));
		((EditText) a.findViewById(R.id.pass1)).setText(p1);
		((EditText) a.findViewById(R.id.pass2)).setText(p2);
		a.findViewById(R.id.commit).performClick();
		settle();
		return a;
	}

	@Test
	public void aCheckedCodeSetsANewPasswordThatSignsIn() {
		recover("13800000002", "").findViewById(R.id.btnPasswordRecoverNext).performClick();
		// The code is in the server's smsCodes list only after the request completes; code()
		// returns "" until then.
		waitFor(() -> !code(server, "13800000002", "reset").isEmpty());
		// Once a code is sent, the request button shows the countdown's starting value, 60.
		assertEquals("60", ((Button) recover.findViewById(R.id.btnPasswordRecoverNext)).getText().toString());
		((EditText) recover.findViewById(R.id.msg_value)).setText(code(server, "13800000002", "reset"));
		recover.findViewById(R.id.commit).performClick();
		Intent[] next = new Intent[1];
		// PasswordNewActivity starts only after the server accepts the code, so the intent is
		// polled.
		waitFor(() -> (next[0] = nextStarted()) != null);
		PasswordNewActivity a = open(PasswordNewActivity.class, next[0]);
		((EditText) a.findViewById(R.id.pass1)).setText("renew99");
		((EditText) a.findViewById(R.id.pass2)).setText("renew99");
		a.findViewById(R.id.commit).performClick();
		assertEquals(LoginActivity.class.getName(), nextScreen());
		assertEquals(a.getString(R.string.pwd_reset_ok), lastToast());

		LoginActivity login = open(LoginActivity.class);
		((EditText) login.findViewById(R.id.et_account)).setText("13800000002");
		((EditText) login.findViewById(R.id.et_password)).setText("renew99");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(HomeActivity.class.getName(), nextScreen());
		// Restores doctor 2's original password, which LoginTest signs in with.
		server.byId("doctors", "2").put("password", "xyz789");
	}

	@Test
	public void aCodeNeedsAPhone() {
		recover("", "").findViewById(R.id.btnPasswordRecoverNext).performClick();
		assertEquals("请输入手机号", lastToast());
	}

	@Test
	public void aWrongPhoneIsRefused() {
		recover("1380000000", "1234").findViewById(R.id.commit).performClick();
		assertEquals(recover.getString(R.string.phone_ts), lastToast());
	}

	@Test
	public void aCodeNotOf4To6DigitsIsRefused() {
		// Two digits is below the four-digit minimum, so the local check refuses it.
		recover("13800000002", "12").findViewById(R.id.commit).performClick();
		assertEquals(recover.getString(R.string.note_ts), lastToast());
	}

	@Test
	public void aWrongCodeIsRefusedByTheServer() {
		// Six digits passes the local check, and no code was requested, so the refusal has to come
		// from the server.
		recover("13800000002", "123456").findViewById(R.id.commit).performClick();
		waitFor(() -> "验证码错误".equals(lastToast()));
	}

	@Test
	public void aNewPasswordOutside6To16LettersOrDigitsIsRefused() {
		assertEquals(newPassword("abc", "abc").getString(R.string.pwd_ts), lastToast());
	}

	@Test
	public void twoDifferentPasswordsAreRefused() {
		assertEquals(newPassword("abc1234", "abc1235").getString(R.string.pwd_update_two_error), lastToast());
	}
}
