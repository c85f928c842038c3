/*
 * Fetches the weekly schedule list from the schedule endpoint and shows it in seven weekday items,
 * giving each row to the item that matches its "week" value. init finds the items first, and then
 * loading raises the request whose callback fills them. The phone consultation screen starts this
 * one with request code 1001.
 */
package com.jalriza.doctortree.view;

import android.os.Bundle;
import android.view.View;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.widget.CustomOutPatientListItem;

import java.util.ArrayList;
import java.util.HashMap;

/** 增号列表 */
public class SettingOutPatientListActivity extends BaseAbsListViewActivity
		implements View.OnClickListener {
	public static final String TAG = "SettingOutPatientListActivity";

	private CustomOutPatientListItem week1;
	private CustomOutPatientListItem week2;
	private CustomOutPatientListItem week3;
	private CustomOutPatientListItem week4;
	private CustomOutPatientListItem week5;
	private CustomOutPatientListItem week6;
	private CustomOutPatientListItem week7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_outpatient_list);
		// The items must be found before loading, because the response callback writes into them.
		init();
		// 网络加载
		loading();
	}

	private void init() {
		week1 = (CustomOutPatientListItem) findViewById(R.id.cweek1);
		week2 = (CustomOutPatientListItem) findViewById(R.id.cweek2);
		week3 = (CustomOutPatientListItem) findViewById(R.id.cweek3);
		week4 = (CustomOutPatientListItem) findViewById(R.id.cweek4);
		week5 = (CustomOutPatientListItem) findViewById(R.id.cweek5);
		week6 = (CustomOutPatientListItem) findViewById(R.id.cweek6);
		week7 = (CustomOutPatientListItem) findViewById(R.id.cweek7);

	}

	private ArrayList<HashMap<String, Object>> outListData;

	private void loading() {
		requestFactory.raiseRequest(this, new BaseDataTask() {
			@Override
			public void onResponse(ShsResult shs) {
				try {
					// A failed result, data that is not a HashMap, or a missing "items" list
					// leaves the items untouched.
					if (shs.isRet() && shs.getData() instanceof HashMap) {
						HashMap<String, Object> data = (HashMap<String, Object>) shs
								.getData();
						// 数据取出
						outListData = (ArrayList<HashMap<String, Object>>) data
								.get("items");
						if (outListData == null)
							return;
						// 数据加载到相应的界面上
						for (int i = 0; i < outListData.size(); i++) {
							// 对每一行进行数据设置
							HashMap<String, Object> row = outListData.get(i);
							// 获取行中的week值 并根据星期动态设置组件
							String weekInfo = MethodUtils.getValueFormMap(
									"week", "1", row);
							// A missing "week" defaults to 1; values outside 1 to 7 are skipped; a
							// non-numeric one throws, and the catch abandons the rows that are
							// left.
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
				// The item builds its own display from the whole row map.
				week.setViewData(row);

			}

			@Override
			public String getUrl() {
				return ConstantsValue.GET_SERVICE_OUT_LIST;
			}

		});
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}
}
