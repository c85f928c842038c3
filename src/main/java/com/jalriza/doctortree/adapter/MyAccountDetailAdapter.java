/*
 * Shows one account entry per row of the caller's list: product name, patient name, fee and date.
 * Each row is inflated once from fragment_myaccount_detail_item and then reused through a
 * ViewHolder kept in the view's tag, so only the texts change while scrolling.
 */
package com.jalriza.doctortree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalriza.doctortree.R;
import com.jalriza.doctortree.utils.MethodUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 账户明细列表适配器
 * Rows of doctorAccount/accountList. The list is the caller's own: it clears and refills it, then
 * calls notifyDataSetChanged.
 */
public class MyAccountDetailAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, String>> list;

	public MyAccountDetailAdapter(Context context,
			ArrayList<HashMap<String, String>> list) {
		super();
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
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
			convertView = inflater.inflate(R.layout.fragment_myaccount_detail_item, null);
			holder.tvProductName = (TextView) convertView.findViewById(R.id.tv_product_name);
			holder.tvPatientName = (TextView) convertView.findViewById(R.id.tv_patient_name);
			holder.tvFee = (TextView) convertView.findViewById(R.id.tv_fee);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Entries here are string maps. They are read through the map-first overload of
		// getValueFormMap, with an empty fallback for each key.
		HashMap<String, String> map = list.get(position);
		holder.tvProductName.setText(MethodUtils.getValueFormMap(map, "productName", ""));
		holder.tvPatientName.setText(MethodUtils.getValueFormMap(map, "patientName", ""));
		// The fee is prefixed with the yuan sign; for example, a fee value of "12.50" shows as
		// "¥12.50".
		holder.tvFee.setText("¥" + MethodUtils.getValueFormMap(map, "fee", ""));
		holder.tvDate.setText(MethodUtils.getValueFormMap(map, "date", ""));
		return convertView;
	}

	/**
	 * Cached row views, filled only in the inflate branch.
	 */
	static class ViewHolder {
		TextView tvProductName;
		TextView tvPatientName;
		TextView tvFee;
		TextView tvDate;
	}
}
