/*
 * Shows a paged, pull-to-refresh list of the patients in one group, lets the user tick patients,
 * and hands the ticked ids to a screen that composes a group message or article. onCreate reads
 * the group id and entry type from the intent, and inView fires the first NewTask. Pulling down
 * reloads page 1, and pulling up asks for the next page only while fewer rows are loaded than the
 * server's count. NewTask merges each page into listData, rebuilds requestList and a new adapter,
 * and sets which pull directions are allowed. mListId collects the ticked ids for the send button,
 * and a RESULT_OK from the compose screen closes this screen with RESULT_OK as well.
 */
package com.jalriza.doctortree.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.adapter.MyPatientGroupAddAdapter;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.CPatient;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.widget.CNavigationBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectPeopleSendMsgActivity extends BaseActivity {

	private PullToRefreshListView mListView;
	private CNavigationBar cnb_titlebar;
	private ArrayList<CPatient> requestList;
	private MyPatientGroupAddAdapter tempAdapter;
	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;
	/**
	 * Rows held after de-duplication, compared with totalNum (the server's "count") to decide
	 * whether another page exists.
	 */
	private int numLoaded = 0;
	private int totalNum = 0;
	private int pageNum = 1;
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> listNameData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Patient ids currently ticked; entries are added on check and removed on uncheck by the item
	 * click handler.
	 */
	private ArrayList<String> mListId = new ArrayList<String>();
	private String groupIdFlag;// 分组Id 标记
	// 0 从哪进入 1 从群发消息进入 2 从群发健康资讯进入
	private int FromType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_people_send);
		if (getIntent().hasExtra("gId")) {
			groupIdFlag = getIntent().getStringExtra("gId");
		}
		FromType = getIntent().getIntExtra("FromType", 0);
		// An intent without FromType, or with 0, has no compose screen to go to, so the activity
		// closes at once.
		if (FromType == 0) {
			finish();
		} else {
			inView();
		}
	}

	private void inView() {
		mListView = (PullToRefreshListView) findViewById(R.id.ptrlv);
		cnb_titlebar = (CNavigationBar) findViewById(R.id.cnb_titlebar);
		requestFactory.raiseRequest(mActivity, new NewTask(), true);
		setOnclice();
	}

	private void setOnclice() {
		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNum = 1;
				requestFactory.raiseRequest(mActivity, new NewTask());
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Only request page pageNum+1 while more rows remain; otherwise the pull-up
				// gesture starts no request.
				if (numLoaded < totalNum) {
					pageNum++;
					requestFactory.raiseRequest(mActivity, new NewTask());
				}
			}
		});
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				MyPatientGroupAddAdapter.ViewHolder holder = (MyPatientGroupAddAdapter.ViewHolder) arg1.getTag();
				holder.cb.toggle();
				// The list reports positions one higher than the data index, so position - 1 is
				// the index into requestList and into the adapter's shared selection map.
				MyPatientGroupAddAdapter.getIsSelected().put((position - 1), holder.cb.isChecked());
				if (holder.cb.isChecked()) {
					String id = requestList.get(position - 1).getPatientId();
					mListId.add(id);
				} else {
					String id = requestList.get(position - 1).getPatientId();
					mListId.remove(id);
				}
				// Redraws the rows so each checkbox matches the updated selection map.
				tempAdapter.notifyDataSetChanged();
			}
		});
		cnb_titlebar.setOnItemclickListner(4, 2, new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sending needs at least one ticked patient.
				if (null == mListId || mListId.size() < 1) {
					toast("请选择患者进行发送");
				} else {
					Intent intent = null;
					String sendId = "";
					if (FromType == 1) {
						intent = new Intent(SelectPeopleSendMsgActivity.this, GroupSendContextActivity.class);
					}
					if (FromType == 2) {
						intent = new Intent(SelectPeopleSendMsgActivity.this, GroupSendArticleActivity.class);
					}
					// Joins the ids with commas and then drops the trailing one, e.g. "a" and "b"
					// give "a,b," and then "a,b".
					for (String id : mListId) {
						sendId += id + ",";
					}
					if (sendId.length() > 0) {
						sendId = sendId.trim().substring(0, sendId.length() - 1);
					}

					intent.putExtra("mark", "2");
					intent.putExtra("num", mListId.size() + "人");
					intent.putExtra("sendId", sendId);
					// Request code 1002; onActivityResult closes this screen on RESULT_OK.
					startActivityForResult(intent, 1002);
				}
			}
		});
	}

	public class NewTask extends BaseDataTask {

		@Override
		public WebType getWebType() {
			return WebType.StringType;
		}

		public TaskType getTaskType() {
			return TaskType.WebType;
		}

		public int getHttpId() {
			return 58;
		}

		public String getUrl() {
			// Each request asks for page pageNum of the group's patients, 20 per page.
			return String.format(ConstantsValue.PATIENTS_ALL_GROUP, groupIdFlag, pageNum, 20, "1");
		}

		@Override
		public void onResponse(ShsResult shs) {
			if (shs.isRet()) {
				if (shs.getData() instanceof Map<?, ?>) {
					Map<String, Object> tempMap = (Map<String, Object>) shs.getData();
					Object tempObj = tempMap.get("count");
					// The server sends "count" as a string, and that value becomes the row total
					// that gates further paging.
					totalNum = Integer.parseInt((String) tempObj);
					Object listObj = tempMap.get("list");
					if (listObj instanceof List<?>) {
						ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) listObj;
						if (pageNum == 1) {
							// Page 1 replaces earlier rows, so a pull-down refresh starts over,
							// while later pages append.
							listData.clear();
						}
						listData.addAll(list);
						// 去除重复
						MethodUtils.removeRepeat(listData, new String[0]);
						numLoaded = listData.size();
						// 全部resultList传送到适配器
						String jsonString = JSON.toJSONString(listData);
						// The merged maps are round-tripped through JSON to get typed CPatient
						// objects in the same order as listData.
						requestList = (ArrayList<CPatient>) JSON.parseArray(jsonString, CPatient.class);
						// Captured before the adapter is replaced, so that after loading page 2 or
						// later the list returns to where the user was instead of jumping to the
						// top.
						int firstVisible = mListView.getRefreshableView().getFirstVisiblePosition();
						tempAdapter = new MyPatientGroupAddAdapter(requestList, SelectPeopleSendMsgActivity.this);
						mListView.setAdapter(tempAdapter);
						if (pageNum > 1) {
							mListView.getRefreshableView().setSelection(firstVisible);
						}
					}
					mListView.onRefreshComplete();
				}
			} else {
				if (pageNum > 1) {
					// A failed page load rolls pageNum back, so the next pull-up asks for the same
					// page again.
					pageNum--;
				}
				if (mListView != null) {
					mListView.onRefreshComplete();
				}
			}
			// With totalNum 45 and 20 per page, page 2 leaves numLoaded 40, so pull-up stays
			// enabled; after page 3 numLoaded is 45 and only pull-down remains.
			if (numLoaded < totalNum) {
				mListView.setMode(Mode.BOTH);
			} else {
				mListView.setMode(Mode.PULL_FROM_START);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as going back from the compose screen, keeps this screen and its
		// selection open.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
