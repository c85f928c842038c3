/*
 * Moves one patient into a different group. It reads the patient id and the current group id
 * (gidDefu) from the Intent, loads every group, and marks the one whose id matches so GroupAdapter
 * draws a tick beside it. Tapping the group the patient is already in just closes the screen.
 * Tapping any other group sends a change request; when the server accepts it, the screen sets
 * RESULT_OK and finishes, and when it refuses, the screen shows the error and stays open for
 * another choice. Ids from the server are trimmed before every comparison with gidDefu.
 */
package com.jalriza.doctortree.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.PatientGroupName;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.widget.CNavigationBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 修改患者分组：列出全部分组，当前分组（gidDefu）打勾，点选其他分组后提交，成功返回 RESULT_OK
 */
public class MypatientChangerGroupNameActivity extends BaseActivity {

	private ListView lvGroup;
	private String patientId;
	/**
	 * This holds the id of the patient's current group; a missing extra becomes "" so the equals
	 * calls never run on null.
	 */
	private String gidDefu;
	/**
	 * GroupAdapter reads this list directly, and positions from the click listener index into it.
	 */
	private ArrayList<PatientGroupName> groupList = new ArrayList<PatientGroupName>();
	private GroupAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changer_group_name);
		CNavigationBar cnbTitle = (CNavigationBar) findViewById(R.id.cnb_titlebar);
		cnbTitle.setCenterText("选择分组");
		patientId = getIntent().getStringExtra("patientId");
		gidDefu = getIntent().getStringExtra("gidDefu");
		if (gidDefu == null) {
			gidDefu = "";
		}

		lvGroup = (ListView) findViewById(R.id.lv_group_name);
		adapter = new GroupAdapter();
		lvGroup.setAdapter(adapter);
		lvGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PatientGroupName group = groupList.get(position);
				// The server id is trimmed here and when ticks are set, so an id of "12 " matches
				// a gidDefu of "12" in both places.
				if (gidDefu.equals(group.getId().trim())) {
					// 仍是原来的分组，不用提交
					finish();
					return;
				}
				// The trimmed id is sent, so the request carries the same value the comparison
				// used.
				changeGroup(group.getId().trim());
			}
		});
		loadGroups();
	}

	private void loadGroups() {
		requestFactory.raiseRequest(mActivity, new BaseDataTask() {

			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(ShsResult shs) {
				if (shs.isRet() && shs.getData() instanceof Map) {
					Object listObject = ((Map<String, Object>) shs.getData()).get("list");
					// The list is cleared before adding, so a reload cannot duplicate rows; if
					// "list" is not a List, no groups are shown.
					groupList.clear();
					if (listObject instanceof List) {
						// A fastjson round trip (to a JSON string and back) turns the generic maps
						// into typed PatientGroupName objects.
						groupList.addAll(JSON.parseArray(JSON.toJSONString(listObject), PatientGroupName.class));
					}
					for (PatientGroupName group : groupList) {
						// Every row is reset, so only rows whose id equals gidDefu keep a tick;
						// with a gidDefu of "" no row is ticked.
						group.setSelect(gidDefu.equals(group.getId().trim()));
					}
					adapter.notifyDataSetChanged();
				} else {
					toast(shs.getErrmsg());
				}
			}

			@Override
			public String getUrl() {
				return String.format(ConstantsValue.PATIENTS_ALL_GROUP_NAME, "0", "0");
			}
		}, true);
	}

	private void changeGroup(final String groupId) {
		requestFactory.raiseRequest(mActivity, new BaseDataTask() {

			@Override
			public void onResponse(ShsResult shs) {
				if (shs.isRet()) {
					toast("分组修改成功");
					// The result is set only on success, so the caller sees RESULT_OK only after
					// the group has really changed.
					setResult(RESULT_OK);
					finish();
				} else {
					toast(shs.getErrmsg());
				}
			}

			@Override
			public String getUrl() {
				return String.format(ConstantsValue.PATIENTS_PATIEN_CHANGER_GROUPNAME, patientId, groupId);
			}
		}, true);
	}

	/**
	 * This adapter works straight off groupList; notifyDataSetChanged after loadGroups is what
	 * refreshes it.
	 */
	class GroupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return groupList.size();
		}

		@Override
		public Object getItem(int position) {
			return groupList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Views are found once per inflated row and then reused through the tag on recycled
			// rows.
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(mActivity, R.layout.activity_changer_group_name_layout, null);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_group_name);
				holder.tvSelected = (TextView) convertView.findViewById(R.id.tv_group_selected);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			PatientGroupName group = groupList.get(position);
			// A missing count shows as zero, so "Family" with a null count is shown as
			// "Family(0)".
			String count = group.getCount() == null ? "0" : group.getCount();
			holder.tvName.setText(group.getGroupName() + "(" + count + ")");
			// INVISIBLE rather than GONE keeps the tick's space, so rows lay out the same whether
			// ticked or not.
			holder.tvSelected.setVisibility(group.isSelect() ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}

		class Holder {
			TextView tvName;
			TextView tvSelected;
		}
	}
}
