/*
 * Shows the signed-in doctor's patient groups in a list and lets them add a group or open one for
 * editing. Loading goes through NewTask, whose response appends the "list" entries to listData and
 * converts them with fastjson into requestList of PatientGroupName. That list is then bound to a
 * new MyAdapter. Adding goes through a dialog that stores the typed name in mAddName and raises
 * NewTaskAdd, which reloads the list on success. Returning from the edit screen with RESULT_OK
 * clears both lists and reloads.
 */
package com.jalriza.doctortree.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.PatientGroupName;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.widget.CNavigationBar;
import com.jalriza.widgets.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyPatientsGroupActivity extends BaseActivity {
	private CNavigationBar cnb_titlebar;
	private ListView mListView;
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	ArrayList<PatientGroupName> requestList;

	private MyAdapter mAdapter;
	private String mAddName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_patiens_group_manager);
		findViews();
		initViewData();
	}

	private void initViewData() {
		requestFactory.raiseRequest(this, new NewTask(), true);
	}

	@Override
	public void onReturn() {
		setResult(RESULT_OK);
		super.onReturn();
	}

	private void findViews() {
		findViewById(R.id.cnb_titlebar);
		mListView = (ListView) findViewById(R.id.mypatien_group_lv);
		cnb_titlebar = (CNavigationBar) findViewById(R.id.cnb_titlebar);
		cnb_titlebar.setOnItemclickListner(4, 2,
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						addDateInfo();
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:// 修改
			if (resultCode == RESULT_OK) {
				listData.clear();
				requestList.clear();
				initViewData();
			}
			break;
		}
	}

	// 增加条目
	private void addDateInfo() {
		final View view = View.inflate(this,
				R.layout.activitiy_add_group_name, null);
		final EditText nameet = (EditText) view
				.findViewById(R.id.group_name_et);
		DialogUtils
				.showDialog(this,
						getResources()
								.getString(R.string.patient_gruop_name),
						view,
						getResources().getString(R.string.patient_gruop_ok),
						getResources().getString(R.string.patient_gruop_no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String toString = nameet.getText().toString()
										.trim();
								if (TextUtils.isEmpty(toString)) {
									toast(getString(R.string.patient_gruop_input_gname));
									return;
								}
								// The name is stored in a field because NewTaskAdd reads it later
								// in getParam, not at construction time.
								mAddName = toString;
								requestFactory.raiseRequest(
										MyPatientsGroupActivity.this,
										new NewTaskAdd(), true);
							}
						});
	}

	class MyAdapter extends BaseAdapter {
		private ArrayList<PatientGroupName> list;
		private Context context;
		private LayoutInflater inflater = null;

		public MyAdapter(ArrayList<PatientGroupName> list, Context context) {
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHold;
			if (convertView == null) {
				viewHold = new ViewHolder();
				convertView = View.inflate(context,
						R.layout.patient_group_name_item, null);
				viewHold.patientName = (TextView) convertView
						.findViewById(R.id.group_name);
				viewHold.mItemll = (RelativeLayout) convertView
						.findViewById(R.id.item_ll);// 点击条目
				viewHold.mHide = (TextView) convertView
						.findViewById(R.id.group_name_hide);// 去除选择按钮
				viewHold.mimg = (ImageView) convertView
						.findViewById(R.id.group_name_bt);// 修改按钮
				viewHold.mHideLine = (TextView) convertView// 去除条目线条
						.findViewById(R.id.line);
				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHolder) convertView.getTag();
			}
			final PatientGroupName pgn = list.get(position);
			StringBuilder sb = new StringBuilder(String.valueOf(pgn.getGroupName()));
			// For a group named "Friends" with a count of 3, the label becomes "Friends(3)".
			sb.append("(").append(pgn.getCount()).append(")");
			viewHold.patientName.setText(sb.toString());
			if (requestList != null && requestList.size() > 0) {
				// With four groups, only position 3 hides its divider line, so the last row has no
				// line under it.
				if (position == requestList.size() - 1) {
					viewHold.mHideLine.setVisibility(View.GONE);
				} else {
					viewHold.mHideLine.setVisibility(View.VISIBLE);
				}
			}
			// A group whose trimmed id is "0" gets no edit controls or click handlers. The
			// listeners are set to null explicitly so that a recycled row does not keep another
			// group's handler.
			if (pgn.getId().trim().equals("0")) {
				viewHold.mHide.setVisibility(View.INVISIBLE);
				viewHold.mimg.setVisibility(View.INVISIBLE);
				viewHold.mItemll.setOnClickListener(null);
				viewHold.mItemll.setOnLongClickListener(null);
			} else {
				viewHold.mHide.setVisibility(View.VISIBLE);
				viewHold.mimg.setVisibility(View.VISIBLE);
				// The position travels in the tag so the shared listener can look up the clicked
				// group in requestList, the same list this adapter was built with.
				viewHold.mItemll.setTag(position);
				viewHold.mItemll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int index = (Integer) v.getTag();
						PatientGroupName pgn = requestList.get(index);
						Intent intent = new Intent(mActivity,
								EditGroupaAndPatientActivity.class);
						intent.putExtra("gId", pgn.getId());
						intent.putExtra("gName", pgn.getGroupName());
						startActivityForResult(intent, 1);
					}
				});
			}
			return convertView;
		}

		class ViewHolder {
			TextView patientName;
			ImageView mimg;
			TextView mHide;
			RelativeLayout mItemll;
			TextView mHideLine;
		}
	}

	public class NewTask extends BaseDataTask {

		@Override
		public String getUrl() {
			// Fills both placeholders of the group-list URL with "0".
			return String.format(ConstantsValue.PATIENTS_ALL_GROUP_NAME,
					"0", "0");
		}

		@Override
		public void onResponse(ShsResult shs) {
			// Only a successful result whose data is a Map with a List under "list" updates the
			// screen; anything else leaves the current list as it is.
			if (shs.isRet() && shs.getData() instanceof Map) {
				Map<String, Object> hashMap = (HashMap<String, Object>) shs
						.getData();
				Object obj = hashMap.get("list");
				if (obj instanceof List) {
					ArrayList<HashMap<String, Object>> data = (ArrayList<HashMap<String, Object>>) obj;
					listData.addAll(data);
					// listData is passed through MethodUtils.removeRepeat before it is serialised,
					// so the adapter only sees what remains after that call.
					MethodUtils.removeRepeat(listData, new String[] {});
					String jsonString = JSON.toJSONString(listData);
					// Converting through a JSON string turns the raw maps into typed
					// PatientGroupName objects. A new adapter is created each time instead of
					// updating the old one.
					requestList = (ArrayList<PatientGroupName>) JSON
							.parseArray(jsonString, PatientGroupName.class);
					mAdapter = new MyAdapter(requestList,
							MyPatientsGroupActivity.this);
					mListView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	public class NewTaskAdd extends BaseDataTask {
		@Override
		public Map<String, ? extends Object> getParam() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", mAddName);
			return map;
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

			return String
					.format(ConstantsValue.PATIENTS_ALL_GROUP_NAME_ADD);
		}

		@Override
		public void onResponse(ShsResult shs) {
			// On success the whole group list is requested again through initViewData, so the new
			// group shows up with the server's data.
			if (shs.isRet()) {
				initViewData();
			}
		}
	}
}
