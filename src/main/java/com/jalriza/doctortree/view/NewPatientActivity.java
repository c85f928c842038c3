/*
 * Shows the doctor a paged, pull-to-refresh list of patients who recently added them, and lets
 * each pending request be passed or refused in place. getRecentlyPatientAddedMe fetches one page
 * of 20 into newPatientList, which MyNewPatientAdapter renders. The refresh listener and the
 * response handler share currentPage, totalNum and loadNum, which decide whether pulling up may
 * load more. The pass and refuse buttons call updatePatientStatus, and a success reloads the list,
 * while tapping a pending row opens NewPatientDetailsActivity instead. The screen reloads in
 * onResume, so a decision made on the details screen shows up on return.
 */
package com.jalriza.doctortree.view;

import android.annotation.SuppressLint;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.ImageUtils;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.widget.CNavigationBar;
import com.jalriza.widgets.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NewPatientActivity extends BaseAbsListViewActivity {

	private MyNewPatientAdapter adapter;
	private ListView lvNewPatient;
	private ArrayList<HashMap<String, String>> newPatientList = new ArrayList<HashMap<String,String>>();
	/**
	 * The 1-based page number sent to the server. Pull-down resets it to 1, pull-up advances it,
	 * and a failed later page steps it back.
	 */
	private int currentPage = 1;
	/**
	 * The total reported by the server under "count", compared with loadNum to decide whether
	 * another page exists.
	 */
	private int totalNum = 0;
	/**
	 * The number of rows held after the last successful load, counted after the removeRepeat call.
	 */
	private int loadNum = 0;
	private EditText reason;
	
	private HashMap<String, String> pathWay = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_patient);

		pathWay.put("0", "来源：扫描二维码");
		pathWay.put("1", "来源：通过问题回答");
		pathWay.put("2", "来源：患者申请");
		pathWay.put("3", "来源：免费分诊/导诊");
		pathWay.put("4", "来源：其他");
		pathWay.put("5", "");
		
		mListView = (PullToRefreshListView) findViewById(R.id.lvNewPatient);
		adapter = new MyNewPatientAdapter();
		mListView.setAdapter(adapter);
		// Pull-down always restarts at page 1, so its response replaces the list. Pull-up asks for
		// the next page only while loadNum is below totalNum, the same test the response uses to
		// enable pull-up at all.
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				currentPage = 1;
				getRecentlyPatientAddedMe();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(loadNum < totalNum){
					currentPage += 1;
					getRecentlyPatientAddedMe();
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String , String> resultMap = (HashMap<String, String>) parent.getItemAtPosition(position);
				// Only pending rows (status "0") open the details screen, so taps on accepted or
				// refused rows do nothing. The whole row map travels as one extra, which works
				// because HashMap is Serializable.
				if(resultMap.get("status").equals("0")){
					Intent intent = new Intent(NewPatientActivity.this , NewPatientDetailsActivity.class);
                    intent.putExtra(NewPatientDetailsActivity.RESULTMAP , resultMap);
                    startActivity(intent);
				}
			}
		});
		
		// 添加点击事件
		View view = findViewById(R.id.cnb_titlebar);
		// The title bar's back item reports RESULT_OK before returning, just as onReturn does.
		if (view != null && view instanceof CNavigationBar) {
			CNavigationBar bar = (CNavigationBar) view;
			bar.setOnItemclickListner(3, 0, new View.OnClickListener() {
				public void onClick(View v) {
					setResult(RESULT_OK);
					onReturn();
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, including first start and return from the details screen. The
		// list is cleared only when currentPage is 1; otherwise the fetched page is appended.
		getRecentlyPatientAddedMe();
	}
	
	/**
	 * 最近加我的患者
	 * */
	private void getRecentlyPatientAddedMe(){
		requestFactory.raiseRequest(this, new BaseDataTask() {
			
			@Override
			public void onResponse(ShsResult shs) {
				if(shs.isRet()){
					HashMap<String , Object> result = (HashMap<String, Object>) shs.getData();
					// "count" arrives as a string and is parsed here; a non-numeric value would
					// make Integer.parseInt throw NumberFormatException.
					totalNum = Integer.parseInt((String) result.get("count"));
					ArrayList<HashMap<String, String>> data = (ArrayList<HashMap<String, String>>) result.get("list");
					// A page-1 response replaces the list and later pages append to it, so pulling
					// down does not stack old rows under new ones.
					if(currentPage == 1) newPatientList.clear();
					newPatientList.addAll(data);
					MethodUtils.removeRepeat(newPatientList);
					loadNum = newPatientList.size();
					adapter.notifyDataSetChanged();
				}else if(currentPage > 1){
					currentPage -= 1;
				}
				mListView.onRefreshComplete();
				// Example with count 45 and 20 rows per page: page 1 leaves loadNum at 20, below
				// 45, so mode is BOTH. Page 2 gives 40, still BOTH. Page 3 gives 45, and only
				// pull-down remains.
				if(loadNum < totalNum){
					mListView.setMode(PullToRefreshBase.Mode.BOTH);
				}else{
					mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}
			
			@Override
			public String getUrl() {
				// The template is filled in order with "-1", the current page number and a page
				// size of 20.
				return String.format(ConstantsValue.GET_RECENT_PATIENT_ADD_ME, "-1",currentPage+"",20+"");
			}
		}, false);
	}
	
	/**
	 * Opens the refusal dialog for one row. Confirming sends status "2" for the row's pid, with
	 * the typed text as the reason.
	 */
	private void addDateInfo(final HashMap<String , String> rawData) {
		View view = View.inflate(this, R.layout.activitiy_add_group_name, null);//自定义布局
		// This field outlives the dialog, so later refusal requests from this screen send the last
		// text typed here.
		reason = (EditText) view.findViewById(R.id.group_name_et);
		reason.setHint("请输入拒绝理由...");
		DialogUtils.showDialog(this, getResources().getString(R.string.refuse_reason), view, getResources().getString(R.string.confirm),
				getResources().getString(R.string.cancle), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				updatePatientStatus(rawData.get("pid"), "2" , getString(R.string.repulse));
			};
		});
	}
	
	/**
	 * 获取时间
	 * */
	private String getTimeString(String time){
		return time.substring(0, time.lastIndexOf(":"));
	}
	
	/**
	 * 更新患者状态 : 2标示拒绝,1表示通过
	 * */
	@SuppressWarnings("unused")
	private void updatePatientStatus(final String patientId , final String status , final String prompt){
		// On success it toasts the given prompt and refetches the current page, so the changed row
		// shows its new status. A failed response leaves the list as it was.
		requestFactory.raiseRequest(this, new BaseDataTask() {
			@Override
			public void onResponse(ShsResult shs) {
				if(shs.isRet()){
					toast(prompt);
					getRecentlyPatientAddedMe();
				}
			}
			
			@Override
			public Map<String, ? extends Object> getParam() {
				Map<String , String> params = new HashMap<String, String>();
				// A reason is sent only for a refusal, and only once a dialog has created the
				// field; a pass sends an empty reason.
				params.put("reason", reason != null && "2".equals(status) ? reason.getText().toString().trim() : "");
				return params;
			}
			
			@Override
			public String getUrl() {
				return String.format(ConstantsValue.UPDATE_PATIENT_STATUS, patientId,status);
			}
		});
	}
	
	/**
	 * Renders newPatientList one row per map, reusing recycled row views through Holder.
	 */
	class MyNewPatientAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return newPatientList.size();
		}

		@Override
		public Object getItem(int position) {
			return newPatientList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// View lookups are done and cached in a Holder only for a freshly inflated row;
			// recycled rows take their Holder from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(NewPatientActivity.this).inflate(R.layout.activity_new_patient_list_item, null);
				holder = new Holder();
				holder.tvOperTime = (TextView)convertView.findViewById(R.id.tvOperTime);
				holder.tvPatientName = (TextView)convertView.findViewById(R.id.tvPatientName);
				holder.tvPatientReason = (TextView)convertView.findViewById(R.id.tvPatientReason);
				holder.civPatientPortrait = (ImageView)convertView.findViewById(R.id.civPatientPortrait);
				holder.btnPass = (Button)convertView.findViewById(R.id.btnPass);
				holder.btnRefuse = (Button)convertView.findViewById(R.id.btnRefuse);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final HashMap<String, String> rawData = (HashMap<String, String>) getItem(position);
			
			// Each of the three status branches resets the pass button's visibility and the refuse
			// button's text, background and click listener. This is needed because a recycled row
			// may still carry the setup of another status.
			if(rawData.get("status").equals("0")){ // 待审批
				holder.btnPass.setVisibility(View.VISIBLE);
				holder.btnRefuse.setVisibility(View.VISIBLE);
				holder.btnRefuse.setText(R.string.set_repulse);
				holder.btnRefuse.setBackground(getResources().getDrawable(R.drawable.white_bg_normal));
				holder.btnPass.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						updatePatientStatus(rawData.get("pid"), "1" , getString(R.string.get_through));
					}
				});
				holder.btnRefuse.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						addDateInfo(rawData);
					}
				});
			}else 
				if(rawData.get("status").equals("1")){//已接受
				holder.btnPass.setVisibility(View.GONE);
				holder.btnRefuse.setBackground(null);
				holder.btnRefuse.setText(R.string.get_through);
				holder.btnRefuse.setOnClickListener(null);
			} else 
				if(rawData.get("status").equals("2")){//已拒绝
				holder.btnPass.setVisibility(View.GONE);
				holder.btnRefuse.setBackground(null);
				holder.btnRefuse.setText(R.string.repulse);
				holder.btnRefuse.setOnClickListener(null);
			} 
			holder.tvOperTime.setText(rawData.get("time"));
			ImageUtils.loadImageShortPath(MethodUtils.getValueFormMap(rawData, "portrait", ""), holder.civPatientPortrait, R.drawable.huan_zhe_head);
			holder.tvPatientName.setText(rawData.get("pname"));
			// This local reason hides the EditText field of the same name. The request text is
			// shown only when non-empty; otherwise the view is hidden so a recycled row does not
			// keep old text.
			final String reason = rawData.get("reason");
			if(!TextUtils.isEmpty(reason)){
				holder.tvPatientReason.setVisibility(View.VISIBLE);
				holder.tvPatientReason.setText(reason);
			}else{
				holder.tvPatientReason.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		class Holder {
			TextView tvOperTime;
			Button btnRefuse;
			Button btnPass;
			ImageView civPatientPortrait;
			TextView tvPatientName;
			TextView tvPatientReason;
		}

	}
	
	@Override
	public void onReturn() {
		// Always hands RESULT_OK back to the caller, whichever way the screen is left through
		// onReturn.
		setResult(RESULT_OK);
		super.onReturn();
	}

}
