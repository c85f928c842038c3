/*
 * Shows the server's SMS templates in a list and either returns a tapped template's content to the
 * caller or, when started with state "isSettingActivity", opens the tapped template for editing.
 * httpLoad fills the shared list field that MyAdapter reads, and delSms removes a row once the
 * server confirms the delete. A long press asks for confirmation before deleting. The title-bar
 * action opens NewSmsActivity. Screens started under susCode trigger a reload when they return
 * RESULT_OK with addstate set.
 */
package com.jalriza.doctortree.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.domain.SmsModelBean;
import com.jalriza.doctortree.widget.CNavigationBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RongSmsCheckActivity extends BaseActivity{
	private final static String TAG = "RongSmsCheckActivity";
	/**
	 * Null when the extra is absent; only the exact value "isSettingActivity" switches both the
	 * click handler and the adapter into edit mode.
	 */
	private String state = "";
	/**
	 * One request code serves both the new-template and edit screens, so onActivityResult handles
	 * their results the same way.
	 */
	private static int susCode = 1110;
	/**
	 * The same list object is handed to MyAdapter, so every change to it must be followed by
	 * notifyDataSetChanged.
	 */
	List<Object> list = new ArrayList<Object>();
	private SmsModelBean bean = null;
	private ListView smsList;
	private boolean mIsFirst;
	MyAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			
			setContentView(R.layout.activity_rong_sms);
			// httpLoad sets this flag to false after a successful load.
			mIsFirst = (Boolean) shared.get("isFirst", true);
			state = getIntent().getStringExtra("state");
			// init builds the adapter that the load callback notifies, so it runs before httpLoad.
			init();
			httpLoad();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void init() {
		CNavigationBar cnb = (CNavigationBar) findViewById(R.id.cnb_titlebar);
		cnb.setOnItemclickListner(4, 2, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(RongSmsCheckActivity.this, NewSmsActivity.class);
				startActivityForResult(in, susCode);
			}
		});
		smsList = (ListView) findViewById(R.id.smsList);
		adapter = new MyAdapter(list);
		smsList.setAdapter(adapter);
		smsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// In edit mode the tapped bean goes to UpdateSmsActivity as the "user" extra.
				// Otherwise its content goes back to the caller as "data" with RESULT_OK, and this
				// screen closes.
				if(state!=null && state.equals("isSettingActivity")){
					Intent in = new Intent(RongSmsCheckActivity.this, UpdateSmsActivity.class);
					Object ob = arg0.getItemAtPosition(position);
					bean = (SmsModelBean) ob;
					in.putExtra("user", bean);
					startActivityForResult(in, susCode);
				}else{
					Object ob = arg0.getItemAtPosition(position);
					if(ob instanceof SmsModelBean){
						bean = (SmsModelBean) ob;
						if (bean != null) {
							String value = bean.getContent();
							Intent intent = new Intent();
							intent.putExtra("data", value);
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
					}	
				}
			}
		});
		smsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				// Returning true consumes the long press, so the item click listener does not also
				// fire for the same touch.
				AlertDialog.Builder builder = new AlertDialog.Builder(RongSmsCheckActivity.this);
				builder.setTitle("提示");
				builder.setMessage("你确认要删除该信息吗?") ;

				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The position is captured at long-press time and read from the list only
						// when the delete is confirmed.
						SmsModelBean smsBean = (SmsModelBean) list.get(position);
						delSms(smsBean, position);
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
				return true;
			}
		});
	}

	@Override
	public void onReturn() {
		super.onReturn();
	}
	@SuppressWarnings("unchecked")
	private void httpLoad() {
		try {
			// Rows are collected here first, so the visible list changes only when a well-formed
			// response arrives.
			final ArrayList<Object> listTem = new ArrayList<Object>();
			requestFactory.raiseRequest(this, new BaseDataTask(){
				@Override
				public String getUrl() {
					return ConstantsValue.SMS_MODEL_LIST_URL;
				}
				@Override
				public Map<String, ?> getParam() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("pageNum", String.valueOf(0));
					params.put("pageSize", String.valueOf(0));
					return params;
				}
				@SuppressWarnings({ "rawtypes"})
				@Override
				public void onResponse(ShsResult shs) {
					if(shs instanceof ShsResult){
						if(shs.isRet()){
							// The response data must be a HashMap holding the rows under "list";
							// any other list type is ignored.
							Object obj = ((HashMap) shs.getData()).get("list");
							if(obj instanceof ArrayList){
								ArrayList<Map<String, Object>> dataList = (ArrayList<Map<String, Object>>) obj;
								for (int i = 0; i < dataList.size(); i++) {
									SmsModelBean bean = new SmsModelBean();
									// Server fields id, template and title map to the bean's id,
									// content and title. A missing key becomes the string "null"
									// through String.valueOf.
									bean.setId(String.valueOf(dataList.get(i).get("id")));
									bean.setContent(String.valueOf(dataList.get(i).get("template")));
									bean.setTitle(String.valueOf(dataList.get(i).get("title")));
									listTem.add(bean);
								}
								// Clearing before adding replaces the old rows, so a reload after
								// adding a template does not duplicate entries.
								list.clear();
								list.addAll(listTem);
								adapter.notifyDataSetChanged();
								shared.put("isFirst", false);
							}
						}
					}

				}
			}, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sends only the template id. The visible list is touched only in the response, and only on
	 * success.
	 */
	private void delSms(final SmsModelBean bean, final int index) {
		requestFactory.raiseRequest(this, new BaseDataTask(){
			@Override
			public String getUrl() {
				return ConstantsValue.SMS_MODEL_DEL_URL;
			}
			@Override
			public Map<String, ?> getParam() {
				Map<String, String> params = new HashMap<String, String>();
				System.out.println("templateId-------" + bean.getId());
				params.put("id", bean.getId());
				return params;
			}
			@SuppressWarnings({ "rawtypes"})
			@Override
			public void onResponse(ShsResult shs) {
				if(shs instanceof ShsResult){
					if(shs.isRet()){
						// The row is removed only after the server confirms the delete, using the
						// deleted bean itself rather than its position.
						list.remove(bean);
						adapter.notifyDataSetChanged();
					}else{
						// On a failed delete the row stays and only a toast is shown.
						toast("删除失败");
					}
				}
			}
		}, false);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		// Only RESULT_OK results for susCode get here, and those are expected to carry an Intent.
		// Only an addstate of true causes a reload.
		if(requestCode == susCode && resultCode == Activity.RESULT_OK){      
			boolean addstate = data.getBooleanExtra("addstate", false);
			System.out.println("onActivityResult----"+addstate);
			if(addstate){
				httpLoad();
			}
		}
		super.onActivityResult(resultCode, resultCode, data);  
	} 
	
	class MyAdapter extends BaseAdapter{
		private List<Object> list;
		/**
		 * -1 matches no position, so no row shows the marker until setSelected is given a valid
		 * index.
		 */
		int currentSelected = -1;  

		public MyAdapter(List<Object> list) {
			this.list = list;
			if(this.list == null){
				this.list = new ArrayList<Object>();
			}
		}

		public void setSelected(int index) {
			this.currentSelected = index;
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View scrollView, ViewGroup parent) {
			View v = scrollView;
			Holder holder;
			// Rows are inflated only when no recycled view is given. Otherwise the Holder stored
			// in the view's tag is reused.
			if(v == null){
				holder = new Holder();
				v = LayoutInflater.from(RongSmsCheckActivity.this).inflate(R.layout.activitiy_rong_sms_item, null);
				holder.text11 = (TextView)v.findViewById(R.id.text1);
				holder.selectedOk = (ImageView)v.findViewById(R.id.image1);
			}else{
				holder = (Holder) v.getTag();
			}
			// The cast relies on every list element being a SmsModelBean, which httpLoad
			// guarantees.
			SmsModelBean bean = (SmsModelBean) getItem(position);
			holder.text11.setText(bean.getTitle());
			holder.bean = bean;
			v.setTag(holder);
			// Edit mode removes the marker with GONE. Selection mode uses INVISIBLE for unselected
			// rows, so every row keeps the marker's space and rows stay aligned.
			if(state!=null && state.equals("isSettingActivity")){
				holder.selectedOk.setVisibility(View.GONE);
			}else{
				if(currentSelected==position){  
					holder.selectedOk.setVisibility(View.VISIBLE);  
				}  
				else  
				{  
					holder.selectedOk.setVisibility(View.INVISIBLE);  
				}  
			}
			return v;
		}
		class Holder{
			TextView text11;
			ImageView selectedOk;
			SmsModelBean bean;
		}
	}
	
}
