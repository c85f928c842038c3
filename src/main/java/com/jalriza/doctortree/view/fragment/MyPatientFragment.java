/*
 * Shows the signed-in doctor's patients as a paged pull-to-refresh list that can be filtered by
 * group through a title drop-down menu or searched by name. onCreateView wires the views, builds
 * the popup menu and fires a group-name request and a first list request. NewTask (group listing)
 * and SearchTask (name search) share pageNum, listData, numLoaded and totalNum. Each response
 * merges a page into listData, converts it to CPatient objects, installs a new TempAdapter and
 * decides whether pull-up paging stays enabled. Returning with RESULT_OK from any launched screen
 * reloads both the list and the group names.
 */
package com.jalriza.doctortree.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.adapter.MyTitleDropMenuAdapter;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.data.RequestFactory;
import com.jalriza.doctortree.domain.CPatient;
import com.jalriza.doctortree.domain.PatientGroupName;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.DensityUtil;
import com.jalriza.doctortree.utils.ImageUtils;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.view.MyPatientDetailsActivity;
import com.jalriza.doctortree.view.MyPatientsGroupActivity;
import com.jalriza.doctortree.view.NewPatientActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MyPatientFragment extends BaseFragment {

	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";

	/**
	 * Passed to PauseOnScrollListener in applyScrollListener, so image loading keeps running
	 * during a normal scroll but pauses while the list flings.
	 */
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;

	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	// 标题栏
	private RelativeLayout rlTitleBar;
	private TextView tvTitleBarTitle;
	private TextView btGroupManager;

	private RequestFactory requestFactory;
	private ImageView hasNewPatient;
	private PullToRefreshListView mListView;
	/**
	 * numLoaded is the size of listData after merging and totalNum is the server's "count".
	 * Pull-up only requests another page while numLoaded < totalNum.
	 */
	private int numLoaded = 0;
	private int totalNum = 0;
	/**
	 * One-based page index sent in the request URL. Any new query resets it to 1, which makes the
	 * response replace listData instead of appending to it.
	 */
	private int pageNum = 1;
	/**
	 * Raw patient maps from every page loaded so far, shared by NewTask and SearchTask.
	 */
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Raw group maps. NewTaskGroupName adds to this list, so onActivityResult clears it before
	 * fetching again.
	 */
	private ArrayList<HashMap<String, Object>> listNameData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Group id placed in the NewTask URL. It starts as "0" and is replaced when a menu item is
	 * picked.
	 */
	private String groupIdFlag = "0";

	private RelativeLayout rlNewPatient;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here so it already exists when onCreateView raises the first requests.
		requestFactory = new RequestFactory();
	}

	private View view;
	private PopupWindow window;
	private MyTitleDropMenuAdapter mTitleAdapter;
	private ListView listviewMenu;
	private ImageView ibtn;
	private RelativeLayout mCenterSelect;
	private String gname = "未分组";
	/**
	 * True while the group popup is open. The title click toggles it, and the popup's dismiss
	 * listener resets it.
	 */
	private boolean isShow = false;
	private LinearLayout ivSearchDoc;
	private EditText etSearchDoc;
	/**
	 * Written by the search button click and read later by SearchTask.getParam to decide whether
	 * to send searchStr.
	 */
	private Boolean isSearchEmpty = true;
	/**
	 * Tells the pull-up handler whether the next page comes from SearchTask or NewTask.
	 */
	private boolean isSearching = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_mypatitentlist, container, false);
		hasNewPatient = (ImageView) view.findViewById(R.id.hasNewPatient);
		rlNewPatient = (RelativeLayout) view.findViewById(R.id.rlNewPatient);
		rlTitleBar = (RelativeLayout) view.findViewById(R.id.rl_titel_bar);
		// Must run before the listviewMenu listener is set further down, because makePopupWindow
		// is what assigns listviewMenu.
		window = makePopupWindow(getActivity());
		requestFactory.raiseRequest(getActivity(), new NewTaskGroupName(), true);
		ivSearchDoc = (LinearLayout) view.findViewById(R.id.ll_search_doc);
		etSearchDoc = (EditText) view.findViewById(R.id.et_search_doc);

		ibtn = (ImageView) view
				.findViewById(R.id.iv_titlebar_image);
		tvTitleBarTitle = (TextView) view
				.findViewById(R.id.iv_titlebar_center);
		btGroupManager = (TextView) view
				.findViewById(R.id.iv_titlebar_rhght);
		mCenterSelect = (RelativeLayout) view.findViewById(R.id.center_rl);
		tvTitleBarTitle.setText(gname);

		ivSearchDoc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is trimmed first, so input made only of spaces counts as empty and
				// shows the toast instead of searching.
				isSearchEmpty = TextUtils.isEmpty(etSearchDoc.getText()
						.toString().trim());
				if (isSearchEmpty) {
					toast("搜索内容不能为空");
				} else {
					// A new search starts at page 1, so the SearchTask response clears the old
					// rows.
					pageNum = 1;
					isSearching = true;
					requestFactory.raiseRequest(getActivity(),
							new SearchTask(), true);
				}
			}
		});
		
		// The title-bar height is needed for the popup offset, so the drop-down toggle is attached
		// only when the bar exists.
		if (rlTitleBar != null) {
			mCenterSelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isShow) {
						ibtn.setBackgroundResource(R.drawable.down);
						dismiss();
						isShow = false;
					} else if (null != requestGroupNameList
							&& (requestGroupNameList.size() >= 1)) {
						// The popup's y offset is the status bar plus the title bar, minus half
						// the gap around the title text. For example, a bar of 120, a status bar
						// of 60 and text of 40 give barHeight 180, center 80, marginValue 40 and
						// offset 140.
						int showStatusBarHeight = DensityUtil
								.getStatusBarHeight(getActivity());
						int barHeight = rlTitleBar.getHeight()
								+ showStatusBarHeight;
						int center = rlTitleBar.getHeight()
								- tvTitleBarTitle.getHeight();
						int marginValue = center / 2;
						final int offset = barHeight - marginValue;
						window.showAtLocation(view, Gravity.TOP, 0, offset);
						ibtn.setBackgroundResource(R.drawable.up);
						isShow = true;
					}
				}
			});
		}

		listviewMenu
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Closing the popup also fires its dismiss listener, which resets the
						// arrow and isShow.
						if (window != null && window.isShowing()) {
							window.dismiss();
						}
						// The menu position indexes requestGroupNameList directly. This works
						// because mTitleAdapter is built from that same list.
						groupIdFlag = requestGroupNameList.get(position)
								.getId();
						pageNum = 1;
						isSearching = false;
						requestFactory.raiseRequestCacheThenNet(getActivity(),
								new NewTask(), true);
						String name = requestGroupNameList.get(position)
								.getGroupName();
						// Titles longer than six characters are cut. For example, an
						// eight-character name shows its first six characters followed by "...".
						if (name.length() > 6) {
							tvTitleBarTitle.setText(name.substring(0, 6) + "...");
						} else {
							tvTitleBarTitle.setText(name);
						}
						gname = requestGroupNameList.get(position)
								.getGroupName();
						// mTitleAdapter stays null until the first group-name response arrives.
						if (null != mTitleAdapter) {
							mTitleAdapter.setIdFlag(requestGroupNameList.get(position)
									.getId());
						}
					}
				});

		btGroupManager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						MyPatientsGroupActivity.class);
				// Request code 0 ties this screen to the reload in onActivityResult. The same
				// holds for the new-patient and detail screens.
				MyPatientFragment.this.startActivityForResult(intent, 0);
			}
		});

		rlNewPatient.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 8 is the value of View.GONE, so the new-patient marker is hidden as soon as it
				// is tapped.
				hasNewPatient.setVisibility(8);
				Intent intent = new Intent(getActivity(),
						NewPatientActivity.class);
				MyPatientFragment.this.startActivityForResult(intent, 0);
			}
		});

		mListView = (PullToRefreshListView) view.findViewById(R.id.ptrlv);
		requestFactory.raiseRequestCacheThenNet(getActivity(), new NewTask(),
				true);
		mListView.setEmptyView(View.inflate(mListView.getContext(), R.layout.item_empty_view_nopicture, null));
		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The clicked row is a CPatient supplied by TempAdapter.getItem. Its
						// patient id is passed to the detail screen as "pId".
						CPatient item = (CPatient) parent
								.getItemAtPosition(position);
						Intent intent = new Intent(getActivity(),
								MyPatientDetailsActivity.class);
						intent.putExtra("pId", item.getPatientId());
						MyPatientFragment.this.startActivityForResult(intent, 0);
					}
				});
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pulling down always returns to the unfiltered-by-search group list at
						// page 1.
						pageNum = 1;
						isSearching = false;
						requestFactory.raiseRequest(getActivity(),
								new NewTask());
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// For example, 20 loaded of 45 total requests page 2 in the current mode.
						// Once everything is loaded, the mode set in onResponse disables pull-up
						// anyway.
						if (numLoaded < totalNum) {
							pageNum++;
							requestFactory.raiseRequest(getActivity(),
									isSearching ? new SearchTask() : new NewTask());
						}
					}
				});

		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Resets paging and search mode, then reloads the patient list. Both group lists are
		// emptied so the fresh response replaces the menu contents instead of merging with stale
		// groups.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			pageNum = 1;
			isSearching = false;
			requestFactory.raiseRequest(getActivity(), new NewTask());
			requestGroupNameList.clear();
			listNameData.clear();
			requestFactory.raiseRequest(getActivity(), new NewTaskGroupName(),
					true);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing the record of shown URIs makes images fade in again after the fragment resumes.
		AnimateFirstDisplayListener.displayedImages.clear();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The listener is reattached on every resume, using the current pauseOnScroll and
		// pauseOnFling values.
		applyScrollListener();
	}

	// 标题菜单数据
	ArrayList<PatientGroupName> requestGroupNameList = new ArrayList<PatientGroupName>();

	private void applyScrollListener() {
		if (mListView != null)
			mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
					.getInstance(), pauseOnScroll, pauseOnFling));
	}

	private void SetDateListMenuView() {
		// Hides the menu list when no groups are loaded.
		if (requestGroupNameList.size() < 1 || null == requestGroupNameList) {
			listviewMenu.setVisibility(View.GONE);
		} else {
			listviewMenu.setVisibility(View.VISIBLE);
		}
		// More than five groups caps the list at 400 px so it scrolls. Five or fewer groups let it
		// wrap its content.
		if (requestGroupNameList.size() > 5) {
			listviewMenu.setLayoutParams(new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, 400));
		} else if (requestGroupNameList.size() <= 5) {
			listviewMenu.setLayoutParams(new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Besides returning the popup, this also assigns the window and listviewMenu fields, which
	 * onCreateView relies on.
	 */
	private PopupWindow makePopupWindow(Context cx) {
		window = new PopupWindow(cx);
		View popup = LayoutInflater.from(getActivity()).inflate(
				R.layout.title_list_popwindow, null);
		listviewMenu = (ListView) popup.findViewById(R.id.pop_list);
		window.setContentView(popup);
		window.setWidth(400);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(getActivity().getResources().getDrawable(
				R.drawable.title_drop_menu));
		// Focusable so the popup takes touch and back events. Outside touches are not used to
		// close it, so closing goes through the title toggle or a menu pick.
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(false);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				ibtn.setBackgroundResource(R.drawable.down);
				isShow = false;
			}
		});
		return window;
	}

	/**
	 * Does nothing when the popup is absent or already hidden.
	 */
	public void dismiss() {
		if (window != null && window.isShowing()) {
			window.dismiss();
		}
	}

	/**
	 * Fades each image URI in only the first time it is displayed. The static synchronized list is
	 * shared by every instance and is cleared in onPause.
	 */
	static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	// 标题名称查询
	public class NewTaskGroupName extends BaseDataTask {

		@Override
		public String getUrl() {
			// Both format arguments are the fixed string "0".
			return String.format(ConstantsValue.PATIENTS_ALL_GROUP_NAME, "0",
					"0");
		}

		@Override
		public void onResponse(ShsResult response) {
			if (response.isRet()) {
				if (response.getData() instanceof Map) {
					Map<String, Object> mapLabel = (HashMap<String, Object>) response
							.getData();
					Object listObject = mapLabel.get("list");
					if (listObject instanceof List) {
						ArrayList<HashMap<String, Object>> listDataCon = (ArrayList<HashMap<String, Object>>) listObject;
						// New groups are appended and then passed through MethodUtils.removeRepeat
						// before being rebuilt as PatientGroupName objects via a JSON round trip.
						listNameData.addAll(listDataCon);
						MethodUtils.removeRepeat(listNameData);
						String strJsonCon = JSON.toJSONString(listNameData);
						requestGroupNameList = (ArrayList<PatientGroupName>) JSON
								.parseArray(strJsonCon, PatientGroupName.class);
						SetDateListMenuView();
                        // A fresh adapter is made for each response and given the current
                        // groupIdFlag as its selected id.
                        mTitleAdapter = new MyTitleDropMenuAdapter(
                                requestGroupNameList, getActivity(), groupIdFlag);
						listviewMenu.setAdapter(mTitleAdapter);
					}
				}
			}
		}
	}

	/**
	 * View holder stored in each row's tag so recycled rows skip the findViewById calls.
	 */
	final class HoldView {
		TextView title_name;
		TextView title_sex;
		TextView title_age;
		HashMap<String, Object> data;
		TextView tvHideHead;
		TextView tvHideFoot;
		TextView tvHideFootAll;
		ImageView patients_image;
		TextView center_describe;
		TextView tvGray;
		LinearLayout llGray;
		LinearLayout llBlue;
	}

	public class NewTask extends BaseDataTask {

		@Override
		public WebType getWebType() {
			return WebType.StringType;
		}

		@Override
		public TaskType getTaskType() {
			return TaskType.WebType;
		}

		@Override
		public int getHttpId() {
			return 58;
		}

		@Override
		public String getUrl() {
			// Format arguments are the group id, the page number, a page size of 20, and lkfs
			// fixed at "1".
			String lkfs = "1";
			return String.format(ConstantsValue.PATIENTS_ALL_GROUP, groupIdFlag,
					pageNum, 20, lkfs);
		}

		@Override
		public void onResponse(ShsResult response) {
			if (response.isRet()) {
				if (response.getData() instanceof Map) {
					Map<String, Object> map = (HashMap<String, Object>) response
							.getData();
					// beenRead arrives as a string. A value above zero shows the new-patient
					// marker. A missing value makes Integer.parseInt throw NumberFormatException.
					String hasNew = (String) map.get("beenRead");
					if (Integer.parseInt(hasNew) > 0) {
						hasNewPatient.setVisibility(View.VISIBLE);
					} else {
						hasNewPatient.setVisibility(View.GONE);
					}
					totalNum = Integer.parseInt((String) map.get("count"));
					Object listObject = map.get("list");
					if (listObject instanceof List) {
						ArrayList<HashMap<String, Object>> listDataCon = (ArrayList<HashMap<String, Object>>) listObject;
						// Page 1 replaces the list, while later pages are appended before
						// removeRepeat runs.
						if (pageNum == 1) {
							listData.clear();
						}
						listData.addAll(listDataCon);
						MethodUtils.removeRepeat(listData);
						// Counted after the merge, so the paging check compares the rows actually
						// held against the server total.
						numLoaded = listData.size();
						String strJsonCon = JSON.toJSONString(listData);
						ArrayList<CPatient> cons = (ArrayList<CPatient>) JSON
								.parseArray(strJsonCon, CPatient.class);
						// A new adapter is installed for the whole merged list on every page,
						// rather than updating the old one.
						TempAdapter adapter = new TempAdapter(cons);
						mListView.setAdapter(adapter);
					}
					mListView.onRefreshComplete();
				}
			} else {
				// On failure the page counter is rolled back so the next pull-up asks for the same
				// page again. For example, a failed page 3 leaves pageNum at 2.
				if (pageNum > 1) {
					pageNum--;
				}
				if (mListView != null) {
					mListView.onRefreshComplete();
				}
			}
			// For example, 40 loaded of 40 total leaves only pull-down enabled, while 20 of 40
			// enables both directions.
			if (numLoaded < totalNum) {
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
			} else {
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}
	}

	public class SearchTask extends BaseDataTask {
		@Override
		public String getUrl() {
			// The page number and a page size of 20 go in the URL. The search text goes in the
			// parameters.
			return String.format(ConstantsValue.PATIENTS_BY_NAME, pageNum, 20);
		}

		@Override
		public Map<String, ? extends Object> getParam() {
			Map<String, String> map = new HashMap<String, String>();
			// The text is read when each request is built, so later pages use whatever the field
			// holds at that moment.
			final String searchStr = etSearchDoc.getText().toString().trim();
			if (!isSearchEmpty) {
				map.put("searchStr", searchStr);
			}
			return map;
		}

		@Override
		public void onResponse(ShsResult rs) {
			if (rs.isRet()) {
				if (rs.getData() instanceof Map) {
					Map<String, Object> map = (HashMap<String, Object>) rs
							.getData();
					totalNum = Integer.parseInt((String) map.get("count"));
					Object listObject = map.get("list");
					if (listObject instanceof List) {
						ArrayList<HashMap<String, Object>> listDataCon = (ArrayList<HashMap<String, Object>>) listObject;
						if (pageNum == 1) {
							listData.clear();
						}
						listData.addAll(listDataCon);
						MethodUtils.removeRepeat(listData);
						numLoaded = listData.size();
						String strJsonCon = JSON.toJSONString(listData);
						ArrayList<CPatient> cons = (ArrayList<CPatient>) JSON
								.parseArray(strJsonCon, CPatient.class);
						TempAdapter adapter = new TempAdapter(cons);
						mListView.setAdapter(adapter);
					}
					mListView.onRefreshComplete();
				}
				// Unlike NewTask, the pull mode is only updated when the search succeeds.
				if (numLoaded < totalNum) {
					mListView.setMode(PullToRefreshBase.Mode.BOTH);
				} else {
					mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			} else {
				if (pageNum > 1) {
					pageNum--;
				}
				if (mListView != null) {
					mListView.onRefreshComplete();
				}
			}
		}
	}

	public class TempAdapter extends BaseAdapter {

		private List<CPatient> list;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public TempAdapter(List<CPatient> list) {
			this.list = list;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HoldView holdView;
			// Inflates and caches the row views only when no recycled view is supplied.
			if (convertView == null) {
				holdView = new HoldView();
				convertView = View.inflate(getActivity(),
						R.layout.item_patients_layout, null);
				holdView.patients_image = (ImageView) convertView
						.findViewById(R.id.layout_image);
				holdView.title_name = (TextView) convertView
						.findViewById(R.id.title_name);
				holdView.title_sex = (TextView) convertView
						.findViewById(R.id.title_sex);
				holdView.title_age = (TextView) convertView
						.findViewById(R.id.title_age);
				holdView.tvHideHead = (TextView) convertView
						.findViewById(R.id.head_hide_line);
				holdView.tvHideFoot = (TextView) convertView
						.findViewById(R.id.foot_hide_line);
				holdView.tvHideFootAll = (TextView) convertView
						.findViewById(R.id.foot_hide_line_all);
				convertView.setTag(holdView);
			} else {
				holdView = (HoldView) convertView.getTag();
			}
			if (null == list || list.size() <= 0) {
				holdView.tvHideFoot.setVisibility(View.GONE);
				holdView.tvHideFootAll.setVisibility(View.GONE);
				holdView.tvHideHead.setVisibility(View.GONE);
			} else {
				// The last row swaps its normal foot line for the full-width one, and only the
				// first row shows the head line.
				if (position == list.size() - 1) {
					holdView.tvHideFoot.setVisibility(View.GONE);
					holdView.tvHideFootAll.setVisibility(View.VISIBLE);
				} else {
					holdView.tvHideFoot.setVisibility(View.VISIBLE);
					holdView.tvHideFootAll.setVisibility(View.GONE);
				}
				if (position == 0) {
					holdView.tvHideHead.setVisibility(View.VISIBLE);
				} else {
					holdView.tvHideHead.setVisibility(View.GONE);
				}
			}
			CPatient item = list.get(position);
			// An empty name shows a placeholder. A null name falls through to setText with null.
			if ("".equals(item.getName())) {
				holdView.title_name.setText("未命名");
			} else {
				holdView.title_name.setText(item.getName());
			}
			// "0" shows the female label. Any other value, including null, shows the male label.
			if ("0".equals(item.getSex())) {
				holdView.title_sex.setText("女");
			} else {
				holdView.title_sex.setText("男");
			}
			holdView.title_age.setText(item.getAgeStr() + "/");
			// Loads the portrait through ImageUtils, with huan_zhe_head as the default drawable.
			ImageUtils.loadImageShortPath(item.getPortrait(),
					holdView.patients_image, R.drawable.huan_zhe_head);
			return convertView;
		}
	}
}
