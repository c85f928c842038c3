/*
 * Shows a group's patients as rows with portrait, name and sex/age. setDelect(true) switches rows
 * to a delete mode, in which the info block is hidden and the delete icon reports the patient's ID
 * to the listener set through SetDelecthListener. The flag is read in getView, so it applies to
 * rows bound after it changes, and the list is kept by reference.
 */
package com.jalriza.doctortree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalriza.doctortree.R;
import com.jalriza.doctortree.domain.CPatient;
import com.jalriza.doctortree.utils.ImageUtils;

import java.util.ArrayList;

/**
 * 修改分组适配器
 *
 */
public class EditGroupaAndPatientAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private ArrayList<CPatient> list;
	/**
	 * Delete-mode switch, false until setDelect changes it.
	 */
	private boolean flag = false;
	private Context context;
	private DelecthListener mDelecthListener;
	

	public EditGroupaAndPatientAdapter(ArrayList<CPatient> list,
			Context context) {
		super();
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	public void setDelect(boolean flag) {
		this.flag = flag;
	}

	@Override
	public int getCount() {
		return list.size();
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
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.activity_edit_gname_pname_item, null);
			holder.patients_image = (ImageView) convertView.findViewById(R.id.layout_image);
			holder.title_name = (TextView) convertView.findViewById(R.id.title_name);
			holder.title_sex_age = (TextView) convertView.findViewById(R.id.title_sex_and_age);
			holder.hide_line = (TextView) convertView.findViewById(R.id.line);
			holder.patient_info = (LinearLayout) convertView.findViewById(R.id.p_info_ll);
			holder.delect_patient = (ImageView) convertView.findViewById(R.id.delect_image);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final CPatient cPatient = list.get(position);
		// Only an exact empty string shows the unnamed label; any other value, including null, is
		// passed to setText as it is.
		if ("".equals(cPatient.getName())) {
			holder.title_name.setText("未命名");
		} else {
			holder.title_name.setText(cPatient.getName());
		}
		// The portrait URL is built by ImageUtils.getImgUrl, with the default patient head
		// resource passed for the load.
		ImageUtils.loadImage(holder.patients_image,
				ImageUtils.getImgUrl(cPatient.getPortrait()),
				R.drawable.huan_zhe_head);
		//处理分割线，最后一个分割线不显示
		if (list.size() > 0) {
			if (position == list.size() - 1) {
				holder.hide_line.setVisibility(View.GONE);
			} else {
				holder.hide_line.setVisibility(View.VISIBLE);
			}
		}
		if (flag) { //显示删除状态
			holder.delect_patient.setVisibility(View.VISIBLE);
			holder.patient_info.setVisibility(View.GONE);
			// The click uses the patient captured in this bind and does nothing while no listener
			// is set.
			holder.delect_patient.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mDelecthListener != null) {
						mDelecthListener.onDelect(cPatient.getPatientId());
					}
				}
			});
		} else { //显示正常状态
			holder.delect_patient.setVisibility(View.GONE);
			holder.patient_info.setVisibility(View.VISIBLE);
			// Clearing the listener stops a recycled row from reporting a delete for a patient it
			// showed earlier.
			holder.delect_patient.setOnClickListener(null);
			String sex;
			// sex "0" shows female and any other value, including null, shows male; the sex/age
			// text is updated only in normal mode.
			if ("0".equals(cPatient.getSex())) {
				sex = "女";
			} else {
				sex = "男";
			}
			holder.title_sex_age.setText(sex + "/" + cPatient.getAgeStr());
		}
		return convertView;
	}
	
	public void SetDelecthListener(DelecthListener l) {
		mDelecthListener = l;
	}

	public interface DelecthListener {
		void onDelect(String id);
	}
	public static class ViewHolder{
		ImageView patients_image;
		TextView title_name;
		TextView title_sex_age;
		TextView hide_line;
		LinearLayout patient_info;
		ImageView delect_patient;
	}
}
