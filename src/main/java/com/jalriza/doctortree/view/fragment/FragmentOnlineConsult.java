/*
 * Lists paged account detail rows requested with productType 2 in a pull-to-refresh list, opening
 * the detail screen for a tapped row. onCreateView inflates the list, attaches the listeners and
 * calls fillData, which reads the month from the host activity, chooses status 1 or 2, and loads
 * page 1. Each request built in getDetailList reads the shared fields pageNum, dateStr and status,
 * and its response appends to listData and updates totalNum and numLoaded. The refresh mode is
 * reset after every response, so pull-up is only offered while the server reports more rows.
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
 * 咨询详情
 * 
 */
public class FragmentOnlineConsult extends BaseFragment {
	/**
	 * Value of the productType parameter sent with every request from this fragment.
	 */
	private static final int SERVICE_TYPE = 2;

	private MyAccountDetailAdapter adapter;

	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;
	protected ImageLoadingListener animateFirstListener = new MyPatientFragment.AnimateFirstDisplayListener();
	private PullToRefreshListView mListView;

	/**
	 * Rows given to the adapter when it is created; each change here is followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
	private String dateStr;
	private String status;
	// 分页
	private int pageNum = 1;
	/**
	 * totalNum holds the server's count from the last successful reply and numLoaded the size of
	 * listData; their comparison gates pull-up loading and the refresh mode.
	 */
	private int totalNum = 0;
	private int numLoaded = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView runs first because setListener and fillData both need mListView and adapter.
		View view = initView(inflater);

		setListener();
		fillData();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		applyScrollListener();
	}

	/**
	 * 初始化页面
	 */
	private View initView(LayoutInflater inflater) {
		View rootView = inflater.inflate(R.layout.fragment_myaccount_paid_income_detail, null);
		mListView = (PullToRefreshListView) rootView.findViewById(R.id.lv_content);
		adapter = new MyAccountDetailAdapter(getActivity(), listData);
		mListView.setAdapter(adapter);

		return rootView;
	}

	// 设置监听事件
	private void setListener() {

		// 列表点击响应
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked row's map supplies tradeNo to the detail screen; isEventReward is
				// false for this list.
				HashMap<String, String> item = (HashMap<String, String>) parent
						.getItemAtPosition(position);// 点击项的数据信息（list）
				Intent intent = new Intent(getActivity(),
						AccountDetailActivity.class);
				intent.putExtra("isEventReward", false);
				intent.putExtra("tradeNo", item.get("tradeNo"));
				startActivity(intent);
			}
		});

		// 刷新监听
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A pull-down throws away every loaded row, shows the empty list at once, and
				// restarts at page 1 so the reply is appended to nothing.
				pageNum = 1;
				listData.clear();
				adapter.notifyDataSetChanged();
				pageNum = 1;
				totalNum = 0;
				numLoaded = 0;
				getDetailList();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// No request is made once every row is loaded; otherwise the page advances, e.g.
				// from 2 to 3 when 40 of 55 rows are held.
				if (numLoaded < totalNum) {
					pageNum++;
					getDetailList();
				}
			}
		});
	}

	// 填充页面数据
	private void fillData() {
		// PaidDetailActivity selects status 1 (expense) and RevenueDetailActivity status 2
		// (income), each with its month string; another host leaves dateStr and status null.
		FragmentActivity activity = getActivity();
		if (activity instanceof PaidDetailActivity) {
			PaidDetailActivity parentActivity = (PaidDetailActivity) activity;
			dateStr = parentActivity.getDateStr();// 传递得本月份信息
			status = "1";// 支出列表
		} else if (activity instanceof RevenueDetailActivity) {
			RevenueDetailActivity parentActivity = (RevenueDetailActivity) activity;
			dateStr = parentActivity.getDateStr();
			status = "2";// 收入列表
		}
		// 清空数据表
		listData.clear();
		// 分页数据
		pageNum = 1;
		totalNum = 0;
		numLoaded = 0;
		getDetailList();
	}

	// 得到数据
	private void getDetailList() {
		// The request reads pageNum, dateStr and status when it builds its URL and parameters, so
		// those fields are set before this is called.
		this.requestFactory.raiseRequest(getActivity(), true, false,
				new BaseDataTask() {

					@Override
					public void onResponse(ShsResult shs) {
						if (shs.isRet()) {
							if (shs.getData() instanceof Map) {// 数据信息
								HashMap<String, Object> dataMap = (HashMap<String, Object>) shs
										.getData();
								// count is the total across all pages; it is compared with
								// numLoaded and decides whether the empty view is set.
								totalNum = Integer.parseInt((String) dataMap
										.get("count"));
								ArrayList<HashMap<String, String>> tempList = (ArrayList<HashMap<String, String>>) dataMap
										.get("list");
								// New rows go after those already loaded; numLoaded becomes the
								// full list size, e.g. 40 after pages 1 and 2.
								listData.addAll(tempList);// 添加（已有的数据+当前数据）
								numLoaded = listData.size();// 已加载
								adapter.notifyDataSetChanged();
								mListView.onRefreshComplete();
								if (totalNum == 0) {
									mListView
											.setEmptyView(View.inflate(mListView.getContext(), R.layout.item_empty_view, null));
								}
							}
						} else {
							// Steps back the page that onPullUpToRefresh advanced, so the next
							// pull asks for it again; page 1 stays at 1.
							if (pageNum > 1) {
								pageNum--;
							}
							if (mListView != null) {
								mListView.onRefreshComplete();
							}
						}
						// Chosen after every reply: 40 of 55 loaded keeps both directions, while
						// 55 of 55 leaves only pull-down.
						if (numLoaded < totalNum) {
							mListView.setMode(PullToRefreshBase.Mode.BOTH);// 上下都可以刷新
						} else {
							mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);// 下拉刷新
						}
					}

					@Override
					public String getUrl() {
						// Page number and page size 20 go into the URL here and are repeated in
						// getParam.
						return String.format(ConstantsValue.DETAIL_LIST,
								pageNum, 20);
					}

					@Override
					public Map<String, ? extends Object> getParam() {
						Map<String, String> param = new HashMap<String, String>();
						param.put("pageNum", pageNum + "");
						param.put("pageSize", "20");
						param.put("date", dateStr);
						param.put("status", status);
						param.put("productType", SERVICE_TYPE + "");
						return param;
					}

				});
	}
	
    /**
     * With pauseOnScroll false and pauseOnFling true, images keep loading during a slow scroll and
     * pause during a fling; run from onResume, this replaces the previous scroll listener.
     */
    private void applyScrollListener() {
		if(mListView!=null){
		    mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling));
		}
    }
}
