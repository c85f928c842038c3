/*
 * Fetches the patient groups from the server into requestList, which the adapter displays, and
 * lets the user pick groups for a group message. The select-all box pushes its state onto every
 * group, and the adapter's refresh callback sets the box back to match the items. The title-bar
 * action adds up the selected groups' member counts and opens the compose screen for FromType 1 or
 * 2. Tapping a group opens per-person selection instead. Any RESULT_OK coming back closes this
 * screen with RESULT_OK.
 */
package com.jalriza.doctortree.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.adapter.SelectGroupSendMsgAdapter;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.PatientGroupName;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.widget.CNavigationBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择发布群发的小组
 */
public class SelectGroupSendMsgActivity extends BaseActivity {
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	private ArrayList<PatientGroupName> requestList = new ArrayList<PatientGroupName>();
	private ListView mListView;
	private CNavigationBar cnb_titlebar;

	private SelectGroupSendMsgAdapter mMyAdapter;
	private CheckBox mSelectAll;

	private int FromType;//图文1，文章2

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_group_send);
		// A missing FromType reads as 0 and closes the screen at once.
		FromType = getIntent().getIntExtra("FromType", 0);
		if (FromType == 0) {
			finish();
		} else {
			findView();
			inData();
		}

	}

	private void findView() {
		// NewTask fills requestList, which the adapter created in inData shares by reference.
		requestFactory.raiseRequest(this, new NewTask(), true);
		mListView = (ListView) findViewById(R.id.send_group_listview);
		cnb_titlebar = (CNavigationBar) findViewById(R.id.cnb_titlebar);
		mSelectAll = (CheckBox) findViewById(R.id.pAllChexBox);
	}

	private void inData() {
		mMyAdapter = new SelectGroupSendMsgAdapter(requestList, this);
		mListView.setAdapter(mMyAdapter);
		cnb_titlebar.setOnItemclickListner(4, 2, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = null;
				if (FromType == 1) {
					intent = new Intent(SelectGroupSendMsgActivity.this, GroupSendContextActivity.class);
				}
				if (FromType == 2) {
					intent = new Intent(SelectGroupSendMsgActivity.this, GroupSendArticleActivity.class);
				}
				// Example: groups with ids 3 and 7 and counts "2" and "5" selected give total 7
				// and cId "3,7,". The trailing comma is cut, giving sendId "3,7". A count that is
				// not an integer throws NumberFormatException.
				int total = 0;
				String cId = "";
				for (PatientGroupName item : requestList) {
					if (item.isSelect()) {
						total += Integer.parseInt(item.getCount());
						cId = cId + item.getId() + ",";
					}
				}
				// Select-all sends mark "0" and no id list. A partial selection sends mark "1"
				// plus the comma-joined ids in sendId.
				if (mSelectAll.isChecked()) {
					intent.putExtra("mark", "0");//群发全部
					intent.putExtra("num", total + "人");
				} else {
					String sendId = "";
					if (cId.length() > 0) {
						sendId = cId.trim().substring(0, cId.length() - 1);
					}
					intent.putExtra("mark", "1");//标示 是群发部分
					intent.putExtra("num", total + "人");
					intent.putExtra("sendId", sendId);//IDs
				}

				// The checks run after the extras are set. No selected group shows one toast, and
				// selected groups with zero total members show another. The compose screen opens
				// only when neither applies.
				if (cId == null || cId.length() < 1) {
					toast("请选择分组进行发送");
				} else if (total < 1) {//total = 0
					toast("该分组下暂无组成员");
				} else {
					startActivityForResult(intent, 1001);
				}
			}
		});

		mSelectAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The box's new checked state is copied to every group, then the list redraws.
				if (mSelectAll.isChecked()) {
					for (PatientGroupName item : requestList) {
						item.setSelect(true);
					}
				} else {
					for (PatientGroupName item : requestList) {
						item.setSelect(false);
					}
				}
				mMyAdapter.notifyDataSetChanged();
			}
		});

		mMyAdapter.SetRefreshListener(new SelectGroupSendMsgAdapter.RefreshListener() {

			@Override
			public void onRefresh() {
				// The box ends up checked only when every group is selected: the first unselected
				// one unchecks it and stops the loop. An empty list leaves the box unchanged.
				for (PatientGroupName item : requestList) {
					if (!item.isSelect()) {
						mSelectAll.setChecked(false);
						break;
					} else {
						mSelectAll.setChecked(true);
					}
				}
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PatientGroupName patient = (PatientGroupName) parent.getItemAtPosition(position);
				// The per-person screen gets the tapped group's id and the same FromType, and uses
				// the shared request code 1001.
				Intent intent = new Intent(mActivity, SelectPeopleSendMsgActivity.class);
				intent.putExtra("gId", patient.getId());
				intent.putExtra("FromType", FromType);
				startActivityForResult(intent, 1001);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so a RESULT_OK from either the compose or per-person
		// screen ends this one.
		if (resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	public class NewTask extends BaseDataTask {

		@Override
		public String getUrl() {
			return String.format(ConstantsValue.PATIENTS_ALL_GROUP_NAME, "0", "0");
		}

		@Override
		public void onResponse(ShsResult shs) {
			if (shs.isRet()) {// 请求成功
				if (shs.getData() instanceof Map) {
					HashMap<?, ?> map = (HashMap<?, ?>) shs.getData();
					Object obj = map.get("list");
					if (obj instanceof List) {
						@SuppressWarnings("unchecked")
						ArrayList<HashMap<String, Object>> data = (ArrayList<HashMap<String, Object>>) obj;
						listData.addAll(data);
						MethodUtils.removeRepeat(listData);
						// The rows are serialized back to JSON and parsed with fastjson, so each
						// map's keys fill the matching PatientGroupName properties by name.
						String jsonString = JSON.toJSONString(listData);
						requestList.addAll((ArrayList<PatientGroupName>) JSON.parseArray(jsonString, PatientGroupName.class));
						mMyAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
}
