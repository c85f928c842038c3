package com.jalriza.doctortree.view.fragment.circle;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.adapter.DoctorListAdapter;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.view.BaseActivity;
import com.jalriza.doctortree.view.DoctorDetail;
import com.jalriza.doctortree.view.MessageDetail;
import com.jalriza.doctortree.view.MyWatchlistActivity;
import com.jalriza.doctortree.view.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Doctor list tab. It shows a paged list with pull-down refresh and pull-up load-more, a search
 * box and a new-message banner.
 */
public class FragmentCircleDoctor extends BaseFragment implements View.OnClickListener {

	private PullToRefreshListView lv;
	private ArrayList<HashMap<String, Object>> doctorData;
	private DoctorListAdapter adapter = null;
	/**
	 * Pages start at 1. A page-1 response replaces the list and later pages append to it.
	 */
	private int currentPage = 1;
	private int totalCount = 0;
	/**
	 * Number of rows held after removeRepeat. It is compared with totalCount to decide whether
	 * another page can be loaded.
	 */
	private int numLoad = 0;
	private RelativeLayout myDoctor;

	private EditText search;

	private LinearLayout llSearch;
	private RelativeLayout emptyView;

	private LinearLayout llNewMessage;
	private TextView newMessageCount;

	/**
	 * Refresh and load-more reuse the last submitted search, not whatever is currently typed in
	 * the box.
	 */
	private String searchStr = "";

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.doctor_circle_doctor, null);

		lv = (PullToRefreshListView) view.findViewById(R.id.ptrlv);
		llNewMessage = (LinearLayout) view.findViewById(R.id.ll_new_message);
		newMessageCount = (TextView) view.findViewById(R.id.new_message);
		myDoctor = (RelativeLayout) view.findViewById(R.id.rlMyDoctor);
		search = (EditText) view.findViewById(R.id.et_search_doc);
		llSearch = (LinearLayout) view.findViewById(R.id.ll_search_doc);
		emptyView = (RelativeLayout) view.findViewById(R.id.empty_view);
		initData();
		addLis();
		upData(searchStr, true);
		return view;
	}

	private void initData() {
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		doctorData = new ArrayList<HashMap<String, Object>>();
		adapter = new DoctorListAdapter(doctorData, getActivity());
		lv.setAdapter(adapter);
	}

	private void addLis() {
		myDoctor.setOnClickListener(this);
		llNewMessage.setOnClickListener(this);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {

				// Going back to page 1 makes the response clear the old rows instead of appending
				// to them.
				currentPage = 1;
				upData(searchStr, false);

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {

				// Once every row is loaded, no request is raised.
				if (numLoad < totalCount) {
					currentPage++;
					upData(searchStr, false);
				}

			}
		});

		llSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchStr = search.getText().toString().trim();
				currentPage = 1;
				upData(searchStr, true);
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String doctorId = (String) ((HashMap<String, Object>) parent.getItemAtPosition(position)).get("id");
				Intent intent = new Intent(getActivity(), DoctorDetail.class);
				intent.putExtra("doctorId", doctorId);
				// Marks the detail screen when the tapped doctor is the signed-in doctor.
				if (BaseActivity.getDoctor(getActivity()).getId().equals(doctorId)) {
					intent.putExtra("isSelf", true);
				}
				startActivity(intent);
			}
		});
	}

	private void upData(String searchText, boolean isFirst) {
		requestFactory.raiseRequest(getActivity(), new BaseDataTask() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(ShsResult shs) {
				if (shs.isRet()) {
					Object obj = shs.getData();
					if (obj instanceof HashMap<?, ?>) {
						HashMap<String, Object> map = (HashMap<String, Object>) obj;
						// The count arrives as a string. A missing or non-numeric value throws
						// here.
						totalCount = Integer.parseInt((String) map.get("count"));

						ArrayList<HashMap<String, Object>> infoList = (ArrayList<HashMap<String, Object>>) map
								.get("list");

						if (currentPage == 1) {
							doctorData.clear();
						}
						doctorData.addAll(infoList);
						// numLoad is taken after this call, so it counts the rows that remain
						// after it.
						MethodUtils.removeRepeat(doctorData);
						if (doctorData.size() == 0) {
							emptyView.setVisibility(View.VISIBLE);
						} else {
							emptyView.setVisibility(View.GONE);
						}
						// For example, with count "45", pages 1 and 2 hold 40 rows, which is less
						// than 45, so pull-up stays on. After page 3 there are 45 rows and only
						// pull-down remains.
						numLoad = doctorData.size();

						adapter.notifyDataSetChanged();

						lv.onRefreshComplete();
					}
				} else {
					// A failed load-more leaves the page counter on the last page that loaded.
					if (currentPage > 1) {
						currentPage--;
					}
					if (lv != null) {
						lv.onRefreshComplete();
					}
				}
				// This runs on both success and failure, so the mode always reflects the last
				// known counts.
				if (numLoad < totalCount) {
					lv.setMode(PullToRefreshBase.Mode.BOTH);
				} else {
					lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}

			}

			@Override
			public String getUrl() {
				// The page size is fixed at 20. currentPage is read when the URL is built, so it
				// must be updated before upData is called.
				return String.format(ConstantsValue.GET_DOCTOR_LIST, currentPage, 20);
			}

			@Override
			public Map<String, ? extends Object> getParam() {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("searchStr", searchText);
				param.put("searchType", "0");
				return param;
			}
		});
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

	}

	@Override
	public void onResume() {
		super.onResume();
		// The banner is refreshed on every resume, so the count updates after returning from the
		// message screen.
		upMessage();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlMyDoctor:
			Intent intent = new Intent(getActivity(), MyWatchlistActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_new_message:
			Intent intent1 = new Intent(getActivity(), MessageDetail.class);
			startActivity(intent1);
			break;
		}

	}

	private void upMessage() {
		requestFactory.raiseRequest(false, getActivity(), new BaseDataTask() {
			@Override
			public void onResponse(ShsResult shs) {
				if (shs.isRet()) {
					// 返回数据须考虑类型
					int messageCount = Integer.parseInt((String) shs.getData());
					// Zero or a negative count hides the banner.
					if (messageCount > 0) {
						llNewMessage.setVisibility(View.VISIBLE);
						newMessageCount.setText(messageCount + "条新消息");
					} else {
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

}
