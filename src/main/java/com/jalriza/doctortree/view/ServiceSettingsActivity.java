/*
 * Shows the doctor's three consultation services (phone, outpatient, online) and opens the
 * settings screen for each one. onCreate binds the three widgets, attaches click handlers and then
 * requests the service list. The response styles each widget by its unset, closed or priced state
 * and stores the raw item map as the widget's tag. Click handlers read that tag back and pass it
 * as the "data" extra. Any returning result triggers a fresh load, so the widgets reflect the
 * latest server reply.
 */
package com.jalriza.doctortree.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.widget.CustomImageTwoText1;

import java.util.HashMap;
import java.util.List;

public class ServiceSettingsActivity extends BaseActivity {
/**
 * Once loaded, each widget's tag holds the server map for its service, and the click handlers
 * depend on it.
 */
private CustomImageTwoText1 serviceOnline1;
private CustomImageTwoText1 servicePhone1;
private CustomImageTwoText1 serviceOutpatient1;
/**
 * Last list returned by the service request; it is replaced on every successful response.
 */
private List<HashMap<String, Object>> data;
	 /**
	  * Request codes for the online, outpatient and phone settings screens. onActivityResult does
	  * not check them, so a return from any of them causes a reload.
	  */
	 public final int req_code_zx = 100,req_code_yy = 101,req_code_dh = 102;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_settings);
		// Views must be bound before listeners are attached and before the asynchronous response
		// handler writes into them.
		findViews();
		addListeners();
		loading();
	}
	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Reloads whatever the request or result code is, so even a cancelled settings screen
		 // refreshes the list.
		 loading();
		 loadAndUpdateDocInfo(false, null);
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	/**
	 * 加载服务信息
	 */
	private void loading() {
		// The response arrives asynchronously. A failed result (isRet false) or null data leaves
		// the widgets as they were.
		requestFactory.raiseRequest(this, new BaseDataTask() {
			@Override
			public void onResponse(ShsResult shs) {
				if (shs.isRet()) {
					data = (List<HashMap<String, Object>>) shs
							.getData();
					if(data == null) return;
					// Items are matched by their "type" value. An item of any other type is
					// skipped, and a later item of the same type overwrites an earlier one's
					// display and tag.
					for (int i = 0; i < data.size(); i++) {
						HashMap<String, Object> itemData = data.get(i);
						String typeDetailData = MethodUtils.getValueFormMap("type", "",
								itemData);
						// markClose chooses the display: "0" shows the undefined label, "1" greys
						// the logo and title and shows the closed label, and any other value shows
						// prices.
						String markDetailkData;
						if (typeDetailData.equals("0")) {//电话咨询
							// With an empty default, a phone item lacking markClose falls through
							// to the priced branch. The outpatient lookup below defaults to "0"
							// and shows undefined instead.
							markDetailkData = MethodUtils.getValueFormMap("markClose", "", itemData);
							if(markDetailkData.equals("0")){//未设定
								servicePhone1.setPrice(getString(R.string.undefined));
							}else if(markDetailkData.equals("1")){//关闭
								servicePhone1.setPrice(getString(R.string.closed));
								servicePhone1.setLogo(R.drawable.iv_home_telphone_gray);
								servicePhone1.getTvTitle().setTextColor(Color.parseColor("#aa000000"));
							}else{
								servicePhone1.setLogo(R.drawable.iv_home_telphone);
								servicePhone1.getTvTitle().setTextColor(Color.parseColor("#0099cc"));
								// Missing prices default to "0". For price "30" and vipPrice "20",
								// the text becomes ¥30 plus the ten_minute string, then " |
								// VIP:¥20" plus the same string.
								String priceDetailData = MethodUtils.getValueFormMap("price", "0",itemData);
								String priceVipDetailData = MethodUtils.getValueFormMap("vipPrice", "0", itemData);
								servicePhone1.setPrice("¥"+priceDetailData+ getString(R.string.ten_minute)+" | VIP:¥"+priceVipDetailData+getString(R.string.ten_minute));
							}
							// The whole item map is kept on the widget so the settings screen
							// receives the current values.
							servicePhone1.setTag(itemData);
						}
						if (typeDetailData.equals("1")) {//门诊咨询
							markDetailkData = MethodUtils.getValueFormMap("markClose", "0", itemData);
							if(markDetailkData.equals("0")){//未设定
								serviceOutpatient1.setPrice(getString(R.string.undefined));
							}else if(markDetailkData.equals("1")){//关闭
								serviceOutpatient1.getTvTitle().setTextColor(Color.parseColor("#aa000000"));
								serviceOutpatient1.setLogo(R.drawable.iv_home_outpatient_consult_gray);
								serviceOutpatient1.setPrice(getString(R.string.closed));
							}else{
								serviceOutpatient1.getTvTitle().setTextColor(Color.parseColor("#0099cc"));
								serviceOutpatient1.setLogo(R.drawable.iv_home_outpatient_consult);
								String priceDetailData = MethodUtils.getValueFormMap("price", "0",itemData);
								String priceVipDetailData = MethodUtils.getValueFormMap(
										"vipPrice", "0", itemData);
								// Unlike the other two services, the VIP part here ends with the
								// Yuan_times string rather than the normal-price suffix.
								serviceOutpatient1.setPrice("¥"+priceDetailData+ getString(R.string.times_with_diagonal)+" | VIP:¥"+priceVipDetailData+getString(R.string.Yuan_times));
							}
							serviceOutpatient1.setTag(itemData);
						}
						if (typeDetailData.equals("2")) {// 在线咨询
							markDetailkData = MethodUtils.getValueFormMap("markClose", "", itemData);
							if(markDetailkData.equals("0")){//未设定
								serviceOnline1.setPrice(getString(R.string.undefined));
							}else if(markDetailkData.equals("1")){//关闭
								serviceOnline1.setLogo(R.drawable.iv_home_online_consult_gray);
								serviceOnline1.getTvTitle().setTextColor(Color.parseColor("#aa000000"));
								serviceOnline1.setPrice(getString(R.string.closed));
							}else{
								serviceOnline1.setLogo(R.drawable.iv_home_online_consult);
								serviceOnline1.getTvTitle().setTextColor(Color.parseColor("#0099cc"));
								String priceDetailData = MethodUtils.getValueFormMap("price", "0", itemData);
								String priceVipDetailData = MethodUtils.getValueFormMap("vipPrice", "0",itemData);
								serviceOnline1.setPrice("¥"+priceDetailData+ getString(R.string.times_with_diagonal)+" | VIP:¥"+priceVipDetailData+getString(R.string.times_with_diagonal));
							}
							serviceOnline1.setTag(itemData);
						}
					}
				}
			}

			@Override
			public String getUrl() {
				return ConstantsValue.GET_SERVICE_LIST;
			}
		});
	}

	/**
	 * 添加监听
	 */
	private void addListeners() {
		// Each service has two click targets, the button and the row layout. Both open the same
		// settings screen with the same request code.
		serviceOnline1.getButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, Object> data = (HashMap<String, Object>) serviceOnline1.getTag();
				// The tag is read at click time, so a click before the list has loaded passes
				// whatever the widget already held.
				startActivityForResult(new Intent().setClass(mActivity, SettingOnlineServiceActivity.class).putExtra("data", data), req_code_zx);
		
			}
		});
		servicePhone1.getButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				servicePhone1.getTag();
				HashMap<String, Object> data = (HashMap<String, Object>) servicePhone1.getTag();
                intent.putExtra("data", data);
				startActivityForResult(intent.setClass(mActivity, SettingServicePhoneActivity.class),req_code_dh);
			}
		});
		serviceOutpatient1.getButton().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HashMap<String, Object> data = (HashMap<String, Object>) serviceOutpatient1.getTag();
						startActivityForResult(new Intent().setClass(mActivity, SettingOutPatientActivity.class).putExtra("data", data), req_code_yy);
					}
				});
			//点击事件为修改
		serviceOnline1.getLinearLayout().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HashMap<String, Object> data = (HashMap<String, Object>) serviceOnline1.getTag();
						startActivityForResult(new Intent().setClass(mActivity, SettingOnlineServiceActivity.class).putExtra("data", data), req_code_zx);	
					}
				});
		servicePhone1.getLinearLayout().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent();
						servicePhone1.getTag();
						HashMap<String, Object> data = (HashMap<String, Object>) servicePhone1.getTag();
						 intent.putExtra("data", data);
						startActivityForResult(intent.setClass(mActivity, SettingServicePhoneActivity.class), req_code_dh);
						
					}
				});
    //点击事件为修改
		serviceOutpatient1.getLinearLayout().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HashMap<String, Object> data = (HashMap<String, Object>) serviceOutpatient1.getTag();
						startActivityForResult(new Intent().setClass(mActivity, SettingOutPatientActivity.class).putExtra("data", data), req_code_yy);
					}
				});
	}

	/**
	 * 关联控件
	 */
	private void findViews() {
		serviceOnline1 = (CustomImageTwoText1) findViewById(R.id.citt_onLine_service1);
		servicePhone1 = (CustomImageTwoText1) findViewById(R.id.citt_onPhone_service1);
		serviceOutpatient1 = (CustomImageTwoText1) findViewById(R.id.citt_outPatient_service1);
	}
}
