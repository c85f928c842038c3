/*
 * Shows patients in a pull-to-refresh list loaded twenty rows at a time from
 * ConstantsValue.PATIENTS, and opens a patient's detail screen when a row is tapped. Every load
 * goes through NewTask, whose URL reads the shared pageNum. Its onResponse updates listData,
 * numLoaded, totalNum and the new-patient badge, then builds a fresh TempAdapter. Pull-down resets
 * pageNum to 1, so that response replaces the list; pull-up advances pageNum, so that response is
 * appended. Returning from either child screen with RESULT_OK triggers another load.
 */
package com.jalriza.doctortree.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.CPatient;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.ImageUtils;
import com.jalriza.doctortree.utils.MethodUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyPatientActivity extends BaseAbsListViewActivity {
	public static final String TAG = "HomeActivity";
	/**
	 * Size of listData after the last successful page; pull-up compares it with totalNum to decide
	 * whether more pages exist.
	 */
	private int numLoaded = 0;
	/**
	 * Taken from the response's count field.
	 */
	private int totalNum = 0;
	/**
	 * Raw rows from every page loaded since the last page-1 response; they are turned into
	 * CPatient objects again on each response.
	 */
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	/**
	 * 1-based page index read by NewTask.getUrl; it is changed before a request is raised and
	 * stepped back if that request fails.
	 */
	private int pageNum = 1;
	private RelativeLayout rlNewPatient;
	private ImageView hasNewPatient;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypatitentlist);
		rlNewPatient = (RelativeLayout) findViewById(R.id.rlNewPatient);
		hasNewPatient = (ImageView) findViewById(R.id.hasNewPatient);
		// Hides the badge at once; request code 0 is shared with the detail screen, so either
		// screen returning OK reloads the list.
		rlNewPatient.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hasNewPatient.setVisibility(View.GONE);
				Intent intent = new Intent(MyPatientActivity.this, NewPatientActivity.class);
				startActivityForResult(intent, 0);
			}
		});

		mListView = (PullToRefreshListView) findViewById(R.id.ptrlv);
		// The first load uses the cache-then-network call of requestFactory; every later load uses
		// raiseRequest.
		requestFactory.raiseRequestCacheThenNet(mActivity, new NewTask(), false);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Items are the CPatient objects returned by TempAdapter.getItem, so the cast
				// holds while that adapter is set.
				CPatient holder = (CPatient) parent.getItemAtPosition(position);
				Intent intent = new Intent(mActivity, MyPatientDetailsActivity.class);
				intent.putExtra("pId", holder.getPatientId());
				startActivityForResult(intent, 0);
			}
		});
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNum = 1;
				requestFactory.raiseRequest(mActivity, new NewTask());
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// No request is raised once numLoaded reaches totalNum, and the pull ends at once.
				if (numLoaded < totalNum) {
					// With a count of 45, successive pages leave 20, 40, then 45 rows; after that
					// numLoaded equals totalNum and further pulls end immediately.
					pageNum += 1;
					requestFactory.raiseRequest(mActivity, new NewTask());
				} else {
					mListView.onRefreshComplete();
				}
			}
		});

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == RESULT_OK) {
			// Reloads at the current pageNum without resetting it, so if pageNum is above 1 the
			// response is appended rather than replacing the list.
			requestFactory.raiseRequest(mActivity, new NewTask());
		}
	}

	public class NewTask extends BaseDataTask {
		@Override
		public int getHttpId() {
			return 58;
		}

		@Override
		public WebType getWebType() {
			return WebType.StringType;
		}

		@Override
		public TaskType getTaskType() {
			return TaskType.WebType;
		}

		@Override
		public String getUrl() {

			// The page size is fixed at 20, which is the step pageNum paging relies on.
			return String.format(ConstantsValue.PATIENTS, pageNum, 20);
		}

		@Override
		public void onResponse(ShsResult shs) {
			if (shs.isRet()) {
				if (shs.getData() instanceof Map<?, ?>) {
					HashMap<String, Object> data = (HashMap<String, Object>) shs.getData();
					// beenRead and count must arrive as strings holding integers, or the cast or
					// parseInt throws; a beenRead above zero shows the badge.
					if (Integer.parseInt((String) data.get("beenRead")) > 0) {
						hasNewPatient.setVisibility(View.VISIBLE);
					} else {
						hasNewPatient.setVisibility(View.GONE);
					}
					totalNum = Integer.parseInt((String) data.get("count"));
					Object object = data.get("list");
					if (object instanceof List<?>) {
						ArrayList<HashMap<String, Object>> newdata = (ArrayList<HashMap<String, Object>>) object;
						// Only page 1 discards earlier rows; later pages are appended.
						if (pageNum == 1) {
							listData.clear();
						}
						listData.addAll(newdata);
						MethodUtils.removeRepeat(listData, new String[]{});
						// Counted after removeRepeat, so numLoaded reflects the list as that call
						// leaves it.
						numLoaded = listData.size();
						// Round-trips the raw maps through JSON so that fastjson maps their keys
						// onto CPatient fields.
						String listDataJson = JSON.toJSONString(listData);
						ArrayList<CPatient> requestList = (ArrayList<CPatient>) JSON.parseArray(listDataJson,
								CPatient.class);
						// Read before setAdapter, because a new adapter returns the list to the
						// top; the position is restored only for appended pages.
						int firstVisible = mListView.getRefreshableView().getFirstVisiblePosition();
						TempAdapter tempAdapter = new TempAdapter(requestList);
						mListView.setAdapter(tempAdapter);
						if (pageNum > 1) {
							mListView.getRefreshableView().setSelection(firstVisible);
						}
					}
					mListView.onRefreshComplete();
				}
			} else {
				// Stepping back makes the next pull-up ask for the same page again; for example, a
				// failed page 3 leaves pageNum at 2.
				if (pageNum > 1) {
					pageNum--;
				}
				if (mListView != null) {
					mListView.onRefreshComplete();
				}
			}
		}
	}

	/**
	 * Adapter over one snapshot of CPatient objects; each response replaces it with a new instance
	 * instead of notifying changes.
	 */
	public class TempAdapter extends BaseAdapter {
		private List<CPatient> list;

		public TempAdapter(List<CPatient> arr) {
			list = arr;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public CPatient getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			HoldView holder = null;
			// Child views are inflated and looked up only for new rows; recycled rows get them
			// back from the tag.
			if (convertView == null) {
				holder = new HoldView();

				convertView = View.inflate(mActivity, R.layout.patients_item_layout, null);
				holder.patients_image = (ImageView) convertView.findViewById(R.id.layout_image);
				holder.title_name = (TextView) convertView.findViewById(R.id.title_name);
				holder.title_sex = (TextView) convertView.findViewById(R.id.title_sex);
				holder.title_age = (TextView) convertView.findViewById(R.id.title_age);

				holder.llBlue = (LinearLayout) convertView.findViewById(R.id.ll_blue);
				holder.llGray = (LinearLayout) convertView.findViewById(R.id.ll_gray);
				holder.tvGray = (TextView)convertView.findViewById(R.id.tv_gray);
				
				convertView.setTag(holder);
			} else {
				holder = (HoldView) convertView.getTag();
			}
			CPatient data = list.get(position);
			// Only an exact empty string gets the placeholder name.
			if("".equals(data.getName())){
			    holder.title_name.setText("未命名");
			}else{
			    holder.title_name.setText(data.getName());
			}
			// Only the exact code "0" picks the first label; any other value, null included, picks
			// the second.
			if("0".equals(data.getSex())){
				holder.title_sex.setText("女");
			}else{
				holder.title_sex.setText("男");
			}
			holder.title_age.setText(data.getAgeStr());

			// Called on every bind, not only for new rows, so each reuse of a row view requests
			// this patient's portrait.
			ImageUtils.loadImageShortPath(data.getPortrait(), holder.patients_image);

			return convertView;
		}
	}

	/**
	 * Holder stored as each inflated row's tag so that getView can skip findViewById when the row
	 * is reused.
	 */
	final class HoldView {
		TextView title_name;// 名字
		TextView title_sex;// 性别
		TextView title_age;// 年龄
		TextView center_describe;
		LinearLayout llBlue,llGray;
		TextView tvGray;
		ImageView patients_image;// 头像
		HashMap<String, Object> data;

	}

}
