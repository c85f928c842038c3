/*
 * Shows a paged list of posts fetched from GET_DOCTOR_CIRCLE with type 2 and 20 rows per page,
 * kept in essenceData, which the adapter shares. Pulling down reloads page 1. Pulling up asks for
 * the next page while fewer rows are loaded than the server's count. parseDataCard merges each
 * answer into the list and turns pull-up off once everything is loaded. Tapping a row opens the
 * detail screen for a result, and the map it returns replaces the row with the same id.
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
import com.jalriza.doctortree.adapter.CircleDicussAdapter;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.MethodUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 精华帖
 */
public class EssenceActivity extends BaseActivity {

	private PullToRefreshListView lv;
	private CircleDicussAdapter adapter;
	/**
	 * Backing list owned by this activity and handed to the adapter, so changes show only after
	 * notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> essenceData;
	private int currentPage = 1;
	private int totalCount = 0;
	/**
	 * Rows held after the last successful parse; compared against totalCount to decide whether
	 * another page exists.
	 */
	private int numLoad = 0;
	private int ESSENCE_TYPE = 1111;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_essence);
		init();
		upData(true);
		addLis();
	}

	private void addLis() {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String, String> map = (HashMap<String, String>) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(EssenceActivity.this,
						DicussDetailsActivity.class);
				intent.putExtra("info", map);
				intent.putExtra(
						"title",
						getResources().getString(
								R.string.doctor_circle_card_detail));
				startActivityForResult(intent, ESSENCE_TYPE);
			}
			
		});
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				currentPage = 1;
				upData(false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// With no more rows to fetch, the page is not advanced and no request is sent.
				if (numLoad < totalCount) {
					currentPage++;
					upData(false);
				}
			}
		});
		
	}

	private void init() {
		lv = (PullToRefreshListView) findViewById(R.id.lvEssence);
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		essenceData = new ArrayList<HashMap<String, Object>>();
		adapter = new CircleDicussAdapter(essenceData, this, false, true);
		lv.setAdapter(adapter);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The extra is read before anything else because data is null when the detail screen
		// closes without an intent.
		HashMap<String, Object> infoDetail = data == null ? null : (HashMap<String, Object>) data
				.getSerializableExtra("afterData");
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ESSENCE_TYPE && resultCode == RESULT_OK && infoDetail != null) {
			for (int i = 0; i < essenceData.size(); i++) {
				String newId = (String) infoDetail.get("id");
				// A match is replaced at the same index, so the row keeps its position in the
				// list.
				if (newId.equals(essenceData.get(i).get("id"))) {
					essenceData.remove(i);
					essenceData.add(i, infoDetail);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 请求精华帖数据
	 * 
	 * @param isFirst
	 */
	private void upData(Boolean isFirst) {
		// isFirst is passed straight through to requestFactory; onCreate passes true and the pull
		// handlers pass false.
		requestFactory.raiseRequest(isFirst, this, new BaseDataTask() {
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
				param.put("type", "2");
				param.put("pageSize", 20 + "");
				param.put("pageNum", currentPage + "");
				return param;
			}

		});
	}

	/**
	 * 解析精华帖数据
	 * 
	 * @param shs
	 */
	@SuppressWarnings("unchecked")
	protected void parseDataCard(ShsResult shs) {
		if (shs.isRet()) {
			HashMap<String, Object> map = (HashMap<String, Object>) shs
					.getData();
			// The server sends the total as a string, so it is parsed here.
			totalCount = Integer.parseInt((String) map.get("count"));
			Object obj = map.get("list");
			if (obj instanceof ArrayList<?>) {
				ArrayList<HashMap<String, Object>> infoList = (ArrayList<HashMap<String, Object>>) obj;
				//判断是否有内容
				if (infoList.size() == 0) {
					lv.setEmptyView(View.inflate(lv.getContext(), R.layout.item_empty_view, null));
				}
				// Page 1 replaces the list and later pages append to it; a pull-down refresh
				// therefore starts from an empty list.
				if (currentPage == 1) {
					try {
						essenceData.clear();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				essenceData.addAll(infoList);
				MethodUtils.removeRepeat(essenceData);
				// Counted after removeRepeat runs, so numLoad matches the list the adapter shows.
				numLoad = essenceData.size();
				adapter.notifyDataSetChanged();
				lv.onRefreshComplete();
			}
		} else {
			// Undoes the increment made by the pull-up, so the next pull asks for the same page
			// again; page 1 is never decremented.
			if (currentPage > 1) {
				currentPage--;
			}
			if (lv != null) {
				lv.onRefreshComplete();
			}
		}
		// Also runs after a failed request, using the previous counts. For example, with a count
		// of 45, loads of 20, 40 and then 45 rows give BOTH, BOTH and then PULL_FROM_START.
		if (numLoad < totalCount) {
			lv.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}
}
