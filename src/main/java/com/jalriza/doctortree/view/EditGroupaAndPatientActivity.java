/*
 * Edits one patient group named by the "gId" and "gName" extras: it lists the group's patients,
 * renames the group, removes patients, adds patients through MyPatientGroupAddActivity, and
 * deletes the group. Each server call is a BaseDataTask inner class passed to requestFactory, and
 * the responses update shared state: listData holds the raw rows, requestList holds the CPatient
 * objects parsed from them, and idList and newgName carry input into later requests. GetGroupsTask
 * appends rows to listData, runs MethodUtils.removeRepeat, parses the whole list again, and
 * installs a new adapter. A patient is removed by sending the complete list of remaining ids
 * joined with '#', not by deleting a single id.
 */
package com.jalriza.doctortree.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.adapter.EditGroupaAndPatientAdapter;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.CPatient;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.widgets.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditGroupaAndPatientActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout mAddPatient;
	private TextView mChangerGroupName;
	/**
	 * Raw rows from the server that build up across fetches. NewUpDateTask and NewTaskDelete clear
	 * it; the onActivityResult refetch does not.
	 */
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<>();
	private ListView mListView;
	/**
	 * newgName holds the name typed in the rename dialog until the server confirms it, and only
	 * then does it become gName.
	 */
	private String gName, gId, newgName;
	private EditGroupaAndPatientAdapter mAdapter;
	private RelativeLayout mDelPatient;
	private TextView mDelGroup;
	/**
	 * Stays null until the first successful fetch. It is the source of ids for both the add and
	 * the remove paths.
	 */
	private ArrayList<CPatient> requestList;
	/**
	 * Built by getListId with every id except the removed one, and read by NewUpDateTask.getParam.
	 */
	private ArrayList<String> idList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_group_patient);

		if (getIntent().hasExtra("gName")) {
			gName = getIntent().getStringExtra("gName");
		}
		if (getIntent().hasExtra("gId")) {
			gId = getIntent().getStringExtra("gId");
		}
		// Both extras must be missing to close the screen. finish does not end onCreate, so the
		// setup below still runs.
		if (TextUtils.isEmpty(gId) && TextUtils.isEmpty(gName)) {
			finish();
		}
		findView();
		inData();
		setOnclick();
	}

	private void findView() {
		mAddPatient = (RelativeLayout) findViewById(R.id.add_patient_rl);
		mChangerGroupName = (TextView) findViewById(R.id.group_name_tv);
		mDelPatient = (RelativeLayout) findViewById(R.id.del_patient_rl);
		mListView = (ListView) findViewById(R.id.mypatien_group_lv);
		mDelGroup = (TextView) findViewById(R.id.del_group);

		mChangerGroupName.setText(gName);

	}

	private void inData() {
		requestFactory.raiseRequest(mActivity, new GetGroupsTask(), true);
	}

	private void setOnclick() {
		mAddPatient.setOnClickListener(this);
		mDelPatient.setOnClickListener(this);
		mDelGroup.setOnClickListener(this);
		mChangerGroupName.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.group_name_tv:
			showUpDateDialog(gName, gId);
			break;
		case R.id.add_patient_rl:
			Intent intent = new Intent(mActivity,
					MyPatientGroupAddActivity.class);
			intent.putExtra("gid", gId);
			// The current member ids are joined so the add screen receives them. For example, ids
			// 11 and 12 become "11#12#" and then "11#12". The extra is left out entirely when no
			// patients have loaded.
			if (requestList != null && requestList.size() > 0) {
				String idList = "";
				for (int i = 0; i < requestList.size(); i++) {
					idList += requestList.get(i).getPatientId() + "#";
				}
				if (idList.length() > 0) {
					idList = idList.trim().substring(0, idList.length() - 1);
				}
				intent.putExtra("oldIdList", idList);
			}

			// Request code 1 is matched in onActivityResult, which refetches when the result is
			// RESULT_OK.
			startActivityForResult(intent, 1);
			break;
		case R.id.del_patient_rl:
			delectPatients();
			break;
		case R.id.del_group:
			DialogUtils.showDialog(
					this,
					getResources().getString(
							R.string.toast_hide_del_group_title),
					getResources().getString(R.string.toast_hide_del_group),
					getResources().getString(R.string.patient_gruop_ok),
					getResources().getString(R.string.patient_gruop_no),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							requestFactory.raiseRequest(
									EditGroupaAndPatientActivity.this,
									new NewTaskDelete(), true);
						}
					}, null);
			break;
		}
	}

	/**
	 * Does nothing until a fetch has created mAdapter. Otherwise it switches the adapter into
	 * delete mode and asks for confirmation before each removal.
	 */
	private void delectPatients() {
		if (mAdapter != null) {
			mAdapter.setDelect(true);
			mAdapter.notifyDataSetChanged();
			mAdapter.SetDelecthListener(new EditGroupaAndPatientAdapter.DelecthListener() {

				@Override
				public void onDelect(final String pId) {

					DialogUtils.showDialog(
							EditGroupaAndPatientActivity.this,
							getResources().getString(
									R.string.toast_hide_del_group_title),
							getResources().getString(
									R.string.toast_hide_del_patient),
							getResources()
									.getString(R.string.patient_gruop_ok),
							getResources()
									.getString(R.string.patient_gruop_no),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									getListId(pId);

								}
							}, null);
				}
			});
		}
	}

	/**
	 * For example, with patients 11, 12 and 13 and id 12, idList becomes [11, 13] and
	 * NewUpDateTask sends "11#13". When the removed patient is the only member, idList is empty
	 * and no request is sent.
	 */
	private void getListId(String id) {
		idList = new ArrayList<String>();
		if (requestList != null && requestList.size() > 0) {
			for (int i = 0; i < requestList.size(); i++) {

				if (!id.equals(requestList.get(i).getPatientId())) {
					idList.add(requestList.get(i).getPatientId());
				}
			}
			if (idList != null && idList.size() > 0) {
				requestFactory.raiseRequest(mActivity, new NewUpDateTask(),
						true);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				// listData is not cleared before this refetch, so the new rows are appended to the
				// old ones before removeRepeat runs.
				inData();
			}
		}
	}

	@Override
	public void onReturn() {
		// Leaving through onReturn always reports RESULT_OK, whether or not anything was changed.
		this.setResult(Activity.RESULT_OK);
		super.onReturn();
	}

	public class GetGroupsTask extends BaseDataTask {
		@Override
		public int getHttpId() {
			return 58;
		}

		@Override
		public String getUrl() {
			String moudleParams = "1";
			// Fills PATIENTS_ALL_GROUP with gId, two zeros and the string "1", in that order.
			return String.format(ConstantsValue.PATIENTS_ALL_GROUP, gId, 0, 0,
					moudleParams);
		}

		@Override
		public void onResponse(ShsResult shs) {
			if (shs.isRet()) {
				// The data must be a Map whose "list" entry is a List. Any other shape leaves the
				// screen unchanged.
				if (shs.getData() instanceof Map) {
					Object obj = ((HashMap<String, Object>) shs.getData())
							.get("list");
					if (obj instanceof List<?>) {
						ArrayList<HashMap<String, Object>> data = (ArrayList<HashMap<String, Object>>) obj;
						listData.addAll(data);
						MethodUtils.removeRepeat(listData);
						// The maps are turned into CPatient objects by writing them out as
						// fastjson JSON text and parsing that text back.
						String jsonString = JSON.toJSONString(listData);
						requestList = (ArrayList<CPatient>) JSON.parseArray(
								jsonString, CPatient.class);
						// A new adapter is made on every response, so the delete flag and listener
						// set by delectPatients stay on the previous instance.
						mAdapter = new EditGroupaAndPatientAdapter(
								requestList, EditGroupaAndPatientActivity.this);
						mListView.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
					}
				}

			}
		}
	}

	public class NewTaskDelete extends BaseDataTask {

		@Override
		public WebType getWebType() {

			return WebType.StringType;
		}

		@Override
		public TaskType getTaskType() {
			return TaskType.WebType;
		}

		@Override
		public int getHttpId() {
			return 58;
		}

		@Override
		public String getUrl() {
			return String.format(ConstantsValue.PATIENTS_ALL_GROUP_NAME_DEL,
					gId);

		}

		@Override
		public void onResponse(ShsResult shs) {
			// On success the local lists are emptied, RESULT_OK is set, and the screen closes. A
			// failure leaves everything in place.
			if (shs.isRet()) {
				listData.clear();
				if (requestList != null) {
					requestList.clear();
				}
				setResult(Activity.RESULT_OK);
				finish();
			}
		}

	}

	public class NewTaskUpDate extends BaseDataTask {
		@Override
		public Map<String, ? extends Object> getParam() {
			HashMap<String, String> params = new HashMap<String, String>();
			// The new name goes in the body and the group id goes in the URL.
			params.put("name", newgName);
			return params;

		}

		@Override
		public WebType getWebType() {

			return WebType.StringType;
		}

		@Override
		public TaskType getTaskType() {
			return TaskType.WebType;
		}

		@Override
		public int getHttpId() {
			return 58;
		}

		@Override
		public String getUrl() {
			return String.format(
					ConstantsValue.PATIENTS_ALL_GROUP_NAME_UPDATE, gId);
		}

		@Override
		public void onResponse(ShsResult shs) {
			if (shs.isRet()) {
				// The label and gName change only after the server confirms the rename.
				mChangerGroupName.setText(newgName);
				gName = newgName;

			}
		}

	}

	public class NewUpDateTask extends BaseDataTask {
		@Override
		public Map<String, ? extends Object> getParam() {
			HashMap<String, String> params = new HashMap<String, String>();
			String pid = "";
			params.put("gid", gId);
			// For example, idList [11, 13] produces "11#13#", and the last character is cut to
			// give "11#13".
			for (int i = 0; i < idList.size(); i++) {

				pid += idList.get(i) + "#";
			}
			if (pid.length() > 0) {
				pid = pid.trim().substring(0, pid.length() - 1);
			}
			params.put("pids", pid);

			return params;

		}

		@Override
		public String getUrl() {
			// The format string is used with no arguments, so the group id is sent only through
			// the "gid" parameter.
			return String
					.format(ConstantsValue.PATIENTS_ALL_GROUP_UP_NAMES);
		}

		@Override
		public void onResponse(ShsResult shs) {
			if (shs.isRet()) {
				listData.clear();
				// requestList is non-null here because getListId raises this task only when
				// requestList has entries.
				requestList.clear();
				inData();
			}
		}

	}

	private void showUpDateDialog(final String oldName, final String id) {

		View view = View
				.inflate(this, R.layout.activitiy_add_group_name, null);

		final EditText nameet = (EditText) view
				.findViewById(R.id.group_name_et);
		nameet.setText(oldName);

		DialogUtils
				.showDialog(
						this,
						getResources().getString(
								R.string.toast_hide_changer_name),
						view,
						getResources().getString(R.string.patient_gruop_ok),
						getResources().getString(R.string.patient_gruop_no),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Whitespace-only names are rejected with a toast. An accepted
								// name is stored from the untrimmed text, so "  A " is sent as "
								// A ".
								String name = nameet.getText().toString()
										.trim();
								if (TextUtils.isEmpty(name)) {
									toast(getString(R.string.patient_gruop_input_gname));
								} else {
									newgName = nameet.getText().toString();
									requestFactory.raiseRequest(
											EditGroupaAndPatientActivity.this,
											new NewTaskUpDate(), true);
								}
							}

						});

	}
}
