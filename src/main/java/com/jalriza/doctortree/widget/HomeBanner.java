/*
 * Home-screen header built by inflating home_banner into this RelativeLayout and keeping
 * references to its text, image and row views. Callers fill it through the setters and attach
 * click handlers to the portrait and to the patient, income and verification rows. Only the
 * constructors that take attributes exist, so it is created from XML layouts.
 */
package com.jalriza.doctortree.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalriza.doctortree.R;
import com.jalriza.doctortree.utils.MethodUtils;

public class HomeBanner extends RelativeLayout {

	
	private static final String TAG = "HomeBanner";
	private ImageView ivPortrait;	
	private TextView tvPatientNum;
	private TextView tvIncome;
	private TextView tvVerify;
	private TextView tvDoctorName;
	private LinearLayout llVerify;
	private LinearLayout llMyPatients;
	private LinearLayout llIncome;


	/**
	 * Returns the portrait view itself, so callers can change it beyond the click listener
	 * attached here.
	 */
	public ImageView getIvPortrait() {
		return ivPortrait;
	}

	public HomeBanner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * The lookups must follow the inflate call, which attaches the layout's views as children of
	 * this banner; each ID is expected to exist in home_banner.
	 */
	private void initView(Context context) {
		
		inflate(context, R.layout.home_banner, this);
		tvPatientNum = (TextView) findViewById(R.id.tv_patients_number);
		tvIncome = (TextView) findViewById(R.id.tv_income);
		tvVerify = (TextView) findViewById(R.id.tv_verify);
		tvDoctorName = (TextView) findViewById(R.id.tv_doctor_name);
		llVerify=(LinearLayout) findViewById(R.id.ll_verify);
		llMyPatients=(LinearLayout) findViewById(R.id.ll_my_patients);
		llIncome=(LinearLayout) findViewById(R.id.ll_income);
		ivPortrait=(ImageView) findViewById(R.id.iv_portrait);
	}

	public HomeBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	/**
	 * A name that MethodUtils.isStringNull flags shows only the greeting; otherwise the name comes
	 * first, so a name X becomes "X,你好".
	 */
	public void setDoctorName(String doctorName){
		if(MethodUtils.isStringNull(doctorName)){
			tvDoctorName.setText("你好");
		}else {
			tvDoctorName.setText(doctorName +",你好");
		}
	}
	
	public void setMyPatientsCount(String patientsNum){
		tvPatientNum.setText(patientsNum);
	}
	
	public void setMyPatientsLis(OnClickListener lis){
		// A null listener is ignored and leaves any handler set earlier in place; the income,
		// portrait and verification setters behave the same way.
		if(lis!=null){
			llMyPatients.setOnClickListener(lis);
		}
	}
	
	public void setIncome(String income){
		tvIncome.setText(income);
	}
	
	public void setIncomeLis(OnClickListener lis){
		if(lis!=null){
			llIncome.setOnClickListener(lis);
		}
	}
	
	public void setPortraitLis(OnClickListener lis){
		if(lis!=null){
			ivPortrait.setOnClickListener(lis);
		}
	}
	public void setVerifyLis(OnClickListener lis){
		if(lis!=null){
			llVerify.setOnClickListener(lis);
		}
	}
	
	//审核状态:0=审核中,1=已认证,2=审核失败,3=未认证
	public void setVerifyStatus(int verified){
		// Codes outside 0 to 3 fall to default and leave the previous text unchanged.
		switch (verified) {
		case 0:
			tvVerify.setText("审核中");
			break;
		case 1:
			tvVerify.setText("已认证");
			break;
		case 2:
			tvVerify.setText("审核失败");
			break;
		case 3:
			tvVerify.setText("未认证");
			break;
		default:
			break;
		}
	}
	
}
