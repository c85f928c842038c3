/*
 * Edits an SMS template passed in the launching intent under "user". The title and content fields
 * are pre-filled from that template. Tapping the navigation bar item validates the trimmed text
 * before posting the change. The update request sends the new content, the new title and the
 * template's id. On the response the activity returns RESULT_OK with an "addstate" flag set to the
 * server's success value, then closes.
 */
package com.jalriza.doctortree.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.domain.SmsModelBean;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.widget.CNavigationBar;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改短信模版更新
 */
public class UpdateSmsActivity extends BaseActivity {

	private CNavigationBar titleBar;
	// 短信内容
	private EditText sendText;
	// 短信内容字符串
	private String sendTextStr;
	// 标题内容字符串
	private String sendTextTitleStr;
	// 标题
	private EditText sendTextTitle;
	// 短信对像
	private SmsModelBean user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_new_sms_model);
			// 获取对像
			user = (SmsModelBean) getIntent().getSerializableExtra("user");
			// init() looks its views up in the inflated layout, so it must run after
			// setContentView.
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化
	 */
	private void init() {
		titleBar = (CNavigationBar) findViewById(R.id.cnb_titlebar);
		sendText = (EditText) findViewById(R.id.send_text);
		sendTextTitle = (EditText) findViewById(R.id.send_text_title);
		if (user != null) {
			sendTextTitle.setText(user.getTitle());
			sendText.setText(user.getContent());
		}
		// 标题点击事件
		titleBar.setOnItemclickListner(4,
				2, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendTextTitleStr = sendTextTitle.getText().toString()
								.trim();
						sendTextStr = sendText.getText().toString().trim();
						// 验证
						if (user.getContent().equals(sendTextStr)
								&& user.getTitle().equals(sendTextTitleStr)) {
							toast("当前内容无变化,请修改");
							sendText.requestFocus();
						} else if (MethodUtils.isStringNull(sendTextStr)) {
							toast("消息内容不能为空,请重新输入");
							sendText.requestFocus();
						} else {
							int len = 500;
							if (sendTextStr.length() > len) {
								toast("消息内容不能超过" + len
										+ "个字符,请重新输入");
								sendText.requestFocus();
							} else {
								upDataSms(user);
							}
						}
					}
				});

	}

	/**
	 * 更新短信
	 */
	private void upDataSms(final SmsModelBean bean) {
		requestFactory.raiseRequest(this, new BaseDataTask() {

			@Override
			public String getUrl() {
				return ConstantsValue.SMS_MODEL_UPDATE_URL;
			}

			@Override
			public Map<String, ? extends Object> getParam() {
				Map<String, String> params = new HashMap<String, String>();
				// These values are the fields filled by the click handler, so they hold the
				// trimmed text as of the last tap.
				params.put("template", sendTextStr);
				params.put("id", bean.getId());
				params.put("title", sendTextTitleStr);
				return params;
			}

			@Override
			public void onResponse(ShsResult shs) {
				Intent intent = new Intent();
				// Both outcomes set RESULT_OK, so the caller tells success from failure only by
				// the "addstate" extra.
				if (shs instanceof ShsResult) {
					if (shs.isRet()) {
						intent.putExtra("addstate", true);
						toast("保存成功");
					} else {
						intent.putExtra("addstate", false);
						toast("保存失败");
					}
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}, false);
	}

}
