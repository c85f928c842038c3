/*
 * Shows paged account detail rows for productType 3 in a pull-to-refresh list and opens the detail
 * screen for a tapped row. onCreateView builds the list and adapter, attaches the listeners and
 * calls fillData, which reads the month and status from the host activity and requests page 1.
 * getDetailList reads the shared pageNum, dateStr and status when building each request, and the
 * reply appends to listData and sets totalNum and numLoaded. Unlike a page counter that is
 * incremented, the next page here is worked out from how many rows are already held.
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
 * 门诊详情
 * 
 */
public class FragmentOutpatient extends BaseFragment {
    /**
     * Sent as productType in every request this fragment makes.
     */
    private static final int SERVICE_TYPE = 3;
    
	private MyAccountDetailAdapter adapter;

    protected boolean pauseOnScroll = false;
    protected boolean pauseOnFling = true;
    protected ImageLoadingListener animateFirstListener = new MyPatientFragment.AnimateFirstDisplayListener();
    private PullToRefreshListView mListView;

    /**
     * Rows passed to the adapter when it is created; each change is followed by
     * notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String,String>>();
    private String dateStr;
    private String status;
    // 分页
    private int pageNum = 1;
    /**
     * totalNum is the count from the last successful reply, numLoaded the size of listData;
     * pull-up loads only while numLoaded < totalNum, and the next page number is derived from
     * numLoaded.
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
        // Must run before setListener and fillData, which use the mListView and adapter it
        // creates.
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


	private View initView(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.fragment_myaccount_paid_income_detail, null);
        mListView = (PullToRefreshListView) rootView.findViewById(R.id.lv_content);
        
        adapter = new MyAccountDetailAdapter(getActivity(), listData);
        mListView.setAdapter(adapter);

        return rootView;
    }

    private void setListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's tradeNo goes to the detail screen, with isEventReward false for this
				// list.
				HashMap<String, String> item = (HashMap<String, String>) parent.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(), AccountDetailActivity.class);
				intent.putExtra("isEventReward", false);
				intent.putExtra("tradeNo", item.get("tradeNo"));
				startActivity(intent);
			}
        });
        
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				// Clears every row, shows the empty list at once, and restarts from page 1 so the
				// reply fills an empty list.
				pageNum = 1;
				listData.clear();
				adapter.notifyDataSetChanged();
				pageNum = 1;
				totalNum = 0;
				numLoaded = 0;
				getDetailList();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page comes from rows already held, not from the previous pageNum: numLoaded
				// 40 gives page 3, and numLoaded 20 gives page 2. A failed request therefore
				// leaves nothing to undo, because the next pull works out the same page again.
				if (numLoaded < totalNum) {
	                // Set first: the request reads pageNum when it builds the URL and params.
	                pageNum = numLoaded / 20 + 1;
	                getDetailList();
				}
			}
		});
    }
    
    private void fillData() {
    	FragmentActivity activity = getActivity();
    	// PaidDetailActivity selects status 1 and RevenueDetailActivity status 2, each with its
    	// month string; any other host leaves dateStr and status null.
    	if (activity instanceof PaidDetailActivity) {
    		PaidDetailActivity parentActivity = (PaidDetailActivity) activity;
    		dateStr = parentActivity.getDateStr();
    		status = "1";
		}else if(activity instanceof RevenueDetailActivity){
			RevenueDetailActivity parentActivity = (RevenueDetailActivity) activity;
			dateStr = parentActivity.getDateStr();
			status = "2";
		}
    	
    	listData.clear();
		pageNum = 1;
        totalNum = 0;
        numLoaded = 0;
		getDetailList();
    }
    
	private void getDetailList() {
		// getUrl and getParam read pageNum, dateStr and status at request time, so those fields
		// are set before this is called.
		this.requestFactory.raiseRequest(getActivity(), true, false,
				new BaseDataTask() {
			
			@Override
			public void onResponse(ShsResult shs) {
				if (shs.isRet()) {
					if(shs.getData() instanceof Map){
						HashMap<String, Object> dataMap = (HashMap<String, Object>) shs.getData();
						// count is the total across all pages; it decides the empty view and,
						// compared with numLoaded, the refresh mode.
						totalNum = Integer.parseInt((String) dataMap.get("count"));
						ArrayList<HashMap<String, String>> tempList = (ArrayList<HashMap<String, String>>)dataMap.get("list");
						// Appends to the rows already held; numLoaded becomes the full size, which
						// the next pull-up uses to pick its page.
						listData.addAll(tempList);
						numLoaded = listData.size();
						adapter.notifyDataSetChanged();
						mListView.onRefreshComplete();

						if(totalNum == 0){
							mListView.setEmptyView(View.inflate(mListView.getContext(), R.layout.item_empty_view, null));
						}
					}
				}else{
					// pageNum is left unchanged on failure, since the next pull-up works it out
					// again from numLoaded.
					if (mListView != null) {
						mListView.onRefreshComplete();
					}					
				}
				// Set after success and failure alike: 40 of 55 loaded keeps pull-up on, while 55
				// of 55 leaves only pull-down.
				if (numLoaded < totalNum) {
					mListView.setMode(PullToRefreshBase.Mode.BOTH);
				}else{
					mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}

			@Override
			public String getUrl() {
				// The page number and page size 20 go into the URL and are repeated in getParam.
				return String.format(ConstantsValue.DETAIL_LIST, pageNum, 20);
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
     * Images keep loading while the list scrolls slowly and pause during a fling; run from
     * onResume, this replaces any earlier scroll listener.
     */
    private void applyScrollListener() {
		if(mListView!=null){
		    mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling));
		}
    }
}
