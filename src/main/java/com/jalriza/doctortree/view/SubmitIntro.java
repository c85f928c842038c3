/*
 * Collects a free-text introduction and returns it to the caller as the "intro" extra with
 * RESULT_OK, then finishes. The title bar item's listener validates the trimmed input first. Empty
 * text, or text over 1000 characters, only shows a toast and refocuses the field, so the result is
 * set only for valid input.
 */
package com.jalriza.doctortree.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.jalriza.doctortree.R;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.widget.CNavigationBar;

public class SubmitIntro extends BaseActivity {
	private CNavigationBar titleBar;
	private EditText sendText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_submit_intro);
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void init() {

		titleBar = (CNavigationBar) findViewById(R.id.cnb_titlebar);
		sendText = (EditText) findViewById(R.id.send_text);
		titleBar.setOnItemclickListner(4,
				2, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Trimming happens before both checks, so the length limit ignores leading
						// and trailing whitespace and the returned value is the trimmed text.
						String sendTextStr = sendText.getText().toString()
								.trim();
						if (MethodUtils.isStringNull(sendTextStr)) {
							toast("消息内容不能为空,请重新输入");
							sendText.requestFocus();
						} else {
							final int len = 1000;
							if (sendTextStr.length() > len) {
								toast("消息内容不能超过" + len + "个字符,请重新输入");
								sendText.requestFocus();
							} else {

								Intent intent = new Intent();
								intent.putExtra("intro", sendTextStr);
								setResult(RESULT_OK, intent);
								toast("简介保存成功");
								finish();
							}

						}
					}
				});
	}

}
