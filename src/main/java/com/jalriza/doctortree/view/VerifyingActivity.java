/*
 * Shows a fixed layout telling the doctor that verification is in progress, with no other logic.
 */
package com.jalriza.doctortree.view;

import android.os.Bundle;

import com.jalriza.doctortree.R;

public class VerifyingActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verifying);
	}
}
