/*
 * Contact screen that shows the activity_my_contact layout, with no logic beyond the BaseActivity
 * setup.
 */
package com.jalriza.doctortree.view;

import android.os.Bundle;

import com.jalriza.doctortree.R;

/**
 * 联系界面
 */
public class MyContactActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_contact);
	}
}
