/*
 * Shows one patient's medical records as a paged pull-to-refresh list and lets the doctor open,
 * add or delete them. The patient arrives as a serialized "data" extra, and every list request,
 * new-record intent and detail screen draws on it. getMedicalRecords fills the shared
 * medicalRecords list, which the adapter reads directly, so each change is followed by
 * notifyDataSetChanged. currentPage is the page sent with the next list request. Pull-down,
 * onResume and a successful return from the editor reset it to 1 and replace the list, while
 * pull-up advances it and appends.
 */
package com.jalriza.doctortree.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.CPatient;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.widget.CNavigationBar;
import com.jalriza.widgets.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** 患者档案列表（病历列表）*/
public class PatientMedicalRecordsActivity extends BaseAbsListViewActivity{
	
	/**
	 * Wraps the real ListView: item long clicks are attached to the inner view from
	 * getRefreshableView, while clicks and refresh events go through the wrapper.
	 */
	private PullToRefreshListView lvMedicalRecords;
	private MyMedicalRecordsAdapter adapter; //病历列表的适配器
	private CNavigationBar cnb_titlebar;
	/**
	 * Required: onCreate closes the screen before any view is built when it is missing, so later
	 * code reads it without a null check.
	 */
	private CPatient patient;
	/**
	 * 1-based page number sent as pageNum with each list request.
	 */
	private int currentPage = 1;
	/**
	 * Same list object the adapter reads, so it is changed in place and never replaced.
	 */
	private ArrayList<HashMap<String,Object>> medicalRecords = new ArrayList<HashMap<String,Object>>();//病历列表数据
	
	private int alreadyLoadNum = 0; //已加载 的条数
	private int totalNum = 0; //总条数

	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		patient = (CPatient) getIntent().getSerializableExtra("data");
		// Returning right after finish keeps the layout, listeners and first request from running
		// without a patient.
		if(patient == null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_patient_medical_records);
		findViews();
		addListeners();
		initViewData();
		getMedicalRecords(true);
	}

	
	/**
	 * Runs after onCreate on first start too, and again whenever the screen returns to the front,
	 * each time reloading page 1.
	 */
	public void onResume() {
		super.onResume();
		currentPage = 1;
		getMedicalRecords(true);
	};
	

	private void initViewData() {
		adapter = new MyMedicalRecordsAdapter(medicalRecords);
		lvMedicalRecords.setAdapter(adapter);
	}

	private void addListeners() {
		
		lvMedicalRecords.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent,
					View view, int position, long id) {
				
				@SuppressWarnings("unchecked")
				final HashMap<String,Object> rawData = (HashMap<String, Object>) parent.getItemAtPosition(position);
				// A caseType of "2" marks a record the patient uploaded, which the adapter labels
				// with the patient's name. Such records only get an informational dialog, and
				// returning true consumes the long click so it does not also act as a normal
				// click.
				if("2".equals(rawData.get("caseType"))){
					DialogUtils.showDialog(mActivity, "提示", "你不能删除患者上传的病历",
							"确定", "取消", null, null);
					return true;
				}
				
				DialogUtils.showDialog(mActivity, "提示", "你是否要删除该病历",
						"确定", "取消", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						final String caseId = (String) rawData.get("caseId");
						requestFactory.raiseRequest(mActivity,new BaseDataTask() {
							
							@SuppressWarnings("unchecked")
							public void onResponse(ShsResult shs) {
								// On success the first entry with the same caseId is dropped from
								// the local list, with no new list request.
								if(shs.isRet()){
									//删除列表里相应的数据
									for(int i=0;i<medicalRecords.size();i++){
										HashMap<String, Object> map = medicalRecords.get(i);
										if(caseId.equals((String)map.get("caseId"))){
											medicalRecords.remove(i);
											break;
										}
									}
									adapter.notifyDataSetChanged();
								}
							}
							
							@Override
							public String getUrl() {
								return String.format(ConstantsValue.DEL_HEALTH_RECORD_BY_CASEID, caseId);
							}
						});
						
					}
				}, null);
				return true;
			}
		});
		
		/** 导航栏右边按钮*/
		cnb_titlebar.setOnItemclickListner(4, 2, new View.OnClickListener() {
			public void onClick(View v) {
				// A new record starts with empty content and no caseId. Request code 0 makes a
				// RESULT_OK return reload the list from page 1.
				Intent intent = new Intent(PatientMedicalRecordsActivity.this, EditMedicalRecordActivity1.class);
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("name", patient.getName());
				data.put("content", "");
				data.put("dpid", patient.getDpid());
				intent.putExtra("data", data);
				startActivityForResult(intent, 0);
			}
		});
		
		/** 病历列表的item点击事件*/
		lvMedicalRecords.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, Object> rawData = (HashMap<String, Object>) parent.getItemAtPosition(position);
				// Fetches the full record first; the editor opens only after the detail request
				// succeeds.
				getPatientHealthRecordDetails((String)rawData.get("caseId"), (String)rawData.get("caseType"));
			}
			
		});
		
		lvMedicalRecords.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			/** 下拉刷新*/
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				currentPage = 1;
				getMedicalRecords(true);
			}
			
			/** 加载更多*/
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The page counter moves forward before the request, and a failed request moves it
				// back.
				currentPage++;
				getMedicalRecords(false);
			}
		});
	}
	
	
	/** 获取病历详情*/
	private void getPatientHealthRecordDetails(final String caseId, final String caseType){
		
		
		requestFactory.raiseRequest(this, new BaseDataTask() {
			
			@SuppressWarnings("unchecked")
			public void onResponse(ShsResult shs) {
				if(shs.isRet()) {
					// The returned detail map is reused as the intent extra after adding the
					// patient name and the list's caseType.
					HashMap<String, Object> data = (HashMap<String, Object>)shs.getData();
					data.put("name", patient.getName());
					data.put("caseType", caseType);
					Intent intent = new Intent(PatientMedicalRecordsActivity.this, EditMedicalRecordActivity1.class);
					intent.putExtra("data", data);
					startActivityForResult(intent, 0);
				}
					
			}
			
			@Override
			public String getUrl() {
				return String.format(ConstantsValue.GET_PATIENT_HEALTH_RECORD_DETAILS, caseId);
			}
		});
	}
	
	private void findViews() {
		cnb_titlebar = (CNavigationBar) findViewById(R.id.cnb_titlebar);
		lvMedicalRecords = (PullToRefreshListView) findViewById(R.id.ptrlv);
	}
	
	/**病历列表*/
	private void getMedicalRecords(final boolean refresh) {
		requestFactory.raiseRequest(PatientMedicalRecordsActivity.this, new BaseDataTask() {

			@SuppressWarnings("unchecked")
			public void onResponse(ShsResult shs) {
				if(shs.isRet()) {
					// Only a first-page load clears the list; a load-more appends to what is
					// shown.
					if(refresh) {
						medicalRecords.clear();
					}
					if(shs.getData() instanceof HashMap) {
						HashMap<String, Object> data = (HashMap<String, Object>) shs.getData();
						// count is read as a string and parsed, so a missing or non-numeric value
						// throws NumberFormatException from parseInt.
						totalNum = Integer.parseInt((String) data.get("count"));
						if(data.get("list") instanceof ArrayList) {
							ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>)data.get("list");
							medicalRecords.addAll(list);
							MethodUtils.removeRepeat(medicalRecords);
						}
					}
			        
			        alreadyLoadNum = medicalRecords.size(); //已加载的条数
			        
					adapter.notifyDataSetChanged();
					// Both branches end the refresh, so the pull indicator stops whether or not
					// the request succeeded.
					lvMedicalRecords.onRefreshComplete();
				}else {
					if(!refresh) {
						currentPage--;
					}
					lvMedicalRecords.onRefreshComplete();
				}
				
			}

			public String getUrl() {
				return ConstantsValue.GET_PATIENT_HEALTH_RECORD_LIST;
			}
			
			public Map<String, ? extends Object> getParam() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("dpid", patient.getDpid());
				// With currentPage 3 this sends pageNum "3" and pageSize "20", both as strings.
				params.put("pageNum", currentPage + "");
				params.put("pageSize", 20+"");
				return params;
			}
			
		});
	}
	
	/**
	 * Works straight on the activity's record list, so it needs no copy and shows any change once
	 * notified.
	 */
	class MyMedicalRecordsAdapter extends BaseAdapter {
		
		private ArrayList<HashMap<String, Object>> mediacalRecords;
		
		public MyMedicalRecordsAdapter(ArrayList<HashMap<String, Object>> mediacalRecords) {
			this.mediacalRecords = mediacalRecords;
		}
		
		public int getCount() {
			return mediacalRecords.size();
		}

		public Object getItem(int position) {
			return mediacalRecords.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int index, View contentView, ViewGroup viewGroup) {
			Holder holder;
			
			// Rows are recycled: a new row is inflated and its child views cached in a Holder only
			// when no old view is passed in.
			if (contentView == null) {
				holder = new Holder();
				contentView = LayoutInflater.from(PatientMedicalRecordsActivity.this).inflate(R.layout.activity_medical_record_list_item, null);
				holder.tvDiagnose = (TextView) contentView.findViewById(R.id.tvDiagnose);
				holder.tvDiagnoseTime = (TextView)contentView. findViewById(R.id.tvDiagnoseTime);
				holder.btnShare = (Button) contentView.findViewById(R.id.btnShare);
				holder.tvSubmitStyle = (TextView)contentView.findViewById(R.id.tv_submitStyle);
				contentView.setTag(holder);
			} else {
				holder = (Holder) contentView.getTag();
			}
			
			
			@SuppressWarnings("unchecked")
			final HashMap<String, String> rawData = (HashMap<String, String>) getItem(index);
			
			holder.btnShare.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("unused")
				public void onClick(View v) {
					String caseId = rawData.get("caseId");//病历id
		    		String dpid = rawData.get("dpid");//患者id
				}
			});
			
			// Empty content, time or type clears the text, because a recycled row may still show
			// the previous record's values.
			if(!TextUtils.isEmpty(rawData.get("content"))) {
				holder.tvDiagnose.setText("诊断："+rawData.get("content"));
			}else {
				holder.tvDiagnose.setText("");
			}
			if(!TextUtils.isEmpty(rawData.get("ctime"))) {
				holder.tvDiagnoseTime.setText(rawData.get("ctime") + " 记录");
			}else {
				holder.tvDiagnoseTime.setText("");
			}
			
			if(!TextUtils.isEmpty(rawData.get("caseType"))) {
				// "2" shows the uploading patient's name before the upload label; any other
				// non-empty type shows the doctor label.
				if("2".equals(rawData.get("caseType"))){
					holder.tvSubmitStyle.setText(rawData.get("patientName")+"上传");
				}else{
					holder.tvSubmitStyle.setText("医生上传");
				}
			}else {
				holder.tvSubmitStyle.setText("");
			}
			
			return contentView;
		} 
		
		class Holder {
			TextView tvDiagnose;
			TextView tvDiagnoseTime;
			Button btnShare;
			TextView tvSubmitStyle;
		}
		
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the new-record and detail screens are started with request code 0, so a RESULT_OK
		// from either reloads page 1.
		if(requestCode == 0 && resultCode == RESULT_OK) {//重新加载病历列表
			currentPage = 1;
			getMedicalRecords(true);
		}
	}
	
}
