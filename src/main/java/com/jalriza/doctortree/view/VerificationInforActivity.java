/*
 * Collects a verification message for the doctor whose id arrives in the launching intent, and
 * posts it when the navigation bar's right text is tapped. The input is trimmed and must be
 * non-empty and at most 200 characters, and the request runs only when a doctor id is present. On
 * a response the server's "result" value is shown as a toast, and the activity finishes with
 * RESULT_OK.
 */
package com.jalriza.doctortree.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.widget.CNavigationBar;

import java.util.HashMap;
import java.util.Map;

/**
 * 验证信息
 */
public class VerificationInforActivity extends BaseActivity {

	private CNavigationBar titleBar;

	private EditText etContent;

	private String doctorId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verification_info);
		doctorId = getIntent().getStringExtra("doctorId");
		etContent = (EditText) findViewById(R.id.ver_send_content);
		titleBar = (CNavigationBar) findViewById(R.id.cnb_titlebar);
		titleBar.getTvRight().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = etContent.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					toast("验证信息不能为空");
				} else if (content.length() > 200) {
					toast("验证信息不能超过200个字");
				} else {
					// With an empty or absent doctor id, the tap does nothing further.
					if (!TextUtils.isEmpty(doctorId)) {
						updata(content);
					}

				}
			}
		});

	}

	private void updata(final String content) {
		requestFactory.raiseRequest(mActivity, new BaseDataTask() {
			@Override
			public void onResponse(ShsResult shs) {
				// The response data is read as a map holding a "result" entry, which is shown to
				// the user before returning.
				HashMap<String, Object> map = (HashMap<String, Object>) shs
						.getData();
				toast(map.get("result"));
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public String getUrl() {
				return ConstantsValue.UPLOAD_VER_INFO;
			}

			@Override
			public Map<String, ? extends Object> getParam() {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("doctorId", doctorId);
				param.put("message", content);
				return param;
			}
		});
	}

}
