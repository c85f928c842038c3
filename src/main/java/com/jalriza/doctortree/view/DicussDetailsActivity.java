/*
 * Hosts a DoctorDetailFragment in the llContainer slot under a title bar. The fragment sets the
 * title through the OnTitleSelectListener callback: "1" shows the card-detail text, "0" the
 * discussion-detail text, and any other value leaves the title unchanged.
 */
package com.jalriza.doctortree.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.jalriza.doctortree.R;
import com.jalriza.doctortree.view.fragment.DoctorDetailFragment;
import com.jalriza.doctortree.widget.CNavigationBar;

/**
 * 医生圈名片/讨论详情界面
 *
 */
public class DicussDetailsActivity extends BaseActivity implements DoctorDetailFragment.OnTitleSelectListener {
	/**
	 * Looked up before the fragment is committed, so it is already set when the fragment calls
	 * titleSelect.
	 */
	private CNavigationBar title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_details);
		title = (CNavigationBar) findViewById(R.id.cnb_titlebar);
		
		DoctorDetailFragment fragment = new DoctorDetailFragment();
		FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
		// replace removes any fragment already in the container before adding this one.
		fragTransaction.replace(R.id.llContainer, fragment); // 将fragment放入容器
		fragTransaction.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void titleSelect(String type) {//实现OnTitleSelectListener的方法
		// The constants come first in equals, so a null type matches neither branch instead of
		// throwing.
		if ("1".equals(type)) {
			title.setCenterText(this.getResources().getString(R.string.doctor_circle_card_detail));
		}else if("0".equals(type)){
			title.setCenterText(this.getResources().getString(R.string.doctor_circle_dicuss_detail));
		}
	}
}
