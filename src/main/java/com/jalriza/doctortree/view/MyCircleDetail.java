/*
 * Shows a paged, pull-to-refresh list of circle posts the user either released or joined, chosen
 * by the isRelease and type extras that MyCirclle sets. onCreate finds the views, reads the extras
 * and starts the first request, then attaches the listeners and the adapter. updata builds a
 * request whose response replaces or appends rows in listData, the list handed to the adapter.
 * pageNum, numLoaded and totalNum are shared between the refresh callbacks and the response
 * handler to decide whether another page can be pulled. Tapping a row opens DicussDetailsActivity
 * for a result, and the returned map replaces the row with the same id.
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
import com.jalriza.doctortree.adapter.DicussAndCardAdapter;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.widget.CNavigationBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我发布或加入的圈子列表
 */
public class MyCircleDetail extends BaseActivity {

	private CNavigationBar title;
	private PullToRefreshListView list;
	private String type = "";
	/**
	 * Rows handed to the adapter. They are changed in place, and each change is followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> listData;
	private DicussAndCardAdapter adapter;
	private Boolean isRelease;
	/**
	 * numLoaded counts the rows kept after removeRepeat, totalNum is the server's count, and
	 * pageNum is the 1-based page to request.
	 */
	private int numLoaded = 0;
	private int totalNum = 0;
	private int pageNum = 1;
	/**
	 * Request code that ties onActivityResult to the detail screens opened from this list.
	 */
	private int TYPE_CIRCLE_RE = 9;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_detail);
		listData = new ArrayList<HashMap<String, Object>>();
		findViews();
		initData();
		addLis();
	}

	private void initData() {
		isRelease = getIntent().getBooleanExtra("isRelease",true);
		type = getIntent().getStringExtra("type");
		title.setCenterText(getIntent().getStringExtra("title"));
		updata(true);
	}

	private void addLis() {

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) parent.getItemAtPosition(position);
				Intent intent = new Intent(mActivity, DicussDetailsActivity.class);
				intent.putExtra("info", map);
				startActivityForResult(intent, TYPE_CIRCLE_RE);
			}
		});
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down restarts at page 1, which makes the response clear listData before
				// adding rows.
				pageNum = 1;
				updata(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Asks for the next page only while fewer rows are loaded than the server reports.
				// For example, with 20 of 45 loaded, it requests page 2.
				if (numLoaded < totalNum) {
					pageNum++;
					updata(false);
				}
			}
		});
		adapter = new DicussAndCardAdapter(this, listData,isRelease);
		list.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK reply to a detail request carries an updated map under afterData. Each row
		// whose id matches it is replaced at the same index, so the list order is kept.
		if (requestCode == TYPE_CIRCLE_RE && resultCode == RESULT_OK) {
			HashMap<String, Object> infoDetail = (HashMap<String, Object>) data.getSerializableExtra("afterData");
			for (int i = 0; i < listData.size(); i++) {
				
				String newId = (String) infoDetail.get("id");
				if (newId.equals((listData.get(i).get("id")))) {
					listData.remove(i);
					listData.add(i, infoDetail);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	private void findViews() {
		title = (CNavigationBar) findViewById(R.id.cnb_titlebar);
		list = (PullToRefreshListView) findViewById(R.id.lv_circle_detail);
		list.setMode(PullToRefreshBase.Mode.BOTH);
	}

	protected void updata(boolean isFirst) {
		requestFactory.raiseRequest(isFirst, mActivity, new BaseDataTask() {

			@Override
			public String getUrl() {
				// Released and joined lists come from different endpoints, and type then picks the
				// kind of post within either one.
				return isRelease?ConstantsValue.GET_RELEASE_LIST:ConstantsValue.GET_JOIN_LIST;
			}

			@Override
			public void onResponse(ShsResult shs) {
				if (shs.isRet()) {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> map = (HashMap<String, Object>) shs.getData();
					// count arrives as a string and sets the total that paging compares against.
					totalNum = Integer.parseInt((String) map.get("count"));
					Object obj = map.get("list");
					if (obj instanceof List<?>) {
						@SuppressWarnings("unchecked")
						ArrayList<HashMap<String, Object>> info = (ArrayList<HashMap<String, Object>>) obj;
						if (info.size() == 0) {
							list.setEmptyView(View.inflate(list.getContext(), R.layout.item_empty_view, null));
						}
						// Page 1 replaces the rows and later pages append them. removeRepeat then
						// runs over the merged list, so numLoaded is the row count after that
						// call, not the sum of the page sizes.
						if (pageNum == 1) {
							listData.clear();
						}
						listData.addAll(info);
						MethodUtils.removeRepeat(listData);
						numLoaded = listData.size();
					}
					adapter.notifyDataSetChanged();
					list.onRefreshComplete();

				} else {
					// On failure the page counter steps back, so the next pull-up asks for the
					// same page again; page 1 is never lowered.
					if (pageNum > 1) {
						pageNum--;
					}
					if (list != null) {
						list.onRefreshComplete();
					}
				}
				// Pull-up stays enabled only while rows remain, and once numLoaded reaches
				// totalNum only pull-down is left. This check also runs after a failed response,
				// using the last known counts.
				if (numLoaded < totalNum) {
					list.setMode(PullToRefreshBase.Mode.BOTH);
				} else {
					list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}

			@Override
			public Map<String, ? extends Object> getParam() {
				HashMap<String, String> param = new HashMap<String, String>();
				// Any type other than "0" is sent as "1", including a missing extra.
				if ("0".equals(type)) {
					param.put("type", "0");
				} else {
					param.put("type", "1");
				}
				param.put("pageNum", pageNum + "");
				// Fixed page size of 20 rows, so a totalNum of 45 needs pages 1 to 3.
				param.put("pageSize", "20");
				return param;
			}
		});
	}

}
