/*
 * Lists the user's settled payments, one row per settlement, each showing a date and an income in
 * 元. Tapping a row opens PaidDetailActivity with that row's date under DATE_PARAM. Data is loaded
 * once in onCreate. The reply is accepted either as a map holding "list" or as a bare list; both
 * end up in recordList, which the inner adapter and the click listener share.
 */
package com.jalriza.doctortree.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.widget.CNavigationBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 已支付记录：每次结算一行，点击进入该日期的支付详情
 */
public class PaidRecordActivity extends BaseActivity {

	private ListView lvPaidRecord;
	/**
	 * The adapter and the click listener both index this list by position.
	 */
	private ArrayList<HashMap<String, Object>> recordList = new ArrayList<HashMap<String, Object>>();
	private PaidRecordAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paid_record);
		CNavigationBar cnbTitle = (CNavigationBar) findViewById(R.id.cnb_titlebar);
		cnbTitle.setCenterText("已支付记录");
		lvPaidRecord = (ListView) findViewById(R.id.lv_paid_record);
		// This view shows when recordList is empty, including after a reply that held no list.
		lvPaidRecord.setEmptyView(findViewById(R.id.tv_paid_record_empty));
		adapter = new PaidRecordAdapter();
		lvPaidRecord.setAdapter(adapter);
		lvPaidRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// No header views are added to this ListView, so the click position is directly an
				// index into recordList.
				HashMap<String, Object> item = recordList.get(position);
				Intent intent = new Intent(mActivity, PaidDetailActivity.class);
				// The row's "date" string is all the detail screen gets; "" goes through when the
				// key is missing.
				intent.putExtra(PaidDetailActivity.DATE_PARAM, MethodUtils.getValueFormMap("date", "", item));
				startActivity(intent);
			}
		});
		loadData();
	}

	private void loadData() {
		requestFactory.raiseRequest(mActivity, new BaseDataTask() {

			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(ShsResult shs) {
				if (shs.isRet()) {
					Object obj = shs.getData();
					// If data is a map, its "list" entry is used; otherwise data itself is checked
					// as a list below.
					if (obj instanceof Map) {
						obj = ((Map<String, Object>) obj).get("list");
					}
					// The list is cleared before the type check, so a reply with no list empties
					// the screen and the empty view shows.
					recordList.clear();
					if (obj instanceof List) {
						recordList.addAll((List<HashMap<String, Object>>) obj);
					}
					adapter.notifyDataSetChanged();
				} else {
					// A failed request keeps the earlier rows and only shows the server message.
					toast(shs.getErrmsg());
				}
			}

			@Override
			public String getUrl() {
				return ConstantsValue.PAY_ACCOUNT_LIST;
			}
		}, true);
	}

	class PaidRecordAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return recordList.size();
		}

		@Override
		public Object getItem(int position) {
			return recordList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(mActivity, R.layout.paid_record_item, null);
				holder.tvDate = (TextView) convertView.findViewById(R.id.tv_paid_date);
				holder.tvIncome = (TextView) convertView.findViewById(R.id.tv_paid_income);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			HashMap<String, Object> item = recordList.get(position);
			holder.tvDate.setText(MethodUtils.getValueFormMap("date", "", item));
			// With a resultIncome of "120.5" the row reads "120.5元"; a missing value reads "0元".
			holder.tvIncome.setText(MethodUtils.getValueFormMap("resultIncome", "0", item) + "元");
			return convertView;
		}

		class Holder {
			TextView tvDate;
			TextView tvIncome;
		}
	}
}
