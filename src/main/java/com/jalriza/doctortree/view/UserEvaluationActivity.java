/*
 * Shows a paged list of user evaluations in a pull-to-refresh list, where pulling down reloads
 * page one and pulling up requests the next page. Each request is a GetListDataTask whose response
 * either replaces or extends the shared mUserCommentList, which the adapter renders as content,
 * date, name and star rating. currentPage is shared state: the refresh listeners change it before
 * loading, the task reads it when building its URL, and a failed pull-up steps it back. When a
 * page returns fewer records than the page size, pull-up is switched off until a full page
 * arrives.
 */
package com.jalriza.doctortree.view;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.adapter.MyBaseAdapter;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.MethodUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserEvaluationActivity extends BaseAbsListViewActivity {
	private Handler handler;
	// 用户评价
	private ArrayList<HashMap<String, Object>> mUserCommentList = new ArrayList<HashMap<String, Object>>();
	private MyAdapter userAdapter;
	// 第几页
	protected int currentPage = 1;
	protected int totalCount = 0;
	private int PageSize = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_evaluation);
		findView();
		inDate();
		setOnclick();
	}

	private void inDate() {
		userAdapter = new MyAdapter(mUserCommentList);
		mListView.setAdapter(userAdapter);

		// Both directions start enabled; the response handler narrows this to pull-down only when
		// a short page signals the end of the data.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase refreshView) {
						// Pull-down resets to page one; loadData would also do this because
						// isClear is true.
						currentPage = 1;
						loadData(true, false, false);

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase refreshView) {
						// The page number is advanced before the request; the failure branch of
						// the response steps it back, so a retry asks for the same page.
						currentPage++;
						loadData(false, false, false);
					}
				});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String, Object> item = (HashMap<String, Object>) parent
						.getItemAtPosition(position);
			}
		});

		// The initial load clears the list and shows the progress dialog. The cache flag is false
		// in every call here, so each load goes straight to the network.
		loadData(true, true, false);

	}

	/**
	 * 初始化数据
	 * 
	 * @param isClear
	 *            是否是刷新数据
	 * @param isShowDialog
	 *            是否显示ProgressDialog
	 * 
	 */
	private void loadData(boolean isClear, boolean isShowDialog,
			boolean isOpenCache) {
		if (isClear) {
			currentPage = 1;
		}

		// With the cache flag set, the cache-then-network variant of the request factory is used
		// instead.
		if (isOpenCache) {
			requestFactory.raiseRequestCacheThenNet(mActivity,
					new GetListDataTask(currentPage, isClear), isShowDialog);
		} else {
			requestFactory.raiseRequest(mActivity, new GetListDataTask(
					currentPage, isClear), isShowDialog);
		}

	}

	private void findView() {
		mListView = (PullToRefreshListView) findViewById(R.id.ptrlv);
		mListView.setEmptyView(View.inflate(this, R.layout.item_empty_view, null));
	}

	private void setOnclick() {

	}

	/**
	 * 开启线程更新pull list
	 */
	private void upDatePull() {
		// A new Handler is created on each call; the posted runnable keeps re-posting itself every
		// second while the list still reports refreshing.
		handler = new Handler();
		handler.postDelayed(new MyRunnable(), 500);
	}

	class MyRunnable implements Runnable {
		@Override
		public void run() {
			// Ends the refresh indicator after the delay; the check below repeats the call if the
			// list is still refreshing.
			mListView.onRefreshComplete();
			if (mListView.isRefreshing()) {
				handler.postDelayed(new MyRunnable(), 1000);
			}
		}
	}

	/**
	 * 用户评价列表
	 */
	public class GetListDataTask extends BaseDataTask {

		private boolean isClear;

		private static final int PageSize = 20;

		public GetListDataTask(int pageNum, boolean isClear) {
			this.isClear = isClear;
		}

		@Override
		public BaseDataTask.TaskType getTaskType() {
			return taskType;
		}

		@Override
		public int getHttpId() {
			return 58;
		}

		@Override
		public String getUrl() {
			// Page values are formatted into the URL template from the activity's currentPage and
			// the task's page size of 20; for example, page 3 supplies the values 3 and 20.
			return String.format(ConstantsValue.GET_MY_EVALUATION_LIST,
					currentPage, PageSize);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onResponse(ShsResult shs) {
			if (shs.isRet()) {
				HashMap<String, Object> rawData = (HashMap<String, Object>) shs
						.getData();
				// "count" arrives as a string and is parsed into totalCount; a non-numeric value
				// throws here.
				totalCount = Integer.parseInt((String) rawData.get("count"));
				Object records = rawData.get("list");
				// Clearing happens only after a successful response, so the old rows stay visible
				// while a refresh is in flight.
				if (isClear) {
					mUserCommentList.clear();
				}
				if (records instanceof List) {
					List<HashMap<String, Object>> newrecords = (List<HashMap<String, Object>>) records;
					mUserCommentList.addAll(newrecords);
					// A short page, for example 12 records against 20, means there is no further
					// page, so pull-up is disabled. A full page of 20 re-enables both directions.
					if (newrecords.size() < PageSize) {
						if (mListView != null) {
							mListView.onRefreshComplete();
							mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					} else {
						if (mListView != null) {
							mListView.setMode(PullToRefreshBase.Mode.BOTH);
						}
					}
				}
				userAdapter.notifyDataSetChanged();
				upDatePull();

			} else {
				// On failure only the refresh indicator stops and a pull-up page step is undone.
				if (!isClear && currentPage > 1) {
					currentPage--;
				}
				if (mListView != null) {
					mListView.onRefreshComplete();
				}
			}
		}
	}

	class MyAdapter extends MyBaseAdapter {

		public MyAdapter(List<HashMap<String, Object>> listData) {
			super(listData);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled. A new row inflates the layout and caches its views in a Holder
			// tag, and a reused row reads them back from that tag.
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(UserEvaluationActivity.this)
						.inflate(R.layout.item_user_evaluation_layout, null);
				holder.content = (TextView) convertView
						.findViewById(R.id.evalua_content);
				holder.time = (TextView) convertView
						.findViewById(R.id.evalua_time);
				holder.phone = (TextView) convertView
						.findViewById(R.id.evalua_phone);
				holder.rbStar = (RatingBar) convertView
						.findViewById(R.id.evalua_rbStar);
				convertView.setTag(holder);

			} else {
				holder = (Holder) convertView.getTag();

			}
			try {
				HashMap<String, Object> rawData = (HashMap<String, Object>) getItem(position);
				holder.content.setText(MethodUtils.getValueFormMap("cContent",
						"", rawData));
				holder.time
						.setText(MethodUtils.getValueFormMap("cDate", "", rawData));
				holder.phone.setText(MethodUtils.getValueFormMap("cPName", "",
						rawData));
				// The rating is reset before parsing. If "cStar" is missing or unparsable and the
				// parse throws, a recycled row then shows zero stars rather than the previous
				// item's rating.
				holder.rbStar.setRating(0);
				float ratingBar = Float.parseFloat((String) rawData
						.get("cStar"));
				holder.rbStar.setRating(ratingBar);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		class Holder {
			TextView content;
			TextView time;
			TextView phone;
			RatingBar rbStar;
		}

	}

}
