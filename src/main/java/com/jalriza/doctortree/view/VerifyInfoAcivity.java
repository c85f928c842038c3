/*
 * Collects a department phone number in three parts (zone, number and extension), joins them and
 * submits the result together with the doctor id received in the launching intent. onClick checks
 * the input and hands a SubmitVerifyInfo task to the request factory. The task supplies the URL
 * and parameters. On a successful result it reloads the doctor info and then shows a dialog whose
 * two buttons both return to HomeActivity and close the other activities.
 */
package com.jalriza.doctortree.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.controller.AppEngine;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.widgets.DialogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 认证问题
 *
 */
public class VerifyInfoAcivity extends BaseActivity implements View.OnClickListener {

	private EditText etZone;
	private EditText etPhone;
	private EditText etExtension;
	/**
	 * Id passed in the "did" intent extra; it is sent to the server as "extroId".
	 */
	private String did;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any failure while building the views or reading the intent closes the screen rather than
		// leaving it half set up.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_verify_info);
			etZone = (EditText) findViewById(R.id.et_zone);
			etPhone = (EditText) findViewById(R.id.et_phone);
			etExtension = (EditText) findViewById(R.id.et_extension);
			did = getIntent().getStringExtra("did");

			Button btnSubmit = (Button) findViewById(R.id.btn_submit_verify);
			btnSubmit.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit_verify:
			// The parts are joined with dashes even when some are empty, so zone "010", number
			// "12345678" and no extension give "010-12345678-".
			String tel = new String(etZone.getText().toString().trim() + "-" + etPhone.getText().toString().trim() + "-" + etExtension.getText().toString().trim());
			// Only the middle number is required; the zone and extension may be blank.
			if (!TextUtils.isEmpty(etPhone.getText().toString().trim()) && !tel.equals("-")) {
				requestFactory.raiseRequest(mActivity, new SubmitVerifyInfo(tel));
			} else {
				toast("科室电话不能为空");
			}
			break;
		}
	}

	/**
	 * It is an inner class so that getParam can read the activity's did field when the request is
	 * built.
	 */
	public class SubmitVerifyInfo extends BaseDataTask {

		private String tel;

		public SubmitVerifyInfo(String tel) {
			this.tel = tel;
		}

		@Override
		public Map<String, ? extends Object> getParam() {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("tel", tel);
			params.put("extroId", did);
			return params;
		}

		@Override
		public String getUrl() {
			return ConstantsValue.VERIFY_DOC_INFO;
		}

		@Override
		public void onResponse(ShsResult shs) {
			if (shs.isRet()) {
				// The dialog appears only after the doctor info has been reloaded, through the
				// callback.
				loadAndUpdateDocInfo(true, new UserCallBack() {

					@Override
					public void callBack() {
						DialogUtils.showDialog(VerifyInfoAcivity.this, "提醒", "您的认证资料已提交，客服同学正在快马加鞭审核中。您可在个人中心通过设置服务价格、推荐分享来获取收益", "确定", "关闭",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(VerifyInfoAcivity.this, HomeActivity.class);
										// Only the positive button adds this extra, which asks
										// HomeActivity to open the personal center.
										intent.putExtra("open_personal_center", 3);
										startActivity(intent);
										AppEngine.destroyAcivitiesButHomeActivity();
									}
								}, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(VerifyInfoAcivity.this, HomeActivity.class);
										startActivity(intent);
										AppEngine.destroyAcivitiesButHomeActivity();
									}
								}, false);
					}
				});
			} else {
				// Prefixing with "" turns a null message into the text "null" instead of throwing.
				toast("" + shs.getErrmsg());
			}
		}
	}
}
