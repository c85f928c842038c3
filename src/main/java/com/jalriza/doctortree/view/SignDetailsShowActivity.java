/*
 * Displays one health measurement passed as a serialized map in the "data" extra, choosing row
 * labels, normal ranges and which rows are visible from the map's "showType" entry. onCreate reads
 * the map and the type, initView binds the value views, and initViewData fills them through
 * setItemViewData, which compares each numeric value against a min–max range and marks
 * out-of-range values with an arrow and red text. Any type other than 4, 9, 10, 11 or 12 falls
 * through to the systolic, diastolic and heart-rate rows. In every case the "comments" entry fills
 * the result text.
 */
package com.jalriza.doctortree.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalriza.doctortree.R;
import com.jalriza.doctortree.utils.MethodUtils;

import java.util.HashMap;

public class SignDetailsShowActivity extends BaseActivity implements View.OnClickListener {
	
	HashMap<String,Object> data = null;
	private TextView systolicView, diastolicView,heartRateView,result,item3;
	
	public int showType = 0;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_sign_blood_show);
			
			data = (HashMap<String,Object>) getIntent().getSerializableExtra("data");
			try {
				// A missing "showType" defaults to "1", and a non-numeric value leaves showType at
				// 0; both reach the final else branch and show blood pressure and heart rate.
				showType = Integer.valueOf(MethodUtils.getValueFormMap("showType", "1", data));
			} catch (Exception e) {
				e.printStackTrace();
			}
			initView();
			initViewData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void initView() {
		systolicView = (TextView) findViewById(R.id.blood_gy);
		diastolicView = (TextView) findViewById(R.id.blood_dy);
		heartRateView = (TextView) findViewById(R.id.blood_xl);
		result = (TextView) findViewById(R.id.blood_result);
	}
	
	public void initViewData() {
		
		if (showType == 4) {
			findViewById(R.id.item3).setVisibility(View.GONE);
			((TextView)findViewById(R.id.left1)).setText("体重(kg)");
			((TextView)findViewById(R.id.left2)).setText("BMI指数");
			((TextView)findViewById(R.id.right1)).setText("56.7 ~ 76.3");
			((TextView)findViewById(R.id.right2)).setText("18.5 ~ 24.9");
			setItemViewData(systolicView, "weight",56.7f,76.3f,data);
			setItemViewData(diastolicView, "bmi",18.5f,24.9f,data);
		} else if (showType == 10) {//血糖
			findViewById(R.id.item3).setVisibility(View.GONE);
			findViewById(R.id.item2).setVisibility(View.GONE);
			// Only "after_meal" and "limosis" produce a label, and any other mealType leaves the
			// left label empty while the value is still checked against 3.9–6.09.
			String mType = MethodUtils.getValueFormMap("mealType","",data);
			String mTypeMsg = "";
			if("after_meal".equals(mType)) {
				mTypeMsg = "餐后血糖";
			} if("limosis".equals(mType)) {
				mTypeMsg = "空腹血糖";
			}
			((TextView)findViewById(R.id.left1)).setText(mTypeMsg+"");
			((TextView)findViewById(R.id.right1)).setText("3.9 ~ 6.09");
			
			setItemViewData(systolicView, "bgValue",3.9F,6.09F,data);
		} else if (showType == 11) {//血氧
			 ((TextView)findViewById(R.id.left1)).setText("血氧(%)");
			 ((TextView)findViewById(R.id.right1)).setText("94 ~ 100");
			 findViewById(R.id.item3).setVisibility(View.GONE);
			 findViewById(R.id.item2).setVisibility(View.GONE);
			
			 setItemViewData(systolicView, "spo2", 94f, 100f, data);
		} else if (showType == 9) {//运动
			((TextView)findViewById(R.id.left1)).setText("运动步数");
			((TextView)findViewById(R.id.right1)).setText("6000步以上");
			((TextView)findViewById(R.id.left2)).setText("消耗热量");
			((TextView)findViewById(R.id.right2)).setText("无标准");
			
			findViewById(R.id.item3).setVisibility(View.GONE);
			
			// With the 100000000 upper bound, a step count is marked low below 6000 and marked
			// high only if it exceeds that bound.
			setItemViewData(systolicView, "stepCount",6000,100000000, data);
			setItemViewData(diastolicView, "consumeHeat",0,100000000, data);
			
		} else if (showType == 12) {//体温
			findViewById(R.id.item3).setVisibility(View.GONE);
			findViewById(R.id.item2).setVisibility(View.GONE);
			String mType = MethodUtils.getValueFormMap("btType", "", data);
			
			String mTypeMsg = "";
			String mTemperature = "";
			
			// The three btType values are distinct, so at most one of these branches sets the
			// label and range; an unknown type leaves mTemperature empty for the fallback below.
			if ("MDC_TEMP_ORAL".equals(mType)) {
				mTypeMsg = "口腔体温";
				mTemperature = "36.3-37.2";
				setItemViewData(systolicView, "btValue",36.3f,37.2f, data);
			} 
			if ("MDC_TEMP_RECT".equals(mType)) {
				mTypeMsg = "直肠体温";
				mTemperature = "36.5-37.7";
				setItemViewData(systolicView, "btValue",36.5f,37.7f, data);
			} 
			if ("MDC_TEMP_BODY".equals(mType)) {
				mTypeMsg = "腋下体温";
				mTemperature = "36.0-37.0";
				setItemViewData(systolicView, "btValue",36f,37.0f, data);
			}
			
			((TextView)findViewById(R.id.left1)).setText(mTypeMsg);
			((TextView)findViewById(R.id.right1)).setText(mTemperature);
			
			// unknown measuring site: fall back to the default range
			if ("".equals(mTemperature)) {
				setItemViewData(systolicView, "btValue",36f,37.0f, data);
			}

		} else {
			setItemViewData(systolicView, "systolic",90,139, data);
			setItemViewData(diastolicView, "diastolic",60,89, data);
			setItemViewData(heartRateView, "heartRate",60,100, data);
		}
		
		result.setText(MethodUtils.getValueFormMap("comments", "", data));
	}
	
	/**
	 * Parses the map value for key and picks its display. For example, systolic "150" with range
	 * 90–139 gives 150 > 139, so "150 ↑" in red, and "120" stays plain in the base gray colour. An
	 * empty value, a zero or an unparsable string is shown as is, and its text colour is left
	 * unchanged.
	 */
	public static void setItemViewData(TextView view,String key,float min,float max,HashMap<String,Object> data) {
		
		String uoStr = " ↑";
		String downStr = " ↓";
		
		String value = MethodUtils.getValueFormMap(key,"",data);
		float fv = 0;
		
		try {
			// A parse failure is caught and leaves fv at 0, so the value falls into the plain,
			// unmarked branch below.
			fv = Float.valueOf(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(value.equals("") || fv ==0f) {
			view.setText(value);
		} else {
		
			if(fv < min) {
				view.setText(value + downStr);
				view.setTextColor(Color.RED );
			} else if (fv > max) {
				view.setText(value + uoStr);
				view.setTextColor(Color.RED );
			} else {
				view.setText(value);
				view.setTextColor(view.getResources().getColor(R.color.base_gray_text_color));
			}
		}
	}

	@Override
	public void onClick(View v) {
		
	}

	

}
