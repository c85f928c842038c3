/*
 * Registers a doctor account with a phone number, an SMS code and a password, each checked on the
 * device before any request. The code button starts a 60-second countdown and sends the code
 * request, and the countdown ends early if the server refuses. When registration returns a token
 * in data, the token and client id become the shared request headers in memory and in preferences.
 * The phone and password are stored as well. GetDoctorInfoTask then loads the profile and opens
 * HomeActivity; if it fails, the stored login is cleared. If no token comes back, the user is sent
 * back to log in.
 */
package com.jalriza.doctortree.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.controller.AppEngine;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.CDoctor;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.DeviceUniqueUtil;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.utils.SharedPreferencesHelper;
import com.jalriza.doctortree.widget.CNavigationBar;
import com.jalriza.doctortree.widget.TimeCountButton;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册：手机号 + 短信码 + 密码。注册成功后保存登录凭证、加载医生信息并进入首页；
 * 服务器没有返回凭证时回到登录页。
 */
public class RegisterActivity extends BaseActivity {

	private EditText etPhone;
	private EditText etCode;
	private EditText etPassword;
	private TimeCountButton btnGetCode;
	private Button btnRegister;
	/**
	 * These are captured when Register is tapped and read later by register()'s params and
	 * response, so the request uses the values from that moment.
	 */
	private String strPhone, strCode, strPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		CNavigationBar cnbTitle = (CNavigationBar) findViewById(R.id.cnb_titlebar);
		cnbTitle.setCenterText("注册");
		etPhone = (EditText) findViewById(R.id.et_register_phone);
		etCode = (EditText) findViewById(R.id.et_register_code);
		etPassword = (EditText) findViewById(R.id.et_register_password);
		btnGetCode = (TimeCountButton) findViewById(R.id.btn_register_get_code);
		btnRegister = (Button) findViewById(R.id.btn_register_confirm);

		btnGetCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The phone is trimmed, so surrounding spaces neither fail isPhone nor reach the
				// URL.
				final String phone = etPhone.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					toast(getString(R.string.input_phone_num));
				} else if (!MethodUtils.isPhone(phone)) {
					toast(getString(R.string.phone_ts));
					etPhone.requestFocus();
				} else {
					// The countdown starts before the request goes out; requestVeriCode ends it
					// only when the server answers with a failure.
					btnGetCode.startCount(60);
					requestVeriCode(phone);
				}
			}
		});
		btnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				strPhone = etPhone.getText().toString().trim();
				strCode = etCode.getText().toString().trim();
				// The password is not trimmed, so spaces count as part of it in both the check and
				// the request.
				strPassword = etPassword.getText().toString();
				// Phone, code and password are checked in that order; the first one that fails
				// gets a toast and focus, and register runs only when all three pass.
				if (!MethodUtils.isPhone(strPhone)) {
					toast(getString(R.string.phone_ts));
					etPhone.requestFocus();
				} else if (!MethodUtils.isFitNote(strCode)) {
					toast(getString(R.string.note_ts));
					etCode.requestFocus();
				} else if (!MethodUtils.isFitPassword(strPassword)) {
					toast(getString(R.string.pwd_ts));
					etPassword.requestFocus();
				} else {
					register();
				}
			}
		});
	}

	public String getClientId() {
		// The "android " prefix plus the stored device id forms the client header, both for the
		// register request and in the saved login headers.
		return "android " + DeviceUniqueUtil.getDeviceUniqueInfo(mActivity);
	}

	/**
	 * 发送注册短信码，失败时结束倒计时
	 */
	private void requestVeriCode(final String phone) {
		requestFactory.raiseRequest(mActivity, new BaseDataTask() {

			@Override
			public void onResponse(ShsResult shs) {
				if (shs.isRet()) {
					toast("短信码发送成功,请耐心等候");
				} else {
					btnGetCode.endCount();
					toast(shs.getErrmsg());
				}
			}

			@Override
			public String getUrl() {
				// The phone number goes both into the URL pattern and into the "mobile" param.
				return String.format(ConstantsValue.REQUEST_VERI_CODE_FOR_REGISTER, phone);
			}

			@Override
			public Map<String, ? extends Object> getParam() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("mobile", phone);
				return params;
			}
		});
	}

	private void register() {
		requestFactory.raiseRequest(mActivity, new BaseDataTask() {

			@Override
			public void onResponse(ShsResult shs) {
				if (shs.isRet()) {
					// The token is the string form of data; null or empty means the account exists
					// without a login, so the user is sent back to log in.
					if (shs.getData() != null && !TextUtils.isEmpty(shs.getData().toString())) {
						// 与登录相同：保存凭证，再取医生信息
						Map<String, String> headers = new HashMap<String, String>();
						headers.put("shstoken", shs.getData() + "");
						headers.put("client", getClientId());
						// setHeader only changes memory, so the next line also saves the headers
						// to preferences, where getHeaders(Context) reloads them if memory is
						// empty.
						setHeader(headers);
						SharedPreferencesHelper.getInstance(mActivity).put(headers);
						SharedPreferencesHelper.getInstance(mActivity).put("username", strPhone);
						SharedPreferencesHelper.getInstance(mActivity).put("password", strPassword);
						// The shared headers are set before this request, so GetDoctorInfoTask
						// goes out with the new token.
						requestFactory.raiseRequest(mActivity, true, false, new GetDoctorInfoTask());
					} else {
						toast("注册成功，请登录");
						finish();
					}
				} else {
					toast(shs.getErrmsg());
				}
			}

			@Override
			public Map<String, ? extends Object> getParam() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("mobile", strPhone);
				params.put("authcode", strCode);
				params.put("passwd", strPassword);
				return params;
			}

			@Override
			public Map<String, String> getHeaders() {
				// No token exists yet, so this task supplies the client header itself.
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("client", getClientId());
				return headers;
			}

			@Override
			public String getUrl() {
				return ConstantsValue.Register;
			}
		});
	}

	/**
	 * 取医生信息，成功后进入首页；失败时清除登录信息回到登录页
	 */
	public class GetDoctorInfoTask extends BaseDataTask {

		@Override
		public String getUrl() {
			return ConstantsValue.GET_DOCTOR;
		}

		@Override
		public void onResponse(ShsResult shs) {
			if (shs.isRet() && shs.getData() != null) {
				// A fastjson round trip turns the generic data map into a CDoctor.
				CDoctor cDoctor = JSON.parseObject(JSON.toJSONString(shs.getData()), CDoctor.class);
				BaseActivity.setDoctor(cDoctor, getApplicationContext());
				// The portrait is saved under "photo" next to the login values stored during
				// registration.
				SharedPreferencesHelper.getInstance(mActivity).put("photo", cDoctor.getPortrait());
				Intent intent = new Intent(mActivity, HomeActivity.class);
				AppEngine.destroyAcivitiesButHomeActivity();
				startActivity(intent);
				finish();
			} else {
				toast(getString(R.string.fail_to_get_userinfo_try_again));
				// clearLoginInfo also empties the shared header map, so the token just set does
				// not carry into later requests.
				BaseActivity.clearLoginInfo(mActivity);
				finish();
			}
		}
	}
}
