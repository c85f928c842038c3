/*
 * Shows a list of five locally built activity entries, each a map of string fields, and opens a
 * details screen from each entry's button. onCreate fills the list first and then binds the
 * ListView to an inner adapter that reads that same list field. The adapter inflates or reuses row
 * views through a holder. On a button click it passes the whole row map as the "data" extra to
 * MyActivityDetailsActivity, which reads the map's "title" key.
 */
package com.jalriza.doctortree.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriza.doctortree.R;
import com.jalriza.doctortree.utils.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MyActivitiesActivity extends BaseActivity {

	/**
	 * Backing rows for the adapter. Each map holds the string keys icon, buttonText, prompt, label
	 * and title, and getCount reads the list's size directly.
	 */
	private ArrayList<HashMap<String, String>> activitiesList = new ArrayList<HashMap<String, String>>();
	private ListView lvActivities;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_activities);
		// Filled before setAdapter, and notifyDataSetChanged is never called afterwards, so this
		// is the only point at which rows enter the list.
		getActivityList();
		lvActivities = (ListView) findViewById(R.id.lvActivities);
		lvActivities.setAdapter(new MyActivitiesAdapter());
	}

	/**
	 * 获取活动列表的数据
	 */
	private void getActivityList() {
		// Builds rows 0 to 4, each with its index appended to the button text, prompt and title.
		// For i = 2, the title ends in 2, and the details screen shows that title in its bar.
		for (int i = 0; i < 5; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("icon", "");
			map.put("buttonText", "活动" + i);
			map.put("prompt", "活动详情" + i);
			map.put("label", "");
			map.put("title", "活动主题" + i);
			activitiesList.add(map);
		}
	}

	class MyActivitiesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return activitiesList.size();
		}

		@Override
		public Object getItem(int position) {
			return activitiesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids because the rows carry no id field.
			return position;
		}

		@Override
		public View getView(final int index, View convertView, ViewGroup parent) {
			Holder hold = null;
			// A new row caches its three child views in a Holder stored as the view's tag, so a
			// recycled row skips the findViewById lookups.
			if (convertView == null) {
				hold = new Holder();
				convertView = LayoutInflater.from(MyActivitiesActivity.this).inflate(R.layout.activity_my_activities_list_item, null);
				hold.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
				hold.tvPrompt = (TextView) convertView.findViewById(R.id.tvPrompt);
				hold.btnGo = (Button) convertView.findViewById(R.id.btnGo);
				convertView.setTag(hold);
			} else {
				hold = (Holder) convertView.getTag();
			}

			// The listener below is reattached on every bind, so a recycled button opens the map
			// of the row it now shows rather than the row it was first built for.
			final HashMap<String, String> rawData = (HashMap<String, String>) getItem(index);

			ImageUtils.loadImageShortPath(rawData.get("icon"), hold.ivIcon);
			hold.btnGo.setText(rawData.get("buttonText"));
			hold.tvPrompt.setText(rawData.get("prompt"));

			hold.btnGo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyActivitiesActivity.this, MyActivityDetailsActivity.class);
					// The whole row map travels as a Serializable extra, and the details screen
					// reads it back with getSerializableExtra under the same key.
					intent.putExtra("data", rawData);
					startActivity(intent);
				}
			});

			return convertView;
		}

		class Holder {
			ImageView ivIcon;
			Button btnGo;
			TextView tvPrompt;
		}
	}
}
