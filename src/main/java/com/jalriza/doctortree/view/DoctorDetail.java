/*
 * Shows a doctor's profile, fetched from the server for the "doctorId" extra, and lets the user
 * follow or unfollow the doctor or open a chat. upDate(false) runs once from onCreate to fill the
 * views. A tap on the follow button calls upDate(true), which fetches the profile again and, from
 * the fresh tId, either opens VerificationInforActivity for a result or asks the user to confirm
 * unfollowing. Each response stores doctorInfo and tId, and the click handler and goToChatActivity
 * later read them, so those fields must be filled before the chat button does its work. A
 * confirmed unfollow sends a delete request and, on success, closes the screen with RESULT_OK.
 */
package com.jalriza.doctortree.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.controller.AppEngine;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.service.RongYDataService;
import com.jalriza.doctortree.utils.ImageUtils;
import com.jalriza.widgets.DialogUtils;

import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能：医生信息详情页
 */

public class DoctorDetail extends BaseActivity implements View.OnClickListener {
    /**
     * Replaced in initData by the "doctorId" intent extra and sent as the only parameter of both
     * the detail and the delete requests.
     */
    private String doctorId = "";
    private TextView hospital, department, special, professional, name,tvAdd;

    private LinearLayout addFocus, sendMessage,llDown;
    /**
     * Request code for the VerificationInforActivity opened from the follow path; onActivityResult
     * compares against it.
     */
    private int TYPE_SEND = 0x459;
    private Boolean isSend = false;
    /**
     * tId is the follow id from the latest detail response, and an empty or null value means the
     * doctor is not followed. TYPE_TID keeps the tId from the first load only.
     */
    private String tId,TYPE_TID;
    private HashMap<String, Object> doctorInfo;
    private Boolean isSelf = false;
    private ImageView head,ivIv;
    /**
     * Holds the "group" intent extra. "yes", any other non-empty value, and empty each lead to a
     * different branch in onClick.
     */
    String  isGroup="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppEngine.addChatActivity(this);
        if (getIntent().hasExtra("group")){
            isGroup=getIntent().getStringExtra("group");
        }
        // The layout must be set before findViews, and the views must exist before addLis attaches
        // listeners and initData touches llDown.
        setContentView(R.layout.activity_doctor_detail);
        findViews();
        addLis();
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        doctorId = getIntent().getStringExtra("doctorId");
        isSelf = getIntent().getBooleanExtra("isSelf", false);
        // On the user's own profile the follow and message bar is hidden, so neither button can be
        // tapped.
        if (isSelf){
            llDown.setVisibility(View.GONE);
        }else {
            llDown.setVisibility(View.VISIBLE);
        }
        upDate(false);

    }

    /**
     * With flag false the response only refreshes the display. With flag true the tap is acted on
     * using the state just fetched, not the cached tId.
     */
    private void upDate(final boolean flag) {
        requestFactory.raiseRequest(mActivity, new BaseDataTask() {
            @Override
            public void onResponse(ShsResult shs) {
                // If the request fails or returns no data, the views stay as they were, and with
                // flag true no follow action is taken.
                if (!shs.isRet() || shs.getData() == null) {
                    return;
                }
                doctorInfo = (HashMap<String, Object>) shs.getData();
                String porit = (String) doctorInfo.get("portrait");
                ImageUtils.loadImageShortPath(porit, head);
                tId = (String) doctorInfo.get("tId");
                // TYPE_TID is captured only on the initial load and is not overwritten by later
                // refreshes triggered by taps.
                if (!flag) {
                    TYPE_TID = tId;
                }
                // An empty tId shows the follow label and icon; any other value shows the unfollow
                // label and icon.
                if (TextUtils.isEmpty(tId)) {
                    tvAdd.setText("关注");
                    ivIv.setBackgroundResource(R.drawable.add_focus);
                }else {
                    tvAdd.setText("取消关注");
                    ivIv.setBackgroundResource(R.drawable.delete_focus);
                }
                hospital.setText((String) doctorInfo.get("hospital"));
                department.setText((String) doctorInfo.get("departmentDetail"));
                professional.setText((String) doctorInfo.get("professional"));
                special.setText((String) doctorInfo.get("speciality"));
                name.setText((String) doctorInfo.get("name"));
                // For example, if the user unfollowed elsewhere and the server now returns an
                // empty tId, this tap opens verification rather than the unfollow dialog.
                if (flag) {
                    if (TextUtils.isEmpty(tId)) {
                        Intent inten = new Intent(mActivity, VerificationInforActivity.class);
                        inten.putExtra("doctorId", doctorId);
                        startActivityForResult(inten, TYPE_SEND);
                    } else {
                        deleteFocus();
                    }
                }
            }

            @Override
            public String getUrl() {
                return ConstantsValue.GET_DOCTOR_DETAILS;
            }

            @Override
            public Map<String, ? extends Object> getParam() {
                HashMap<String, String> param = new HashMap<>();
                param.put("doctorId", doctorId);
                return param;
            }
        });
    }

    private void addLis() {
        addFocus.setOnClickListener(this);
        sendMessage.setOnClickListener(this);
    }

    /**
     * 获取控件
     */
    private void findViews() {
        hospital = (TextView) findViewById(R.id.tvDetailHospital);
        department = (TextView) findViewById(R.id.tvDetailDepartment);
        special = (TextView) findViewById(R.id.tvDetailSpecial);
        professional = (TextView) findViewById(R.id.tvDetailProfessional);
        addFocus = (LinearLayout) findViewById(R.id.ll_addFocus);
        sendMessage = (LinearLayout) findViewById(R.id.ll_send_message);
        tvAdd = (TextView) findViewById(R.id.tv_addFocus);
        name = (TextView) findViewById(R.id.tvDetailName);
        head = (ImageView) findViewById(R.id.iv_detail_head);
        ivIv = (ImageView) findViewById(R.id.iv_iv);
        llDown= (LinearLayout) findViewById(R.id.down_add_focus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TYPE_SEND && resultCode == Activity.RESULT_OK) {
            isSend = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_addFocus:
                upDate(true);
                break;
            case R.id.ll_send_message:
                // When the doctor is not followed, verification is started without a request code,
                // so onActivityResult is not reached from this path.
                if(TextUtils.isEmpty(tId)){
                    Intent inten = new Intent(mActivity, VerificationInforActivity.class);
                    inten.putExtra("doctorId", doctorId);
                    startActivity(inten);
                }else {
                    // "yes" clears DiagnoseActivity.USERID and opens the discussion chat. Any
                    // other non-empty value closes this screen. An empty value opens the
                    // one-to-one chat.
                    if(isGroup!=null&&isGroup.length()>0){
                        if(isGroup.equals("yes")){
                            DiagnoseActivity.USERID=null;
                            goToChatActivity(OnlineDicussChatActivity.class);
                        }else{
                            finish();
                        }
                    }else{
                        goToChatActivity(OnlineChatActivity.class);
                    }
                }
                break;
        }
    }

    /**
     * Registers the doctor with RongYDataService as a friend, using the id, name and portrait from
     * doctorInfo, then passes the opposite id, tId and a fixed FromType of 3 in the "data" extra
     * together with the group flag.
     */
    private void goToChatActivity(Class<?> clazz) {
        Intent intent = new Intent(mActivity, clazz);
        RongYDataService.addFriend(new RongIMClient.UserInfo((String) doctorInfo.get("id"),
                (String) doctorInfo.get("name"), (String) doctorInfo.get("portrait")));
        HashMap<String, Object> maps = new HashMap<>();
        maps.put("oppositeId", (String) doctorInfo.get("id"));
        maps.put("tId", tId);
        maps.put("FromType", 3);
        intent.putExtra("data",maps);
        intent.putExtra("group",isGroup);
        intent.putExtra("isDocChat",true);
        startActivity(intent);
    }

    /**
     * 取消关注
     */
    private void deleteFocus() {
        // Only the confirm button has a listener, and it sends the delete request. Cancel just
        // closes the dialog.
        DialogUtils.showDialog(mActivity, "提示", "你是否要取消对该医生的关注", "确定", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                upDateDelete();
            }
        }, null);
    }

    private void upDateDelete() {
        requestFactory.raiseRequest(mActivity, new BaseDataTask() {
            @Override
            public void onResponse(ShsResult shs) {
                // setResult comes before finish so the caller receives RESULT_OK. If the request
                // fails, the screen stays open unchanged.
                if (shs.isRet()) {
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public String getUrl() {
                return ConstantsValue.DELETE_FOCUS;
            }

            @Override
            public Map<String, ? extends Object> getParam() {
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("doctorId", doctorId);
                return param;
            }
        });
    }
}
