/*
 * Login screen that signs the doctor in with phone number and password, or skips straight to
 * HomeActivity when a saved shstoken exists. In that case GetDoctorInfoTask(false) is raised and
 * the home screen opens at once, without waiting for the doctor data. Otherwise loginAction
 * validates the inputs, saves them to preferences and raises LoginTask with a Basic auth header.
 * On success, LoginTask stores the returned token and client id in preferences and raises
 * GetDoctorInfoTask(true). Its response caches the doctor and portrait and then opens
 * HomeActivity. The navigation bar item opens QuickLoginActivity instead.
 */
package com.jalriza.doctortree.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.CDoctor;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.Base64;
import com.jalriza.doctortree.utils.DeviceUniqueUtil;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.utils.SharedPreferencesHelper;
import com.jalriza.doctortree.widget.CNavigationBar;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "LoginActivity";
	private EditText etAccount, etPsw;
	private Button btnForgetPsw, btnRegister, btnLogin;
	private String psw, account;
	private String DeviceID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		MobclickAgent.openActivityDurationTrack(false);

		init();
		// A missing token falls back to "", which keeps the user on this screen.
		String shstoken = (String) SharedPreferencesHelper.getInstance(mActivity).get("shstoken", "");
		if (!"".equals(shstoken)) {
			// Passing false keeps this task from navigating, since enterHomeActivity runs right
			// after.
			requestFactory.raiseRequest(mActivity, new GetDoctorInfoTask(false), false);
			enterHomeActivity();
		}
	}

	private void init() {
		CNavigationBar cNavigationBar = (CNavigationBar) findViewById(R.id.cnb_titlebar);
		btnForgetPsw = (Button) findViewById(R.id.btn_forget_psw);
		btnRegister = (Button) findViewById(R.id.btn_register);
		btnForgetPsw.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		etAccount = (EditText) findViewById(R.id.et_account);
		etPsw = (EditText) findViewById(R.id.et_password);
		btnLogin = (Button) findViewById(R.id.btn_login);
		etAccount.addTextChangedListener(new AccountTextWatcher());
		btnLogin.setOnClickListener(this);
		DeviceID = DeviceUniqueUtil.getDeviceUniqueInfo(mActivity);
		// Prefixing "" turns the stored Object into a String, and a missing key shows as empty.
		etAccount.setText("" + SharedPreferencesHelper.getInstance(this).get("username", ""));
		etPsw.setText("" + SharedPreferencesHelper.getInstance(this).get("password", ""));
		cNavigationBar.setOnItemclickListner(4, 2, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, QuickLoginActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register:
			Intent intent = new Intent(mActivity, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_login:
			loginAction();
			break;
		case R.id.btn_forget_psw://找回密码界面
			Intent in = new Intent(this, PasswordRecoverActivity.class);
			startActivity(in);
			break;
		}
	}

	public void loginAction() {
		psw = etPsw.getText().toString().trim();
		account = etAccount.getText().toString().trim();
		// Both fields are trimmed first, so whitespace-only input counts as empty.
		if (psw == null || "".equals(psw) || account == null || "".equals(account)) {
			toast(getString(R.string.username_pwd_not_null));
			return;
		}

		// The phone format is checked before the password, and only the first failure is reported
		// and focused.
		if (!MethodUtils.isPhone(account)) {
			toast(getString(R.string.phone_ts));
			etAccount.requestFocus();
		} else if (!MethodUtils.isFitPassword(psw)) {
			toast(getString(R.string.pwd_ts));
			etPsw.requestFocus();
		} else {
			// Credentials are saved before the request, so they prefill the form next time whether
			// or not login succeeds.
			SharedPreferencesHelper.getInstance(mActivity).put("username", account);
			SharedPreferencesHelper.getInstance(mActivity).put("password", psw);
			
			requestFactory.raiseRequest(mActivity, new LoginTask());
		}
	}
	
	private void enterHomeActivity() {
		Intent intent = new Intent(mActivity, HomeActivity.class);
		startActivity(intent);
		// Finishing removes the login screen, so back from home does not return here.
		finish();
	}
	
	/**
	 * Prefixes the device id with "android "; e.g. device id "X1" gives "android X1". It is sent
	 * both in the login header and in the stored headers.
	 */
	public String getClientId() {
		String value = "android ";
		String client_string = value + DeviceID;

		return client_string;
	}

	public class AccountTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The login button tracks only the account field; an empty password is caught later in
			// loginAction.
			if (s.length() > 0) {
				btnLogin.setEnabled(true);
			} else {
				btnLogin.setEnabled(false);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	}

	public class LoginTask extends BaseDataTask {
		@Override
		public String getUrl() {
			return ConstantsValue.LOGIN_URL;
		}

		@Override
		public void onResponse(ShsResult shs) {
			if (shs.isRet()) {
				if (shs.getData() != null) {
					Map<String, String> headers = new HashMap<String, String>();
					// The token is the response data turned into a string, stored under the same
					// "shstoken" key that onCreate checks.
					headers.put("shstoken", shs.getData() + "");
					headers.put("client", getClientId());
					this.setHeader(headers);
					// Saves each header entry into preferences so later launches skip login.
					SharedPreferencesHelper.getInstance(mActivity).put(headers);
					requestFactory.raiseRequest(mActivity, new GetDoctorInfoTask(true));
				}
			} else {
				toast(shs.getErrmsg());
				// On failure, the server's error message is shown and the button is enabled again.
				btnLogin.setEnabled(true);
			}
		}

		@Override
		public Map<String, String> getHeaders() {
			HashMap<String, String> map = new HashMap<String, String>();
			// HTTP Basic credentials: the bytes of "account:psw" in the default charset,
			// Base64-encoded and prefixed with "Basic ".
			String authorization = "Basic " + new String(Base64.encode((account + ":" + psw).getBytes()));
			map.put("Authorization", authorization);
			map.put("client", getClientId());
			return map;
		}
	}
	
	public class GetDoctorInfoTask extends BaseDataTask {

		/**
		 * True only for the explicit login path, where the response should open the home screen.
		 */
		private boolean isStartActivity = false;
		public GetDoctorInfoTask (boolean isStartActivity) {
			this.isStartActivity = isStartActivity;
		}
		
		@Override
		public String getUrl() {
			return ConstantsValue.GET_DOCTOR;
		}

		@Override
		public void onResponse(ShsResult shs) {
			if (shs.isRet()) {
				if (shs.getData() != null) {
					// Serialises the untyped data back to JSON so fastjson can bind it to CDoctor
					// fields.
					String jsonString = JSON.toJSONString(shs.getData());
					CDoctor cDoctor = JSON.parseObject(jsonString, CDoctor.class);
					// Caches the doctor with the application context so other screens can read it
					// through getDoctor.
					BaseActivity.setDoctor(cDoctor,getApplicationContext());
					SharedPreferencesHelper.getInstance(mActivity).put("photo", cDoctor.getPortrait());
					if(isStartActivity) {
						enterHomeActivity();
					}
				}
			}
		}

	}
}
