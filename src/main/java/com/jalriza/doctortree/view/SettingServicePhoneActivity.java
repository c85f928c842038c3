/*
 * Shows and saves the phone-consultation service settings. `loading()` fills the switch and the
 * two price fields from the map in the "data" extra. Each switch toggle sends the new state at
 * once through `commitData2Net`. `onReturn`, which the back key also triggers, checks the price
 * when the service is open, sends the state again, and only then leaves the screen. The shared
 * fields `etPrice`, `etVipPrice` and `data` carry the values between these steps and into the
 * request parameters.
 */
package com.jalriza.doctortree.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.CStatus;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.widget.CustomSwitch;
import com.jalriza.doctortree.widget.CustomTwoTextEdit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SettingServicePhoneActivity extends BaseAbsListViewActivity {
    public ArrayList<CStatus> statusList = new ArrayList<CStatus>();
    private CustomSwitch csSwitch;
    private LinearLayout llContainer;// 可变区域的容器
    private CustomTwoTextEdit cttePrice;
    private CustomTwoTextEdit ctteVipPrice;
    private EditText etText;
    private EditText etVipText;
    /**
     * Map taken from the "data" intent extra in `loading()`; `getParam` later reads its "did"
     * entry as the request id.
     */
    private HashMap<String, Object> data;
    /**
     * Trimmed texts of the two price fields, refreshed only in `onReturn`. A commit started from
     * the switch therefore sends whatever was last read there, which is empty before the first
     * `onReturn`.
     */
    private String etPrice = "";
    private String etVipPrice = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_service_phone);
        csSwitch = (CustomSwitch) findViewById(R.id.cs_switch);
        llContainer = (LinearLayout) findViewById(R.id.ll_variable);
        cttePrice = (CustomTwoTextEdit) findViewById(R.id.ctte_price);
        ctteVipPrice = (CustomTwoTextEdit) findViewById(R.id.setting_phone_vip_price);
        cttePrice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        // Status code "2" means the service is open and "1" means it is closed. The container is
        // shown before the commit when opening and hidden after it when closing; `INVISIBLE` keeps
        // its layout space.
        csSwitch.setOnSwichLis(new CustomSwitch.OnSwitchListner() {
            @Override
            public void OnSwitchClicked(boolean isOpen) {
                if (isOpen) {
                    llContainer.setVisibility(View.VISIBLE);
                    commitData2Net("2");
                } else {
                    commitData2Net("1");
                    llContainer.setVisibility(View.INVISIBLE);
                }
                llContainer.invalidate();
            }
        });
        etText = cttePrice.getEtPrice();
        etVipText = ctteVipPrice.getEtPrice();
        // Runs after the views and both `EditText` references are bound, because `loading()`
        // writes into them.
        loading();
    }

    @Override
    public void onReturn() {
        String istate = csSwitch.isShow() ? "2" : "1";
        etPrice = etText.getText().toString().trim();
        etVipPrice = etVipText.getText().toString().trim();
        // Only the open state is validated. An empty price, "abc" (a `NumberFormatException`) or
        // "9.5" (below 10) each show the same toast and return, so the screen stays open and
        // nothing is sent.
        if ("2".equals(istate)) {
            if (TextUtils.isEmpty(etPrice)) {
                toast(getString(R.string.phone_consult_price_less_than_10));
                return;
            }
            try {
                if (Double.parseDouble(etPrice) < 10) {
                    toast(getString(R.string.phone_consult_price_less_than_10));
                    return;
                }
            } catch (NumberFormatException e) {
                toast(getString(R.string.phone_consult_price_less_than_10));
                return;
            }
        }
        // Sends the state before `super.onReturn`, so the request is raised even though the
        // activity then closes.
        commitData2Net(istate);
        super.onReturn();
        AnimateFirstDisplayListener.displayedImages.clear();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key by returning true, so leaving the screen depends on `onReturn`
        // passing validation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onReturn();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * `getParam` reads `etPrice` and `etVipPrice` from the fields when it runs, not when this
     * method is called. A successful response is not acted on.
     */
    private void commitData2Net(final String status) {

        requestFactory.raiseRequest(this, new BaseDataTask() {
            @Override
            public void onResponse(ShsResult shs) {
                if (shs.isRet()) {

                }
            }

            @Override
            public String getUrl() {
                return ConstantsValue.UPDATE_SERVICE_PHONE;
            }

            @Override
            public Map<String, ? extends Object> getParam() {
                Map<String, String> param = new HashMap<String, String>();
                // When the status is not "2", both prices are sent as empty strings, so a closed
                // service never carries a price.
                if (!"2".equals(status)) {
                    param.put("price", "");
                    param.put("vipPrice", "");
                } else {
                    param.put("price", etPrice);
                    param.put("vipPrice", etVipPrice);
                }
                param.put("markClosed", status);
                param.put("type", "0");
                param.put("remark", "");
                param.put("id", MethodUtils.getValueFormMap("did", "", data));
                return param;
            }
        });
    }

    private void loading() {
        data = (HashMap<String, Object>) getIntent().getSerializableExtra("data");
        // Missing entries fall back to "20" for both prices and "0" for the close mark.
        String priceDetailData = MethodUtils.getValueFormMap("price", "20", data);
        String priceVipDetailData = MethodUtils.getValueFormMap("vipPrice", "20", data);
        String markDetailData = MethodUtils.getValueFormMap("markClose", "0", data);
        // A mark of "0" or "1" shows the service as closed and leaves the price fields untouched.
        // Any other value, such as "2", opens the switch and fills both prices.
        if (markDetailData.equals("0") || markDetailData.equals("1")) {
            llContainer.setVisibility(View.INVISIBLE);
            csSwitch.setSwichStatus(false);
        } else {
            csSwitch.setSwichStatus(true);
            cttePrice.getEtPrice().setText(priceDetailData);
            ctteVipPrice.getEtPrice().setText(priceVipDetailData);
            llContainer.setVisibility(View.VISIBLE);
        }
    }

    private void init() {


    }

}
