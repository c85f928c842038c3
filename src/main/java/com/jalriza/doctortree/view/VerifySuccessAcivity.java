/*
 * Shows the signed-in doctor's profile after verification: name, hospital, department, title,
 * office phone, outpatient time, invite code, a code image and a portrait. onCreate binds the
 * views first and then fills them. findViewsById must therefore run before initViewData, which
 * writes to every field that findViewsById sets.
 */
package com.jalriza.doctortree.view;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.domain.CDoctor;
import com.jalriza.doctortree.utils.DLog;
import com.jalriza.doctortree.utils.ImageUtils;

/**
 * 认证问题
 *
 */
public class VerifySuccessAcivity extends BaseActivity {

	private TextView tvName;
	private TextView tvInviteCode;
	private ImageView ivMyCode;
	private TextView tvHospital;
	private TextView tvDepartment;
	private TextView tvProfessionalTitle;
	private TextView tvOfficeNumber;
	private TextView tvOutPatientTime;
	private ImageView ivHead;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_success);
		findViewsById();
		initViewData();
	}

	private void initViewData() {
		// All values come from the doctor object kept by BaseActivity, and the code assumes one is
		// stored.
		CDoctor doctor = getDoctor(mActivity);
		tvName.setText(doctor.getName());
		tvHospital.setText(doctor.getHospital());
		tvDepartment.setText(doctor.getDepartmentAllStr());
		tvProfessionalTitle.setText(doctor.getProfessional());
		tvOfficeNumber.setText(doctor.getTel());
		DLog.showLog(doctor.getAppoint());
		tvOutPatientTime.setText(doctor.getAppointStr());
		// The invite code shown is the doctor id itself, and the same id is formatted into the
		// code image URL below.
		tvInviteCode.setText(doctor.getId());
		ImageUtils.loadImage(ivMyCode, String.format(ConstantsValue.Doctor_code, doctor.getId()));
		String sex = BaseActivity.getDoctor(this).getSex();
		// Any value other than "0", including a missing sex, falls back to the male default
		// portrait.
		if (sex != null && sex.equals("0")) {// 0为女
			ImageUtils.loadImageShortPath(BaseActivity.getDoctor(this).getPortrait(), ivHead, R.drawable.defalut_female_head);
		} else {
			ImageUtils.loadImageShortPath(BaseActivity.getDoctor(this).getPortrait(), ivHead, R.drawable.defalut_male_head);
		}

	}

	private void findViewsById() {
		tvName = (TextView) findViewById(R.id.tvName);
		tvHospital = (TextView) findViewById(R.id.tvHospital);
		tvDepartment = (TextView) findViewById(R.id.tvDepartment);
		tvProfessionalTitle = (TextView) findViewById(R.id.tvProfessionalTitle);
		tvOfficeNumber = (TextView) findViewById(R.id.tvOfficeNumber);
		tvOutPatientTime = (TextView) findViewById(R.id.tvOutPatientTime);
		tvInviteCode = (TextView) findViewById(R.id.tvInviteCode);
		ivMyCode = (ImageView) findViewById(R.id.ivMyCode);
		ivHead = (ImageView) findViewById(R.id.iv_head);
	}

}
