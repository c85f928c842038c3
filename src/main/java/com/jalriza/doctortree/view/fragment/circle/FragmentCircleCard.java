/*
 * Shows a paged, pull-to-refresh list of doctor-circle posts requested from GET_DOCTOR_CIRCLE with
 * type "1", plus a banner counting new circle messages. upData sends the current page, and
 * parseDataCard merges the response into cardData, which the adapter renders. currentPage, numLoad
 * and totalCount are shared between the refresh listeners and the parser to choose the next page
 * and to turn pull-up on or off. Reloads from page 1 come from pull-down, a "card" broadcast or
 * the parent's edit-change callback, while the parent's detail callback swaps an updated post into
 * the list in place.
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
import android.widget.RelativeLayout;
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

public class FragmentCircleCard extends BaseFragment {
	/**
	 * Request code used when the parent fragment starts the detail activity, so the parent's
	 * result handling can tell a post detail from a discussion detail, which uses 110.
	 */
	public static int TYPE_OPEN_CARD = 111;
	private PullToRefreshListView lv;
	private CircleDicussAdapter adapter = null;
	/**
	 * One-based page sent as pageNum; reset to 1 for a full reload and raised by pull-up.
	 */
	private int currentPage = 1;
	/**
	 * Server total read from "count" and compared with numLoad, the number of posts held after the
	 * last merge, to tell whether more pages exist.
	 */
	private int totalCount = 0; 
	private ArrayList<HashMap<String, Object>> cardData;
	private LinearLayout llNewMessage;
	private TextView newMessageCount;
	private int numLoad = 0;
	/**
	 * Value of the "type" request parameter that selects posts rather than discussions ("0") from
	 * the shared endpoint.
	 */
	private String TYPE_CARD = "1";
	private RelativeLayout rlUnInfo;
	private View unInfoView;
	private CardReceiver cardReceiver;
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pull_to_refresh, null);
		// The null check stops a second receiver from being registered if this same instance
		// builds its view again.
		if (cardReceiver == null) {
			initReceiver();
		}
		
		lv = (PullToRefreshListView)view.findViewById(R.id.lvfragmentcircle);
		llNewMessage = (LinearLayout) view.findViewById(R.id.ll_new_message);
		newMessageCount = (TextView) view.findViewById(R.id.new_message);
		unInfoView = View.inflate(getActivity(), R.layout.item_empty_view, null);
		initData();
		addLis();
		return view;
	}
	
	/**
	 * Registers CardReceiver for the "card" action on the hosting activity; onDestroy unregisters
	 * it from that activity.
	 */
	private void initReceiver() {
		// 1.创建广播接受者对象，代码中绑定/动态
		cardReceiver = new CardReceiver();
		
		// 2.创建intentFilter 更新界面的数据
		IntentFilter filter = new IntentFilter();
		// 3.指定广播接受的激活条件(行为) 固定的用法
		filter.addAction("card");

		// 4.绑定广播接受者 和intentFilter关联在一起
		getActivity().registerReceiver(cardReceiver, filter);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Each time the tab becomes visible, the current page is requested again.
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
	public void onDestroy() {
		
		super.onDestroy();
		
		getActivity().unregisterReceiver(cardReceiver);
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
				intent.putExtra("title", getResources().getString(R.string.doctor_circle_card_detail));
				// Started from the parent fragment, so the result goes to the parent's result
				// handling with request code 111.
				getParentFragment().startActivityForResult(intent, TYPE_OPEN_CARD);
				
			}
		});

		/*添加下拉刷新和上拉加载更多事件*/
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2 <ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Pull-down always restarts at page 1, so parseDataCard clears the list before
				// adding the fresh page; it also refreshes the new-message count.
				currentPage = 1;
				upData(false);
				upMessage();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Pull-up requests another page only while fewer posts are held than the server
				// total. For example, 20 held of 45 moves currentPage from 1 to 2 and asks for
				// pageNum "2".
				if(numLoad < totalCount){
					// 当前页++
					currentPage ++;
					upData(false);
				}
				
			}
		});
	
	FragmentDoctorCircle.setOnDetailCardListener(new FragmentDoctorCircle.OnDetailCard() {
			
			@Override
			public void detailCard(HashMap<String, Object> infoDetail) {
				// 将回复添加到明细中
				for (int i = 0; i < cardData.size(); i++) {
					String newId = (String) infoDetail.get("id");
					if (newId.equals(cardData.get(i).get("id"))) {
						cardData.remove(i);
						cardData.add(i, infoDetail);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
	FragmentDoctorCircle.setOnEditChangeCard(new FragmentDoctorCircle.OnEditChangeCard() {
		
		@Override
		public void editChangeCard(Boolean isChange) {
			// An edit reported by the parent reloads the list from the first page.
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
	
	private void initData() {
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		
		cardData = new ArrayList<HashMap<String,Object>>();
		adapter = new CircleDicussAdapter(cardData, getActivity(), false, true);
		lv.setAdapter(adapter);
	}

	private void upMessage() {
		requestFactory.raiseRequest(false, getActivity(), new BaseDataTask(){

			@Override
			public void onResponse(ShsResult shs) {
				if (shs.isRet()) {
					// The response data is a numeric string. A positive count shows the banner
					// with the count followed by "条新消息"; otherwise the banner is hidden.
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
	
	private void upData(Boolean isFirst){
		requestFactory.raiseRequest(isFirst, getActivity(), new BaseDataTask(){

			@Override
			public void onResponse(ShsResult shs) {
				parseDataCard(shs);
			}
			@Override
			public String getUrl() {
				return ConstantsValue.GET_DOCTOR_CIRCLE;
			}
			@Override
			public Map<String, ? extends Object> getParam() {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("type", TYPE_CARD);
				// Fixed page size of 20, so a total of 45 takes three pages: 20 + 20 + 5.
				param.put("pageSize", "20");
				param.put("pageNum", currentPage+"");
				return param;
			}
			
		});
	}
	
	protected void parseDataCard(ShsResult shs) {
		if(shs.isRet()){
			@SuppressWarnings("unchecked")
			HashMap<String, Object> map = (HashMap<String, Object>) shs.getData();
			// 得到总数量
			totalCount = Integer.parseInt((String) map.get("count"));
			Object obj = map.get("list");
			if(obj instanceof ArrayList<?>){
				ArrayList<HashMap<String,Object>> infoList = (ArrayList<HashMap<String,Object>>)obj;
				if(infoList.size() == 0){
					lv.setEmptyView(unInfoView);
				}else{
					lv.removeView(unInfoView);
				}
				
				// Only a page-1 response replaces the list; later pages are appended to what is
				// already shown.
				if(currentPage == 1){
					try {
						cardData.clear();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				cardData.addAll(infoList);
				MethodUtils.removeRepeat(cardData, new String[]{});
				numLoad = cardData.size();
				//通知界面更新
				adapter.notifyDataSetChanged();	
				lv.onRefreshComplete();
				
				}
			} else {
				if(lv != null){
					lv.onRefreshComplete();
				}
				// A failed request undoes the pull-up step. For example, a failed page 3 sets
				// currentPage back to 2, so the next pull-up asks for page 3 again.
				if(currentPage > 1){
					currentPage--;
				}
			}
			
			// Runs after both success and failure. Once every post is loaded, for example numLoad
			// 45 of totalCount 45, only pull-down stays enabled.
			if(numLoad < totalCount){
				lv.setMode(PullToRefreshBase.Mode.BOTH);	
			}else{
				lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		
	}

	class CardReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// A "card" broadcast reloads from page 1 and scrolls the list back to its first row.
			currentPage = 1;
			upData(true);
			ListView listView = lv.getRefreshableView();
			listView.setSelection(0);
		}
		
	}
}
