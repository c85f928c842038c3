/*
 * Shows the doctor's blacklisted patients and lets each one be removed or restored. onCreate
 * requests the list, and on success the response data becomes blackList (maps with portrait,
 * patientId and name) and init attaches MyBaseAdapter to the ListView. Each row's two buttons
 * carry the patientId as their tag. Tapping either asks for confirmation and then sends a request;
 * a successful reply drops matching rows from blackList and refreshes the adapter. The delete
 * request sends the id as a parameter, while the restore request appends pid to its URL.
 */
package com.jalriza.doctortree.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.ImageUtils;
import com.jalriza.doctortree.utils.MethodUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 黑名单
 *
 */
public class BlacklistActivity extends BaseActivity{
	
	/**
	 * Assigned from the load response even when isRet is false. getCount treats null as zero rows.
	 */
	private ArrayList<HashMap<String, Object>> blackList;
	/**
	 * Null until init runs, which happens only after a successful load; the row buttons that
	 * trigger the later requests exist only after that.
	 */
	private MyBaseAdapter adapter;
	/**
	 * Set on every button tap, and read when the restore URL is built.
	 */
	private String pid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blacklist);
		loading();
	}
	
	/**
	 * The local ListView named blackList hides the field of the same name only inside this method.
	 */
	private void init() {
		ListView blackList;
		blackList = (ListView) findViewById(R.id.lvBlackList);
		adapter = new MyBaseAdapter();
		blackList.setAdapter(adapter);
	}

	class MyBaseAdapter extends BaseAdapter{

		/**
		 * A single holder field shared by all rows; getView reassigns it before each use, so it is
		 * only meaningful during that call.
		 */
		private ViewHolder vh;

		@Override
		public int getCount() {
			return blackList != null ? blackList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HashMap<String, Object> blackItemData = blackList.get(position);
			// A row view is inflated only when no recycled view is offered. Its holder is kept as
			// the view's tag, so recycled rows skip the findViewById calls.
			if(convertView == null){
				convertView = View.inflate(BlacklistActivity.this, R.layout.item_black_list, null);
				vh = new ViewHolder();
				vh.iv = (ImageView)convertView.findViewById(R.id.iv_black_list);
				vh.tv = (TextView)convertView.findViewById(R.id.tv_black_list);
				vh.bt = (Button)convertView.findViewById(R.id.bt_black_list_delete);
				vh.bt_hf = (Button)convertView.findViewById(R.id.bt_black_list_hf);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			// Each lookup passes "" as the default value used for the key in this row's map.
			String imgPath = MethodUtils.getValueFormMap("portrait", "", blackItemData);
			String patientId = MethodUtils.getValueFormMap("patientId", "", blackItemData);
			String patientName = MethodUtils.getValueFormMap("name", "", blackItemData);
			
			String imagePath = ImageUtils.getImgUrl(imgPath);
	        //显示头像
	        ImageUtils.loadImage(vh.iv, imagePath);
	        
			vh.tv.setText(patientName);
			// Tags and listeners are set again on every bind, because a recycled row may have
			// shown a different patient before.
			vh.bt.setTag(patientId);
			vh.bt_hf.setTag(patientId);
			vh.bt.setOnClickListener(new MyOnClickListener());
			vh.bt_hf.setOnClickListener(new MyHfOnClickListener());
			
			return convertView;
		}

	}
	
	private class ViewHolder{
		ImageView iv;
		TextView tv;
		Button bt; // 删除
		Button bt_hf; // 恢复
	}
	/**
	 * 删除黑名单
	 */
	private class MyOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
        	// The tag is the patientId string set in getView.
        	final String id = (String) v.getTag();
        	// pid is overwritten on every tap. The delete request sends the captured id, and its
        	// response removes rows matching that id.
        	pid = id;
			AlertDialog.Builder builder = new AlertDialog.Builder(BlacklistActivity.this);
			builder.setTitle("提醒");
			builder.setMessage("是否移除黑名单");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The request is sent only when the user confirms; cancelling just closes the
					// dialog.
					commit2Net(id);
				}

			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}

		private void commit2Net(final String id) {
			requestFactory.raiseRequest(BlacklistActivity.this, new BaseDataTask(){

				@Override
				public void onResponse(ShsResult shs) {
					// Rows are removed only on success, by comparing each row's patientId string
					// with the id sent.
					if (shs.isRet()) {
				        			
		        		for (int i = 0; i < blackList.size(); i++) {
		        			HashMap<String, Object> item = blackList.get(i);
		        			String qid = MethodUtils.getValueFormMap("patientId", "", item);
							if(id.equals(qid)){
								blackList.remove(i);
							}
						}
		        		adapter.notifyDataSetChanged();
		        			
					} 
				}

				@Override
				public String getUrl() {
					return ConstantsValue.UPDATE_DELETE_BLACKLIST;
				}

				@Override
				public Map<String, ? extends Object> getParam() {
					// The patient to delete is sent as a request parameter rather than in the URL.
					Map<String, String> deleteMap = new HashMap<String, String>();
					deleteMap.put("patientId", id);
					return deleteMap;
				}
				
				
			});
			
		}

	}
	
	/**
	 * 从黑名单恢复患者
	 */
	private class MyHfOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
        	final String id = (String) v.getTag();
        	pid = id;
			AlertDialog.Builder builder = new AlertDialog.Builder(BlacklistActivity.this);
			builder.setTitle("提醒");
			builder.setMessage("是否确认将该患者从黑名单恢复，恢复后将与您建立医患关系，患者将正常使用服务。");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					commit2Net(id);
				}

			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}

		protected void commit2Net(final String id) {
			requestFactory.raiseRequest(BlacklistActivity.this, new BaseDataTask(){
				@Override
				public void onResponse(ShsResult shs) {
					if (shs.isRet()) {
				        			
		        		for (int i = 0; i < blackList.size(); i++) {
		        			HashMap<String, Object> item = blackList.get(i);
		        			String qid = MethodUtils.getValueFormMap("patientId", "", item);
							if(id.equals(qid)){
								blackList.remove(i);
							}
						}
		        		adapter.notifyDataSetChanged();
		        			
					} 
					
				}

				@Override
				public String getUrl() {
					// For example, if pid is "42", the URL is UPDATE_HF_BLACKLIST followed by
					// "?patientId=42".
					String result =ConstantsValue.UPDATE_HF_BLACKLIST + "?patientId=" + pid;
					return result;
				}
				
			});
			
		}

	}
	
	private void loading() {
		requestFactory.raiseRequest(BlacklistActivity.this, new BaseDataTask(){

			@Override
			public void onResponse(ShsResult shs) {
				// The data is taken before the success check; the adapter is set up only when
				// isRet is true, otherwise the list is never shown.
				blackList = (ArrayList<HashMap<String, Object>>) shs.getData();
				if(shs.isRet()){
					
					init();
					
				}
			}

			@Override
			public String getUrl() {
				return ConstantsValue.GET_SETTING_BLACKLIST;
			}
			
		});
		
	}
}
