/*
 * Final step of password recovery. It takes the mobile number and verification code passed in the
 * intent, checks the two new password entries, and sends the first with them to the reset
 * endpoint. On success it clears the stored login, opens LoginActivity and closes this screen.
 */
package com.jalriza.doctortree.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.MethodUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 忘记密码
 * 
 */
public class PasswordNewActivity extends BaseActivity {
    private EditText pass1;
    private EditText pass2;
    private Button commit;
    private String account;
    private String authcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_new);

        // Both extras are put there by PasswordRecoverActivity once the code has been verified. If
        // either is absent it stays null and is still placed in the request parameters.
        authcode = getIntent().getStringExtra("authcode");
        account = getIntent().getStringExtra("mobile");

        pass1 = (EditText) findViewById(R.id.pass1);
        pass2 = (EditText) findViewById(R.id.pass2);
        commit = (Button) findViewById(R.id.commit);
        commit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Entries are trimmed before checking, so leading and trailing spaces are neither
                // validated nor sent.
                final String pass1V = pass1.getText().toString().trim();
                final String pass2V = pass2.getText().toString().trim();

                // Checks run in order and stop at the first failure. Each entry must pass
                // isFitPassword, and then the two must match exactly. A mismatch puts focus back
                // on the first field.
                if (!MethodUtils.isFitPassword(pass1V)) {
                    // 长度不够
                    toast(getString(R.string.pwd_ts));
                    pass1.requestFocus();
                } else if (!MethodUtils.isFitPassword(pass2V)) {
                    // 长度不够
                    toast(getString(R.string.pwd_ts));
                    pass2.requestFocus();
                } else if (!pass1V.equals(pass2V)) {
                    // 不相同
                    toast(getString(R.string.pwd_update_two_error));
                    pass1.requestFocus();
                } else {
                    // 正常的结果
                    requestFactory.raiseRequest(PasswordNewActivity.this, new BaseDataTask() {
                        @Override
                        public void onResponse(ShsResult shs) {
                            // A failed reset does nothing here, which leaves the user on this
                            // screen to try again.
                            if (shs.isRet()) {
                                toast(getString(R.string.pwd_reset_ok));
                                // Clears the saved login data, opens the login screen, and
                                // finishes this activity so that back does not return to it.
                                clearLoginInfo(mActivity);
                                Intent intent = new Intent(mActivity,LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }

                        @Override
                        public Map<String,? extends Object> getParam(){
                            HashMap<String, Object> params = new HashMap<String, Object>();
                            // The reset sends the mobile, the first trimmed password, and the
                            // authcode verified on the previous screen.
                            params.put("mobile", account);
                            params.put("passwd", pass1V);
                            params.put("authcode", authcode);
                            return params;
                        }

                        @Override
                        public String getUrl() {
                            return ConstantsValue.RESET_PASSWORD;
                        }
                    });
                }
            }

        });
    }

}
