/*
 * Offers three preset reasons for declining an extra appointment and returns the chosen one's
 * 1-based number to the caller under "msg". The first reason starts checked, a row tap updates
 * mMassge, and the confirm button hands that number back with RESULT_OK before closing.
 */
package com.jalriza.doctortree.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.jalriza.doctortree.R;
import com.jalriza.doctortree.widget.CNavigationBar;

import java.util.ArrayList;
import java.util.List;

/**
 * @类描述：出诊-回拒界面(快捷拒绝)
 */
public class OutPatientQueckDeclineActivity extends BaseActivity implements View.OnClickListener {

	CNavigationBar mTitleBar;
	private ListView mListView;
	Button mPositiveBtn;
	
	String mMassge;
	
	List<Object> mList = new ArrayList<Object>();
	QuickDeclineAdapter mAdapter= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_out_patient_quick_decline);

		// The list must be filled before init builds the adapter over it.
		initData();
		
		init();
	}

	private void init() {
		
		mTitleBar = (CNavigationBar) findViewById(R.id.cnb_titlebar);
		mListView = (ListView)findViewById(R.id.quick_decline_List);
		mPositiveBtn = (Button)findViewById(R.id.quick_decline_positive_btn);
		
		mPositiveBtn.setOnClickListener(this);
		
		mAdapter = new QuickDeclineAdapter(mList);
		mListView.setAdapter(mAdapter);
		
		mListView.setItemChecked(0, true);
		// Matches the row checked above, so confirming without any tap returns "1".
		mMassge = String.valueOf(1);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stores the position as a 1-based number, not the reason text: tapping the third
				// reason gives "3".
				mMassge = String.valueOf(position + 1);
			}
		});
	}

	private void initData() {
		mList.add("抱歉，近期加号已满，暂时不便加号。");
		mList.add("抱歉，近期身体不适，在家休息。");
		mList.add("抱歉，近期停诊，暂时不能加号。");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.quick_decline_positive_btn:
			Intent intent =  new Intent();
			// The extra carries the number as a string, not the reason text.
			intent.putExtra("msg", mMassge);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	public class QuickDeclineAdapter extends BaseAdapter {
		private List<Object> list;

		public QuickDeclineAdapter(List<Object> list) {
			// A null list is replaced with an empty one so that getCount and getItem still work.
			this.list = list;
			if (this.list == null)
				this.list = new ArrayList<Object>();
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				// A Holder is created only for a freshly inflated row. The tag is set again on
				// every call, so recycled rows keep their Holder.
				holder = new Holder();
				convertView = LayoutInflater.from(OutPatientQueckDeclineActivity.this).inflate(R.layout.custom_dialog_list_item_radio, null);
				holder.text11 = (CheckedTextView) convertView.findViewById(android.R.id.text1);
			} else {
				holder = (Holder) convertView.getTag();
			}
			String bean = (String) getItem(position);
			holder.text11.setText(bean);
			holder.bean = bean;
			convertView.setTag(holder);
			return convertView;
		}

		class Holder {
			CheckedTextView text11;
			String bean;
		}
	}

}
