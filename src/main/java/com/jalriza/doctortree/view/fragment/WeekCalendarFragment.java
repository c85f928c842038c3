/*
 * Shows a weekly schedule in which each DataInfo of a DataBean becomes one item with a date title
 * and a morning and an afternoon cell. newInstance stores the bean in the arguments. onAttach
 * derives a square cell size from the screen width, onCreateView restores the bean and inflates
 * the layout, and onViewCreated sizes the header cells and builds the items in inDataView. Tapping
 * a cell whose state is "2" toggles its selection and writes it back to the DataInfo through
 * setIsSelectAm or setIsSelectPm.
 */
package com.jalriza.doctortree.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalriza.doctortree.R;
import com.jalriza.doctortree.domain.DataBean;
import com.jalriza.doctortree.domain.DataInfo;
import com.jalriza.doctortree.utils.DensityUtil;

import java.util.ArrayList;

public class WeekCalendarFragment extends Fragment {
	private static final String DATABEANLIST = "dataBeanList";
	private Activity ctx;
	private LayoutInflater mInflater;
	// 设备屏幕宽度
	private int mDeviceWidth;
	private int mAverageWidth;
	private DataBean mDataBean;

	private LinearLayout listViwe;
	private ArrayList<String> weekList = new ArrayList<String>();
	private RelativeLayout tvIcon;
	private TextView tvHomeAm;
	private TextView tvHomePm;

	/**
	 * The bean travels in the arguments Bundle, so DataBean must be Serializable; onCreateView
	 * reads it back under DATABEANLIST.
	 */
	public static WeekCalendarFragment newInstance(DataBean mDataBean) {
		WeekCalendarFragment f = new WeekCalendarFragment();
		Bundle args = new Bundle();
		args.putSerializable(DATABEANLIST, mDataBean);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.ctx = activity;
		this.mInflater = LayoutInflater.from(activity);
		mDeviceWidth = DensityUtil.getWindowWidth(activity);
		// The width is split into eight equal cells; e.g. a 1080 px screen gives 135 px, used as
		// both width and height of every header and slot cell. Integer division drops any
		// remainder.
		mAverageWidth = mDeviceWidth / 8;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only newInstance sets arguments; a fragment created any other way has none, and
		// getArguments returns null.
		mDataBean = (DataBean) getArguments().getSerializable(DATABEANLIST);
		return inflater.inflate(R.layout.week_canlendar_item_layout, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		listViwe = (LinearLayout) view.findViewById(R.id.listView);
		tvIcon = (RelativeLayout) view.findViewById(R.id.tv_icon);
		tvHomeAm = (TextView) view.findViewById(R.id.tv_home_am);
		tvHomePm = (TextView) view.findViewById(R.id.tv_home_pm);

		// onAttach runs before this, so mAverageWidth is already set when the header cells are
		// made square.
		tvIcon.getLayoutParams().height = mAverageWidth;
		tvIcon.getLayoutParams().width = mAverageWidth;

		tvHomeAm.setHeight(mAverageWidth);
		tvHomeAm.setWidth(mAverageWidth);

		tvHomePm.setHeight(mAverageWidth);
		tvHomePm.setWidth(mAverageWidth);

		inDataView();
	}

	@SuppressLint("NewApi")
	private void inDataView() {
		// getWeekList clears and refills the shared list, so repeated calls keep exactly seven
		// labels.
		weekList = getWeekList();
		if (mDataBean != null) {
			ArrayList<DataInfo> infoList = mDataBean.getDataInfo();
			// Old items are removed first so a rebuild does not stack duplicates; with a null bean
			// nothing is built or cleared.
			listViwe.removeAllViews();
			for (int i = 0; i < infoList.size(); i++) {
				final DataInfo dataInfo = infoList.get(i);
				LinearLayout ll = (LinearLayout) mInflater.inflate(
						R.layout.week_item_view_layout, null);
				// 小标题
				RelativeLayout rlTitle = (RelativeLayout) ll
						.findViewById(R.id.rl_title);
				TextView tvWeek = (TextView) ll.findViewById(R.id.tvxtViewWeek);
				TextView tvData = (TextView) ll.findViewById(R.id.tvxtData);

				final TextView tvAm = (TextView) ll.findViewById(R.id.amBtTime);
				final TextView tvPm = (TextView) ll.findViewById(R.id.pmBtTime);

				rlTitle.getLayoutParams().height = mAverageWidth;
				rlTitle.getLayoutParams().width = mAverageWidth;

				tvAm.setHeight(mAverageWidth);
				tvAm.setWidth(mAverageWidth);

				tvPm.setHeight(mAverageWidth);
				tvPm.setWidth(mAverageWidth);
				
				// Only the first seven items get a weekday label, Monday first; an eighth or later
				// item keeps the layout's default text.
				if(i<7){
					tvWeek.setText(weekList.get(i));	
				}
				// The title's date comes from the morning slot's time.
				tvData.setText(dataInfo.getAm().getTime());
				
				// State "3" disables the slot and shows the stopped label, and state "2" makes it
				// clickable. Any other state gets only the default background and stays enabled,
				// though its click handler ignores it. Calling equals needs getAm and getState to
				// be non-null.
				if(dataInfo.getAm().getState().equals("3")){
					tvAm.setBackground(getResources().getDrawable(R.drawable.view_week_calendar_item_bg));
					tvAm.setEnabled(false);
					tvAm.setText("已停诊");
				}else if(dataInfo.getAm().getState().equals("2")){
					tvAm.setBackground(getResources().getDrawable(R.drawable.view_week_calendar_item_bg));
					tvAm.setEnabled(true);
					tvAm.setText("点击\n选择");
				}else{
					tvAm.setBackground(getResources().getDrawable(R.drawable.view_week_calendar_item_defult));
				}
				
				if(dataInfo.getPm().getState().equals("3")){
					tvPm.setBackground(getResources().getDrawable(R.drawable.view_week_calendar_item_bg));
					tvPm.setEnabled(false);
					tvPm.setText("已停诊");
				}else if(dataInfo.getPm().getState().equals("2")){
					tvPm.setBackground(getResources().getDrawable(R.drawable.view_week_calendar_item_bg));
					tvPm.setText("点击\n选择");
					tvPm.setEnabled(true);
				}else{
					tvPm.setBackground(getResources().getDrawable(R.drawable.view_week_calendar_item_defult));
				}
				
				// This second pass sets the selection and final text. A stored selection shows
				// only while the state is still "2": e.g. isSelectAm true with state "3" ends
				// unselected with the stopped label, and any other state shows the pick prompt.
				if(dataInfo.getIsSelectAm()&&dataInfo.getAm().getState().equals("2")){
					tvAm.setSelected(true);
					tvAm.setText("已选择");
				}else if(dataInfo.getAm().getState().equals("3")){
					tvAm.setSelected(false);
					tvAm.setText("已停诊");
				}else{
					tvAm.setSelected(false);
					tvAm.setText("点击\n选择");
				}
				if(dataInfo.getIsSelectPm()&&dataInfo.getPm().getState().equals("2")){
					tvPm.setSelected(true);
					tvPm.setText("已选择");
				}else if(dataInfo.getPm().getState().equals("3")){
					tvPm.setSelected(false);
					tvPm.setText("已停诊");
				}else{
					tvPm.setSelected(false);
					tvPm.setText("点击\n选择");
				}
				
				
				// Only a state "2" slot toggles; the new selected flag is written into the
				// DataInfo, so the bean holds the user's picks for whoever reads it later.
				tvAm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(dataInfo.getAm().getState().equals("2")){
							if(tvAm.isSelected()){
								tvAm.setSelected(false);
								tvAm.setText("点击\n选择");
							}else{
								tvAm.setSelected(true);
								tvAm.setText("已选择");
							}
							dataInfo.setIsSelectAm(tvAm.isSelected());	
						}
					}
				});

				// Same toggle as the morning cell, applied to the afternoon slot through
				// setIsSelectPm.
				tvPm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(dataInfo.getPm().getState().equals("2")){
							
							if(tvPm.isSelected()){
								tvPm.setSelected(false);
								tvPm.setText("点击\n选择");
							}else{
								tvPm.setSelected(true);
								tvPm.setText("已选择");
							}
							dataInfo.setIsSelectPm(tvPm.isSelected());	
						}
					}
				});
				
				listViwe.addView(ll);
			}

		}
	}

	private ArrayList<String> getWeekList() {
		weekList.clear();
		weekList.add("星期一");
		weekList.add("星期二");
		weekList.add("星期三");
		weekList.add("星期四");
		weekList.add("星期五");
		weekList.add("星期六");
		weekList.add("星期日");
		return weekList;
	}
}
