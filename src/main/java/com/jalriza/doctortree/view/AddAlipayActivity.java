/*
 * Lets the doctor enter an Alipay account, prefilled from the stored doctor. Confirm rejects an
 * empty value and sends the account as "ali" to TiX_ali. On success it updates the stored doctor,
 * returns RESULT_OK and closes; on failure the screen stays open.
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

public class AddAlipayActivity extends BaseActivity {

    private EditText et_alipay_userid;
    private Button bt_confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_alipay);
        initView();
    }

    private void initView() {
        et_alipay_userid = (EditText) findViewById(R.id.et_alipay_userid);
        et_alipay_userid.setText(getDoctor().getAlipay());
        bt_confirm = (Button) findViewById(R.id.bt_confirm);
        bt_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The value is trimmed before both the empty check and the request, so surrounding
                // spaces are never sent.
                final String cardNo = et_alipay_userid.getText().toString().trim();
                if (MethodUtils.isStringNull(cardNo)) {
                    toast("支付宝账号不能为空");
                    et_alipay_userid.requestFocus();
                    return;
                }

                // cardNo is final so the anonymous task can read it in both getParam and
                // onResponse.
                requestFactory.raiseRequest(AddAlipayActivity.this, new BaseDataTask() {
                    @Override
                    public void onResponse(ShsResult shs) {
                        // A failed response does nothing here, so the user stays on the form and
                        // can retry.
                        if (shs.isRet()) {
                            // 添加成功
                            toast("提交成功");
                            CDoctor doctor = getDoctor();
                            doctor.setAlipay(cardNo);
                            // When the server returns a string it becomes chooseAdvance; other
                            // data types leave the stored value unchanged.
                            if (shs.getData() instanceof String) {
                                doctor.setChooseAdvance((String) shs.getData());
                            }
                            // The updated doctor is written back through setDoctor before the
                            // screen closes.
                            setDoctor(doctor, AddAlipayActivity.this);
                            // RESULT_OK tells the calling screen the account changed.
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }

                    @Override
                    public Map<String, ? extends Object> getParam() {
                        HashMap<String, Object> param = new HashMap<String, Object>();
                        param.put("ali", cardNo);
                        return param;
                    }

                    @Override
                    public String getUrl() {
                        return ConstantsValue.TiX_ali;
                    }
                });

            }
        });
    }

}
