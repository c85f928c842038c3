/*
 * Shows the doctors the user follows in a pull-to-refresh list, twenty per page, and opens
 * DoctorDetail with a row's id when it is tapped. The listener, onResume and the response callback
 * share the paging state held in currentPage, numLoaded and totalNum. Pulling down and resuming
 * both go back to page 1, and the reply to a page-1 request replaces the list. Pulling up moves to
 * the next page only while fewer rows are loaded than the server's count. After each reply the
 * list stays in Mode.BOTH while more rows remain; once all are loaded it allows only pull-down.
 */
package com.jalriza.doctortree.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.adapter.DoctorListAdapter;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.widget.CNavigationBar;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的关注：分页列出已关注的医生（每页 20 条），点击进入医生详情
 */
public class MyWatchlistActivity extends BaseActivity {

	private PullToRefreshListView lv;
	/**
	 * The adapter is built on this same list, so it is changed in place and then
	 * notifyDataSetChanged is called, never replaced.
	 */
	private ArrayList<HashMap<String, Object>> infoList = new ArrayList<HashMap<String, Object>>();
	/**
	 * The 1-based page number that getUrl puts into the request.
	 */
	private int currentPage = 1;
	/**
	 * Row count after a reply, taken after removeRepeat has run, so the count matches what is
	 * shown.
	 */
	private int numLoaded = 0;
	/**
	 * The total the server reports under "count"; it decides whether pull-up may ask for another
	 * page.
	 */
	private int totalNum = 0;
	private DoctorListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_watchlist);
		CNavigationBar cnbTitle = (CNavigationBar) findViewById(R.id.cnb_titlebar);
		cnbTitle.setCenterText("我的关注");
		lv = (PullToRefreshListView) findViewById(R.id.focus_lv);
		lv.setEmptyView(findViewById(R.id.tv_focus_empty));
		// Both directions start enabled; the first reply narrows the mode when everything fits on
		// one page.
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new DoctorListAdapter(infoList, mActivity);
		lv.setAdapter(adapter);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				currentPage = 1;
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With a count of 45, the page goes 1→2 when 20 rows are loaded and 2→3 when 40
				// are loaded; with all 45 loaded, currentPage stays and the same page is requested
				// again.
				if (numLoaded < totalNum) {
					currentPage++;
				}
				loadData();
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
				Intent intent = new Intent(mActivity, DoctorDetail.class);
				// The row's "id" value becomes the doctorId extra, with "" when the key is absent.
				intent.putExtra("doctorId", MethodUtils.getValueFormMap("id", "", item));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 在医生详情里可能取消了关注，回来时重新加载
		currentPage = 1;
		loadData();
	}

	private void loadData() {
		requestFactory.raiseRequest(mActivity, new BaseDataTask() {

			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(ShsResult shs) {
				if (shs.isRet() && shs.getData() instanceof HashMap) {
					HashMap<String, Object> map = (HashMap<String, Object>) shs.getData();
					// A missing "count" reads as "0", which gives totalNum 0 and switches the list
					// to pull-down only.
					totalNum = Integer.parseInt(MethodUtils.getValueFormMap("count", "0", map));
					Object obj = map.get("list");
					// Page 1 replaces the rows and later pages append to them, so a refresh after
					// unfollowing drops the removed doctor.
					if (currentPage == 1) {
						infoList.clear();
					}
					if (obj instanceof ArrayList<?>) {
						infoList.addAll((ArrayList<HashMap<String, Object>>) obj);
						MethodUtils.removeRepeat(infoList);
					}
					numLoaded = infoList.size();
					adapter.notifyDataSetChanged();
				} else if (currentPage > 1) {
					currentPage--;
				}
				// Runs on both success and failure so the refresh indicator always stops.
				lv.onRefreshComplete();
				if (numLoaded < totalNum) {
					lv.setMode(PullToRefreshBase.Mode.BOTH);
				} else {
					lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}

			@Override
			public String getUrl() {
				// currentPage is read when getUrl is called, with 20 as the page size.
				return String.format(ConstantsValue.GET_MY_FOCUS_LIST, currentPage, 20);
			}
		});
	}
}
