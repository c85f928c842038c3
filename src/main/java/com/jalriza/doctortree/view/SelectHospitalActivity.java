/*
 * Shows the list of hospitals passed in the "data" extra as string maps. Tapping one opens
 * SelectDepartmentActivity with the hospital's id and name and a generated department list. If the
 * extra is absent, the activity finishes before any layout is set.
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

public class SelectHospitalActivity extends BaseActivity {

	private ListView lvHospital;
	
	private ArrayList<HashMap<String, String>> hospitalList;
	
	private ArrayList<HashMap<String, String>> departmentList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Each map is read for the keys id, name and isCurrentSelect.
		hospitalList = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("data");
		
		if(hospitalList==null){
			finish();
			return;
		}
		
		setContentView(R.layout.activity_select_hospital);
		
		lvHospital = (ListView) findViewById(R.id.lvHospital);
		
		lvHospital.setAdapter(new MyHospitalAdapter(hospitalList));
		
		lvHospital.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				HashMap<String, String> hospitalData = (HashMap<String, String>) parent.getItemAtPosition(position);
				
				departmentList = new ArrayList<HashMap<String,String>>();
				
				// Builds ten department entries with ids "0" to "9", each marked as not selected.
				for(int i=0;i<10;i++){
					HashMap<String, String> item = new HashMap<String, String>();
					item.put("id",i+"");
					item.put("name", "科室"+i);
					item.put("isCurrentSelect", "false");
					departmentList.add(item);
				}
				
				Intent intent = new Intent(SelectHospitalActivity.this,SelectDepartmentActivity.class);
				intent.putExtra("hospitalId", hospitalData.get("id"));
				intent.putExtra("hospitalName", hospitalData.get("name"));
				// The list of HashMaps is passed as a Serializable extra.
				intent.putExtra("data", departmentList);
				startActivity(intent);
				
			}
		});
	}
	
	/**
	 * Uses a view holder so recycled rows skip the findViewById lookups.
	 */
	class MyHospitalAdapter extends BaseAdapter{

		private ArrayList<HashMap<String, String>> hospitalList;
		
		public MyHospitalAdapter(ArrayList<HashMap<String, String>> hospitalList){
			this.hospitalList = hospitalList;
		}
		@Override
		public int getCount() {
			return hospitalList.size();
		}

		@Override
		public Object getItem(int position) {
			return hospitalList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int index, View contentView, ViewGroup arg2) {
			Holder holder;
			if(contentView ==null){
				holder = new Holder();
				contentView = LayoutInflater.from(SelectHospitalActivity.this).inflate(R.layout.find_doctor_child_list_item, null);
				holder.tvName = (TextView)contentView.findViewById(R.id.tvName);
				holder.ivSelect = (ImageView) contentView.findViewById(R.id.ivSelect);
				contentView.setTag(holder);
			}else{
				holder = (Holder) contentView.getTag();
			}
			HashMap<String, String> rawData = (HashMap<String, String>) getItem(index);
			// Any value other than "true" (case-insensitive), including a missing key, hides the
			// check icon. Both branches set visibility because recycled rows keep their previous
			// state.
			boolean isSelect = Boolean.parseBoolean(rawData.get("isCurrentSelect"));
			if(isSelect){
				
				holder.ivSelect.setVisibility(View.VISIBLE);
			}else{
				holder.ivSelect.setVisibility(View.GONE);
			}
			holder.tvName.setText(rawData.get("name"));
			return contentView;
		}
		class Holder{
			TextView tvName;
			ImageView ivSelect;
		}
	}

	

}
