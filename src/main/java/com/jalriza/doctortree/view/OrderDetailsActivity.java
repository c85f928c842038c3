/*
 * Shows one exchange order. The goods text comes from the launching intent, and the other fields
 * come from a detail request for the order id, made once in onCreate. The numeric status in the
 * reply picks both a label from a fixed table and the text colour.
 */
package com.jalriza.doctortree.view;

import android.os.Bundle;
import android.widget.TextView;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;

import java.util.HashMap;

/**
 * 订单详情
 */
public class OrderDetailsActivity extends BaseActivity{

    public static final String ORDERID = "orderId";

    public static final String GOODS_INFO = "goodsInfo";

    /**
     * Indexed by the reply's orderStatus, so the valid values run from "0" to "3", one per label.
     */
    private static final String [] orderStatus = {
            "已取消","待处理","配送中","已完成"
    };

    private String orderId;

    private String goodsInfo;

    //商品内容
    private TextView tvGoodsInfo;

    //消耗积分
    private TextView tvConsumeScore;

    //兑换时间
    private TextView tvExchangeTime;

    //订单编号
    private TextView tvOrderNumber;

    //订单状态
    private TextView tvOrderState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderdetails);
        beforeInit();
        setUpView();
        fillData();
    }

    private void beforeInit(){
        orderId = getIntent().getStringExtra(ORDERID);
        // Shown as-is in tvGoodsInfo, since the goods text is taken from this extra rather than
        // the reply.
        goodsInfo = getIntent().getStringExtra(GOODS_INFO);
    }

    private void setUpView(){
        tvGoodsInfo = (TextView) findViewById(R.id.tvGoodsInfo);
        tvConsumeScore = (TextView) findViewById(R.id.tvConsumeScore);
        tvExchangeTime = (TextView) findViewById(R.id.tvExchangeTime);
        tvOrderNumber = (TextView) findViewById(R.id.tvOrderNumber);
        tvOrderState = (TextView) findViewById(R.id.tvOrderState);
    }

    private void fillData(){
        requestFactory.raiseRequest(this, true, false, new BaseDataTask() {
            @Override
            public String getUrl() {
                return String.format(ConstantsValue.ORDER_DETAILS,orderId);
            }

            @Override
            public void onResponse(ShsResult shs) {
                if (shs.isRet()){
                    // Any exception while filling, such as a missing, non-numeric or out-of-range
                    // status, is caught and printed; the fields already set stay, and the status
                    // text and colour are skipped.
                    try {
                        @SuppressWarnings("unchecked")
                        HashMap<String, String> dataMap = (HashMap<String, String>) shs.getData();
                        tvGoodsInfo.setText(goodsInfo);
                        tvConsumeScore.setText(dataMap.get("payScore"));
                        tvExchangeTime.setText(dataMap.get("createDate"));
                        tvOrderNumber.setText(dataMap.get("orderId"));
                        // Example: orderStatus "2" selects the third label and, below, the blue
                        // colour; every other status uses the normal black colour.
                        tvOrderState.setText(orderStatus[Integer.parseInt(dataMap.get("orderStatus"))]);
                        if ("2".equals(dataMap.get("orderStatus"))){
                            tvOrderState.setTextColor(getResources().getColor(R.color.blue));
                        }else {
                            tvOrderState.setTextColor(getResources().getColor(R.color.font_normal_black));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
