/*
 * Lets the user choose patients for the gid passed in the intent and posts that choice to
 * ConstantsValue.PATIENTS_ALL_GROUP_UP_NAMES. NewTask loads the patients, builds
 * MyPatientChangerCurrentAdapter and calls setDateView, which checks every row and fills listId
 * with every patient id. Row taps toggle a checkbox and keep listId and the adapter's
 * position-keyed selection map in step. Confirm sends gid and the '#'-joined ids through
 * NewUpDateTask, which closes the screen with RESULT_OK on success. The add button opens
 * MyPatientGroupAddActivity, and the list is reloaded when that screen returns OK.
 */
package com.jalriza.doctortree.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.adapter.MyPatientChangerCurrentAdapter;
import com.jalriza.doctortree.adapter.MyPatientGroupAddAdapter;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.CPatient;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.MethodUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyPatientChangeCurrentActivity extends BaseActivity {

	private ListView lv;
	private TextView addPatient, addPatientConfirm;
	private MyPatientChangerCurrentAdapter mAdapter;
	private ArrayList<CPatient> requestList;
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Ids of the checked patients in the order they were checked; created in initViewData before
	 * the first request, so taps and getParam find a list.
	 */
	private List<String> listId;
	/**
	 * Stays null when the intent has no gid extra.
	 */
	private String gid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient_changer_curren_layout);
		findViews();
		addListeners();
		if (getIntent().hasExtra("gid")) {
			gid = getIntent().getStringExtra("gid");
		}
		// Runs after gid is read, because NewTask.getUrl formats gid into the request URL.
		initViewData();

	}

	private void addListeners() {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyPatientChangerCurrentAdapter.ViewHolder holder = (MyPatientChangerCurrentAdapter.ViewHolder) view
						.getTag();
				holder.cb.toggle();
				// The selection map is keyed by list position, so it matches only the requestList
				// that the adapter was built from.
				MyPatientChangerCurrentAdapter.getIsSelected().put(position, holder.cb.isChecked());
				if (holder.cb.isChecked()) {
					String pId = requestList.get(position).getPatientId();
					listId.add(pId);
				} else {
					String pId = requestList.get(position).getPatientId();
					// remove(Object) drops the first matching id, which undoes the add made when
					// that row was checked.
					listId.remove(pId);
				}
				dataChanged();
			}

		});
		addPatient.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, MyPatientGroupAddActivity.class);
				intent.putExtra("gid", gid);
				// Request code 1 is the only code that onActivityResult reacts to.
				startActivityForResult(intent, 1);
			}
		});
		addPatientConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listId == null || listId.size() < 0) {
					List<String> a = new ArrayList<String>();
					for (int i = 0; i < requestList.size(); i++) {
						if (MyPatientGroupAddAdapter.getIsSelected().get(i)) {
							String pId = requestList.get(i).getPatientId();
							a.add(pId);
						}
					}

					listId.clear();
					listId = a;
				}
				// getParam reads listId when the request is built, so the ids sent are the ones
				// checked at that moment.
				requestFactory.raiseRequest(mActivity, new NewUpDateTask(), true);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// listData still holds the previous rows, so the reload appends the new rows before
			// removeRepeat runs, and setDateView then checks every row again.
			requestFactory.raiseRequest(mActivity, new NewTask(), true);
		}
	}

	private void initViewData() {
		listId = new ArrayList<String>();
		requestFactory.raiseRequest(mActivity, new NewTask(), true);
	}

	@Override
	public void onReturn() {
		// Reports RESULT_OK even when the user leaves without confirming.
		setResult(RESULT_OK);
		super.onReturn();
	}

	/**
	 * 默认全选并刷新列表
	 */
	private void setDateView() {
		// Replaces any manual selection: after each load every row is checked and listId holds
		// every patient id.
		if (requestList.size() > 0 && requestList != null) {
			listId.clear();
			for (int i = 0; i < requestList.size(); i++) {
				MyPatientChangerCurrentAdapter.getIsSelected().put(i, true);
				String pId = requestList.get(i).getPatientId();
				listId.add(pId);
			}
			dataChanged();
		}
	}

	private void findViews() {
		lv = (ListView) findViewById(R.id.mypatien_add_lv);
		addPatient = (TextView) findViewById(R.id.add_new_patient_bt);
		addPatientConfirm = (TextView) findViewById(R.id.add_new_patient_confirm);
	}

	/**
	 * 更新适配器
	 */
	private void dataChanged() {
		// Needs mAdapter, which exists only after a successful NewTask response.
		mAdapter.notifyDataSetChanged();
	}

	/*
	 * 获取数据
	 */
	public class NewTask extends BaseDataTask {
		@Override
		public int getHttpId() {
			return 58;
		}

		@Override
		public String getUrl() {
			// Fixed values, formatted after gid in the order pageNum, pageSize, hook.
			int pageNum = 0, pageSize = 0;
			String hook = "1";
			return String.format(ConstantsValue.PATIENTS_ALL_GROUP, gid, pageNum, pageSize, hook);
		}

		@Override
		public void onResponse(ShsResult shs) {
			if (shs.isRet()) {
				Object data = shs.getData();
				if (data instanceof Map<?, ?>) {
					HashMap<String, Object> object = (HashMap<String, Object>) shs.getData();
					Object object2 = object.get("list");
					if (object2 instanceof List<?>) {
						ArrayList<HashMap<String, Object>> arrayList = (ArrayList<HashMap<String, Object>>) object2;
						listData.addAll(arrayList);
						MethodUtils.removeRepeat(listData, new String[] {});
						String listDataJson = JSON.toJSONString(listData);
						// fastjson maps each raw row onto CPatient, and a new adapter is built
						// each time rather than the old one being updated.
						requestList = (ArrayList<CPatient>) JSON.parseArray(listDataJson, CPatient.class);
						mAdapter = new MyPatientChangerCurrentAdapter(requestList, MyPatientChangeCurrentActivity.this);
						lv.setAdapter(mAdapter);
						setDateView();
					}
				}
			}
		}
	}

	public class NewUpDateTask extends BaseDataTask {
		@Override
		public String getUrl() {
			return String.format(ConstantsValue.PATIENTS_ALL_GROUP_UP_NAMES);
		}

		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		public Map<String, ? extends Object> getParam() {
			Map<String, String> param = new HashMap<String, String>();
			param.put("gid", gid);
			// Ids are joined with '#': for ["a", "b"] the loop builds "a#b#" and the substring
			// drops the last '#', giving "a#b".
			String strIds = "";
			for (int i = 0; i < listId.size(); i++) {
				strIds += listId.get(i) + "#";
			}
			if (strIds.length() > 0) {
				strIds = strIds.trim().substring(0, strIds.length() - 1);
			}
			// An empty selection still sends pids, as an empty string.
			if (strIds != null && !strIds.equals("")) {
				param.put("pids", strIds);
			} else {
				param.put("pids", "");
			}
			return param;
		}

		@Override
		public void onResponse(ShsResult shs) {
			if (shs.isRet()) {
				// Only success closes the screen; on failure it stays open with the selection
				// unchanged.
				setResult(RESULT_OK);
				finish();
			}
		}

	}
}
