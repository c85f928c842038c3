/*
 * Shows outpatient appointments in two tabbed, paged pull-to-refresh lists. Both tabs request the
 * same appointment-list endpoint, the left with pageType "0" and the right with pageType "1". A
 * task's response either clears or extends mLeftList or mRightList, then calls updateView or
 * updateRightView; on the first result those build the adapter and install the pull listeners that
 * request further pages. The shared status field holds the active filter and is swapped with
 * leftStatus or rightStatus when the tab changes. The title bar's right button opens a filter
 * popup whose choice resets to page 1 and reloads the visible tab, and tapping a row opens
 * PlusDetailsActivity.
 */
package com.jalriza.doctortree.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.data.OutPatientInfo;
import com.jalriza.doctortree.domain.CStatus;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.DateUtils;
import com.jalriza.doctortree.utils.DpUtils;
import com.jalriza.doctortree.utils.ImageUtils;
import com.jalriza.doctortree.widget.CNavigationBar;
import com.jalriza.widgets.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 普通门诊
 */
public class OutPatientListActivity extends BaseAbsListViewActivity implements OnClickListener,
		OnItemClickListener {

	/**
	 * Log tag used when each page's parsed rows are logged.
	 */
	public static final String TAG = "PhonePatientListActivity";

	/**
	 * Null until the first left-list response reaches updateView, which creates it over mLeftList.
	 */
	private PhonePatientAdapter phonePatientAdapter;// 电话问诊列表适配器
	/**
	 * Left-tab rows. A response clears it when its task has isClear set and otherwise appends to
	 * it; the adapter reads this same object.
	 */
	private List<OutPatientInfo> mLeftList = new ArrayList<OutPatientInfo>();

	/**
	 * Right-tab rows, filled by GetRightListTask.onResponse and drawn by RightAdapter over this
	 * same object.
	 */
	private List<OutPatientInfo> mRightList = new ArrayList<OutPatientInfo>();
	private RightAdapter mRightListViewAdapter;
	private CNavigationBar titleBar;
	/**
	 * Page last requested for each tab; onResponse multiplies it by pageSize and compares with the
	 * total count to decide whether pull-up stays enabled.
	 */
	protected int currentPage = 1;
	protected int rightCurrentPage = 1;
	/**
	 * Rows per page; it goes into the request URL path and is used to derive the next page from
	 * the number of rows held.
	 */
	protected int pageSize = 20;
	/**
	 * Filter for whichever tab is showing, sent as the "status" parameter. It starts at 4, the
	 * code statusMap labels to_be_plus.
	 */
	protected int status = 4;
	/**
	 * Remembered filter for each tab; onClick copies the chosen tab's value back into status
	 * before the tab reloads.
	 */
	private int leftStatus = 4;
	private int rightStatus = 0;
	/**
	 * Entries of the popup opened by StatusLis, filled by initData in the order the popup shows
	 * them.
	 */
	public ArrayList<CStatus> statusList = new ArrayList<CStatus>();
	private int pageNum = 1;
	/**
	 * True until the tab's adapter exists. Setting first back to true makes the next left response
	 * build a new adapter and register its refresh listener again.
	 */
	private boolean first = true;
	private boolean rightFirst = true;
	public Object popupWindow;
	private EditText mPatientSearchEt;
	private ImageView mImgSearch;
	private String mSearchStr = "";
	private PullToRefreshListView mRightListView;
	private TextView mSelectRequest;
	private TextView mSelectContent;
	private View selectNew_d;
	private View selectOld_d;

	/**
	 * Selects which status map the filter popup shows and which tab the popup's choice reloads.
	 */
	private boolean isLeftTab = true;
	private LinearLayout mOutpatientSerach;

	/**
	 * Arguments for setButtonStatus: Type_Request shows the left tab and any other value shows the
	 * right tab.
	 */
	public static final int Type_Request = 1;
	public static final int Type_Content = 0;
	/**
	 * pop is rebuilt by constructionPop on every title-bar tap; popup holds the window opened by
	 * StatusLis.
	 */
	private PopupWindow popup, pop;
	private LinearLayout llBottom;
	/**
	 * Weekday labels, Monday first. PhonePatientAdapter indexes this array with getWeek() - 1, so
	 * week must be 1 to 7.
	 */
	private String[] weeks = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
	/**
	 * Static, so every instance shares it. initData puts the same keys on each creation, which
	 * replaces values rather than adding entries; both adapters read row labels from it.
	 */
	public static HashMap<Integer, String> statusMap = new HashMap<Integer, String>();
	/**
	 * Totals parsed from the "count" field of the latest left and right responses.
	 */
	protected int totalCount;
	protected int rightTotalCount;
	private LinearLayout llNoData;
	private Handler handler;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init must follow setContentView because it looks views up, and setButtonStatus(1) must
		// follow init because it uses those views; it shows the left tab and requests its first
		// page.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_outpatient_service_list);
		setUnRead();
		init();
		setButtonStatus(1);
		// Each tap builds the popup afresh from the current tab's status map, so the checked row
		// always matches the current status.
		titleBar.getLlRight().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isLeftTab){
					constructionPop(ConstantsValue.outpatientLeftStatus,true);
				} else{
					constructionPop(ConstantsValue.outpatientRightStatus,true);
				}
				// pop is the window that constructionPop assigned one line earlier.
				pop.showAsDropDown(titleBar,0,0);
			}
		});

	}

	/**
	 * Posts type "1" to HOME_SET_READ_RED; on a successful result it stores 0 under
	 * "unpdate_home_clinic_red_data" in shared.
	 */
	private void setUnRead() {
		requestFactory.raiseRequest(mActivity, new BaseDataTask(){

			@Override
			public String getUrl() {
				return ConstantsValue.HOME_SET_READ_RED;
			}

			@Override
			public Map<String, ? extends Object> getParam() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("type","1");
				return params;
			}

			@Override
			public void onResponse(ShsResult shs) {
				// Any exception thrown while handling the response is printed and ignored.
				try {
					if(shs.isRet()){
						shared.put("unpdate_home_clinic_red_data",0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		},false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads left page 1 with isClear set, cache first and then network, using the current
		// status whichever tab is showing. At startup this repeats setButtonStatus's request, and
		// isClear stops the rows from doubling.
		currentPage = 1;
		requestFactory.raiseRequestCacheThenNet(mActivity, new GetPhonePatientListTask(currentPage,status,true), false);
	}

	public void setListStatus() {

	}

	/**
	 * mListView is assigned here without a declaration in this class, so it comes from
	 * BaseAbsListViewActivity. Both lists are given the same empty placeholder view. Left-row taps
	 * go to this activity's onItemClick; the right list gets its click listener in
	 * updateRightView.
	 */
	private void init() {
		// The layout must hold Button views at these ids, or the casts throw ClassCastException.
		mSelectRequest = (Button) findViewById(R.id.select_request);
		selectNew_d = findViewById(R.id.select_request_devider);
		mSelectContent = (Button) findViewById(R.id.select_content);
		selectOld_d = findViewById(R.id.select_content_devider);
		mOutpatientSerach = (LinearLayout) findViewById(R.id.outpatientSerach);
		mPatientSearchEt = (EditText) findViewById(R.id.et_outpatient);
		mImgSearch = (ImageView) findViewById(R.id.img_outpatient_Search);
		
		mSelectRequest.setOnClickListener(this);
		mSelectContent.setOnClickListener(this);
		mImgSearch.setOnClickListener(this);
		titleBar = (CNavigationBar) findViewById(R.id.cnb_titlebar);
		llBottom = (LinearLayout) findViewById(R.id.ll_bottom);
		mListView = (PullToRefreshListView) findViewById(R.id.ptrlv);
		mRightListView = (PullToRefreshListView) findViewById(R.id.ptrlv_right);
		// 空数据的占位符
		mListView.setEmptyView(findViewById(R.id.empty));
		// 设置上拉下拉刷新有效
		mListView.setMode(Mode.BOTH);

		mRightListView.setEmptyView(findViewById(R.id.empty));
		mRightListView.setMode(Mode.BOTH);
		mListView.setOnItemClickListener(this);

		// Runs after the views are bound, so status labels exist before any response is drawn.
		initData();
	}

	private void initData() {
		// Maps each status code to the label a row shows; codes outside 0 to 4 have no entry.
		statusMap.put(0, this.getString(R.string.plus_success));
		statusMap.put(1, this.getString(R.string.cancled));
		statusMap.put(2, this.getString(R.string.refused));
		statusMap.put(3, this.getString(R.string.completed));
		statusMap.put(4, this.getString(R.string.to_be_plus));
		// These entries, in this order, are the rows StatusLis shows, and a tapped position
		// indexes straight into this list.
		statusList.add(new CStatus(0, this.getString(R.string.completed)));
		statusList.add(new CStatus(1, this.getString(R.string.cancled)));
		statusList.add(new CStatus(2, this.getString(R.string.refused)));
		statusList.add(new CStatus(3, this.getString(R.string.completed)));
		statusList.add(new CStatus(4, this.getString(R.string.to_be_plus)));
	}

	/**
	 * 刷新左侧列表界面
	 */
	public void updateView() {
		try {
			// There are three paths: an empty list after the first result re-applies the empty
			// view and mode; the first result creates the adapter; any later result only notifies
			// it.
			if (mLeftList.size() == 0 && !first) {
				// 空数据的占位符
				mListView.setEmptyView(findViewById(R.id.empty));
				// 设置上拉下拉刷新有效
				mListView.setMode(Mode.BOTH);
				phonePatientAdapter.notifyDataSetChanged();
			} else if (first) {
				// The adapter keeps this exact list object, so later pages only need
				// notifyDataSetChanged. mLeftList must be mutated, never reassigned.
				phonePatientAdapter = new PhonePatientAdapter(mLeftList, 0);
				mListView.setAdapter(phonePatientAdapter);
				first = false;
				// The refresh listener is installed when the first result arrives, even an empty
				// one.
				mListView.setOnRefreshListener(new OnRefreshListener2() {

					@Override
					public void onPullDownToRefresh(PullToRefreshBase refreshView) {
						// Pull-down restarts at page 1 with isClear set, so the response replaces
						// every left row.
						currentPage = 1;
						requestFactory.raiseRequest(mActivity, new GetPhonePatientListTask(currentPage,status,true));
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {
						// The next page comes from how many rows are held. Example: 40 rows / 20 +
						// 1 = page 3.
						currentPage = (mLeftList.size() / pageSize) + 1;
						requestFactory.raiseRequest(mActivity, new GetPhonePatientListTask(currentPage,status,false));
					}

				});

			} else {
				phonePatientAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even if an exception was caught, so the refresh indicator always stops.
			if (mListView != null) {
				mListView.onRefreshComplete();
			}
		}
	}



	/**
	 * 刷新右侧列表界面
	 */
	public void updateRightView() {
		try {
			// Same three paths as updateView, applied to the right list, its adapter and
			// rightFirst.
			if (mRightList.size() == 0 && !rightFirst) {
				// 空数据的占位符
				mRightListView.setEmptyView(findViewById(R.id.empty));
				// 设置上拉下拉刷新有效
				mRightListView.setMode(Mode.BOTH);
				mRightListViewAdapter.notifyDataSetChanged();
			} else if (rightFirst) {
				mRightListViewAdapter = new RightAdapter(mRightList, 0);
				mRightListView.setAdapter(mRightListViewAdapter);
				rightFirst = false;
				mRightListView.setOnRefreshListener(new OnRefreshListener2() {

					@Override
					public void onPullDownToRefresh(PullToRefreshBase refreshView) {
						// Pull-down passes the shared status field, which holds rightStatus while
						// this tab is showing.
						rightCurrentPage = 1;
						requestFactory.raiseRequest(mActivity, new GetRightListTask(rightCurrentPage,status,true));
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {
						// Integer division drops any remainder. Example: 25 rows / 20 + 1 = page
						// 2, the page that already supplied rows 21 to 25.
						rightCurrentPage = (mRightList.size() / pageSize) + 1;
						requestFactory.raiseRequest(mActivity, new GetRightListTask(rightCurrentPage,status,false));
					}

				});
				// 右侧列表的点击监听
				mRightListView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						// Every right-tab row opens details with the buttons hidden
						// (isHideButtonBt true), whatever its status.
						OutPatientInfo mOutPatientInfo = (OutPatientInfo) parent.getItemAtPosition(position);
						int aStatus = mOutPatientInfo.getStatus();

						Intent intent = new Intent(OutPatientListActivity.this, PlusDetailsActivity.class);
						intent.putExtra("tradeNo", mOutPatientInfo.getTradeNo());
						intent.putExtra("aId", mOutPatientInfo.getAId());
						intent.putExtra("isHideButtonBt", true);
						// isFree is an int, so appending it to "" sends it as a String extra.
						intent.putExtra("isInitiativeFree",mOutPatientInfo.getIsFree()+"");
						startActivity(intent);

					}

				});
			} else {
				mRightListViewAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mRightListView != null) {
				mRightListView.onRefreshComplete();
			}
		}
	}


	/**
	 * Requests one left-tab page. The page number and size go into the URL path, pageType "0" and
	 * status go into the parameters, and isClear decides whether the response replaces or extends
	 * mLeftList.
	 */
	public class GetPhonePatientListTask extends BaseDataTask {

		private int pageNum;
		private int status;
		private boolean isClear;

		@Override
		public TaskType getTaskType() {
			return taskType;
		}

		@Override
		public int getHttpId() {
			// Returns the same id as GetRightListTask.
			return 58;
		}

		public GetPhonePatientListTask(int pageNum,int status,boolean isClear) {
			this.pageNum = pageNum;
			this.status = status;
			this.isClear = isClear;
		}

		@Override
		public String getUrl() {
			// Example: pageNum 2 with pageSize 20 gives BASE_URL +
			// "appointdiagnosisV3/appoimentList/2/20.json".
			return String.format(ConstantsValue.BASE_URL
					+ "appointdiagnosisV3/appoimentList/%s/%s.json", pageNum, pageSize);
		}

		@Override
		public Map<String, ? extends Object> getParam() {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("pageType", "0");
			params.put("status", status + "");
			return params;

		}

		@Override
		public void onResponse(ShsResult shs) {
			if (shs.isRet()) {
				if (shs.getData() instanceof Map) {
					Map map = (HashMap) shs.getData();
					Object obj = map.get("list");
					// "count" must be a numeric String; a missing or non-numeric value makes
					// parseInt throw NumberFormatException out of onResponse.
					totalCount = Integer.parseInt((String) map.get("count"));
					// Clearing happens before the list is checked, so a clearing response with no
					// "list" array leaves the tab empty.
					if (isClear) {
						mLeftList.clear();
					}
					if (obj instanceof List) {
						List reques = new ArrayList();
						reques = (List) obj;
						// Round-trips the raw list through JSON text to turn the generic maps into
						// OutPatientInfo objects.
						String jsonString = JSON.toJSONString(reques);
						List<OutPatientInfo> requestList = JSON.parseArray(
								jsonString, OutPatientInfo.class);
						Log.i(OutPatientListActivity.TAG, requestList.toString());
						mLeftList.addAll(requestList);
					}
					// Compares the currentPage field, not this task's pageNum. Example: page 3 ×
					// 20 = 60 ≥ count 45, so only pull-down remains; page 2 gives 40 < 45, so both
					// directions stay on.
					if (currentPage * pageSize >= totalCount) {
						if (mListView != null) {
							mListView.onRefreshComplete();
							mListView.setMode(Mode.PULL_FROM_START);
						}
					} else {
						mListView.setMode(Mode.BOTH);
					}

					updateView();
				}
			} else {
				if (mListView != null) {
					mListView.onRefreshComplete();
				}
			}

		}

	}

	/**
	 * Mirrors GetPhonePatientListTask for the right tab: pageType "1", and it writes
	 * rightTotalCount, mRightList and the right list's mode.
	 */
	public class GetRightListTask extends BaseDataTask {

		private int pageNum;
		private int status;
		private boolean isClear;

		@Override
		public TaskType getTaskType() {
			return taskType;
		}

		@Override
		public int getHttpId() {
			return 58;
		}

		public GetRightListTask(int pageNum,int status,boolean isClear) {
			this.pageNum = pageNum;
			this.status = status;
			this.isClear = isClear;
		}

		@Override
		public String getUrl() {
			return String.format(ConstantsValue.BASE_URL
					+ "appointdiagnosisV3/appoimentList/%s/%s.json", pageNum, pageSize);
		}

		@Override
		public Map<String, ? extends Object> getParam() {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("status", status + "");
			params.put("pageType", "1");
			return params;

		}

		@Override
		public void onResponse(ShsResult shs) {
			if (shs.isRet()) {
				if (shs.getData() instanceof Map) {
					Map map = (HashMap) shs.getData();
					Object obj = map.get("list");
					// The same numeric-String rule as the left task applies to "count" here.
					rightTotalCount = Integer.parseInt((String) map.get("count"));
					if (isClear) {
						mRightList.clear();
					}
					if (obj instanceof List) {
						List reques = new ArrayList();
						reques = (List) obj;
						String jsonString = JSON.toJSONString(reques);
						List<OutPatientInfo> requestList = JSON.parseArray(
								jsonString, OutPatientInfo.class);
						Log.i(OutPatientListActivity.TAG, requestList.toString());
						mRightList.addAll(requestList);
					}
					// Example: rightCurrentPage 1 × 20 = 20 ≥ count 12, so pull-up is switched
					// off.
					if (rightCurrentPage * pageSize >= rightTotalCount) {
						if (mRightListView != null) {
							mRightListView.onRefreshComplete();
							mRightListView.setMode(Mode.PULL_FROM_START);
						}
					} else {
						mRightListView.setMode(Mode.BOTH);
					}

					updateRightView();
				}
			} else {
				if (mRightListView != null) {
					mRightListView.onRefreshComplete();
				}
			}

		}

	}


	/**
	 * 电话问诊适配器
	 * 
	 */
	public class PhonePatientAdapter extends BaseAdapter {


		/**
		 * Holds the same object as mLeftList, so notifyDataSetChanged shows changes made to that
		 * list.
		 */
		private List<OutPatientInfo> list;
		private int type = -1;

		public PhonePatientAdapter(List<OutPatientInfo> outPatientList, int type) {
			list = outPatientList;
			this.type = type;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public OutPatientInfo getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final OutPatientInfo cOutPatient = list.get(position);

			ViewHolder holdView;
			if (convertView == null) {
				holdView = new ViewHolder();
				convertView = View.inflate(mActivity, R.layout.layout_different_states, null);
				holdView.pImage = (ImageView) convertView.findViewById(R.id.layout_image);
				holdView.tvAge = (TextView) convertView.findViewById(R.id.tv_age);
				holdView.tvGender = (TextView) convertView.findViewById(R.id.tv_sex);
				holdView.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				holdView.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holdView.tvState = (TextView) convertView.findViewById(R.id.tv_state);
				holdView.tvConditionDescription = (TextView) convertView.findViewById(R.id.condition_description_content);
				convertView.setTag(holdView);
			} else {
				holdView = (ViewHolder) convertView.getTag();
			}

			/*设置时间*/
			holdView.tvTime.setText(cOutPatient.getMtDate() + "  " + weeks[cOutPatient.getWeek()-1] + " " + cOutPatient.getPeriod());
			// 来方姓名
			String pName = cOutPatient.getPName();
			// A null or empty name shows the undefined_name placeholder.
			if (pName == null || "".equals(pName)) {
				holdView.tvName.setText(getString(R.string.undefined_name));
			} else {
				holdView.tvName.setText(pName);
			}
			// 来方性别
			String gender = cOutPatient.getGender();
			// Gender "0" shows female; any other value, null included, shows male.
			if ("0".equals(gender)) {
				holdView.tvGender.setText(getString(R.string.female));
			} else {
				holdView.tvGender.setText(getString(R.string.male));
			}
			// 来方年龄
			String mAge = cOutPatient.getAge();
			// An empty age shows blank text rather than the unit suffix alone.
			if (mAge.equals("")) {
				holdView.tvAge.setText("");
			} else {
				holdView.tvAge.setText(mAge + getString(R.string.yearofage));
			}
			String url = cOutPatient.getPPortrait();
			holdView.tvConditionDescription.setText(cOutPatient.getDiseaseDesc());
			ImageUtils.loadImage(holdView.pImage, ImageUtils.getImgUrl(url),R.drawable.huan_zhe_head);
			
			/*设置状态*/
			int aStatus = cOutPatient.getStatus();
			// Status codes missing from statusMap get null from the map.
			holdView.tvState.setText(statusMap.get(aStatus));
			// Codes 0 to 3 show grey and 4 shows red; any other code keeps the colour left over
			// from the recycled view.
			switch(aStatus){
			case 0:
			case 1:
			case 2:
			case 3:
				holdView.tvState.setTextColor(Color.parseColor("#888888"));
				break;
			case 4:
				holdView.tvState.setTextColor(Color.parseColor("#f04c62"));
				break;
			}

			return convertView;
		}
	}

	private void constructionPop(HashMap<String, String> onlineStatus, boolean isFirst) {
		// Builds one 40dp row per map entry in a vertical layout. HashMap iteration order is
		// undefined, so the row order follows the map rather than the keys.
		LinearLayout statusScreening = new LinearLayout(this);
		statusScreening.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		statusScreening.setBackgroundColor(getResources().getColor(R.color.ash_blue_disable));
		statusScreening.setOrientation(LinearLayout.VERTICAL);
		for (Iterator iter = onlineStatus.entrySet().iterator(); iter.hasNext();) {
			Map.Entry element = (Map.Entry) iter.next();
			
			// Keys must be numeric strings, because each one is passed to Integer.parseInt.
			final String key = (String) element.getKey();
			String value = (String) element.getValue();
			
			View oneStatus = View.inflate(this, R.layout.status_screening_item, null);
			TextView textView = (TextView) oneStatus.findViewById(R.id.tv);
			ImageView imageView = (ImageView) oneStatus.findViewById(R.id.iv);
			textView.setText(value);
			// Tapping the row that matches the current filter only dismisses the popup, with no
			// reload.
			if(status == Integer.parseInt(key)){
				oneStatus.setBackgroundColor(getResources().getColor(R.color.ash_page_bg_color));
				textView.setTextColor(getResources().getColor(R.color.ash_title_text_color));
				imageView.setVisibility(View.VISIBLE);
				oneStatus.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						pop.dismiss();
					}
				});
			}else{
				oneStatus.setBackgroundColor(Color.WHITE);
				textView.setTextColor(getResources().getColor(R.color.ash_con_details_content_text_color));
				imageView.setVisibility(View.GONE);
				oneStatus.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Another row sets the new filter, resets first, stores the filter for the
						// current tab and reloads that tab from page 1. The left tab goes straight
						// to the network, while the right tab goes cache first.
						pop.dismiss();
						status = Integer.parseInt(key);
						first = true;
						if(isLeftTab){
							leftStatus = status;
							currentPage = 1;
							requestFactory.raiseRequest(mActivity,  new GetPhonePatientListTask(currentPage,status,true),true);
						}else{
							rightStatus = status;
							rightCurrentPage = 1;
							requestFactory.raiseRequestCacheThenNet(mActivity, new GetRightListTask(rightCurrentPage,status,true),false) ;
						}						
					}
				});
			}
			
			// dip2px converts 40dp into pixels for the device's density.
			statusScreening.addView(oneStatus,LayoutParams.MATCH_PARENT, DpUtils.dip2px(this, 40));
		}
		
		pop = new PopupWindow(this);
		// Makes the window full width and as tall as its content.
		pop.setWindowLayoutMode(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Focusable so the popup window receives key events such as back.
		pop.setFocusable(true);
		pop.setContentView(statusScreening);
		
		
	}
	/**
	 * Caches the row views of a recycled PhonePatientAdapter row so findViewById runs only on
	 * inflation.
	 */
	class ViewHolder {
		ImageView pImage;
		TextView tvAge;
		TextView tvGender;
		TextView tvTime;
		TextView tvName;
		TextView tvState;
		TextView tvConditionDescription;
	}


	public class RightAdapter extends BaseAdapter {

		/**
		 * Holds the same object as mRightList.
		 */
		private List<OutPatientInfo> list;
		private int type = -1;

		public RightAdapter(List<OutPatientInfo> outPatientList, int type) {
			list = outPatientList;
			this.type = type;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public OutPatientInfo getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View contentView, ViewGroup parent) {
			Holder holder;
			if (contentView == null) {
				// Inflating with a null root drops the layout parameters of the item's root view.
				contentView = LayoutInflater.from(OutPatientListActivity.this).inflate(
						R.layout.out_patient_content_list_item, null);
				holder = new Holder();
				holder.ivDocPortrait = (ImageView) contentView.findViewById(R.id.ivDocPortrait);
				holder.tvIsFree = (TextView) contentView.findViewById(R.id.tvIsFree);
				holder.tvDocName = (TextView) contentView.findViewById(R.id.tvDocName);
				holder.tvDocProfessional = (TextView) contentView.findViewById(R.id.tvDocProfessional);
				holder.tvDocAge = (TextView) contentView.findViewById(R.id.tvDocage);
				holder.tvDocDepartment = (TextView) contentView.findViewById(R.id.tvDocDepartment);
				holder.tvPrompt = (TextView) contentView.findViewById(R.id.tvPrompt);
				holder.tvStatus = (TextView) contentView.findViewById(R.id.tvStatus);
				holder.tvDate = (TextView) contentView.findViewById(R.id.content_list_item_tv_date);
				// Looks up the same R.id.tvPrompt view as tvPrompt, so the disease description is
				// written into that view.
				holder.tvConditionDescription = (TextView) contentView.findViewById(R.id.tvPrompt);
				contentView.setTag(holder);
			} else {
				holder = (Holder) contentView.getTag();
			}

			final OutPatientInfo cOutPatient = list.get(position);

			// 来方姓名
			String pName = cOutPatient.getPName();
			if (pName == null || "".equals(pName)) {
				holder.tvDocName.setText(getString(R.string.undefined_name));
			} else {
				holder.tvDocName.setText(pName);
			}

			// getMtDate must be non-null here, since it is logged and compared directly.
			String date = cOutPatient.getMtDate();
			Log.v("testuser",date);
			// Visibility is set on both branches because a recycled row may still hold the other
			// state.
			if(date.equals("")){
				holder.tvDate.setVisibility(View.GONE);
			}else{
				holder.tvDate.setVisibility(View.VISIBLE);
				// Passes the date with the pattern "yy-MM-dd" to DateUtils.getWeekTsStr and shows
				// its result after the date.
				String week = DateUtils.getWeekTsStr(date,"yy-MM-dd");
				holder.tvDate.setText(date + "  " + String.valueOf(week));
			}
			
			// The period text is shown in the department view.
			holder.tvDocDepartment.setText(cOutPatient.getPeriod());
			holder.tvConditionDescription.setText(cOutPatient.getDiseaseDesc());

			// 来方性别//0-女;1-男
			String gender = cOutPatient.getGender();
			if ("0".equals(gender)) {
				holder.tvDocProfessional.setText(getString(R.string.female));
			} else {
				holder.tvDocProfessional.setText(getString(R.string.male));
			}
			// 来方年龄
			String mAge = cOutPatient.getAge();
			if (mAge.equals("")) {
				holder.tvDocAge.setText("");
			} else {
				holder.tvDocAge.setText(mAge + getString(R.string.yearofage));
			}
			String url = cOutPatient.getPPortrait();
			// 来放头像
			ImageUtils.loadImage(holder.ivDocPortrait, ImageUtils.getImgUrl(url), R.drawable.huan_zhe_head);
			
			// Only isFree == 1 shows the free tag; both branches set visibility because rows are
			// recycled.
			if (cOutPatient.getIsFree() == 1) {
				holder.tvIsFree.setVisibility(View.VISIBLE);
				
			} else {
				holder.tvIsFree.setVisibility(View.GONE);
			}
			
			int aStatus = cOutPatient.getStatus();
			// Sets only the label here; unlike the left adapter, no status colour is applied.
			holder.tvStatus.setText(statusMap.get(aStatus));

			return contentView;
		}

		class Holder {
			ImageView ivDocPortrait;
			TextView tvIsFree;
			TextView tvDocName;
			TextView tvDocProfessional;
			TextView tvDocAge;
			TextView tvDocDepartment;
			TextView tvPrompt;
			TextView tvStatus;
			TextView tvDate;
			TextView tvConditionDescription;
		}

	}

	/**
	 * Opens statusList in a top popup anchored at the title bar's right icon; a choice always
	 * reloads the left list from page 1.
	 */
	public class StatusLis implements OnClickListener {

		@Override
		public void onClick(View v) {
			BaseAdapter adapter = new BottomPopupAdapter(statusList,mActivity);
			currentPage = 1;
			popup = DialogUtils.showPopwindowTop(mActivity, adapter, new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					first = true;
					// The tapped position indexes statusList directly, so the popup's order must
					// match the list's order.
					CStatus cStatus = statusList.get(position);
					status = cStatus.getStatus();
					currentPage = 1;
					requestFactory.raiseRequest(mActivity, new GetPhonePatientListTask(currentPage,status,true),false);
					popup.dismiss();
				}
			}, titleBar.getIvRight());
		}

	}

	@Override
	public void onClick(View v) {
		
				// status is restored before setButtonStatus runs because the request it builds
				// reads status.
				switch (v.getId()) {
					case R.id.select_request:
						isLeftTab = true;
						status = leftStatus;
						setButtonStatus(Type_Request);
						break;
					case R.id.select_content:
						isLeftTab = false;
						status = rightStatus;
						setButtonStatus(Type_Content);
						break;
					case R.id.img_outpatient_Search:
						searchPatientList();
						break;
					default:
						break;
				}
		
	}
	
	/**
	 * Stores the search box text and reloads the right list from page 1, replacing its rows.
	 */
	private void searchPatientList() {
		rightCurrentPage = 1;
		mSearchStr = mPatientSearchEt.getText().toString();
		if (mSearchStr == null) {
			mSearchStr = "";
		}
		requestFactory.raiseRequest(mActivity,new GetRightListTask(rightCurrentPage,status,true));
	}
	
	public void setButtonStatus(int index) {
		// Resets both tab colours and hides both lists before showing the chosen one; the search
		// bar stays hidden on both paths.
		mSelectContent.setTextColor(getResources().getColor(R.color.darkgray));
		mSelectRequest.setTextColor(getResources().getColor(R.color.darkgray));
		mListView.setVisibility(View.GONE);
		mRightListView.setVisibility(View.GONE);
		if (index == Type_Request) {
			mListView.setVisibility(View.VISIBLE);
			mSelectRequest.setTextColor(getResources().getColor(R.color.blue));
			selectNew_d.setVisibility(View.VISIBLE);
			selectOld_d.setVisibility(View.GONE);
			mOutpatientSerach.setVisibility(View.GONE);
			// The left list reloads from page 1 and replaces its rows.
			currentPage = 1;
			requestFactory.raiseRequestCacheThenNet(mActivity, new GetPhonePatientListTask(currentPage,status,true),false);
		} else {
			mRightListView.setVisibility(View.VISIBLE);
			mSelectContent.setTextColor(getResources().getColor(R.color.blue));
			selectNew_d.setVisibility(View.GONE);
			selectOld_d.setVisibility(View.VISIBLE);
			mOutpatientSerach.setVisibility(View.GONE);
			// The right tab loads page 1 through loadRightData, cache first and then network.
			loadRightData(true, false, false);

		}
	}
	private void loadRightData(boolean isClear, boolean isCache, boolean isRefresh) {
		// Always starts at page 1 with isClear set, so the right rows are replaced; the three flag
		// arguments are not read.
		rightCurrentPage = 1;
		requestFactory.raiseRequestCacheThenNet(mActivity,new GetRightListTask(rightCurrentPage,status,true),false);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The "msg" extra becomes the refuse type, applied to mClickId
		// and mPostion as they stand when the result returns.
		if (requestCode == DECLINECODE) {
			// Only RESULT_OK with a non-null Intent sends the refuse request.
			if (resultCode == Activity.RESULT_OK) {
				if(data != null){
					String msg = data.getStringExtra("msg") ;
					declineOutPatient(mClickId,msg,mPostion);
				}				
			}
		}
		
	}
	
	/**
	 * Id and row index that a refuse result applies to; onActivityResult reads them.
	 */
	private String mClickId;
	private int mPostion;
	/**
	 * Request code that onActivityResult matches for a refuse result.
	 */
	public static final int DECLINECODE = 1222;
	protected static final int REQUESTCODE_INFO = 0;
	/*拒诊*/
	private void declineOutPatient(final String id, final String refuseType,final int position) {
		// Sends id and refuseType both in the URL path and as parameters.
		requestFactory.raiseRequest(this, new BaseDataTask() {

			@Override
			public String getUrl() {
				return String.format(ConstantsValue.BASE_URL
						+ "appointment/diagnosis/v3/refuse/%s/%s.json", id,refuseType);
			}

			@Override
			public Map<String, ? extends Object> getParam() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("applyId ", id);
				params.put("refuseType", refuseType);
				return params;
			}

			@Override
			public void onResponse(ShsResult shs) {
				// instanceof is false for null, so a null result shows nothing.
				if (shs instanceof ShsResult) {
					if (shs.isRet()) {
						toast(getString(R.string.refuse_success));
						// mPostion must be a valid index into mLeftList, or remove throws
						// IndexOutOfBoundsException.
						mLeftList.remove(mPostion);
						phonePatientAdapter.notifyDataSetChanged();
					} else {
						toast(getString(R.string.failed));
					}
				}
			}
		}, false);

	}

	/**
	 * Confirms the appointment through the v2 confirm endpoint; on success it shows plus_success
	 * and removes row mPostion from the left list.
	 */
	private void confirmOutPatient(final String id, final int position) {
		requestFactory.raiseRequest(this, new BaseDataTask() {

			@Override
			public String getUrl() {
				return String.format(
						ConstantsValue.BASE_URL + "appointment/diagnosis/v2/confirm/%s.json",id);
			}

			@Override
			public Map<String, ? extends Object> getParam() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("applyId ", id);
				return params;
			}

			@Override
			public void onResponse(ShsResult shs) {
				if (shs instanceof ShsResult) {
					if (shs.isRet()) {
						toast(getString(R.string.plus_success));
						mLeftList.remove(mPostion);
						phonePatientAdapter.notifyDataSetChanged();
					} else {
						toast(getString(R.string.failed));
					}
				}
			}
		}, false);

	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		OutPatientInfo mOutPatientInfo = (OutPatientInfo) parent.getItemAtPosition(position);
		int aStatus = mOutPatientInfo.getStatus();
		switch (aStatus) {
			case 0:
			case 1:
			case 2:
			case 3:{
				 /*status 为： 0：已加号，1：已取消，2：已拒绝，3：已完成 的时候*/
				Intent intent = new Intent(OutPatientListActivity.this,PlusDetailsActivity.class);
				intent.putExtra("tradeNo", mOutPatientInfo.getTradeNo()) ;
				intent.putExtra("aId", mOutPatientInfo.getAId()) ;
				intent.putExtra("isHideButtonBt", true);
				intent.putExtra("isInitiativeFree",mOutPatientInfo.getIsFree()+"");
				startActivity(intent);
				break;
			}
			case 4:{
				/*status 为： 4：待加号 的时候*/
				Intent intent = new Intent(OutPatientListActivity.this,PlusDetailsActivity.class);
				intent.putExtra("tradeNo", mOutPatientInfo.getTradeNo()) ;
				intent.putExtra("aId", mOutPatientInfo.getAId()) ;
				intent.putExtra("isHideButtonBt", false);
				intent.putExtra("isInitiativeFree",mOutPatientInfo.getIsFree()+"");
				startActivity(intent);
				break;
			}
			
		}
	}

	public class BottomPopupAdapter extends BaseAdapter {

		private List<CStatus> list;
		private Context context;

		public BottomPopupAdapter(List<CStatus> list,Context context) {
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
			// Inflates a new row on every call without reusing convertView, and shows the status
			// label.
			View rootView = View.inflate(context, R.layout.popup_list_item, null);
			TextView tv = (TextView) rootView.findViewById(R.id.tv_item);
			CStatus cStatus = list.get(position);
			tv.setText(cStatus.getStaStr());
			return rootView;
		}

	}

}
