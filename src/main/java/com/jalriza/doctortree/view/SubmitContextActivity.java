/*
 * Lets the user edit a text prefilled from the "content" extra and returns it to the caller as the
 * "dataSpecialty" extra with RESULT_OK. The title bar item's listener validates the trimmed text.
 * Empty text, or text longer than 200 characters, shows a toast and refocuses the field, leaving
 * the activity open.
 */
package com.jalriza.doctortree.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.jalriza.doctortree.R;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.widget.CNavigationBar;

public class SubmitContextActivity extends BaseActivity {
	private CNavigationBar titleBar;
	private EditText sendText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_submit_context);
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void init() {

		titleBar = (CNavigationBar) findViewById(R.id.cnb_titlebar);
		sendText = (EditText) findViewById(R.id.send_text);
		sendText.setText(getIntent().getStringExtra("content"));
		titleBar.setOnItemclickListner(4,
				2, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String sendTextStr = sendText.getText().toString()
								.trim();
						if (MethodUtils.isStringNull(sendTextStr)) {
							toast("消息内容不能为空,请重新输入");
							sendText.requestFocus();
						} else {
							final int len = 200;
							// The limit applies to the trimmed text, so 200 characters are
							// accepted and 201 are rejected.
							if (sendTextStr.length() > len) {
								toast("消息内容不能超过" + len + "个字符,请重新输入");
								sendText.requestFocus();
							} else {

								Intent intent = new Intent();
								intent.putExtra("dataSpecialty", sendTextStr);
								setResult(RESULT_OK, intent);
								toast("专长保存成功");
								finish();
							}

						}
					}
				});
	}

}
