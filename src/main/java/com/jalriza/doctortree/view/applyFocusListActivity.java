/*
 * Shows a paged, pull-to-refresh list of follow applications from other doctors and lets the user
 * accept the pending ones. upData fetches the page held in currentPage, 20 items at a time. It
 * replaces or extends infoList and notifies the adapter, which renders that same list. The refresh
 * listeners only move currentPage and call upData. Accepting posts the doctor id with status "1"
 * and, on success, reloads from page 1 so the row shows its new state.
 */
package com.jalriza.doctortree.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.ImageUtils;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.widget.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class applyFocusListActivity extends BaseActivity {

	private PullToRefreshListView lv;
	private ArrayList<HashMap<String,String>> infoList = new ArrayList<HashMap<String,String>>();
	/**
	 * One-based page number used in the list URL; pull-down resets it to 1 and pull-up advances
	 * it.
	 */
	private int currentPage=1;
	/**
	 * Number of rows held after the last successful load, compared with totalNum to decide whether
	 * more pages exist.
	 */
	private int numLoade = 0;
	/**
	 * Total reported by the server in the "count" field.
	 */
	private int totalNum = 0;
	private ApplyFocusAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_focus);
		findViews();
		addLis();
		initData();
	}
	private void findViews(){
		lv = (PullToRefreshListView) findViewById(R.id.apply_focus_lv);
	}
	private void addLis() {
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				currentPage = 1;
				upData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				currentPage++;
				upData();
			}
		});	
	}
	private void initData(){
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new ApplyFocusAdapter(infoList);
		lv.setAdapter(adapter);
		upData();
		// Sets RESULT_OK as soon as the screen opens, so the caller receives it whenever the
		// screen closes.
		setResult(RESULT_OK);
	}
	private void upData() {
		requestFactory.raiseRequest(mActivity, new BaseDataTask() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(ShsResult shs) {
				if (shs.isRet()) {
					HashMap<String, Object> map = (HashMap<String, Object>) shs.getData();
					// The count arrives as a string and is parsed directly; a missing or
					// non-numeric value throws here.
					totalNum = Integer.parseInt((String) map.get("count"));
					ArrayList<HashMap<String,String>> list;
					Object obj = map.get("list");
					if (obj instanceof ArrayList<?>) {
						list = (ArrayList<HashMap<String, String>>) obj;
						if (list.size()==0) {
							lv.setEmptyView(View.inflate(lv.getContext(), R.layout.item_empty_view, null));
						}
						// Page 1 replaces the list and later pages append to it, so a pull-down
						// discards the pages loaded earlier.
						if (currentPage==1) {
							infoList.clear();
						}
						infoList.addAll(list);
						MethodUtils.removeRepeat(infoList);
						// Counted after MethodUtils.removeRepeat has run on the combined list.
						numLoade=infoList.size();
						lv.onRefreshComplete();
						adapter.notifyDataSetChanged();
					}
				}else {
					// Undoes the page increment from a failed pull-up, so the next pull-up asks
					// for the same page again.
					if (currentPage > 1) {
						currentPage--;
					}
					if (lv != null) {
						lv.onRefreshComplete();
					}
				}
				// Pull-up stays on only while fewer rows are loaded than the server count. For
				// example, with a count of 45, 40 rows after two pages keep pull-up on, and 45
				// rows after the third page leave pull-down only.
				if (numLoade < totalNum) {
					lv.setMode(PullToRefreshBase.Mode.BOTH);
				}else{
					lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}
			
			@Override
			public String getUrl() {
				// Page number first, then the fixed page size of 20.
				return String.format(ConstantsValue.GET_APPLY_LIST, currentPage,20);
			}
		});
	}
	
	protected void upDataAgree(final String doctorId) {
		requestFactory.raiseRequest(mActivity, new BaseDataTask() {
			
			@Override
			public void onResponse(ShsResult shs) {
				if (shs.isRet()) {
					// Reloads from the first page so the accepted row is redrawn with the server's
					// new status.
					currentPage = 1;
					upData();
				}
			}
			
			@Override
			public String getUrl() {
				return ConstantsValue.UPDATA_APPLY_AGREE;
			}
			@Override
			public Map<String, ? extends Object> getParam() {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("doctorId", doctorId);
				param.put("status", "1");
				return param;
			}
		});
	}
	class ApplyFocusAdapter extends BaseAdapter{
		private ArrayList<HashMap<String,String>> list;
		/**
		 * Keeps a reference to the activity's infoList, not a copy, so notifyDataSetChanged is
		 * enough after upData changes that list.
		 */
		private ApplyFocusAdapter(ArrayList<HashMap<String, String>> list) {
			super();
			this.list = list;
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
			Holder holder;
			if (convertView==null) {
				holder = new Holder();
				convertView = View.inflate(mActivity, R.layout.item_apply_focus, null);
				holder.head = (CircleImageView) convertView.findViewById(R.id.apply_focus_head);
				holder.name= (TextView) convertView.findViewById(R.id.apply_focus_name);
				holder.content= (TextView) convertView.findViewById(R.id.applay_focus_cotent);
				holder.time= (TextView) convertView.findViewById(R.id.apply_focus_time);
				holder.tvState = (TextView) convertView.findViewById(R.id.tv_applay_focus_state);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			final HashMap<String,String> info =list.get(position);
			// The row's "id" is captured here for the accept request.
			final String doctorId = info.get("id");
			String state = info.get("status");
			ImageUtils.loadImageShortPath(info.get("portrait"), holder.head);
			holder.name.setText(info.get("name"));
			holder.content.setText(info.get("message"));
			holder.time.setText(info.get("time"));
			// Status "0" means pending and gets an accept action, and "1" means accepted; any
			// other value, including a missing one, shows as refused.
			if ("0".equals(state)) {
				holder.tvState.setText("同意");
				holder.tvState.setTextColor(getResources().getColor(R.color.ash_blue_normal));
				holder.tvState.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						upDataAgree(doctorId);
					}
				});
			}else if("1".equals(state)){
				holder.tvState.setText("已同意");
				holder.tvState.setTextColor(getResources().getColor(R.color.font_sub_black));
				// 复用的行可能带有旧的点击事件
				holder.tvState.setOnClickListener(null);
			}else{
				holder.tvState.setText("已拒绝");
				holder.tvState.setTextColor(getResources().getColor(R.color.font_sub_black));
				holder.tvState.setOnClickListener(null);
			}
			return convertView;
		}
		
		
		class Holder{
			CircleImageView head;
			TextView name;
			TextView content;
			TextView time;
			TextView tvState;
		}
		
	}
}
