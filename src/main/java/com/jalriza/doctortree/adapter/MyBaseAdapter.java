package com.jalriza.doctortree.adapter;

import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * Base adapter over a list of row maps; subclasses only supply getView. The list is the caller's
 * own, so changes to it show after notifyDataSetChanged.
 */
public abstract class MyBaseAdapter extends BaseAdapter {
	protected List<HashMap<String, Object>> listData;

	public MyBaseAdapter(List<HashMap<String, Object>> listData) {
		this.listData = listData;
	}

	@Override
	public int getCount() {
		return listData == null ? 0 : listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
