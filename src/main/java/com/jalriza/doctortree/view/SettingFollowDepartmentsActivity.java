/*
 * Lets a doctor mark departments of interest from a fixed list of eight and saves the choice to
 * the server. onCreate builds the list, binds the grid to it, then fetches the saved selection
 * with GetDepartTask, which records it in shared storage and highlights matching cells. Tapping a
 * cell toggles its bean in the list the adapter shares. The title-bar action sends the selected
 * ids through SubmitDepartTask. On success that task re-fetches with dismiss set, which closes the
 * screen and broadcasts the action passed in the launching intent.
 */
package com.jalriza.doctortree.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ChooseDivisionBean;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.widget.CNavigationBar;
import com.jalriza.doctortree.widget.DoctorInfoCirclePop;
import com.jalriza.doctortree.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SettingFollowDepartmentsActivity extends BaseActivity {
	/**
	 * 感兴趣的科室的名字
	 * */
	public static final String SEARCH_INTEREST_DIVISION_NAME = "serach_interest_division_name";
	/**
	 * 感兴趣科室ID
	 * */
	public static final String SEARCH_INTEREST_DIVISION = "serach_interest_division";
	private NoScrollGridView mGridView;
	private CNavigationBar cnb_titlebar;
	/**
	 * The adapter holds this same list instance, so toggling a bean and calling
	 * notifyDataSetChanged redraws it. The submit task also reads its selection from here.
	 */
	private ArrayList<ChooseDivisionBean> mBaseList;
	private Adapter myAdapter;
	private TextView lookAroundBtn;
	/**
	 * Broadcast action read from the launching intent. It may be null, which TextUtils.isEmpty
	 * treats like empty, so no broadcast is sent in that case.
	 */
	private String type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_follow_depart);
		type = getIntent().getStringExtra(DoctorInfoCirclePop.CIRCLE_TYPE);
		
		// The list must exist before findView creates the adapter over it, and the views must
		// exist before the fetch response calls refreshView.
		beforeInData();
		findView();
		// false means the initial fetch only fills the screen and does not close it.
		inData(false);
	}

	/**
	 * 给控件初始化数据
	 * */
	private void beforeInData() {
		mBaseList = new ArrayList<ChooseDivisionBean>();
		// These ids are sent to and matched against the server's comma-separated department
		// string. The names are used for display and for shared storage.
		mBaseList.add(new ChooseDivisionBean("1001", "内科", false));
		mBaseList.add(new ChooseDivisionBean("1016", "外科", false));
		mBaseList.add(new ChooseDivisionBean("1045", "儿科", false));
		mBaseList.add(new ChooseDivisionBean("1113", "皮肤科", false));
		mBaseList.add(new ChooseDivisionBean("1101", "耳鼻喉科", false));
		mBaseList.add(new ChooseDivisionBean("1078", "眼科", false));
		mBaseList.add(new ChooseDivisionBean("1034", "妇产科", false));
		mBaseList.add(new ChooseDivisionBean("1104", "肿瘤科", false));
	}

	/**
	 * 查找控件
	 * 
	 */
	private void findView() {
		mGridView = (NoScrollGridView) findViewById(R.id.choose_division_gridview);
		cnb_titlebar = (CNavigationBar) findViewById(R.id.cnb_titlebar);
		lookAroundBtn = (TextView) findViewById(R.id.tv_look);
		myAdapter = new Adapter(mBaseList);
		mGridView.setAdapter(myAdapter);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		setOnclickLisnter();
	}

	/**
	 * 控件监听
	 * 
	 */
	private void setOnclickLisnter() {
		// 点击确定提交选中的科室
		cnb_titlebar.setOnItemclickListner(4, 2, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The submission is built from the selection as it stands at click time.
				requestFactory.raiseRequest(mActivity,
						new SubmitDepartTask(), true);
			}
		});

		// 点击条目进行选中和不选中
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ChooseDivisionBean mChooseDivisionBean = (ChooseDivisionBean) parent
						.getItemAtPosition(position);
				if (mChooseDivisionBean.isSelect()) {
					mChooseDivisionBean.setSelect(false);
				} else {
					mChooseDivisionBean.setSelect(true);
				}
				myAdapter.notifyDataSetChanged();
			}
		});

		lookAroundBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves the screen without submitting anything.
				finish();
			}
		});
	}

	/**
	 * 获取已关注的科室
	 * 
	 */
	private void inData(Boolean flag) {
		requestFactory.raiseRequest(this, new GetDepartTask(flag), true);
	}

	/**
	 * 根据返回的data，刷新view，并记录到本地
	 * */
	private void refreshView(String department) {
		// Matching only sets beans selected and never clears any. Example: "1016,1078" selects the
		// second and sixth entries and stores the name of 1016.
		String[] strlist = strToArray(department);
		for (int i = 0; i < strlist.length; i++) {
			for (int j = 0; j < mBaseList.size(); j++) {
				if (strlist[i].equals(mBaseList.get(j).getId())) {
					mBaseList.get(j).setSelect(true);
				}
			}
		}
		// split can return an empty array (for example for ","), so the length is checked. Only
		// the first id's name is stored; if that id matches no entry, the stored name stays as it
		// was.
		if(strlist.length > 0){
			String str = strlist[0];
			for(ChooseDivisionBean item : mBaseList){
				if(str.equals(item.getId())){
					shared.put(SEARCH_INTEREST_DIVISION_NAME, item.getName());
				}
			}
		}
		myAdapter.notifyDataSetChanged();
		// Shows the look-around exit only when there is no saved selection.
		if (TextUtils.isEmpty(department)) {
			lookAroundBtn.setVisibility(View.VISIBLE);
		} else {
			lookAroundBtn.setVisibility(View.GONE);
		}
	}

	class Adapter extends BaseAdapter {
		private ArrayList<ChooseDivisionBean> items;
		private LayoutInflater mInflater;

		public Adapter(ArrayList<ChooseDivisionBean> list) {
			this.items = list;
			mInflater = LayoutInflater
					.from(SettingFollowDepartmentsActivity.this);
		}

		public void setData(ArrayList<ChooseDivisionBean> list) {
			this.items = list;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items == null ? null : items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler vh;
			// Cells are reused through the holder kept in the tag. Each branch sets both
			// background and text colour, so a reused cell never keeps its previous look.
			final ChooseDivisionBean chooseItem = items.get(position);

			if (convertView == null) {
				vh = new ViewHodler();
				convertView = mInflater.inflate(
						R.layout.activity_follow_gridview_item, null);
				vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(vh);
			} else {
				vh = (ViewHodler) convertView.getTag();
			}
			vh.tvName.setText(chooseItem.getName());
			if (chooseItem.isSelect()) {
				vh.tvName.setBackground(mActivity.getResources().getDrawable(
						R.drawable.ash_setting_division_select));
				vh.tvName.setTextColor(mActivity.getResources().getColor(
						R.color.white));
			} else {
				vh.tvName.setBackground(mActivity.getResources().getDrawable(
						R.drawable.ash_setting_division_unselect));
				vh.tvName.setTextColor(mActivity.getResources().getColor(
						R.color.main_body_color));
			}
			return convertView;
		}

		class ViewHodler {
			public TextView tvName;
		}
	}

	/**
	 * 将字符串转换为数组
	 * */
	private String[] strToArray(String str) {
		// A string with no comma yields a one-element array. The caller passes only a non-empty
		// string, so null never reaches split.
		return str.split(",");
	}

	/**
	 * 提交选中的感兴趣科室给服务器
	 * */
	public class SubmitDepartTask extends BaseDataTask {
		/**
		 * Stays empty when nothing is selected, so the server then receives an empty department
		 * value.
		 */
		private String strId = "";

		@Override
		public String getUrl() {
			return ConstantsValue.GET_SUBMIT_INTEREST_IFNO;
		}

		@Override
		public Map<String, ? extends Object> getParam() {
			HashMap<String, String> map = new HashMap<String, String>();
			// Example: with 1001 and 1045 selected, the builder holds "1001,1045," and the
			// trailing comma is removed to give "1001,1045". The order follows the fixed list, not
			// the tap order.
			StringBuilder orderIdSb = new StringBuilder();
			for (ChooseDivisionBean item : mBaseList) {
				if (item.isSelect()) {
					orderIdSb.append(item.getId() + ",");
				}
			}
			if (orderIdSb.length() > 0) {
				orderIdSb.deleteCharAt(orderIdSb.length() - 1);
				strId = orderIdSb.toString();
			}
			map.put("department", strId);
			map.put("doctorId", getDoctor().getId());
			return map;
		}

		@Override
		public void onResponse(ShsResult shs) {
			if (shs.isRet()) {
				// Re-fetching with dismiss true refreshes shared storage from the server before
				// the screen closes.
				inData(true);
			}
		}

	}

	/**
	 * 初始化数据，查看是否对科室进行过选择
	 * */
	public class GetDepartTask extends BaseDataTask {
		/**
		 * When true, a successful fetch closes the screen and sends the broadcast; only the submit
		 * path sets it.
		 */
		private boolean dismiss;

		public GetDepartTask(boolean dismiss) {
			this.dismiss = dismiss;
		}

		@Override
		public String getUrl() {
			return ConstantsValue.GET_INTEREST_IFNO;
		}

		@Override
		public Map<String, ? extends Object> getParam() {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("doctorId", getDoctor().getId());
			return map;
		}

		@Override
		public void onResponse(ShsResult shs) {
			if (shs.isRet()) {
				// A non-map payload skips storage and refresh but still honours dismiss.
				if (shs.getData() instanceof Map) {
					HashMap<String, String> map = (HashMap<String, String>) shs
							.getData();
					String department = map.get("department");
					// The value is stored even when null or empty; in that case the else branch
					// below also clears the stored name.
					shared.put(SEARCH_INTEREST_DIVISION, department);
					Log.i(SEARCH_INTEREST_DIVISION, String.valueOf(department));
					if (!TextUtils.isEmpty(department)) {
						refreshView(department);
					}else{
						shared.put(SEARCH_INTEREST_DIVISION_NAME, "");
					}
				}
				// The broadcast is sent after the shared values have been updated and the screen
				// has been asked to finish.
				if (dismiss) {
					finish();
					if(!TextUtils.isEmpty(type)){
						Intent intent = new Intent();
						intent.setAction(type);
						sendBroadcast(intent);
					}
				}
			}
		}

	}

}
