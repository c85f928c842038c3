/*
 * Renders patient group names as drop-down rows and marks the current group. Each row is inflated
 * once and caches its TextView in the tag. Each bind compares the group's id with idFlag to pick
 * the highlight or plain colors, and setIdFlag changes the marked group and redraws.
 */
package com.jalriza.doctortree.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalriza.doctortree.R;
import com.jalriza.doctortree.domain.PatientGroupName;

import java.util.ArrayList;

/**
 * 标题栏分组下拉菜单适配器
 * One group name per row; the row of the group whose id equals idFlag is highlighted.
 */
public class MyTitleDropMenuAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<PatientGroupName> list;
	private String idFlag;

	public MyTitleDropMenuAdapter(ArrayList<PatientGroupName> list, Context context, String idFlag) {
		super();
		this.list = list;
		this.idFlag = idFlag;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Marks the group now shown and redraws the rows.
	 */
	public void setIdFlag(String idFlag) {
		this.idFlag = idFlag;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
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
		TextView tvName;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.title_list_pop_item, null);
			tvName = (TextView) convertView.findViewById(R.id.tv_group_name);
			convertView.setTag(tvName);
		} else {
			tvName = (TextView) convertView.getTag();
		}
		PatientGroupName item = list.get(position);
		tvName.setText(item.getGroupName());
		// The item id is trimmed, but idFlag is compared as given. A null id or a null idFlag
		// marks no row.
		boolean current = item.getId() != null && item.getId().trim().equals(idFlag);
		tvName.setTextColor(current ? Color.parseColor("#2BB3A4") : Color.parseColor("#333333"));
		// Both branches set a color, so a recycled row that was highlighted loses the highlight
		// when bound to another group.
		convertView.setBackgroundColor(current ? Color.parseColor("#EEEEEE") : Color.TRANSPARENT);
		return convertView;
	}
}
