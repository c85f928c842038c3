/*
 * A customer-service screen with two actions: dialling a hotline after a confirmation dialog, or
 * opening an in-app chat. For chat, it requests service-agent details, stores the agent's name and
 * id through shared, registers the agent as a chat contact, and starts OnlineChatActivity with a
 * map describing the conversation. The activity is the click listener for both buttons and
 * dispatches by view id.
 */
package com.jalriza.doctortree.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.service.RongYDataService;
import com.jalriza.doctortree.utils.ImageUtils;
import com.jalriza.widgets.DialogUtils;

import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.Map;

public class CustomerServiceActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Despite its name, this holds the dial button (btnCallCustomerServise).
	 */
	private TextView btnCallAirlines;
	private TextView btnCustomerServise;
	private ImageView mIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cutomer_us_servise);
		inView();
	}
	
	private void inView(){
		btnCallAirlines = (TextView) findViewById(R.id.btnCallCustomerServise);
		btnCustomerServise = (TextView) findViewById(R.id.btnCustomerServise);
		mIcon = (ImageView) findViewById(R.id.incon);
		
		btnCallAirlines.setOnClickListener(this);
		btnCustomerServise.setOnClickListener(this);
		mIcon.setBackgroundResource(R.drawable.view_cutomer_us_icon);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCustomerServise:
			getUserInfo();
			break;
		case R.id.btnCallCustomerServise:
			// Only the confirming button gets a listener, which calls toCall; the other button is
			// passed null.
			DialogUtils.showDialog(CustomerServiceActivity.this, 
									getResources().getString(R.string.customer_title_info),
									getResources().getString(R.string.customer_title_hide), 
									getResources().getString(R.string.customer_dialog_hide_ok),
									getResources().getString(R.string.customer_dialog_hide_no), new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(DialogInterface arg0, int arg1) {
																		toCall();
																	}
																},null);
			break;
		default:
			break;
		}
	}
	
	private void toCall(){
		// ACTION_DIAL opens the dialer with the number filled in and waits for the user to press
		// call, so no call permission is needed.
		Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+ConstantsValue.CUSTOMER_SERVISE_PHONE));      
		startActivity(intent); 
	}
	
	private void getUserInfo(){
		requestFactory.raiseRequest(mActivity,new BaseDataTask() {

			@Override
			public String getUrl() {
				return ConstantsValue.GET_SERVISE_IFNO;
			}

			@Override
			public void onResponse(ShsResult shs) {
				// 如果请求成功
				try {
					if (shs.isRet()) {
						// Successful data that is not a Map does nothing: no toast and no
						// navigation.
						if (shs.getData() instanceof Map<?, ?>) {
							// The cast needs a HashMap specifically; any other Map type throws
							// ClassCastException, which the catch below prints.
							HashMap<String, Object> map = (HashMap<String, Object>) shs.getData();
							String tId = (String) map.get("tId");
							String id = (String) map.get("id");
							String name = (String) map.get("name");
							String portrait = (String) map.get("portrait");
							shared.put("doc_name_info", name);
							Intent intent = new Intent(CustomerServiceActivity.this, OnlineChatActivity.class);
							// The portrait path is turned into a full image URL before the agent
							// is added as a contact.
							RongYDataService.addFriend(new RongIMClient.UserInfo(id, name, ImageUtils.getImgUrl(portrait)));
							HashMap<String, Object> row = new HashMap<String, Object>();
							// The chat screen receives the agent id as "oppositeId", the "tId"
							// value, and "FromType" as the int 4.
							row.put("oppositeId", id);
							row.put("tId", tId);
			                row.put("FromType", 4);
							intent.putExtra("data", row);
							intent.putExtra("isDocChat", true);
							// The agent id is also stored under "AirlinesId", separately from the
							// copy in the row map.
							shared.put("AirlinesId", id);
							startActivity(intent);
						}
					} else {
						// Shown only when the server reports failure; exceptions go to the catch
						// instead.
						toast("获取客服信息失败，请稍后重试");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}, false);
	}
	
}
