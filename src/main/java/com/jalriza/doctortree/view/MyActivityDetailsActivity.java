/*
 * Details screen for one activity: it reads the row map passed as the "data" extra and shows that
 * map's "title" value in the navigation bar.
 */
package com.jalriza.doctortree.view;

import android.os.Bundle;

import com.jalriza.doctortree.R;
import com.jalriza.doctortree.widget.CNavigationBar;

import java.util.HashMap;

/**
 * 我的活动详情页
 */
public class MyActivityDetailsActivity extends BaseActivity {

	private CNavigationBar cnb_titlebar;
	private HashMap<String, String> toMeData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map is expected under "data", where MyActivitiesActivity puts it before starting
		// this screen.
		toMeData = (HashMap<String, String>) getIntent().getSerializableExtra("data");
		setContentView(R.layout.activity_my_activity_details);
		cnb_titlebar = (CNavigationBar) findViewById(R.id.cnb_titlebar);
		cnb_titlebar.setCenterText(toMeData.get("title"));
	}
}
