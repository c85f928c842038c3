/*
 * Shows the "content" and "time" values of one notification map received in the "data" extra,
 * which the list screen sets from the tapped row.
 */
package com.jalriza.doctortree.view;

import android.os.Bundle;
import android.widget.TextView;

import com.jalriza.doctortree.R;
import com.jalriza.doctortree.utils.MethodUtils;

import java.util.HashMap;

/**系统通知详情
 *
 */
public class SystemNotificationsInfoActivity extends BaseActivity {
	private HashMap<String, Object> data;
	private TextView tvContent,tvTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_msg_item_info);
		// The whole row map arrives as a Serializable extra, and the text views read only its
		// "content" and "time" entries.
		data = (HashMap<String, Object>) getIntent().getSerializableExtra("data");
		tvContent = (TextView) findViewById(R.id.textviewContent);
		tvTime = (TextView) findViewById(R.id.textviewTime);
		tvContent.setText(MethodUtils.getValueFormMap("content", "", data));
		tvTime.setText(MethodUtils.getValueFormMap("time", "", data));
	}
}
