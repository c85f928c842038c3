/*
 * Shows a paged, pull-to-refresh list of system notifications fetched from the server, and opens
 * the detail screen for a tapped row. onCreate requests page 1, marks the system conversation as
 * read in the RongIM client and resets the stored unread counter. GetPatientListTask sends the
 * paging request and, on a successful map response, replaces or extends mNotificationList, which
 * PatientAdapter reads directly. It then calls updateView to end the refresh and choose the
 * allowed pull directions. currentPage, totalCount and PageSize are shared by the refresh
 * listener, the task and updateView.
 */
package com.jalriza.doctortree.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.CStatus;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.MethodUtils;

import io.rong.imkit.RCloudContext;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemNotificationsActivity extends BaseActivity{

	public static final String TAG = "PhonePatientListActivity";
	protected static final int REQUESTCODE_INFO =0;
	/**
	 * This list is shared by reference with the adapter, so the task changes it in place and must
	 * notify the adapter afterwards.
	 */
	private ArrayList<HashMap<String, Object>> mNotificationList = new ArrayList<HashMap<String, Object>>();
	protected int currentPage = 1;
	protected int totalCount = 0;
	public ArrayList<CStatus> statusList = new ArrayList<CStatus>();
	private PullToRefreshListView mListView;
	private PatientAdapter adapter;
	private View emptyView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_msg_list);
		init();
		// The first load uses isClear true, so rows are replaced, not appended, when the response
		// arrives.
		requestFactory.raiseRequest(mActivity, new GetPatientListTask(currentPage, true), true);
		
		// A failure while clearing the unread state is caught here, so it cannot stop the screen,
		// and the list request has already been raised.
		try {
			RCloudContext.getInstance().getRongIMClient().clearMessagesUnreadStatus(RongIMClient.ConversationType.SYSTEM, "-1");
			shared.put("sys_un_rade_sys_msg", 0);				
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void init() {
		emptyView =  View.inflate(mActivity, R.layout.item_empty_view, null);
		mListView = (PullToRefreshListView) findViewById(R.id.ptrlv);
		adapter = new PatientAdapter(mNotificationList);
		mListView.setAdapter(adapter);
		mListView.setEmptyView(findViewById(R.id.empty));
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down resets to page 1; the old rows are cleared only when a successful
				// response arrives.
				currentPage = 1;
				requestFactory.raiseRequest(mActivity,new GetPatientListTask(currentPage, true), true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The next page is derived from the rows already held, for example 40 rows with
				// PageSize 20 gives 40 / 20 + 1 = 3.
				currentPage = mNotificationList.size() / PageSize + 1;
				requestFactory.raiseRequest(mActivity, new GetPatientListTask(currentPage, false), true);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> row = (HashMap<String, Object>) parent
				        .getItemAtPosition(position);
				
				Intent intent = new Intent(SystemNotificationsActivity.this,SystemNotificationsInfoActivity.class);
				intent.putExtra("data", row);
				startActivity(intent);
			}
		});
	}
	
	
	
	private void updateView() {
		// An empty list keeps both pull directions and returns after the adapter is notified.
		if (mNotificationList.size() == 0) {
			mListView.setEmptyView(findViewById(R.id.empty));
			mListView.setMode(PullToRefreshBase.Mode.BOTH);
			adapter.notifyDataSetChanged();
			mListView.onRefreshComplete();
			return;
		} else {
			adapter.notifyDataSetChanged();
		}

		if (mListView != null) {
			// 更新其他内容到上拉刷新控件
			upDatePull();
			// 更新可显示的上拉或下拉刷新功能
			if (PageSize * currentPage < totalCount ||mNotificationList.size() == 0 || totalCount == 0) {
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
			} else {
				if (mListView != null) {
					mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}
		}
	}
	/**
	 * PageSize is used both as the request's pageSize and to derive the next page number, so the
	 * two always agree.
	 */
	private int PageSize = 20;
	private void upDatePull() {
		// This ends the refreshing state before updateView recalculates the mode.
		mListView.onRefreshComplete();
		handler = new Handler();
	}
	private Handler handler;
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			mListView.onRefreshComplete();
			if (mListView.isRefreshing())
				handler.postDelayed(this, 1000);
		}
	};
	

	/**
	 * Fetches one page of system messages. isClear decides whether the response replaces the
	 * current rows or is appended to them.
	 */
	public class GetPatientListTask extends BaseDataTask {

		@Override
		public TaskType getTaskType() {
			return taskType;
		}

		private int pageNum = 1;
		private boolean isClear = false;
		
		private int status;
		
		public GetPatientListTask(int pageNum,boolean isClear) {
			super();
			this.pageNum = pageNum;
			this.isClear = isClear;
		}
		
		@Override
		public String getUrl() {
			return ConstantsValue.GET_SYSTEM_MSG_LIST;
		}

		@Override
		public Map<String, ? extends Object> getParam() {
			// All values are sent as strings, and "type" is always "0".
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("pageNum", pageNum + "");
			params.put("pageSize", PageSize+ "");
			params.put("type",  "0");
			return params;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onResponse(ShsResult shs) {
			try {
				if (shs.isRet()) {
					if (shs.getData() instanceof Map) {
						HashMap<String, Object> map = (HashMap<String, Object>) shs
								.getData();
						Object obj = map.get("list");
						try {
							// "count" is expected as a String. Any other type, or a missing value,
							// throws here; the exception is caught and totalCount keeps its
							// previous value.
							totalCount = Integer.parseInt((String) map.get("count"));
						}catch (Exception e) {
							e.printStackTrace();
						}
						// Clearing happens only after a successful response, so a failed refresh
						// keeps the rows already shown.
						if (this.isClear) {
							mNotificationList.clear();
						}
						if (obj instanceof List) {
							ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
							list = (ArrayList<HashMap<String, Object>>) obj;
							mNotificationList.addAll(list);
						}
						if (mNotificationList.size() == 0) {
							mListView.setEmptyView(emptyView);
						} 
						else {
							mListView.removeView(emptyView);
						}
						updateView();
					}
				} else {
					// An unsuccessful result only stops the refresh indicator, and the rows and
					// pull mode stay as they were.
					if (mListView != null) {
						mListView.onRefreshComplete();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public class PatientAdapter extends BaseAdapter {

		private List<HashMap<String, Object>> list;
		
		public PatientAdapter(List<HashMap<String, Object>> list) {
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
			// The row position serves as the id, because the rows carry no id of their own here.
			return position;
		}

		class Holder {
			public ImageView ivUnRead;
			public TextView tvTitle;
			public TextView tvTime;
		}
		@Override
		public View getView(int index, View contentView, ViewGroup arg2) {
			Holder holder =null;
			// A recycled row reuses its Holder from the tag, so findViewById runs only when a row
			// is first inflated.
			if (contentView==null) {
				holder = new Holder();
				contentView = LayoutInflater.from(SystemNotificationsActivity.this).inflate(R.layout.system_notifica_tion_item, null);
				holder.tvTitle = (TextView) contentView.findViewById(R.id.titel);
				holder.tvTime = (TextView) contentView.findViewById(R.id.textviewTime);
				holder.ivUnRead =  (ImageView) contentView.findViewById(R.id.imgUnRead);
				contentView.setTag(holder);
			}else {
				holder = (Holder) contentView.getTag();
			}
			
				// Each row shows the map's "content" as its title and "time" as its timestamp,
				// with an empty string for either when it is absent.
				HashMap<String, Object> rawData = (HashMap<String, Object>) getItem(index);
				String sendTime = MethodUtils.getValueFormMap("time", "", rawData);
				holder.tvTitle.setText(MethodUtils.getValueFormMap("content", "", rawData));
				holder.tvTime.setText(sendTime);
			return contentView;
		}
		
	}
}
