/*
 * Loads a list of messages from the server into a ListView through MessageDetaiAdapter. Server
 * responses and the adapter share one list instance. The empty view is shown when the server
 * reports a count of zero. upData is called only with currentPage at 1, so each response replaces
 * the list contents rather than appending.
 */
package com.jalriza.doctortree.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.adapter.MessageDetaiAdapter;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.MethodUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageDetail extends BaseActivity {
	private ListView lv;
	private MessageDetaiAdapter adapter;
	private RelativeLayout emptyView;
	private int currentPage = 1, totalCount = 0, numLoad = 0;
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);

		emptyView = (RelativeLayout) findViewById(R.id.empty_view1);
		lv = (ListView) findViewById(R.id.lvMessage);
		upData(true);
		// The adapter wraps the same list that responses mutate, so notifyDataSetChanged is enough
		// to show new rows.
		adapter = new MessageDetaiAdapter(list, this);
		lv.setAdapter(adapter);
	}

	private void upData(boolean isFirst) {
		requestFactory.raiseRequest(isFirst, this, new BaseDataTask() {

			@Override
			public void onResponse(ShsResult shs) {
				if (shs.isRet()) {
					Object obj = shs.getData();
					if(obj instanceof HashMap<?, ?>) {
						HashMap<String,Object> map = (HashMap) obj;
						// The count arrives as a string and is parsed to decide whether the empty
						// view is shown.
						totalCount = Integer.parseInt((String) map.get("count"));
						ArrayList<HashMap<String,Object>> infoList = (ArrayList)map.get("list");
						
						if (totalCount == 0) {
							emptyView.setVisibility(View.VISIBLE);
						}

						// Page 1 clears the old rows so a reload does not stack duplicates.
						if (currentPage == 1) {
							list.clear();
						}

						list.addAll(infoList);
						// Duplicates are removed after merging, and numLoad records the size after
						// that removal.
						MethodUtils.removeRepeat(list);
						numLoad = list.size();

						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public String getUrl() {
				return ConstantsValue.GET_MESSAGE_DETAIL;
			}
		});
	}
}
