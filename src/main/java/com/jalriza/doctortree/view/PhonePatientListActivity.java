/*
 * Shows a paged, pull-to-refresh list of phone consultation records filtered by a status code.
 * onCreate marks the phone red dot as read, fills the status tables and requests page 1.
 * GetPhonePatientListTask loads a page, clears or appends to mPhonePatientList, sets which pull
 * directions are allowed from the total count, and then calls updateView. updateView builds the
 * adapter on the first result and only notifies it after that. The status drop-down from
 * constructionPop resets the page and the first flag, then reloads with the chosen status.
 */
package com.jalriza.doctortree.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.CStatus;
import com.jalriza.doctortree.domain.PhonePatientInfo;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.DpUtils;
import com.jalriza.doctortree.utils.ImageUtils;
import com.jalriza.doctortree.widget.CNavigationBar;
import com.jalriza.widgets.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PhonePatientListActivity extends BaseAbsListViewActivity {
	public static final String TAG = "PhonePatientListActivity";
	private LinearLayout mContainer;

	/** 标题 */
	private CNavigationBar titleBar;

	/**
	 * Backing list shared by reference with PhonePatientAdapter; tasks clear and append to it in
	 * place, so rows change on screen only after notifyDataSetChanged.
	 */
	private ArrayList<PhonePatientInfo> mPhonePatientList = new ArrayList<PhonePatientInfo>();
	/**
	 * 1-based page number used for requests; pull-down resets it to 1, and pull-up recomputes it
	 * from the list size.
	 */
	protected int currentPage = 1;
	/**
	 * Status filter sent as the request's status parameter; -1 is the key that statusMap labels as
	 * "all".
	 */
	protected int status = -1;
	private PopupWindow pop;
	private LinearLayout llBottom;
	/**
	 * Static, so it is shared by every instance; initData re-puts the same keys, which overwrites
	 * entries rather than adding new ones. The adapter looks up each row's label here by tcStatus.
	 */
	public static HashMap<Integer, String> statusMap = new HashMap<Integer, String>();
	public ArrayList<CStatus> statusList = new ArrayList<CStatus>();
	private PopupWindow popup;

	private int pageNum = 1;

	/**
	 * Stays true until a result has created the adapter. Status selections set it back to true, so
	 * the next result builds a new adapter and a new refresh listener.
	 */
	private boolean first = true;
	private ArrayList<String> listStatus = new ArrayList<String>();
	/**
	 * Page size used in the URL and in the page and end-of-data arithmetic.
	 */
	protected int pageSize = 20;
	private PhonePatientAdapter phonePatientAdapter;
	private Handler handler;
	private LinearLayout llNoData;
	protected static final int REQUESTCODE_INFO = 0;
	protected int totalCount;
	public Object popupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_service_list);
		setTelUnread();
		// init view
		init();
		// First load: page 1 with isClear true, so any previous rows are replaced.
		requestFactory.raiseRequest(mActivity, new GetPhonePatientListTask(
				currentPage, status, true), true);
		// The drop-down is rebuilt on each tap, so the current status highlight is always up to
		// date. Keys of ConstantsValue.telStatus are parsed as ints inside constructionPop.
		titleBar.getLlRight().setOnClickListener(new View.OnClickListener() {// status点击事件
					@Override
					public void onClick(View v) {
						constructionPop(ConstantsValue.telStatus, true);
						pop.showAsDropDown(titleBar, 0, 0);
					}
				});
	}

	/**
	 * 修改电话小红点消息
	 */
	private void setTelUnread() {
		// Tells the server that phone items (type "2") are read. On success it zeroes the stored
		// red-dot value under "unpdate_home_tel_red_data".
		requestFactory.raiseRequest(mActivity, new BaseDataTask() {

			@Override
			public String getUrl() {
				return ConstantsValue.HOME_SET_READ_RED;
			}

			@Override
			public Map<String, ? extends Object> getParam() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("type", "2");
				return params;
			}

			@Override
			public void onResponse(ShsResult shs) {
				try {
					if (shs.isRet()) {
						shared.put("unpdate_home_tel_red_data", 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, false);
	}

	/**
	 * 初始化页面内容
	 */
	private void init() {
		titleBar = (CNavigationBar) findViewById(R.id.cnb_titlebar);
		llBottom = (LinearLayout) findViewById(R.id.ll_bottom);
		mListView = (PullToRefreshListView) findViewById(R.id.ptrlv);
		mListView.setEmptyView(findViewById(R.id.empty));
		// Both pull directions are allowed at first; each response narrows or restores this from
		// the total count.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				PhonePatientInfo cPhonePatient = (PhonePatientInfo) arg0
						.getItemAtPosition(arg2);
				// Only records with status 1 open the details screen, receiving tid and pid; taps
				// on other statuses are ignored.
				int aStatus = cPhonePatient.getTcStatus();
				if (1 == aStatus) {
					Intent intent = new Intent(PhonePatientListActivity.this,
							PhonePatientDetailsActivity.class);
					intent.putExtra("tid", cPhonePatient.getTcId());
					intent.putExtra("pid", cPhonePatient.getPId());
					startActivity(intent);
				}
			}
		});
		initData();
	}

	private void initData() {
		try {
			listStatus.add(0, getString(R.string.to_be_call));
			listStatus.add(1, getString(R.string.i_cancled));
			listStatus.add(2, getString(R.string.completed));
			listStatus.add(3, getString(R.string.call_failed));

			// statusMap supplies row labels by code, while statusList feeds BottomPopupAdapter.
			// Code 3 uses the cancled string in statusMap and the i_cancled string in statusList.
			statusMap.put(-1, getString(R.string.all));
			statusMap.put(1, getString(R.string.to_be_call));
			statusMap.put(3, getString(R.string.cancled));
			statusMap.put(4, getString(R.string.completed));
			statusMap.put(5, getString(R.string.call_failed));

			statusList.add(new CStatus(-1, getString(R.string.all)));
			statusList.add(new CStatus(1, getString(R.string.to_be_call)));
			statusList.add(new CStatus(3, getString(R.string.i_cancled)));
			statusList.add(new CStatus(4, getString(R.string.completed)));
			statusList.add(new CStatus(5, getString(R.string.call_failed)));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 更新视图
	 */
	public void updateView() {
		try {
			// The adapter and refresh listener are attached when the first result arrives, even an
			// empty one.
			if (mPhonePatientList.size() == 0 && !first) {// 判断患者数据是否为空，为空时显示空视图
				// Reached when a later load returns nothing. Mode is forced back to BOTH here
				// after the task has already set it.
				phonePatientAdapter.notifyDataSetChanged();
				mListView.setEmptyView(findViewById(R.id.empty));
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
			} else if (first) {
				// The adapter holds mPhonePatientList itself, so later clears and appends by the
				// task show up on the next notify.
				phonePatientAdapter = new PhonePatientAdapter(
						mPhonePatientList);
				mListView.setAdapter(phonePatientAdapter);
				first = false;
				mListView
						.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {// 下拉刷新，上拉加载更多

							@Override
							public void onPullDownToRefresh(
									PullToRefreshBase refreshView) {
								// Pull-down reloads page 1 with clearing, keeping the current
								// status filter.
								currentPage = 1;
								requestFactory
										.raiseRequest(mActivity,
												new GetPhonePatientListTask(
														currentPage, status,
														true), true);
							}

							@Override
							public void onPullUpToRefresh(
									PullToRefreshBase refreshView) {
								// Next page from what is already loaded: 40 rows gives 40/20+1 =
								// 3, and 45 rows gives 45/20+1 = 3. The result is appended without
								// clearing.
								currentPage = (mPhonePatientList.size() / (pageSize)) + 1;
								requestFactory
										.raiseRequest(mActivity,
												new GetPhonePatientListTask(
														currentPage, status,
														false), false);
							}
						});
			} else {
				phonePatientAdapter.notifyDataSetChanged();// 实时更新下级adapter
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even when an exception was caught, so the refresh spinner is still stopped.
			if (null != mListView) {
				upDatePull();// 更新mListview
			}
		}
	}

	private void upDatePull() {
		// The no-argument Handler binds to the calling thread's looper; the stop runs after 500
		// ms.
		handler = new Handler();
		handler.postDelayed(runnable, 500);
	}

	/**
	 * 延时操作 Handler，结束Listview的刷新状态
	 */
	Runnable runnable = new Runnable() {
		// Ends the refresh indicator and checks again every 1000 ms while the list still reports
		// refreshing.
		public void run() {
			mListView.onRefreshComplete();
			if (mListView.isRefreshing()) {
				handler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * Adds one 40 dp row per map entry, in HashMap iteration order, which is not sorted. Each key
	 * must be a decimal integer string, or Integer.parseInt throws.
	 */
	private void constructionPop(HashMap<String, String> onlineStatus,
			boolean isFirst) {// status在线状态选择

		LinearLayout statusScreening = new LinearLayout(this);
		statusScreening.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		statusScreening.setBackgroundColor(getResources().getColor(
				R.color.ash_blue_disable));
		statusScreening.setOrientation(LinearLayout.VERTICAL);
		Iterator<Map.Entry<String, String>> iterator = onlineStatus.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			final String key = entry.getKey();
			String value = entry.getValue();

			View oneStatus = View
					.inflate(this, R.layout.status_screening_item, null);
			final TextView textView = (TextView) oneStatus.findViewById(R.id.tv);
			final ImageView imageView = (ImageView) oneStatus
					.findViewById(R.id.iv);
			textView.setText(value);
			// The current status row gets a highlight and check icon, and tapping it only closes
			// the pop-up. Any other row sets the new status, resets first and the page, and
			// reloads with clearing.
			if (status == Integer.parseInt(key)) {
				oneStatus.setBackgroundColor(getResources().getColor(
						R.color.ash_page_bg_color));
				textView.setTextColor(getResources().getColor(
						R.color.ash_title_text_color));
				imageView.setVisibility(View.VISIBLE);
				oneStatus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						pop.dismiss();
					}
				});
			} else {
				oneStatus.setBackgroundColor(Color.WHITE);
				textView.setTextColor(getResources().getColor(
						R.color.ash_con_details_content_text_color));
				imageView.setVisibility(View.GONE);
				oneStatus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						pop.dismiss();
						status = Integer.parseInt(key);
						first = true;
						currentPage = 1;
						requestFactory.raiseRequest(mActivity,
								new GetPhonePatientListTask(currentPage, status,
										true), true);
					}
				});
			}
			statusScreening.addView(oneStatus, LinearLayout.LayoutParams.MATCH_PARENT,
					DpUtils.dip2px(this, 40));
		}
		// Each call replaces pop with a new window. It is focusable so it takes key input while
		// shown.
		pop = new PopupWindow(this);
		pop.setWindowLayoutMode(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true);
		pop.setContentView(statusScreening);
	}

	public class PhonePatientAdapter extends BaseAdapter {// 底层电话加载列表填充

		private List<PhonePatientInfo> list;

		public PhonePatientAdapter(List<PhonePatientInfo> outPatientList) {
			list = outPatientList;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public PhonePatientInfo getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row position is used as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ViewHolder holdView = null;
				String pName;
				// Inflates and caches views only for new rows; recycled rows reuse the ViewHolder
				// stored in the tag.
				if (convertView == null) {
					holdView = new ViewHolder();
					convertView = View.inflate(mActivity,
							R.layout.layout_different_states_phone, null);
					holdView.pImage = (ImageView) convertView
							.findViewById(R.id.layout_image);
					holdView.tvAge = (TextView) convertView
							.findViewById(R.id.tv_age);
					holdView.tvGender = (TextView) convertView
							.findViewById(R.id.tv_sex);
					holdView.tvTime = (TextView) convertView
							.findViewById(R.id.tv_time);
					holdView.tvName = (TextView) convertView
							.findViewById(R.id.tv_name);
					holdView.tvState = (TextView) convertView
							.findViewById(R.id.tv_state);

					convertView.setTag(holdView);
				} else {
					holdView = (ViewHolder) convertView.getTag();
				}
				PhonePatientInfo cPhonePatient = list.get(position);
				holdView.tvTime.setText(cPhonePatient.getOrderStartTime());
				pName = cPhonePatient.getPName();
				// Null or empty names show the undefined_name string.
				if (pName == null || "".equals(pName)) {
					holdView.tvName.setText(getString(R.string.undefined_name));
				} else {
					holdView.tvName.setText(pName);
				}
				// Sex 0 shows female; any other value shows male.
				holdView.tvGender.setText(cPhonePatient.getSex() == 0 ? getString(R.string.female) : getString(R.string.male));
				holdView.tvAge.setText(cPhonePatient.getAge()
						+ getString(R.string.yearofage));
				String url = cPhonePatient.getPPortrait();
				// A null or empty portrait passes null on to loading, with
				// R.drawable.huan_zhe_head given as the placeholder resource.
				if (url == null || "".equals(url)) {
					url = null;
				} else {
					url = ImageUtils.getImgUrl(cPhonePatient.getPPortrait());
				}
				ImageUtils.loadImage(holdView.pImage, ImageUtils.getImgUrl(url),
						R.drawable.huan_zhe_head);
				
				int aStatus = cPhonePatient.getTcStatus();
				// Codes missing from statusMap, such as 0, get a null label.
				holdView.tvState.setText(statusMap.get(aStatus));
				// Status 1 is drawn in red and 0, 3, 4 and 5 in grey. Other codes keep whatever
				// color the recycled row had before.
				switch (aStatus) {
				case 0:
					holdView.tvState.setTextColor(Color.parseColor("#888888"));
					break;
				case 1:
					holdView.tvState.setTextColor(Color.parseColor("#f04c62"));
					break;
				case 3:
				case 4:
				case 5:
					holdView.tvState.setTextColor(Color.parseColor("#888888"));
					break;

				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	public class GetPhonePatientListTask extends BaseDataTask {// 获取电话患者列表

		private int pageNum;
		private int status;
		private boolean isClear;

		public GetPhonePatientListTask(int pageNum, int status, boolean isClear) {
			this.pageNum = pageNum;
			this.status = status;
			this.isClear = isClear;
		}

		@Override
		public String getUrl() {
			// For page 2 with pageSize 20, this gives BASE_URL followed by
			// telecounsel/get/list/2/20.json.
			return new StringBuilder(String.valueOf(ConstantsValue.BASE_URL)).append(
					"telecounsel/get/list/{pageNum}/{pageSize}.json"
							.replace("{pageNum}", pageNum + "").replace(
									"{pageSize}", pageSize + "")).toString();
		}

		@Override
		public Map<String, ? extends Object> getParam() {
			Map<String, Object> params = new HashMap<String, Object>();
			// Status is sent as its decimal string, so -1 becomes "-1".
			params.put("status", status + "");
			return params;
		}

		@Override
		public void onResponse(ShsResult shs) {
			if (shs.isRet()) {
				if (shs.getData() instanceof Map<?, ?>) {
					HashMap<String, Object> map = (HashMap<String, Object>) shs
							.getData();
					Object obj = map.get("list");
					// The count field must be a numeric String; another type or a missing value
					// throws, and the response is then not applied.
					totalCount = Integer.parseInt((String) map.get("count"));

					// True for first loads, pull-down and filter changes, so results replace the
					// list; false for pull-up, so they append.
					if (isClear) {
						mPhonePatientList.clear();
					}
					if (obj instanceof List<?>) {
						ArrayList<PhonePatientInfo> requestList = new ArrayList<PhonePatientInfo>();
						List<Object> list = (List<Object>) obj;
						// Round-trips the generic list through JSON to turn each map into a
						// PhonePatientInfo.
						String jsonString = JSON.toJSONString(list);
						requestList = (ArrayList<PhonePatientInfo>) JSON
								.parseArray(jsonString, PhonePatientInfo.class);
						Log.i(TAG, requestList.toString());
						mPhonePatientList.addAll(requestList);
					}
					// Uses the activity's currentPage, not this task's pageNum. For page 2, size
					// 20 and total 35: 40 >= 35, so only pull-down stays enabled.
					if ((currentPage * pageSize) >= totalCount) {
						if (null != mListView) {
							upDatePull();
							mListView.onRefreshComplete();
							mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					} else {
						mListView.setMode(PullToRefreshBase.Mode.BOTH);
					}
					// Only map responses reach updateView; a failed result just ends the refresh
					// indicator.
					updateView();
				}
			} else {
				if (null != mListView) {
					mListView.onRefreshComplete();
				}
			}
		}

		@Override
		public TaskType getTaskType() {
			return taskType;
		}

		@Override
		public int getHttpId() {
			return 58;
		}
	}

	class ViewHolder {
		TextView tvTime;
		TextView tvName;
		TextView tvGender;
		TextView tvAge;
		TextView tvState;
		ImageView pImage;
	}

	/**
	 * Inflates a new row on every getView call, with no view recycling, and shows each CStatus
	 * label.
	 */
	public class BottomPopupAdapter extends BaseAdapter {// 点击筛选，状态视图适配器
		private List<CStatus> list;
		// 上下文对象
		private Context context;

		public BottomPopupAdapter(List<CStatus> list, Context context) {
			this.list = list;
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public CStatus getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rootView = View.inflate(context, R.layout.popup_list_item,
					null);
			TextView tv = (TextView) rootView.findViewById(R.id.tv_item);
			CStatus cStatus = list.get(position);
			tv.setText(cStatus.getStaStr());
			return rootView;
		}
	}

	/**
	 * 处理“状态”的筛选条件的点击事件，并在点击事件中新建一个PopupWindow。
	 */
	public class StatusLis implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// 新建一个adapter
			BaseAdapter adapter = new BottomPopupAdapter(statusList,
					mActivity);
			// The page is reset when the filter pop-up opens, even if no status is then chosen.
			currentPage = 1;
			popup = DialogUtils.showPopwindowTop(mActivity, adapter,
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Choosing a status makes the next result rebuild the adapter, and the
							// request clears old rows.
							first = true;
							CStatus cStatus = statusList.get(position);
							// 网络请求参数
							status = cStatus.getStatus();
							currentPage = 1;
							requestFactory.raiseRequest(mActivity,
									new GetPhonePatientListTask(currentPage,
											status, true), false);
							popup.dismiss();
						}
					}, titleBar.getIvRight());
		}
	}
}
