package com.jalriza.doctortree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalriza.doctortree.R;
import com.jalriza.doctortree.domain.CPatient;
import com.jalriza.doctortree.utils.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分组当前成员适配器
 * Current members of a group with a checkbox; the selection lives in the static map, keyed by row
 * position, and the screen ticks every row after loading.
 */
public class MyPatientChangerCurrentAdapter extends BaseAdapter {
	private static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	private LayoutInflater inflater;
	private ArrayList<CPatient> list;

	public MyPatientChangerCurrentAdapter(ArrayList<CPatient> list, Context context) {
		super();
		this.list = list;
		inflater = LayoutInflater.from(context);
		// A new adapter starts with no row ticked.
		isSelected.clear();
		for (int i = 0; i < getCount(); i++) {
			isSelected.put(i, false);
		}
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_patientgroup_add_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.iv_patient_head);
			holder.name = (TextView) convertView.findViewById(R.id.tv_patient_name);
			holder.sexAge = (TextView) convertView.findViewById(R.id.tv_patient_sex_age);
			holder.cb = (CheckBox) convertView.findViewById(R.id.cb_patient);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CPatient cPatient = list.get(position);
		if ("".equals(cPatient.getName())) {
			holder.name.setText("未命名");
		} else {
			holder.name.setText(cPatient.getName());
		}
		ImageUtils.loadImage(holder.image,
				ImageUtils.getImgUrl(cPatient.getPortrait()),
				R.drawable.huan_zhe_head);
		String sex = "0".equals(cPatient.getSex()) ? "女" : "男";
		holder.sexAge.setText(sex + "/" + cPatient.getAgeStr());
		Boolean checked = isSelected.get(position);
		holder.cb.setChecked(checked != null && checked);
		return convertView;
	}

	public static class ViewHolder {
		ImageView image;
		TextView name;
		TextView sexAge;
		public CheckBox cb;
	}
}
