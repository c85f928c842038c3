/*
 * Shows a paged list of hotline-consult records (productType 1) for a date and status taken from
 * the host activity. A tapped row opens a detail screen. onCreateView builds the list and adapter
 * and wires the item and refresh listeners. fillData then picks dateStr and status ("1" under
 * PaidDetailActivity, "2" under RevenueDetailActivity) and requests page 1. Each response appends
 * rows to listData, which the adapter shares, and enables pull-up only while rows remain. Pages
 * hold 20 rows.
 */
package com.jalriza.doctortree.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.adapter.MyAccountDetailAdapter;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.view.AccountDetailActivity;
import com.jalriza.doctortree.view.PaidDetailActivity;
import com.jalriza.doctortree.view.RevenueDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 热线咨询
 * 
 */

public class FragmentPhoneConsult extends BaseFragment {
	/**
	 * Sent as productType with every list request.
	 */
	private static final int SERVICE_TYPE = 1; // 热线咨询
	private PullToRefreshListView mListView;
	private MyAccountDetailAdapter adapter;
	// 控制是否滚动时暂停加载图片
	protected boolean pauseOnScroll = false;
	// 控制是否快速滚动时暂停加载图片
	protected boolean pauseOnFling = true;

	protected ImageLoadingListener animateFirstListener = new MyPatientFragment.AnimateFirstDisplayListener();

	/**
	 * The same list object is given to the adapter, so it is changed in place and each change is
	 * followed by notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
	/**
	 * Page that the next request asks for; getUrl and getParam both read it when the request is
	 * built.
	 */
	private int pageNum = 1;
	/**
	 * Total record count reported by the server in "count".
	 */
	private int totalNum = 0;
	/**
	 * Rows currently held in listData.
	 */
	private int numLoaded = 0;
	private String dateStr;
	private String status;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = initView(inflater);
		setListener();
		fillData();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 应用滚动事件
		applyScrollListener();
	}

	private View initView(LayoutInflater inflater) {
		View view = inflater.inflate(
				R.layout.fragment_myaccount_paid_income_detail, null);
		mListView = (PullToRefreshListView) view
				.findViewById(R.id.lv_content);
		adapter = new MyAccountDetailAdapter(getActivity(), listData);
		mListView.setAdapter(adapter);
		return view;
	}

	private void setListener() {
		// 事件项
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cast depends on each adapter item being a String-to-String row. The row's
				// tradeNo is passed to AccountDetailActivity with isEventReward false.
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(),
						AccountDetailActivity.class);
				intent.putExtra("isEventReward", false);
				intent.putExtra("tradeNo", map.get("tradeNo"));
				startActivity(intent);
			}
		});
		// 下拉刷新、上滑加载
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新删除老数据，然后重新加载
        		pageNum = 1;
        	    // The list is emptied and the counters are reset before the request, so the
        	    // response appends onto an empty list instead of adding to old rows.
        	    listData.clear();
        	    adapter.notifyDataSetChanged();
        	    
    			pageNum = 1;
    			totalNum = 0;
    			numLoaded = 0;
    			getDetailList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Requests the next page only while rows are still missing. pageNum is set
				// first from the rows held because getUrl and getParam read it.
				if (numLoaded < totalNum) {
					// Example: with 40 rows held and a count of 55, 40 / 20 + 1 gives 3, so page 3
					// is requested.
					pageNum = numLoaded / 20 + 1;
					getDetailList();
				}
			}
		});
	}

	private void fillData() {
		FragmentActivity parentActivity = getActivity();
		// With any other host, dateStr and status keep their current values, which are null on
		// first use.
		if (parentActivity instanceof PaidDetailActivity) {
			PaidDetailActivity paidDetailActivity = (PaidDetailActivity) parentActivity;
			dateStr = paidDetailActivity.getDateStr();
			status = "1";
		} else if (parentActivity instanceof RevenueDetailActivity) {
			RevenueDetailActivity revenueDetailActivity = (RevenueDetailActivity) parentActivity;
			dateStr = revenueDetailActivity.getDateStr();
			status = "2";
		}

		// 清空数据, 重置页码和记录数
		listData.clear();
		pageNum = 1;
		totalNum = 0;
		numLoaded = 0;

		getDetailList();
	}

	/**
	 * 获取明细列表
	 */
	private void getDetailList() {
		requestFactory.raiseRequest(getActivity(), true, false,
				new BaseDataTask() {
					@Override
					@SuppressWarnings("unchecked")
					public void onResponse(ShsResult response) {
						if (response.isRet()) {
							if (response.getData() instanceof Map<?, ?>) {
								HashMap<String, Object> map = (HashMap<String, Object>) response
										.getData();

								// 获取总记录数
								totalNum = Integer.parseInt((String) map
										.get("count"));

								ArrayList<HashMap<String, String>> data = (ArrayList<HashMap<String, String>>) map
										.get("list");
								// 加载数据后已加载的记录
								listData.addAll(data);
								// numLoaded comes from the actual list size, so the next pull-up
								// derives its page from the rows really held.
								numLoaded = listData.size();

								adapter.notifyDataSetChanged();
								mListView.onRefreshComplete();

								// The empty view is set only when the server reports zero records.
								if (totalNum == 0) {
									mListView.setEmptyView(View.inflate(mListView.getContext(), R.layout.item_empty_view, null));
								}
							}
						} else {
							if (mListView != null) {
								mListView.onRefreshComplete();
							}
						}
						// Runs after both successful and failed responses. For example, a count of
						// 55 with 20 rows held gives BOTH, which allows pull-up; once all 55 rows
						// are held, only pull-down remains.
						if (numLoaded < totalNum) {
							mListView.setMode(PullToRefreshBase.Mode.BOTH);
						} else {
							mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					}

					@Override
					public String getUrl() {
						// The page number and the page size of 20 go into both the URL and the
						// parameters.
						return String.format(ConstantsValue.DETAIL_LIST,
								pageNum, 20);
					}

					@Override
					public Map<String, ? extends Object> getParam() {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("pageNum", pageNum + "");
						params.put("pageSize", "20");
						params.put("date", dateStr);
						params.put("status", status);
						params.put("productType", SERVICE_TYPE + "");
						return params;
					}

				});
	}

	/**
	 * 应用滚动监听
	 */
	private void applyScrollListener() {
		// Called again on every resume. With pauseOnScroll false and pauseOnFling true, image
		// loading pauses only during flings.
		if (mListView != null) {
			mListView.setOnScrollListener(new PauseOnScrollListener(
					ImageLoader.getInstance(), pauseOnScroll, pauseOnFling));
		}
	}
}
