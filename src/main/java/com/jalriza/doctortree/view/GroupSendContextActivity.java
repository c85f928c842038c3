/*
 * Sends a plain-text message to Group_Send_Chat with type "0" and class RC:TxtMsg. The sendId,
 * mark and num extras are read in onCreate before init displays num. The right title-bar button
 * checks that the text is non-empty and between 10 and 1000 characters. It then disables itself
 * until the request answers, and on success returns RESULT_OK and finishes.
 */
package com.jalriza.doctortree.view;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.widget.CNavigationBar;

import java.util.HashMap;
import java.util.Map;

/**
 * 文本消息
 */
public class GroupSendContextActivity extends BaseAbsListViewActivity implements View.OnClickListener {

	private CNavigationBar titleBar;
	private TextView send_persons;
	private EditText sendText;
	private String mSendId, mType;
	private String mNumPeople;
	protected int currentPage = 1;
	protected int totalCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Setup exceptions are printed and swallowed, so the screen can open without its listener
		// set.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_group_send_msg_context);
			if (getIntent().hasExtra("sendId")) {
				mSendId = getIntent().getStringExtra("sendId");
			}
			if (getIntent().hasExtra("mark")) {
				mType = getIntent().getStringExtra("mark");
			}
			if (getIntent().hasExtra("num")) {
				mNumPeople = getIntent().getStringExtra("num");
			}
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init() {
		titleBar = (CNavigationBar) findViewById(R.id.cnb_titlebar);
		send_persons = (TextView) findViewById(R.id.send_persons);
		sendText = (EditText) findViewById(R.id.send_text);
		send_persons.setText(mNumPeople);
		titleBar.getTvRight().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String sendTextStr = sendText.getText().toString();
				if (MethodUtils.isStringNull(sendTextStr)) {
					toast("消息内容不能为空");
					sendText.requestFocus();
				} else if (sendTextStr.length() < 10) {
					toast("消息内容不能少于10个字符");
					sendText.requestFocus();
				} else if (sendTextStr.length() > 1000) {
					toast("消息内容不能超过1000个字符,请重新输入");
					sendText.requestFocus();
				} else {
					// Blocks duplicate sends; onResponse and onError both enable it again.
					titleBar.getTvRight().setEnabled(false);
					requestFactory.raiseRequest(GroupSendContextActivity.this, new BaseDataTask() {

						@Override
						public void onResponse(ShsResult shs) {
							titleBar.getTvRight().setEnabled(true);
							// A failed ret leaves the screen open for another attempt.
							if (shs.isRet()) {
								toast("发送成功");
								setResult(RESULT_OK);
								finish();
							}
						}

						@Override
						public void onError(VolleyError vollyError) {
							titleBar.getTvRight().setEnabled(true);
							super.onError(vollyError);
						}

						@Override
						public Map<String, ? extends Object> getParam() {
							HashMap<String, Object> pa = new HashMap<String, Object>();
							pa.put("content", sendTextStr);
							pa.put("type", "0");
							pa.put("classname", "RC:TxtMsg");
							// 根据标记判断向所有人发送消息还是向部分群组发送消息
							if (mType.equals("0")) {
								pa.put("mark", mType);
							} else {
								pa.put("mark", mType);
								pa.put("id", mSendId);
							}
							return pa;
						}

						@Override
						public String getUrl() {
							return ConstantsValue.Group_Send_Chat;
						}
					});
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The switch has only a default branch, so clicks routed here do nothing.
		switch (v.getId()) {
		default:
			break;
		}
	}
}
