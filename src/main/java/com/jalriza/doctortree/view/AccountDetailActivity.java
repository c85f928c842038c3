/*
 * Shows one account transaction. It reads the trade number and reward flag from the intent, hides
 * the patient row for event rewards, and requests ACCOUNT_DETAIL for that trade number. Fields
 * from the response map are copied into string fields and then written to the text views.
 * setUpView must run before fillData, because fillData changes rlPatient's visibility and the
 * response fills the views.
 */
package com.jalriza.doctortree.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.MethodUtils;

import java.util.HashMap;
import java.util.Map;

public class AccountDetailActivity extends BaseActivity {


    /**
     * These are the intent extra keys; TRADENO is also sent as the request parameter name.
     */
    public static final String TRADENO = "tradeNo";
    public static final String ISEVENTREWARD = "isEventReward";
    private String doctorId;
    private String tradeNo;
    private String productName;
    private String productType;
    private String description;
    private String fee;
    private TextView tvType;
    private TextView tvMoney;
    private TextView tvTime;
    private TextView tvPatient;
    private TextView tvRemarks;
    private String paitentName;
    private String age;
    private String sex;
    private String date;
    private String strTradeNo;
    private RelativeLayout rlPatient;
    private boolean isEventReward;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_detail);
        setUpView();
        fillData();
    }

    private void setUpView() {
        tvType = (TextView) findViewById(R.id.tv_type);
        tvMoney = (TextView) findViewById(R.id.tv_money);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvPatient = (TextView) findViewById(R.id.tv_patient);
        tvRemarks = (TextView) findViewById(R.id.tv_remarks);
        rlPatient = (RelativeLayout) findViewById(R.id.rl_patient);
    }

    private void fillData() {
        Intent intent = getIntent();
        strTradeNo = intent.getStringExtra(TRADENO);
        // The flag is false when the caller does not pass it, so the patient row is shown.
        isEventReward = intent.getBooleanExtra(ISEVENTREWARD, false);

        if (isEventReward)
            rlPatient.setVisibility(View.GONE);
        else
            rlPatient.setVisibility(View.VISIBLE);

        getAccoutDetail();
    }

    private void getAccoutDetail() {

        requestFactory.raiseRequest(this, true, false, new BaseDataTask() {
            @Override
            public void onResponse(ShsResult shs) {
                // The screen is filled only when the call succeeds and data is a map; otherwise
                // the views keep their layout defaults.
                if (shs.isRet() && (shs.getData() instanceof Map<?, ?>)) {
                    @SuppressWarnings("unchecked") HashMap<String, Object> dataMap = (HashMap<String, Object>) shs
                            .getData();
                    // Parsing must finish before showData, which reads only the fields set here.
                    parseData(dataMap);
                    showData();
                }
            }

            @Override
            public String getUrl() {
                return ConstantsValue.ACCOUNT_DETAIL;
            }

            @Override
            public Map<String, ? extends Object> getParam() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(TRADENO, strTradeNo);
                return params;
            }
        });

    }

    private void parseData(HashMap<String, Object> dataMap) {
        // Each lookup passes an empty string as its default value.
        doctorId = MethodUtils.getValueFormMap("doctorId", "", dataMap);
        tradeNo = MethodUtils.getValueFormMap("tradeNo", "", dataMap);
        productName = MethodUtils.getValueFormMap("productName", "", dataMap);
        productType = MethodUtils.getValueFormMap("productType", "", dataMap);
        description = MethodUtils.getValueFormMap("description", "", dataMap);
        fee = MethodUtils.getValueFormMap("fee", "", dataMap);
        paitentName = MethodUtils.getValueFormMap("patientName", "", dataMap);
        age = MethodUtils.getValueFormMap("age", "", dataMap);
        sex = MethodUtils.getValueFormMap("sex", "", dataMap);
        date = MethodUtils.getValueFormMap("date", "", dataMap);
    }

    private void showData() {
        tvType.setText(productName);
        // The fee is shown exactly as received, after a yuan sign, with no number formatting.
        tvMoney.setText("¥" + fee);
        tvTime.setText(date);
        // Sex "1" shows as male, and any other value, including empty, shows as female. For
        // example, name "A", sex "2" and age "30" display as "A 女 30岁".
        tvPatient.setText(paitentName + " " + ("1".equals(sex) ? "男" : "女") + " " + age + "岁");
        tvRemarks.setText(description);
    }
}
