/*
 * Lists the departments the caller passes in the "data" extra, each a string map with "name", "id"
 * and an optional "isCurrentSelect" flag. Tapping a department merges its id and name with the
 * hospital id and name from the starting intent and opens AddTeacherActivity with that map. With
 * no department list the screen closes before showing any layout.
 */
package com.jalriza.doctortree.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriza.doctortree.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectDepartmentActivity extends BaseActivity {

	private ListView lvDepartment;
	/**
	 * A single map is reused for every tap, so a later tap overwrites the department keys while
	 * the hospital keys stay the same.
	 */
	private HashMap<String, String> toOtherData = new HashMap<String, String>();
	private ArrayList<HashMap<String, String>> departmentList;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		departmentList = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("data");
		if (departmentList == null) {
			// Returning here without setContentView means no views or listeners are ever created.
			finish();
		} else {
			toOtherData.put("hospitalId", getIntent().getStringExtra("hospitalId"));
			toOtherData.put("hospitalName", getIntent().getStringExtra("hospitalName"));
			setContentView(R.layout.activity_select_department);
			lvDepartment = (ListView)findViewById(R.id.lvDepartment);
			lvDepartment.setAdapter(new MyDepartmentAdapter(departmentList));
			
			lvDepartment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					@SuppressWarnings("unchecked")
					HashMap<String, String> rawData = (HashMap<String, String>) arg0.getItemAtPosition(arg2);
					toOtherData.put("departmentId", rawData.get("id"));
					toOtherData.put("departmentName", rawData.get("name"));
					Intent intent = new Intent(SelectDepartmentActivity.this, AddTeacherActivity.class);
					intent.putExtra("data", toOtherData);
					// With CLEAR_TOP, if AddTeacherActivity is already in the task, the activities
					// above it, this one included, are finished.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});
		}
		
	}

	class MyDepartmentAdapter extends BaseAdapter{

		private ArrayList<HashMap<String, String>> departmentList;

		public MyDepartmentAdapter(ArrayList<HashMap<String, String>> departmentList) {
			this.departmentList = departmentList;
		}
		
		@Override
		public int getCount() {
			return departmentList.size();
		}

		@Override
		public Object getItem(int position) {
			return departmentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View contentView, ViewGroup arg2) {
			final int index = position;
			View view = contentView;
			Holder holder;
			if(view == null){
				holder = new Holder();
				view = LayoutInflater.from(SelectDepartmentActivity.this).inflate(R.layout.find_doctor_child_list_item, null);
				holder.tvName = (TextView)view.findViewById(R.id.tvName);
				holder.ivSelect = (ImageView)view.findViewById(R.id.ivSelect);
				// The tag is set only on first inflation. A recycled view already carries its
				// Holder.
				view.setTag(holder);
			}else{
				holder = (Holder) view.getTag();
			}
			
			HashMap<String, String> rawData = (HashMap<String, String>) getItem(index);
			// parseBoolean gives false for null or any text other than "true" in any case, so maps
			// without the key show no marker.
			if (Boolean.parseBoolean(rawData.get("isCurrentSelect"))) {
				holder.ivSelect.setVisibility(View.VISIBLE);
			} else {
				holder.ivSelect.setVisibility(View.GONE);
			}
			holder.tvName.setText(rawData.get("name"));
			return view;
		}
		
		class Holder{
			TextView tvName;
			ImageView ivSelect;
		}
	}
}
