/*
 * A bank-card form. Card number, bank, holder name and sub-branch are prefilled from the stored
 * doctor, and the identity card field starts empty. Confirm validates the five fields in screen
 * order and posts them to TiX_Bank. On success only the card number, bank name and sub-branch are
 * saved back to the doctor, and the screen returns RESULT_OK.
 */
package com.jalriza.doctortree.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.CDoctor;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.MethodUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加银行卡页面
 */

public class AddBankCardActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_bank_card_no;
    private EditText et_bank_name;
    private EditText et_bank_card_user_name;
    private EditText et_urban_and_sub_accounts;
    private EditText et_identity_card;
    private Button bt_confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank_card);
        initView();
    }

    private void initView() {
        et_bank_card_no = (EditText) findViewById(R.id.et_bank_card_no);
        et_bank_name = (EditText) findViewById(R.id.et_bank_name);
        et_bank_card_user_name = (EditText) findViewById(R.id.et_bank_card_user_name);
        et_urban_and_sub_accounts = (EditText) findViewById(R.id.et_urban_and_sub_accounts);
        et_identity_card = (EditText) findViewById(R.id.et_identity_card);
        bt_confirm = (Button) findViewById(R.id.bt_confirm);

        // Prefill only covers fields the doctor object holds; the identity card must be typed each
        // time.
        et_bank_card_no.setText(getDoctor().getBankcard());
        et_bank_name.setText(getDoctor().getBankname());
        // The holder name defaults to the doctor's own name but can be edited.
        et_bank_card_user_name.setText(getDoctor().getName());
        et_urban_and_sub_accounts.setText(getDoctor().getSubBankName());

        bt_confirm.setOnClickListener(this);
    }

    /**
     * The activity itself is the click listener; only the confirm button is handled.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_confirm:
                final String cardNo = et_bank_card_no.getText().toString().trim();
                final String bankName = et_bank_name.getText().toString().trim();
                final String khh = et_urban_and_sub_accounts.getText().toString().trim();
                final String name = et_bank_card_user_name.getText().toString().trim();
                final String idcard = et_identity_card.getText().toString().trim();

                // Checks run in this order, and the first failure shows a toast, focuses that
                // field and returns. For example, a numeric card with an empty bank name stops at
                // the bank name check.
                if (!MethodUtils.isNumber(cardNo)) {
                    toast("银行卡号必须是数字");
                    et_bank_card_no.requestFocus();
                    return;
                }
                if (MethodUtils.isStringNull(bankName)) {
                    toast("开户行不能为空");
                    et_bank_name.requestFocus();
                    return;
                }
                if (MethodUtils.isStringNull(name)) {
                    toast("持卡人姓名不能为空");
                    et_bank_card_user_name.requestFocus();
                    return;
                }
                if (MethodUtils.isStringNull(khh)) {
                    toast("开户支行不能为空");
                    et_urban_and_sub_accounts.requestFocus();
                    return;
                }
                if (MethodUtils.isStringNull(idcard)) {
                    toast("身份证信息不能为空");
                    et_identity_card.requestFocus();
                    return;
                }
                // The trimmed values are final so the anonymous task sends exactly what was
                // validated.
                requestFactory.raiseRequest(this, new BaseDataTask() {
                    @Override
                    public void onResponse(ShsResult shs) {
                        if (shs.isRet()) {
                            // 添加成功
                            toast("提交成功");
                            // Holder name and identity card are sent to the server but not stored
                            // on the doctor.
                            CDoctor doctor = getDoctor();
                            doctor.setBankcard(cardNo);
                            doctor.setBankname(bankName);
                            doctor.setSubBankName(khh);
                            // When the server returns a string it becomes chooseAdvance; other
                            // data types leave it unchanged.
                            if (shs.getData() instanceof String) {
                                doctor.setChooseAdvance((String) shs.getData());
                            }
                            setDoctor(doctor, AddBankCardActivity.this);
                            // RESULT_OK lets the caller refresh its card display after this screen
                            // finishes.
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }

                    @Override
                    public Map<String, ? extends Object> getParam() {
                        HashMap<String, Object> param = new HashMap<String, Object>();
                        // These parameter names are the keys the TiX_Bank request carries.
                        param.put("bankName", bankName);
                        param.put("bankCard", cardNo);
                        param.put("holderName", name);
                        param.put("subBankName", khh);
                        param.put("identityCard", idcard);
                        return param;
                    }

                    @Override
                    public String getUrl() {
                        return ConstantsValue.TiX_Bank;
                    }
                });
                break;

            default:
                break;
        }

    }
}
