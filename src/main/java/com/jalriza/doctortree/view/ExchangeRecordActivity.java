/*
 * Lists the user's past exchanges, loaded once when the screen is created, with pulling turned
 * off. A successful reply either appends its rows to the list shared with the adapter or, when
 * there are none, sets an empty-state view. Tapping a row opens OrderDetailsActivity with that
 * row's order id and goods name.
 */
package com.jalriza.doctortree.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.adapter.ExchangeRecordAdapter;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 兑换记录
 */
public class ExchangeRecordActivity extends BaseActivity{

    private PullToRefreshListView prl;

    private ExchangeRecordAdapter adapter;

    private List<HashMap<String,Object>> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchangerecord);
        setUpView();
        setListener();
        // Loaded only here, so rows are added once per screen instance and never cleared.
        fillData();
    }

    private void setListener(){
        prl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                @SuppressWarnings("unchecked")
                HashMap<String,String> dataMap = (HashMap<String, String>) parent.getItemAtPosition(position);
                Intent intent = new Intent(ExchangeRecordActivity.this,OrderDetailsActivity.class);
                intent.putExtra(OrderDetailsActivity.ORDERID,dataMap.get("orderId"));
                // OrderDetailsActivity shows the goods text from this extra rather than from its
                // own reply.
                intent.putExtra(OrderDetailsActivity.GOODS_INFO,dataMap.get("goodsName"));
                startActivity(intent);
            }
        });
    }


    private void fillData(){
        requestFactory.raiseRequest(ExchangeRecordActivity.this, true, false, new BaseDataTask() {
            @Override
            public String getUrl() {
                return ConstantsValue.EXCHANGE_RECORD;
            }

            @Override
            public void onResponse(ShsResult shs) {
                if (shs.isRet()){
                    @SuppressWarnings("unchecked")
                    List<HashMap<String,Object>> dataList =  (List<HashMap<String, Object>>) shs.getData();
                    // A null or empty list counts as no records, and nothing is added to the
                    // adapter in that case.
                    if (dataList == null || dataList.isEmpty()){
                        prl.setEmptyView(View.inflate(prl.getContext(), R.layout.item_empty_view, null));
                    }else {
                        list.addAll(dataList);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    private void setUpView(){
        prl = (PullToRefreshListView) findViewById(R.id.prl);
        adapter = new ExchangeRecordAdapter(this,list);
        // DISABLED turns off both pull directions, matching the single load in onCreate.
        prl.setMode(PullToRefreshBase.Mode.DISABLED);
        prl.setAdapter(adapter);
    }
}
