/*
 * Edits the phone consultation settings: an on/off switch, normal and VIP prices, a remark and
 * seven weekday items. loading() fills the switch, prices and remark from the "data" extra, and
 * fillata then fetches the weekly schedule and hands each row to the item for its weekday. A
 * switch click, a remark update from an item, or leaving the screen goes through commitData2Net,
 * which posts the whole form. Only the exit path finishes the activity, and only once the server
 * replies. Back presses are routed into that same exit path.
 */
package com.jalriza.doctortree.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.widget.CustomOutPatientListItem;
import com.jalriza.doctortree.widget.CustomSwitch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** 电话咨询设置页面 —— （2） */
public class SettingOutPatientActivity extends BaseAbsListViewActivity
		implements CustomOutPatientListItem.UpdateRemarksListener {
	protected static final int REQUESTCODE_INFO = 0;
	public static final String TAG = "SettingOutPatientActivity";

	// 标签
	private EditText remark;
	// 侦听
	private CustomSwitch csSwitch;
	// 价格区
	private EditText etNormalPrice;
	private EditText etVipPrice;
	private LinearLayout llContainer;// 可变区域
	/**
	 * Tapping this area opens the add-number list with request code 1001; its return is handled in
	 * onActivityResult.
	 */
	private LinearLayout llAddNumber;

	private CustomOutPatientListItem week1;
	private CustomOutPatientListItem week2;
	private CustomOutPatientListItem week3;
	private CustomOutPatientListItem week4;
	private CustomOutPatientListItem week5;
	private CustomOutPatientListItem week6;
	private CustomOutPatientListItem week7;
	public static String remarks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_outpatient);
		// 寻找控件
		remark = (EditText) findViewById(R.id.remark1);
		csSwitch = (CustomSwitch) findViewById(R.id.cs_switch);
		llContainer = (LinearLayout) findViewById(R.id.ll_variable);
		etNormalPrice = (EditText) findViewById(R.id.et_price);
		etVipPrice = (EditText) findViewById(R.id.et_vip_price);
		llAddNumber = (LinearLayout) findViewById(R.id.ll_orange);
		llAddNumber.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent().setClass(mActivity,
						SettingOutPatientListActivity.class), 1001);
			}
		});
		// 设置开关监听
		csSwitch.setOnSwichLis(new CustomSwitch.OnSwitchListner() {
			@Override
			public void OnSwitchClicked(boolean isOpen) {
				if (isOpen) {
					llContainer.setVisibility(View.VISIBLE);
					// The switch's new state is passed in as status, "2" open and "1" closed,
					// rather than read back from csSwitch.
					commitData2Net("2", false);

				} else {
					commitData2Net("1", false);
					llContainer.setVisibility(View.INVISIBLE);
				}
				llContainer.invalidate();
			}
		});
		// loading uses the views found above, so it must run after them; fillata runs after init
		// because its callback writes into week1 to week7.
		loading();
		init();
		fillata();

	}

	private void init() {
		week1 = (CustomOutPatientListItem) findViewById(R.id.cweek1);
		week2 = (CustomOutPatientListItem) findViewById(R.id.cweek2);
		week3 = (CustomOutPatientListItem) findViewById(R.id.cweek3);
		week4 = (CustomOutPatientListItem) findViewById(R.id.cweek4);
		week5 = (CustomOutPatientListItem) findViewById(R.id.cweek5);
		week6 = (CustomOutPatientListItem) findViewById(R.id.cweek6);
		week7 = (CustomOutPatientListItem) findViewById(R.id.cweek7);
		week1.setUpdateRemarksListener(this);
		week2.setUpdateRemarksListener(this);
		week3.setUpdateRemarksListener(this);
		week4.setUpdateRemarksListener(this);
		week5.setUpdateRemarksListener(this);
		week6.setUpdateRemarksListener(this);
		week7.setUpdateRemarksListener(this);

	}

	private ArrayList<HashMap<String, Object>> outListData;

	private void fillata() {
		requestFactory.raiseRequest(this, new BaseDataTask() {

			@Override
			public void onResponse(ShsResult shs) {
				try {
					// Only a successful result whose data is a HashMap is used; a missing "items"
					// list leaves the weekday items as they are.
					if (shs.isRet() && shs.getData() instanceof HashMap) {
						HashMap<String, Object> data = (HashMap<String, Object>) shs
								.getData();
						outListData = (ArrayList<HashMap<String, Object>>) data
								.get("items");
						if (outListData == null)
							return;

						for (int i = 0; i < outListData.size(); i++) {
							HashMap<String, Object> row = outListData.get(i);
							String weekInfo = MethodUtils.getValueFormMap(
									"week", "1", row);
							// A row without "week" defaults to 1 and fills week1; numbers outside
							// 1 to 7 are skipped, while a non-numeric value throws and the catch
							// below stops handling the remaining rows.
							switch (Integer.valueOf(weekInfo)) {
							case 1:
								setData(row, week1);
								break;
							case 2:
								setData(row, week2);
								break;
							case 3:
								setData(row, week3);
								break;
							case 4:
								setData(row, week4);
								break;
							case 5:
								setData(row, week5);
								break;
							case 6:
								setData(row, week6);
								break;
							case 7:
								setData(row, week7);
								break;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			private void setData(HashMap<String, Object> row,
					CustomOutPatientListItem week) {
				week.setViewData(row);
			}

			@Override
			public String getUrl() {
				return ConstantsValue.GET_SERVICE_OUT_LIST;
			}
		});
	}

	private void loading() {
		data = (HashMap<String, Object>) getIntent().getSerializableExtra(
				"data");
		// Prices default to "20" when absent, but they reach the fields only when the service is
		// on; otherwise the fields keep their layout values.
		String priceDetailData = MethodUtils.getValueFormMap("price", "20",
				data);
		String priceVipDetailData = MethodUtils.getValueFormMap("vipPrice",
				"20", data);
		String markDetailData = MethodUtils.getValueFormMap("markClose", "0",
				data);
		// A missing, "0" or "1" markClose means off; any other value means on.
		if (markDetailData.equals("0")
				|| markDetailData.equals("1")) {
			llContainer.setVisibility(View.INVISIBLE);
			csSwitch.setSwichStatus(false);

		} else {
			csSwitch.setSwichStatus(true);
			etNormalPrice.setText(priceDetailData);
			etVipPrice.setText(priceVipDetailData);
			llContainer.setVisibility(View.VISIBLE);

		}
		// The EditText, not this static field, is what commitData2Net sends as remark. Being
		// static, this field holds its value across instances of the screen.
		remarks = MethodUtils.getValueFormMap("remark", "", data);
		remark.setText(MethodUtils.getValueFormMap("remark", "", data));

	}

	private HashMap<String, Object> data;

	@Override
	public void onReturn() {
		// 调用更新接口。
		commitData2Net(csSwitch.isShow() ? "2" : "1", true);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Repeats of a held back key are ignored so only one upload is raised; the event is
			// consumed so the screen stays open until the reply calls finish().
			if (event.getRepeatCount() == 0)
				onReturn();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void commitData2Net(final String status, final boolean isFinsh) {
		requestFactory.raiseRequest(this, new BaseDataTask() {

			@Override
			public void onResponse(ShsResult shs) {
				// Only the exit path finishes; switch and remark uploads leave the screen open
				// whatever the reply says.
				if (isFinsh)
					finish();
			}

			@Override
			public String getUrl() {
				return ConstantsValue.UPDATE_SERVICE_PHONE;
			}

			@Override
			public Map<String, ? extends Object> getParam() {
				String etPrice = etNormalPrice.getText().toString();
				String vipPrice = etVipPrice.getText().toString();
				Map<String, String> param = new HashMap<String, String>();
				// Closing zeroes both prices. Example: switching off sends price "0", vipPrice
				// "0", markClosed "1" and type "1", plus the current remark and the "did" from
				// data as id.
				if ("2".equals(status)) {
					param.put("price", etPrice);
					param.put("vipPrice", vipPrice);
				} else {
					param.put("price", "0");
					param.put("vipPrice", "0");
				}
				param.put("markClosed", status);
				param.put("remark", remark.getText().toString());
				param.put("type", "1");
				param.put("id", MethodUtils.getValueFormMap("did", "", data));
				return param;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for every request code and result code, including a cancelled return from the list
		// screen.
		loadAndUpdateDocInfo(false, null);
	}

	@Override
	public void UpdateRemarks(String remarks) {

		// The argument is shown in the remark field and committed with the status the switch shows.
		remark.setText(remarks);
		commitData2Net(csSwitch.isShow() ? "2" : "1", false);

	}

}
