/*
 * Shows the reason a doctor's verification failed, reading it from the doctor record that
 * getDoctor returns for this activity and placing it in a single text view.
 */
package com.jalriza.doctortree.view;

import android.os.Bundle;
import android.widget.TextView;

import com.jalriza.doctortree.R;

/**
 * 验证失败原因
 */
public class VerifyFailedActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_failed);
		TextView tvFailedReason = (TextView) findViewById(R.id.tv_verify_failed_reason);
		tvFailedReason.setText(getDoctor(mActivity).getReason());
	}
}
