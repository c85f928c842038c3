/*
 * Lets the user pick a hospital, then returns its name and serial number to the calling screen
 * through setResult and closes. It has two panels. The browse panel loads provinces on create,
 * then loads the first province's hospitals, and reloads the right column whenever another
 * province is tapped. The search panel runs keyword searches with paged pull-to-refresh results. A
 * dialog from the title bar lets the user type a name freely, which is returned with an empty
 * serial number. Paging state (pageNum, numLoaded, totalNum, listData) is shared between the
 * refresh listeners and SearchHospitalTask; pageNum must be set before a search request is raised.
 */
package com.jalriza.doctortree.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.CHospital;
import com.jalriza.doctortree.domain.CProvince;
import com.jalriza.doctortree.domain.HospitalBean;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.widget.CNavigationBar;
import com.jalriza.widgets.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectHosipital extends BaseActivity implements View.OnClickListener{

    private CNavigationBar titleBar;
	private LinearLayout llselectHospital;
	private LinearLayout llsearchHos;
	private EditText etSearchHos;
	private ImageView ivsearchHos;
	private TextView tvCancleSearch;
	private ListView lvSelectLeft;
	private ListView lvSelectRight;
	private PullToRefreshListView lvSearchHos;
	
	/**
	 * Provinces parsed from the last ProvinceTask1 response; entry 0 drives the initial hospital
	 * load.
	 */
	private ArrayList<CProvince> requestList;
	/**
	 * Hospitals of the selected province; row positions in the right list match this list, because
	 * hospitalList is built from it in the same order.
	 */
	private ArrayList<CHospital> requestList1;
	private ArrayList<String> provinceList;
	private ArrayList<String> hospitalList = new ArrayList<>();
	
	private String hospitalName = "";
	/**
	 * Last non-empty search keyword, reused by pull-down and pull-up so they repeat the same
	 * query.
	 */
	private String searchName;
	private int currentPage = 1;
	private int alreadyLoadNum = 0;
	private int totalNum = 0;
	/**
	 * 1-based page number read by SearchHospitalTask when it builds its URL. It is reset to 1 for
	 * a new search or a pull-down, incremented on pull-up, and stepped back when a later page
	 * fails to load.
	 */
	private int pageNum = 1;
	/**
	 * Raw rows from every page loaded so far; cleared when a page-1 response arrives.
	 */
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Size of listData, compared with totalNum to decide whether pull-up is allowed. For example,
	 * with count 45 and page size 20, two pages give 40 < 45 and mode BOTH; the third page gives
	 * 45 and mode PULL_FROM_START.
	 */
	private int numLoaded = 0;
	
	/**
	 * Passed to PauseOnScrollListener, so image loading keeps running during a normal scroll and
	 * pauses during a fling.
	 */
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_hospital);
		// Views must be looked up before loadData and init, because init attaches listeners to
		// them; loadData only raises a request, and its response fills the lists later.
		findViews();
		loadData();
		init();
        
	}
	
	@Override
	public void onResume() {
		super.onResume();
		applyScrollListener();
	}

	private void applyScrollListener() {
		if (lvSearchHos != null) {
			lvSearchHos.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling));
		}
		
	}

	private void init() {
		// Manual entry: the typed name is returned with an empty serial number.
		titleBar.getBtnCenter().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				View view = View.inflate(SelectHosipital.this, R.layout.item_write_hospital, null);
				final EditText etWriteHospital = (EditText) view.findViewById(R.id.et_write_hospital);
				DialogUtils.showDialog(SelectHosipital.this, "请输入医院名称", view, "确定", "取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						hospitalName = etWriteHospital.getText().toString().trim();
						// A blank name only shows a toast; the dialog's positive button still
						// fires, and the activity stays open.
						if(TextUtils.isEmpty(hospitalName)){
							toast("医院的名字不能为空");
						}else{
							chuanData(hospitalName, "");
						}
					}
				});
				
			}
		});
		
		titleBar.getLlRight().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				llselectHospital.setVisibility(View.GONE);
				llsearchHos.setVisibility(View.VISIBLE);
			}
		});
		
		lvSearchHos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				  // Items are HospitalBean objects because MyHosAdapter.getItem returns the beans.
				  HospitalBean mHospitalBean = (HospitalBean) parent.getItemAtPosition(position);
				  chuanData(mHospitalBean.getName(),mHospitalBean.getSn());
			}
		});
		
		lvSearchHos.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts from the first page with the stored keyword.
				pageNum = 1;
				if(!isSearchNameNull()){
					requestFactory.raiseRequest(SelectHosipital.this, new SearchHospitalTask(searchName));
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The next page is only requested while fewer rows are loaded than the server's
				// count.
				if (numLoaded < totalNum) {// 表示可以继续去请求数据
					pageNum++;
					if(!isSearchNameNull()){
						requestFactory.raiseRequest(SelectHosipital.this, new SearchHospitalTask(searchName));
					}
				}
			}
		});
		
		
		tvCancleSearch.setOnClickListener(this);
		
		// Single choice mode is what lets setItemChecked highlight the first province after
		// loading.
		lvSelectLeft.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lvSelectRight.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		lvSelectLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Requests hospitals by province name; the response replaces the right column.
				requestFactory.raiseRequest(mActivity, new HospitalTask1(provinceList.get(position)));
			}
		});
		lvSelectRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The position indexes requestList1 directly, since the right adapter's strings
				// were built from it in order.
				chuanData(requestList1.get(position).getName(), requestList1.get(position).getSn());
			
			}
		});

	}
	/** 判断搜索的条件是否为空   为空则提示搜索条件不能为空并对刷新进行处理*/
	private boolean isSearchNameNull() {
		// The edit text is read only when no keyword is stored yet, so a stored keyword is reused
		// even if the box has changed since. The refresh is completed here so the pull indicator
		// does not stay spinning.
		if(TextUtils.isEmpty(searchName)){
			searchName = etSearchHos.getText().toString().trim();
			if(TextUtils.isEmpty(searchName)){
				toast("搜索条件不能为空");
				if (lvSearchHos != null) {
					lvSearchHos.onRefreshComplete();
				}
				return true;
			}
		}
		return false;
	}
	private void loadData() {
		requestFactory.raiseRequest(mActivity, new ProvinceTask1());
	}
	private void findViews() {
		 titleBar = (CNavigationBar) findViewById(R.id.cnb_titlebar);
		 llselectHospital = (LinearLayout) findViewById(R.id.ll_select_hospital1);
		 llsearchHos = (LinearLayout) findViewById(R.id.llSerachHospital);
		 etSearchHos = (EditText) findViewById(R.id.etSearchHospital);
		 ivsearchHos = (ImageView) findViewById(R.id.ivSearchHospitalDone);
		 tvCancleSearch = (TextView) findViewById(R.id.tvCancelSearch);
		 lvSelectLeft = (ListView) findViewById(R.id.lv_left_select);
		 lvSelectRight = (ListView) findViewById(R.id.lv_right_select);
		 lvSearchHos = (PullToRefreshListView) findViewById(R.id.lvsearchHospital);
		 
		 ivsearchHos.setOnClickListener(this);
	}
	private void chuanData(String hospitalName){
		Intent intent = new Intent();
	    intent.putExtra("hospitalName", hospitalName);
	    setResult(RESULT_OK, intent);
	    finish();
	}
	/**
	 * The caller reads the extras hospitalName and hospital_sn; finish closes the picker right
	 * after the result is set.
	 */
	private void chuanData(String hospitalName,String hospital_sn){
		Intent intent = new Intent();
		intent.putExtra("hospitalName", hospitalName);
		intent.putExtra("hospital_sn", hospital_sn);
		setResult(RESULT_OK, intent);
		finish();
	}
	

	@Override
	public void onClick(View v) {	
		switch (v.getId()) {
		case R.id.ivSearchHospitalDone:
			// A new search replaces the stored keyword and starts again at page 1.
			searchName = etSearchHos.getText().toString().trim();
			if(!TextUtils.isEmpty(searchName)){
			   pageNum = 1;
			   requestFactory.raiseRequest(this, new SearchHospitalTask(searchName));
			}else{
				toast("搜索条件不能为空");
			}
			break;
		case R.id.tvCancelSearch:
			// Returns to the browse panel; the search results are kept.
			llselectHospital.setVisibility(View.VISIBLE);
			llsearchHos.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		
	}
	
	 /**
	  * Fetches provinces, fills the left column, checks the first row and chains a hospital
	  * request for that province. If ret is false or the data is not a list, nothing changes.
	  */
	 public class ProvinceTask1 extends BaseDataTask{

	        @Override
	        public String getUrl() {
	            return ConstantsValue.VERIFY_PROVINCE;
	        }

	        @Override
	        public void onResponse(ShsResult result) {
	        	 if (result.isRet()) {
		                Object obj = result.getData();
		                if (obj instanceof List<?>) {
		                	requestList = new ArrayList<>();
		                    List<Object> mProvinceList = (List<Object>) obj;
		                    // A JSON round trip turns the generic parsed objects into CProvince
		                    // instances.
		                    String json = JSON.toJSONString(mProvinceList);
		                    requestList = (ArrayList<CProvince>) JSON.parseArray(json, CProvince.class);
		                    provinceList = new ArrayList<String>();
		                    for(CProvince cPronice:requestList){
		                    	provinceList.add(cPronice.getName());
		                    }
		                    BaseListAdapter adapterPro = new BaseListAdapter(provinceList,SelectHosipital.this);
		                    lvSelectLeft.setAdapter(adapterPro);
		                    lvSelectLeft.setItemChecked(0, true);
		                    requestFactory.raiseRequest(mActivity, new HospitalTask1(provinceList,requestList.get(0).getName()));
		                }
		            }
	        }
	        
	    }
	 
	
	 /**
	  * Posts the province name and rebuilds the right column from the hospital names in the
	  * response.
	  */
	 public class HospitalTask1 extends BaseDataTask{
		 private boolean show;
		 private String province;
		 private ArrayList<String> provinceList;
		 private BaseListAdapter adapterHos;
		 
		 public HospitalTask1(ArrayList<String> provinceList,String province){
			 this.province = province;
			 this.provinceList = provinceList;
			 this.show = true;
		 }
		 public HospitalTask1(String province){
			 this.province = province;
			 this.show = false;
		 }
		 @Override
	        public String getUrl() {
	            return ConstantsValue.VERIFY_HOSPITAL;
	        }

	        @Override
	        public Map<String, ? extends Object> getParam() {
	            HashMap<String, Object> params = new HashMap<>();
	            params.put("province", province);
	            return params;
	        }

	        @Override
	        public void onResponse(ShsResult result) {
	            if (result.isRet()) {
	                Object obj = result.getData();
	                if (obj instanceof List<?>) {
	                	requestList1 = new ArrayList<>();
	                    List<Object> mHospitalList = (List<Object>) obj;
	                    String json = JSON.toJSONString(mHospitalList);
	                    requestList1 = (ArrayList<CHospital>) JSON.parseArray(json, CHospital.class);
	                    // hospitalList is a shared field, cleared and refilled in place, with a
	                    // new adapter set each time.
	                    hospitalList.clear();
	                    	for(CHospital cHospital:requestList1){
		                    	hospitalList.add(cHospital.getName());
		                    }
	                    	adapterHos = new BaseListAdapter(hospitalList,SelectHosipital.this);
		                    lvSelectRight.setAdapter(adapterHos);
	                }
	            }
	        }
	    }

	/**
	 * Shows plain strings, one per row; a null list is treated as empty.
	 */
	public class BaseListAdapter extends BaseAdapter{

		private ArrayList<String> list;
		private Context context;
		public BaseListAdapter(ArrayList<String> list,Context context){
			this.list = list;
			this.context = context;
			if(this.list == null){
				this.list = new ArrayList<String>();
			}
		}
		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public String getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 // A new row is inflated on every call and the TextView itself is returned as the row
			 // view.
			 convertView = View.inflate(context,R.layout.popup_list_item, null);
			 TextView tv = (TextView)convertView.findViewById(R.id.tv_item);
			 tv.setText(list.get(position));
			 return tv;
		}
		
	}
	
	
	
	/**
	 * Posts the keyword as searchStr; the page number and a page size of 20 go into the URL.
	 */
	private class SearchHospitalTask extends BaseDataTask {

		private String searchName;

		public SearchHospitalTask(String searchName) {
			this.searchName = searchName;
		}

		@Override
		public String getUrl() {
			return String.format(ConstantsValue.SEARCH_HOSPITAL_POST, pageNum,20);
		}

		@Override
		public Map<String, ? extends Object> getParam() {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("searchStr", searchName);
			return params;
		}

		@Override
		public void onResponse(ShsResult shsResult) {
			boolean loaded = false;
			if (shsResult.isRet()) {
				if (shsResult.getData() instanceof Map<?, ?>) {
					HashMap<String, Object> dataMap = (HashMap<String, Object>) shsResult.getData();
					// The server sends count as a string, which is parsed into totalNum.
					totalNum = Integer.parseInt((String) dataMap.get("count"));

					Object listObj = dataMap.get("list");
					if (listObj instanceof List<?>) {
						ArrayList<HashMap<String, Object>> data = (ArrayList<HashMap<String, Object>>) listObj;

						// Page 1 replaces earlier results; later pages are appended.
						if (pageNum == 1) {
							listData.clear();
						}
						listData.addAll(data);
						loaded = true;
						numLoaded = listData.size();

						// The whole accumulated list is converted to HospitalBean and bound to a
						// new adapter. For later pages the first visible position is restored, so
						// the list does not jump back to the top.
						String json = JSON.toJSONString(listData);
						ArrayList<HospitalBean> requestList = (ArrayList<HospitalBean>) JSON.parseArray(json, HospitalBean.class);
						
						
						int firstVisible = lvSearchHos.getRefreshableView().getFirstVisiblePosition();
						MyHosAdapter tempAdapter = new MyHosAdapter(requestList);
					    lvSearchHos.setAdapter(tempAdapter);
					    if (pageNum > 1) {
					    	lvSearchHos.getRefreshableView().setSelection(firstVisible);
					    }
					    
					}
					lvSearchHos.onRefreshComplete();
				}
			} else {
				if (lvSearchHos != null) {
					lvSearchHos.onRefreshComplete();
				}
			}

			// Undoes the pull-up increment when nothing was added, so the next pull-up asks for
			// the same page again; for example, a failed page 3 sets pageNum back to 2.
			if (!loaded && pageNum > 1) {
				pageNum--;
			}

			// Pull-up is enabled only while more rows remain on the server.
			if (numLoaded < totalNum) {
				lvSearchHos.setMode(PullToRefreshBase.Mode.BOTH);
			} else {
				lvSearchHos.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}
	}
	
	/**
	 * Shows HospitalBean names; getItem returns the bean that the item click listener reads.
	 */
	private class MyHosAdapter extends BaseAdapter {
		
		private List<HospitalBean> mList;
		
		public MyHosAdapter(List<HospitalBean> list){
			this.mList=list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = View.inflate(SelectHosipital.this,R.layout.popup_list_item, null);
			TextView tv = (TextView) convertView.findViewById(R.id.tv_item);
			tv.setText(mList.get(position).getName());
			return tv;
			
		}
		
	}
}
