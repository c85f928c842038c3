/*
 * Logs a user in with a phone number and a one-time code. The user enters a number and asks for an
 * SMS or voice code, then submits the number and a four-digit code after ticking the protocol
 * checkbox. Each successful code request starts a 60-second countdown. The countdowns are kept in
 * two counters and driven by delayed messages on one Handler, which tells the SMS and voice timers
 * apart by the message `what`. A successful login returns a token, which is saved with a client id
 * as headers; GetDoctorInfoTask then loads the doctor profile and opens HomeActivity, or clears
 * the login and falls back to LoginActivity.
 */
package com.jalriza.doctortree.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.controller.AppEngine;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.CDoctor;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.DeviceUniqueUtil;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.utils.SharedPreferencesHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 快速登录界面
 */
public class QuickLoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText etPhone; // 电话
    private EditText etVerCode; // 验证码
    private TextView tvVerCodeRight; // 获取验证码
    private EditText etInviteCode; // 邀请码
    private RelativeLayout rlConfirm;// 登录
    private TextView tvVoiceVerCode;
    private CheckBox pCheck;
    private TextView tvProtocol;
    /**
     * Seconds left before an SMS code can be requested again. It is set to 60 only when the server
     * accepts a request and is decremented once per handler tick.
     */
    private int currentCountDown = 0;
    /**
     * Seconds left on the voice-code button, handled the same way as the SMS counter but reached
     * through its own message tag.
     */
    private int currentVoiceCountDown = 0;
    /**
     * Message `what` for voice ticks. SMS ticks use 0, and the handler routes every other value to
     * the SMS branch.
     */
    private final int CURRENT_VOICE_COUNT_DOWN_TAG = 1;
    /**
     * Filled by RegisterAction when the login button is tapped. The login request's getParam reads
     * them later, so the values sent are the ones captured at tap time.
     */
    public String strPhone, strVerCode;     //手机号码，验证码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_login);
        setUpView();
        setListener();
    }

    @Override
    protected void onDestroy() {
        // Dropping all pending messages stops the self-rescheduling countdowns. Without this,
        // ticks could keep arriving and touching this screen's views for up to 60 seconds after it
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void setUpView() {
        etPhone = (EditText) findViewById(R.id.et_phone);
        etVerCode = (EditText) findViewById(R.id.et_verification_code);
        tvVerCodeRight = (TextView) findViewById(R.id.tv_verification_code_right);
        tvVoiceVerCode = (TextView) findViewById(R.id.tv_voice_verification_code);
        etInviteCode = (EditText) findViewById(R.id.et_invite_code);
        pCheck = (CheckBox)findViewById(R.id.cbLoginNewAccountAgreeProtocol);
        tvProtocol = (TextView)findViewById(R.id.tvProtocol);
        rlConfirm = (RelativeLayout) findViewById(R.id.rl_confirm);
    }

    private void setListener() {
        tvVerCodeRight.setOnClickListener(this);
        tvVoiceVerCode.setOnClickListener(this);
        tvProtocol.setOnClickListener(this);
        // The login button has its own listener class, so it never reaches this activity's onClick
        // switch.
        rlConfirm.setOnClickListener(new RegisterAction());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_verification_code_right:
                // The SMS branch checks for an empty field first, then the format. A bad format
                // shows a toast, focuses the field and breaks out of the switch without sending
                // anything.
                if (!TextUtils.isEmpty(etPhone.getText())) {
                    String phone = etPhone.getText().toString().trim();
                    boolean f = MethodUtils.isPhone(phone);
                    if (!f) {
                        toast(getString(R.string.phone_ts));
                        etPhone.requestFocus();
                        break;
                    }
                    // The code button stays enabled until the response arrives; it is disabled
                    // only in onResponse.
                    requestVeriCode(phone);
                } else {
                    toast(getString(R.string.input_phone_num));
                }
                break;
            case R.id.tv_voice_verification_code:
                // Same two checks as the SMS branch, but this one asks for a voice code.
                if(!TextUtils.isEmpty(etPhone.getText())){
                    String phone = etPhone.getText().toString().trim();
                    boolean f = MethodUtils.isPhone(phone);
                    if (!f) {
                        toast(getString(R.string.phone_ts));
                        etPhone.requestFocus();
                        break;
                    }
                    getVoiceCode(phone);
                }else{
                    toast(getString(R.string.input_phone_num));
                }
                break;
            case R.id.tvProtocol:
	        	// Opens the user protocol in the shared web view screen, passing the url and title
	        	// inside a HashMap under the "data" extra.
	        	Intent intent = new Intent(this, CommonWebViewActivity.class);
	        	HashMap<String, Object> data = new HashMap<String, Object>();
	        	data.put("url", ConstantsValue.USER_PROTOCOL_URL);
	        	data.put("title", getString(R.string.net_protocol));
	        	intent.putExtra("data", data);
	        	startActivity(intent);
	        	break;
            default:
                break;
        }
    }

    /**
     * The client id is the text "android " followed by the device-unique info. It is sent as the
     * "client" header on the login request and saved with the token afterwards.
     */
    public String getClientId() {
        String value = "android ";
        value += DeviceUniqueUtil.getDeviceUniqueInfo(mActivity);
        return value;
    }

    /**
     * Finishes this screen after starting HomeActivity, so going back does not return to the login
     * form.
     */
    private void enterHomeActivity() {
        Intent intent = new Intent(mActivity, HomeActivity.class);
        startActivity(intent);
        finish();
    }
    
    /**
     * 获取语音验证码
     *
     * @param phone
     */
    private void getVoiceCode(final String phone) {
        requestFactory.raiseRequest(QuickLoginActivity.this, new BaseDataTask() {

            @Override
            public void onResponse(ShsResult shs) {
                // Since shs is already typed ShsResult, this check only rules out null.
                if (shs instanceof ShsResult) {
                    if (shs.isRet()) {
                        // Disables the voice button and changes its colour, then schedules the
                        // first tick 1000 ms later. Unlike the SMS button, its text is not changed
                        // per tick; it is restored when the counter reaches 0.
                        tvVoiceVerCode.setEnabled(false);
                        tvVoiceVerCode.setTextColor(Color.parseColor("#888888"));
                        currentVoiceCountDown = 60;
                        handler.sendEmptyMessageDelayed(CURRENT_VOICE_COUNT_DOWN_TAG, 1000);
                    } else {
                        toast(shs.getErrmsg());
                    }
                }
            }

            @Override
            public String getUrl() {
                // The phone number goes into the URL format and is also sent as the "mobile"
                // parameter.
                return String.format(ConstantsValue.VOICE_VERI_CODE_FOR_QUICK_LOGIN, phone);
            }

            @Override
            public Map<String, ? extends Object> getParam() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", phone);
                return params;
            }
        });
    }


    private void requestVeriCode(final String phone) {
        requestFactory.raiseRequest(QuickLoginActivity.this, new BaseDataTask() {

            @Override
            public void onResponse(ShsResult shs) {
                if (shs instanceof ShsResult) {
                    if (shs.isRet()) {
                        tvVerCodeRight.setEnabled(false);
                        currentCountDown = 60;
                        // `what` 0 sends these ticks to the SMS branch of the handler.
                        handler.sendEmptyMessageDelayed(0, 1000);
                    } else {
                        toast(shs.getErrmsg());
                    }
                }
            }

            @Override
            public String getUrl() {
                return String.format(ConstantsValue.SMS_VERI_CODE_FOR_QUICK_LOGIN, phone);
            }

            @Override
            public Map<String, ? extends Object> getParam() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", phone);
                return params;
            }
        });
    }

    /**
     * Each message decrements one counter and reschedules itself while the counter is still
     * positive. Example for SMS: the counter starts at 60, the first tick shows resend 59, and the
     * sixtieth tick reaches 0, restores the label and re-enables the button, about 60 s after the
     * request.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == CURRENT_VOICE_COUNT_DOWN_TAG) {
                currentVoiceCountDown--;
                if (currentVoiceCountDown > 0) {
                    handler.sendEmptyMessageDelayed(CURRENT_VOICE_COUNT_DOWN_TAG, 1000);
                } else {
                    tvVoiceVerCode.setTextColor(Color.parseColor("#15BEDE"));
                    tvVoiceVerCode.setText(getString(R.string.voice_verification_code));
                    tvVoiceVerCode.setEnabled(true);

                }
            } else {
                currentCountDown--;
                if (currentCountDown > 0) {
                    // Label is the resend string followed by the seconds left, for example the
                    // resend text then 59 on the first tick.
                    tvVerCodeRight.setText(getString(R.string.resend) + currentCountDown);
                    handler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    tvVerCodeRight.setText(getString(R.string.get_verification_code));
                    tvVerCodeRight.setEnabled(true);

                }
            }

        }
    };

    /**
     * Loads the logged-in doctor's profile using the headers saved by the login step, then picks
     * the next screen based on the result.
     */
    public class GetDoctorInfoTask extends BaseDataTask {
        private boolean isStartActivity = false; // 是否启动界面
        public GetDoctorInfoTask(boolean isStartActivity) {
            this.isStartActivity = isStartActivity;
        }
        @Override
        public String getUrl() {
            return ConstantsValue.GET_DOCTOR;
        }

        @Override
        public void onResponse(ShsResult shs) {
            if (shs.isRet() && shs.getData() != null) {
                // The untyped data is written to JSON text and parsed back so that fastjson can
                // map it onto CDoctor fields.
                String json = JSON.toJSONString(shs.getData());
                CDoctor cDoctor = JSON.parseObject(json, CDoctor.class);
                BaseActivity.setDoctor(cDoctor, getApplicationContext()); //设置医生信息
                // The portrait is stored separately under the "photo" key, next to the doctor set
                // on BaseActivity.
                SharedPreferencesHelper.getInstance(mActivity).put("photo", cDoctor.getPortrait());
                Intent intent = new Intent(mActivity, HomeActivity.class);
                // Other activities, except HomeActivity, are cleared before HomeActivity starts
                // and this screen finishes.
                AppEngine.destroyAcivitiesButHomeActivity();
                startActivity(intent);
                finish();
            } else {
                // A failed or empty profile response undoes the login: it shows a toast, clears
                // the stored login info and sends the user back to LoginActivity.
                toast(getString(R.string.fail_to_get_userinfo_try_again));
                BaseActivity.clearLoginInfo(mActivity);
                Intent intent = new Intent(mActivity, LoginActivity.class);
                startActivity(intent);
                AppEngine.destroyAcivitiesButHomeActivity();
                finish();
            }
        }
    }


    /**
     * Checks run in this order: protocol ticked, phone not empty, code not empty, code exactly 4
     * characters, phone format. The first failing check shows its message and returns, so no
     * request is made.
     */
    public class RegisterAction implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            strPhone = etPhone.getText().toString().trim();
            // The code is not trimmed, unlike the phone, so " 1234" has length 5 and fails the
            // length check.
            strVerCode = etVerCode.getText().toString();
            if(!pCheck.isChecked()){
            	// 未勾选同意用户协议
            	Toast.makeText(QuickLoginActivity.this, getString(R.string.read_and_agree_protocol), Toast.LENGTH_SHORT).show();
            	return;
            }
            if (TextUtils.isEmpty(strPhone)) {
                Toast.makeText(QuickLoginActivity.this, getString(R.string.account_not_null), Toast.LENGTH_SHORT).show();
                etPhone.requestFocus();
                return;
            }
            if (TextUtils.isEmpty(strVerCode)) {
                toast(getString(R.string.veri_not_null));
                return;
            }
            if (strVerCode.length() != 4) {
                toast(getString(R.string.verification_code_is4));
                return;
            }

            boolean f = MethodUtils.isPhone(strPhone);
            if (!f) {
                toast(getString(R.string.phone_ts));
                etPhone.requestFocus();
                return;
            }

            //发起网络请求
            requestFactory.raiseRequest(QuickLoginActivity.this, new BaseDataTask() {

                @Override
                public void onResponse(ShsResult shs) {
                    if (shs.isRet()) {
                        Map<String, String> headers = new HashMap<String, String>();
                        // The token is turned into text by concatenation, so a null data value
                        // becomes the string "null".
                        headers.put("shstoken", shs.getData() + "");
                        headers.put("client", getClientId());
                        // The same map is handed to setHeader and then persisted, keeping the
                        // token and client id together.
                        setHeader(headers);
                        SharedPreferencesHelper.getInstance(mActivity).put(headers); // 保存登录凭证和客户端标识
                        // The profile request is raised only after the token headers are in place,
                        // because GetDoctorInfoTask sends no credentials of its own.
                        requestFactory.raiseRequest(QuickLoginActivity.this, true, false, new GetDoctorInfoTask(true)); //获取医生信息
                    } else {
                        toast(shs.getErrmsg());
                    }
                }

                @Override
                public Map<String, ? extends Object> getParam() {
                    HashMap<String, Object> param = new HashMap<String, Object>();
                    param.put("mobile", strPhone);
                    param.put("authcode", strVerCode);
                    return param;
                }

                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> param = new HashMap<String, String>();
                    param.put("client", getClientId());
                    return param;
                }

                @Override
                public String getUrl() {
                    return ConstantsValue.QUICK_LOGIN_URL;
                }
            });
        }
    }
}
