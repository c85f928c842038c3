/*
 * Shows a paged, pull-to-refresh list of doctor-circle discussions requested from
 * GET_DOCTOR_CIRCLE with type "0", plus a banner counting new circle messages. upData sends
 * currentPage, and parseDataDicuss merges each response into dicussData, the list the adapter
 * renders. currentPage, numLoad and totalCount are shared between the refresh listeners and the
 * parser to pick the next page and to turn pull-up on or off. Pages reload from 1 on pull-down, a
 * "dicuss" broadcast or an edit reported by the parent, while the parent's detail callback swaps
 * an updated discussion into the list in place.
 */
package com.jalriza.doctortree.view.fragment.circle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.adapter.CircleDicussAdapter;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.view.DicussDetailsActivity;
import com.jalriza.doctortree.view.MessageDetail;
import com.jalriza.doctortree.view.fragment.BaseFragment;
import com.jalriza.doctortree.view.fragment.FragmentDoctorCircle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FragmentCircleDicuss extends BaseFragment {
	
	/** 讨论回复item后进入详情界面的请求 */
	public static int TYPE_OPEN_DICUSS = 110;
	private PullToRefreshListView lv;
	private CircleDicussAdapter adapter = null;
	/**
	 * One-based page sent as pageNum; reset to 1 for a full reload and raised by pull-up.
	 */
	private int currentPage = 1;
	/**
	 * Server total read from "count" and compared with numLoad, the entries held after merging, to
	 * tell whether more pages exist.
	 */
	private int totalCount = 0; 
	private ArrayList<HashMap<String, Object>> dicussData;
	private LinearLayout llNewMessage;
	private TextView newMessageCount;
	private int numLoad = 0;
	/**
	 * Value of the "type" parameter that selects discussions rather than posts ("1") from the
	 * shared endpoint.
	 */
	private String TYPE_DICUSS = "0";
	private View unInfoView;
	private DicussReceiver receiver;
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pull_to_refresh, null);
		// Registered on every view creation and unregistered in onDestroyView, so the registration
		// follows the view's lifecycle.
		initReceiver();
		lv = (PullToRefreshListView)view.findViewById(R.id.lvfragmentcircle);
		llNewMessage = (LinearLayout) view.findViewById(R.id.ll_new_message);
		newMessageCount = (TextView) view.findViewById(R.id.new_message);
		unInfoView = View.inflate(getActivity(), R.layout.item_empty_view, null);
		initData();
		addLis();
		return view;
	}
	

	/**
	 * Registers DicussReceiver for the "dicuss" action on the hosting activity.
	 */
	private void initReceiver() {
		// 1.创建广播接受者对象，代码中绑定/动态
		receiver = new DicussReceiver();
		
		// 2.创建intentFilter 更新界面的数据
		IntentFilter filter = new IntentFilter();
		// 3.指定广播接受的激活条件(行为) 固定的用法
		filter.addAction("dicuss");

		// 4.绑定广播接受者 和intentFilter关联在一起
		getActivity().registerReceiver(receiver, filter);		
	}
	
	/**
	 * 添加监听事件
	 */
	private void addLis(){
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				/*得到点击条目的Discuss进入详情界面*/
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) parent.getItemAtPosition(position);
				
				// 打开帖子详情界面，跳转到activity
				Intent intent = new Intent(getActivity(), DicussDetailsActivity.class);
				intent.putExtra("info", map);
				intent.putExtra("title", getResources().getString(R.string.doctor_circle_dicuss_detail));
				getParentFragment().startActivityForResult(intent, TYPE_OPEN_DICUSS);
			}
		});

		/*添加下拉刷新和上拉加载更多事件*/
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2 <ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Pull-down restarts at page 1, so the parser clears the list first; it also
				// refreshes the message count.
				currentPage = 1;
				upData(false);
				upMessage();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Pull-up asks for the next page only while fewer entries are held than the server
				// total. For example, 40 held of 55 moves currentPage from 2 to 3.
				if(numLoad < totalCount){
					// 当前页++
					currentPage ++;
					upData(false);
				}
				
			}
		});
		
	FragmentDoctorCircle.setOnDetailListener(new FragmentDoctorCircle.OnDetailDicuss(){
		
		@Override
		public void detail(HashMap<String, Object> infoDetail) {
			// 将回复添加到明细中
			for (int i = 0; i < dicussData.size(); i++) {
				String newId = (String) infoDetail.get("id");
				if (newId.equals(dicussData.get(i).get("id"))){
					dicussData.remove(i);
					dicussData.add(i, infoDetail);
				}
			}
			adapter.notifyDataSetChanged();
		}
	});
	FragmentDoctorCircle.setOnEditChange(new FragmentDoctorCircle.OnEditChange() {
		
		@Override
		public void editChangeDicuss(Boolean isChange) {
			// An edit reported by the parent reloads from the first page.
			if (isChange) {
				currentPage = 1;
				upData(false);
			}
		}
	});
	llNewMessage.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), MessageDetail.class);
			startActivity(intent);
		}
	});
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Requests the current page again each time the tab becomes visible.
		if(isVisibleToUser){
			// 加载数据
			upData(true);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		upMessage();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The null check and reset stop a second call from unregistering a receiver that is no
		// longer registered.
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
			receiver = null;
		}
	}
	
	private void initData() {
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		
		dicussData = new ArrayList<HashMap<String,Object>>();
		// Same adapter as the posts tab, but its third argument is true where the posts tab passes
		// false.
		adapter = new CircleDicussAdapter(dicussData, getActivity(), true, true);
		lv.setAdapter(adapter);
	}

	private void upData(Boolean isFirst){
		requestFactory.raiseRequest(isFirst, getActivity(), new BaseDataTask(){

			@Override
			public void onResponse(ShsResult shs) {
				parseDataDicuss(shs);
			}
			@Override
			public String getUrl() {
				return ConstantsValue.GET_DOCTOR_CIRCLE;
			}
			@Override
			public Map<String, ? extends Object> getParam() {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("type", TYPE_DICUSS);
				// 20 entries per page, so a total of 55 takes three pages: 20 + 20 + 15.
				param.put("pageSize", "20");
				param.put("pageNum", currentPage+"");
				return param;
			}
			
		});
	}
	
	
	protected void parseDataDicuss(ShsResult shs) {
		if(shs.isRet()){
			@SuppressWarnings("unchecked")
			HashMap<String, Object> map = (HashMap<String, Object>) shs.getData();
			// 得到总数量
			totalCount = Integer.parseInt((String) map.get("count"));
			Object obj = map.get("list");
			if(obj instanceof ArrayList<?>){
				ArrayList<HashMap<String,Object>> infoList = (ArrayList<HashMap<String,Object>>)obj;

				// A page-1 response replaces the list; later pages are appended.
				if(currentPage == 1){
					dicussData.clear();
				}
				// The empty view is attached only when the returned page itself is empty.
				if(infoList.size() == 0){
					lv.setEmptyView(unInfoView);
				}else{
					lv.removeView(unInfoView);
				}
	
				dicussData.addAll(infoList);	
				
				MethodUtils.removeRepeat(dicussData, new String[]{});
				// numLoad counts entries after removeRepeat, so the pull-up check uses what the
				// adapter holds.
				numLoad = dicussData.size();
				lv.onRefreshComplete();
				//通知界面更新
				adapter.notifyDataSetChanged();
			}
			

		} else {
			if(lv != null){
				lv.onRefreshComplete();
			}
			// A failed request undoes the pull-up step. For example, a failed page 3 sets
			// currentPage back to 2, so the next pull-up asks for page 3 again.
			if(currentPage > 1){
				currentPage --;
			}
			}
			// Runs on both success and failure. With every entry held, for example 55 of 55, only
			// pull-down stays enabled.
			if(numLoad < totalCount){
				lv.setMode(PullToRefreshBase.Mode.BOTH);	
			}else{
				lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
	}

	private void upMessage() {
		requestFactory.raiseRequest(false, getActivity(), new BaseDataTask(){

			@Override
			public void onResponse(ShsResult shs) {
				if (shs.isRet()) {
					// The response data is a numeric string. A positive count shows the banner
					// with the count and "条新消息"; zero or less hides it.
					int messageCount = Integer.parseInt((String) shs.getData());
					if (messageCount > 0) {
						llNewMessage.setVisibility(View.VISIBLE);
						newMessageCount.setText(messageCount
								+ "条新消息");
					}else {
						llNewMessage.setVisibility(View.GONE);
					}
				}
			}
			
			@Override
			public String getUrl() {
				return ConstantsValue.GET_CIRCLE_MESSAGE;
			}

		});
	}

	class DicussReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// A "dicuss" broadcast reloads page 1 and scrolls back to the top row.
			currentPage = 1;
			upData(true);
			ListView listView = lv.getRefreshableView();
			listView.setSelection(0);
		}
		
	}
	
}
