/*
 * Shows a screen with a list view, and an inner adapter turns a list of string maps into rows.
 * Each row shows the map's "name" text and a mark that is visible only when the map's
 * "isCurrentSelect" value reads as true.
 */
package com.jalriza.doctortree.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriza.doctortree.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectProfessionalTitleActivity extends BaseActivity {
	
	private ListView lvProfessionalTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_professional_title);
		lvProfessionalTitle = (ListView) findViewById(R.id.lvProfessionalTitle);
	}
	
	class MyDepartmentAdapter extends BaseAdapter{
		private ArrayList<HashMap<String, String>> departmentList;

		public MyDepartmentAdapter(ArrayList<HashMap<String, String>> departmentList){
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// New rows are inflated once and their views are cached in a Holder tag, so recycled
			// rows skip inflation and findViewById.
			if(null == convertView){
				holder = new Holder();
				convertView = LayoutInflater.from(SelectProfessionalTitleActivity.this).inflate(R.layout.find_doctor_child_list_item, null);
				holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				holder.ivSelect = (ImageView) convertView.findViewById(R.id.ivSelect);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			HashMap<String, String> tempMap = (HashMap<String, String>) getItem(position);
			// parseBoolean gives true only for "true" in any letter case, so a missing key, null
			// or any other text hides the mark.
			if(Boolean.parseBoolean(tempMap.get("isCurrentSelect"))){
				holder.ivSelect.setVisibility(View.VISIBLE);
			}else{
				holder.ivSelect.setVisibility(View.GONE);
			}
			holder.tvName.setText(tempMap.get("name"));
			return convertView;
		}

		class Holder{
			TextView tvName;
			ImageView ivSelect;
		}
		
	}

}
