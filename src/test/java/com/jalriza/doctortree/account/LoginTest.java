/*
 * Fills LoginActivity's phone and password fields, taps login and checks the outcome. A correct
 * pair stores a token that the stub server maps to the doctor, saves the doctor and a client
 * string, and opens HomeActivity; an empty field, a malformed phone or password, or the server's
 * refusal each leave a toast and start nothing.
 */
package com.jalriza.doctortree.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.jalriza.doctortree.R;
import com.jalriza.doctortree.utils.SharedPreferencesHelper;
import com.jalriza.doctortree.view.BaseActivity;
import com.jalriza.doctortree.view.HomeActivity;
import com.jalriza.doctortree.view.LoginActivity;

import org.junit.Test;

/** Signing in with phone and password, and the login form's checks. */
public class LoginTest extends AccountBase {

	/**
	 * Opens a new LoginActivity on each call; settle lets the login request and its callbacks run
	 * before the caller asserts.
	 */
	private LoginActivity login(String phone, String password) {
		LoginActivity a = open(LoginActivity.class);
		((EditText) a.findViewById(R.id.et_account)).setText(phone);
		((EditText) a.findViewById(R.id.et_password)).setText(password);
		a.findViewById(R.id.btn_login).performClick();
		settle();
		return a;
	}

	@Test
	public void theRightPasswordStoresTheLoginAndOpensHome() {
		login("13800000002", "xyz789");
		assertEquals(HomeActivity.class.getName(), nextScreen());
		String token = (String) SharedPreferencesHelper.getInstance(app).get("shstoken", "");
		// server.tokens maps each issued token to a doctor id, so the token the app saved must
		// belong to doctor 2.
		assertEquals("2", server.tokens.get(token));
		assertEquals("李华", BaseActivity.getDoctor(app).getName());
		assertTrue(((String) SharedPreferencesHelper.getInstance(app).get("client", "")).startsWith("android "));
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndStays() {
		login("13800000001", "wrong1");
		// The refusal comes back from the server asynchronously, so the toast is polled rather
		// than read once.
		waitFor(() -> "用户名或密码错误".equals(lastToast()));
		assertNull(nextStarted());
	}

	@Test
	public void anEmptyFieldIsRefused() {
		LoginActivity a = login("13800000001", "");
		assertEquals(a.getString(R.string.username_pwd_not_null), lastToast());
	}

	@Test
	public void aPhoneNotOf11DigitsStartingWith1IsRefused() {
		// Ten digits and a leading 2 each break the phone rule named by the test.
		LoginActivity a = login("2380000000", "abc123");
		assertEquals(a.getString(R.string.phone_ts), lastToast());
	}

	@Test
	public void aPasswordOutside6To16LettersOrDigitsIsRefused() {
		// Five characters and an underscore both fall outside the allowed password form.
		LoginActivity a = login("13800000001", "ab_12");
		assertEquals(a.getString(R.string.pwd_ts), lastToast());
		assertNull(nextStarted());
	}
}
