/*
 * First step of password recovery. It sends a text-message code to the entered phone number and
 * then verifies the code the user types. The send button starts a 60-second countdown before
 * raising the request, and SendMsg ends the countdown early if sending fails. The confirm button
 * checks the phone and code, asks the server to verify the code, and on success passes the number
 * and code to PasswordNewActivity and closes. Both click handlers overwrite the account field from
 * the phone input, and SendMsg reads it when building its URL.
 */
package com.jalriza.doctortree.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.widget.TimeCountButton;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码：验证手机号和短信码
 *
 */
public class PasswordRecoverActivity extends BaseActivity {
    private EditText etPasswordRecoverPhone;
    private EditText msg_value;
    private Button commit;
    private TimeCountButton sendmsg;
    /**
     * Shared by both click handlers and SendMsg. It holds the phone text from the most recent
     * click.
     */
    private String account;
    private String msgValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_recover);

        etPasswordRecoverPhone = (EditText) findViewById(R.id.etPasswordRecoverPhone);
        msg_value = (EditText) findViewById(R.id.msg_value);
        commit = (Button) findViewById(R.id.commit);
        sendmsg = (TimeCountButton) findViewById(R.id.btnPasswordRecoverNext);
        sendmsg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Read without trimming, so any spaces reach isPhone and the request URL.
                account = etPasswordRecoverPhone.getText().toString();
                // Empty input gets its own message before the format check. The confirm handler
                // has no such step and reports an empty number with the phone format message.
                if (TextUtils.isEmpty(account)) {
                    Toast.makeText(PasswordRecoverActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else if (!MethodUtils.isPhone(account)) {
                    toast(getString(R.string.phone_ts));
                    etPasswordRecoverPhone.requestFocus();
                } else {
                    // 开始倒计时并发送短信码
                    sendmsg.startCount(60);
                    requestFactory.raiseRequest(PasswordRecoverActivity.this,
                            new SendMsg(BaseDataTask.WebType.StringType));
                }
            }
        });
        commit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                account = etPasswordRecoverPhone.getText().toString();
                msgValue = msg_value.getText().toString();
                // The code is checked with isFitNote only after the phone passes. Whichever field
                // fails first gets focus.
                if (!MethodUtils.isPhone(account)) {
                    toast(getString(R.string.phone_ts));
                    etPasswordRecoverPhone.requestFocus();
                } else if (!MethodUtils.isFitNote(msgValue)) {
                    toast(getString(R.string.note_ts));
                    msg_value.requestFocus();
                } else {
                    // 校验短信码，通过后进入设置新密码页面
                    requestFactory.raiseRequest(PasswordRecoverActivity.this, new BaseDataTask() {
                        @Override
                        public void onResponse(ShsResult shs) {
                            if (shs.isRet()) {
                                Intent intent = new Intent(mActivity, PasswordNewActivity.class);
                                // The typed code travels as the authcode extra, and
                                // PasswordNewActivity sends it back with the new password.
                                intent.putExtra("mobile", account);
                                intent.putExtra("authcode", msgValue);
                                startActivity(intent);
                                finish();
                            }
                        }

                        @Override
                        public Map<String,? extends Object> getParam(){
                            HashMap<String, Object> params = new HashMap<String, Object>();
                            params.put("mobile", account);
                            // The check sends the mobile, the fixed type value "1" and the typed
                            // code.
                            params.put("type", "1");
                            params.put("code", msgValue);
                            return params;
                        }

                        @Override
                        public String getUrl() {
                            return ConstantsValue.CheckCode;
                        }
                    });
                }
            }
        });
    }

    /**
     * 发送短信码，失败时结束倒计时
     */
    public class SendMsg extends BaseDataTask {
        public SendMsg(BaseDataTask.WebType type) {
            super(type);
        }

        @Override
        public String getUrl() {
            // RESET_MSG_PASSWORD is a format string. The current account fills its placeholder, so
            // the phone number goes into the URL itself.
            return String.format(ConstantsValue.RESET_MSG_PASSWORD, account);
        }

        @Override
        public void onResponse(ShsResult shs) {
            // Success only shows a toast and lets the countdown keep running. Failure calls
            // endCount to stop it.
            if (shs.isRet()) {
                toast("短信码发送成功,请耐心等候");
            } else {
                sendmsg.endCount();
            }
        }
    }

}
