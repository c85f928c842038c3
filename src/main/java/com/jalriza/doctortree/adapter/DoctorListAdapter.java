/*
 * Turns each row map in the caller's list into a doctor row of the item_focus_list layout. getView
 * inflates a row once and caches its image and text views in a ViewHolder stored as the row's tag.
 * On recycled rows it takes the views back from the tag, then fills them from the map.
 */
package com.jalriza.doctortree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalriza.doctortree.R;
import com.jalriza.doctortree.utils.ImageUtils;
import com.jalriza.doctortree.utils.MethodUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 医生列表适配器
 * Doctor rows (portrait, name, professional title, hospital, department). The list is the
 * caller's own: it clears and refills it, then calls notifyDataSetChanged.
 */
public class DoctorListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, Object>> list;

	public DoctorListAdapter(ArrayList<HashMap<String, Object>> list, Context context) {
		super();
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list instead of failing.
		return list == null ? 0 : list.size();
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// With a null root, the inflated row has no parent layout params yet; the ListView
			// gives it its own when it adds the row.
			convertView = inflater.inflate(R.layout.item_focus_list, null);
			holder.head = (ImageView) convertView.findViewById(R.id.iv_focus_head);
			holder.name = (TextView) convertView.findViewById(R.id.tv_focus_name);
			holder.professional = (TextView) convertView.findViewById(R.id.tv_focus_professional);
			holder.hospital = (TextView) convertView.findViewById(R.id.tv_focus_hospital);
			holder.department = (TextView) convertView.findViewById(R.id.tv_focus_department);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, Object> map = list.get(position);
		// The portrait value is passed to ImageUtils with an empty-string fallback, together with
		// the default male head drawable.
		ImageUtils.loadImageShortPath(MethodUtils.getValueFormMap("portrait", "", map),
				holder.head, R.drawable.defalut_male_head);
		holder.name.setText(MethodUtils.getValueFormMap("name", "", map));
		holder.professional.setText(MethodUtils.getValueFormMap("professional", "", map));
		holder.hospital.setText(MethodUtils.getValueFormMap("hospital", "", map));
		// The department text comes from the departmentDetail key. Each field passes an empty
		// string as its fallback value.
		holder.department.setText(MethodUtils.getValueFormMap("departmentDetail", "", map));
		return convertView;
	}

	/**
	 * Holds the row's views so that findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		ImageView head;
		TextView name;
		TextView professional;
		TextView hospital;
		TextView department;
	}
}
