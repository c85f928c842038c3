/*
 * Shows the send time and text of one group-sent message, taken from the time and content string
 * extras that GroupSendMsgActivity passes.
 */
package com.jalriza.doctortree.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.jalriza.doctortree.R;

public class GroupSendMsgInfoActivity extends BaseActivity {
    private TextView mInfoTime;
    private TextView mInfoContent;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_msg_info);
        // 获取传递的值
        String time = getIntent().getStringExtra("time");
        String conten = getIntent().getStringExtra("content");
        // When both extras are null or empty, the activity is asked to finish.
        if (TextUtils.isEmpty(time) && TextUtils.isEmpty(conten)) {
            finish();
        }
        mInfoTime = (TextView) findViewById(R.id.msg_info_time);
        mInfoContent = (TextView) findViewById(R.id.msg_info_content);
        mInfoTime.setText(time);
        mInfoContent.setText(conten);
    }
}
