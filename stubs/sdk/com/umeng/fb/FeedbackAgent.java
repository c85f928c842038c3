// Stand-in for the Umeng feedback SDK (not served by any registry). There is no feedback service,
// so the feedback screen is a plain form in a dialog (a text field and 发送): an empty text is
// refused, and a sent text is kept on the device, in the shared preferences "umeng_feedback" under
// "sent" (a JSON array, oldest first).
package com.umeng.fb;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;

public class FeedbackAgent {
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void startFeedbackActivity() {
		final Dialog dialog = new Dialog(context);
		dialog.setTitle("意见反馈");
		LinearLayout form = new LinearLayout(context);
		form.setOrientation(LinearLayout.VERTICAL);
		final EditText text = new EditText(context);
		text.setHint("请输入您的意见和建议");
		form.addView(text);
		Button send = new Button(context);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = text.getText().toString().trim();
				if (content.length() == 0) {
					Toast.makeText(context, "请输入反馈内容", Toast.LENGTH_SHORT).show();
					return;
				}
				keep(content);
				Toast.makeText(context, "感谢您的反馈", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
		form.addView(send);
		dialog.setContentView(form);
		dialog.show();
	}

	private void keep(String content) {
		SharedPreferences prefs = context.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
		JSONArray sent;
		try {
			sent = new JSONArray(prefs.getString("sent", "[]"));
		} catch (JSONException e) {
			sent = new JSONArray();
		}
		sent.put(content);
		prefs.edit().putString("sent", sent.toString()).apply();
	}
}
