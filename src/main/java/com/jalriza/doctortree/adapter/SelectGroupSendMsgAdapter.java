/*
 * Lists patient groups for a bulk message, each with its name, its member count in brackets and a
 * checkbox. The tick state lives on each PatientGroupName's select flag, so the screen reads the
 * choice from its own list. A click writes the flag and then calls the RefreshListener.
 */
package com.jalriza.doctortree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalriza.doctortree.R;
import com.jalriza.doctortree.domain.PatientGroupName;

import java.util.ArrayList;

/**
 * 选择群发分组适配器
 * Group rows with name, member count and a checkbox bound to the group's select flag. Ticking a
 * box calls the RefreshListener so the screen can update its select-all box.
 */
public class SelectGroupSendMsgAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<PatientGroupName> list;
	private RefreshListener mRefreshListener;

	public SelectGroupSendMsgAdapter(ArrayList<PatientGroupName> list, Context context) {
		super();
		this.list = list;
		inflater = LayoutInflater.from(context);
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
			convertView = inflater.inflate(R.layout.activity_send_group_item, null);
			holder.cb = (CheckBox) convertView.findViewById(R.id.cb_group);
			holder.name = (TextView) convertView.findViewById(R.id.tv_group_name);
			holder.count = (TextView) convertView.findViewById(R.id.tv_group_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final PatientGroupName item = list.get(position);
		holder.name.setText(item.getGroupName());
		// For example, a count of 12 shows as "(12)".
		holder.count.setText("(" + item.getCount() + ")");
		// Binding with setChecked fires no click, so recycling a row does not trigger the listener
		// below.
		holder.cb.setChecked(item.isSelect());
		// This is set on every bind and replaces the listener of the row's previous item, so a
		// recycled box writes to the group it now shows.
		holder.cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				item.setSelect(((CheckBox) v).isChecked());
				if (mRefreshListener != null) {
					// The listener is read at click time, so SetRefreshListener may be called
					// after the list is shown. Without a listener, the flag still changes.
					mRefreshListener.onRefresh();
				}
			}
		});
		return convertView;
	}

	public void SetRefreshListener(RefreshListener l) {
		mRefreshListener = l;
	}

	public interface RefreshListener {
		void onRefresh();
	}

	static class ViewHolder {
		CheckBox cb;
		TextView name;
		TextView count;
	}
}
