/*
 * Shows one patient's details to the doctor and acts on them. onCreate reads the "pId" extra,
 * binds the views, then asks the server for the patient; only when that response arrives are the
 * views filled and the click handlers attached, so no row reacts before a patient is loaded. Rows
 * open records, signs, group and remark screens, toggle VIP or blacklist after a confirm dialog,
 * or start a chat through a second server request. The patient field is replaced on every reload
 * and read by every handler; group and remark screens use request code 0, and a RESULT_OK back
 * from them reloads the patient.
 */
package com.jalriza.doctortree.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.controller.AppEngine;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.CPatient;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.service.RongYDataService;
import com.jalriza.doctortree.utils.ImageUtils;
import com.jalriza.doctortree.widget.CNavigationBar;
import com.jalriza.doctortree.widget.CircleImageView;
import com.jalriza.widgets.DialogUtils;

import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.Map;

public class MyPatientDetailsActivity extends BaseActivity {
    private RelativeLayout rlSigns;
    private RelativeLayout rlMedicalRecords;
    private RelativeLayout rlBlackList, rlVipList, rlGroupName, rlRemark;
    private RelativeLayout rlMedicalHistory;
    private TextView tvGname, groupNameRemark;
    private TextView tvMedicalHistory;
    private CheckBox cbBlackList, cbVipList;
    private CNavigationBar cnb_titlebar;
    private CircleImageView civPatientPortrait;
    private TextView tvPatientAgeAndSex;
    private TextView btnSendMsgToPatient;
    private TextView pNameTextView;
    private CPatient patient;
    /**
     * Empty unless the launching intent carries a "group" extra; "yes" opens the discussion chat,
     * any other non-empty value opens the one-to-one chat and closes this screen, and empty takes
     * the one-to-one path without closing.
     */
    private String isGroup = "";
    private String pId;
    /**
     * Both are copied from the patient on each load; backgID is handed to the group screen as
     * "gidDefu".
     */
    private String gName;
    private String backgID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_patient_details);
        try {
            // Runs before the pId check, so the activity is registered even when it finishes
            // straight away.
            AppEngine.addChatActivity(this);
            pId = getIntent().getStringExtra("pId");
            // A missing or empty pId closes the screen without any request or view binding.
            if (TextUtils.isEmpty(pId)) {
                finish();
            } else {
                if (getIntent().hasExtra("group"))
                    isGroup = getIntent().getStringExtra("group");
                // Views must be bound before the request, because its response handler writes
                // straight into them.
                findViews();
                getPatientInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts patientId=pId to BASE_URL + "group/patientInfo.json". A failed result changes nothing,
     * so views stay empty and no listeners are attached.
     */
    private void getPatientInfo() {
        requestFactory.raiseRequest(this, new BaseDataTask() {
            @Override
            public void onResponse(ShsResult shs) {
                if (shs instanceof ShsResult) {
                    ShsResult ret = shs;
                    if (ret.isRet()) {
                        // The data is assumed to be a HashMap; it is turned back into a JSON
                        // string and parsed with fastjson, so each map key fills the CPatient
                        // property of the same name.
                        HashMap<String, Object> map = (HashMap<String, Object>) ret
                                .getData();
                        String jsonString = JSON.toJSONString(map);
                        CPatient mCPatient = JSON.parseObject(
                                jsonString, CPatient.class);
                        patient = mCPatient;
                        onInfoCrea();
                    }
                }
            }

            @Override
            public String getUrl() {
                return ConstantsValue.BASE_URL + "group/patientInfo.json";
            }

            @Override
            public Map<String, ? extends Object> getParam() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("patientId", pId);
                return params;
            }
        });
    }

    /**
     * Runs after every successful load, including reloads from onActivityResult; listeners are set
     * again, and setOnClickListener replaces the earlier one rather than adding a second.
     */
    private void onInfoCrea() {
        initViewData();
        addListeners();
    }

    private void initViewData() {
        if (patient.getPortrait() != null) {
            ImageUtils.loadImageShortPath(patient.getPortrait(),
                    civPatientPortrait);
        }
        if (!TextUtils.isEmpty(patient.getName())) {
            pNameTextView.setText(patient.getName());
        }
        // Example: sex "0" and age "30" give "女30,岁"; sex "1", empty or any value but "0" gives
        // "男", and an empty age adds nothing.
        String age_sex = "";
        if (TextUtils.isEmpty(patient.getSex())) {
            age_sex += "男";
        } else if (patient.getSex().equals("0")) {
            age_sex += "女";
        } else {
            age_sex += "男";
        }
        if (!TextUtils.isEmpty(patient.getAge())) {
            age_sex += patient.getAge() + ",岁";
        }
        // "1" ticks the VIP box and "0" clears it; any other value leaves the box as it was, and
        // getVip() is called without a null check.
        if (patient.getVip().equals("1")) {
            cbVipList.setChecked(true);
        } else if (patient.getVip().equals("0")) {
            cbVipList.setChecked(false);
        }
        tvPatientAgeAndSex.setText(age_sex);
        tvMedicalHistory.setText(patient.getHistory());
        gName = patient.getGroupName();
        backgID = patient.getGroupId();
        tvGname.setText(gName);
        groupNameRemark.setText(patient.getRemark());
    }

    @Override
    public void onReturn() {
        // RESULT_OK is reported on every return, whether or not anything was changed here.
        setResult(RESULT_OK);
        super.onReturn();
    }

    private void addListeners() {
        rlMedicalRecords.setOnClickListener(listener);
        rlSigns.setOnClickListener(listener);
        rlBlackList.setOnClickListener(listener);
        rlVipList.setOnClickListener(listener);
        rlMedicalHistory.setOnClickListener(listener);
        btnSendMsgToPatient.setOnClickListener(listener);
        rlGroupName.setOnClickListener(listener);
        rlRemark.setOnClickListener(listener);
    }

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Every click is ignored while the patient has no dpid, which also covers any press
            // made before the first load.
            if (!TextUtils.isEmpty(patient.getDpid())) {
                switch (v.getId()) {
                    case R.id.rlMedicalRecords:
                        // 病历
                        Intent intent1 = new Intent(MyPatientDetailsActivity.this,
                                PatientMedicalRecordsActivity.class);
                        intent1.putExtra("data", patient);
                        startActivity(intent1);
                        break;
                    case R.id.rlSigns:
                        // 体征
                        Intent intent2 = new Intent(MyPatientDetailsActivity.this,
                                SignActivity.class);
                        intent2.putExtra("data", patient);
                        startActivity(intent2);
                        break;
                    case R.id.rlBlackList:

                        // The blacklist request is sent only from the positive button; the
                        // checkbox is not touched until the server answers.
                        DialogUtils.showDialog(MyPatientDetailsActivity.this, "提示",
                                "是否确认将该患者加入黑名单?加入黑名单后医患关系将解除，患者不能享受您的服务。", "确定", "取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The box is ticked once the server accepts, and the
                                        // screen then closes with RESULT_OK.
                                        addThisPatientToBlackList();
                                    }
                                }, null);

                        break;
                    case R.id.rlVipList:
                        DialogUtils.showDialog(MyPatientDetailsActivity.this, "提示",
                                "是否确认要更改该患者VIP设置?更改后，将影响患者VIP服务。", "确定", "取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The current box state picks the direction: ticked sends
                                        // the delete request, unticked sends the add. Because the
                                        // box only changes after a server success, it keeps
                                        // mirroring the last confirmed state.
                                        if (cbVipList.isChecked()) {
                                            delThisPatientToVipList();
                                        } else {
                                            addThisPatientToVipList();
                                        }
                                    }
                                }, null);
                        break;
                    case R.id.btnSendMsgToPatient:
                        // The null check covers a "group" extra that was present but held null.
                        if (isGroup != null && isGroup.length() > 0) {
                            if(isGroup.equals("yes")) {
                                canPlaceOrder(true);
                            }else{
                                goToChatActivity(OnlineChatActivity.class);
                                // finish() runs as soon as the chat request is raised, not after
                                // its response, so the chat screen is started from the response
                                // after this screen has begun closing.
                                finish();
                            }
                        } else {
                            canPlaceOrder(false);
                        }
                        break;
                    case R.id.rlGroupName:
                        // 分组
                        Intent intent4 = new Intent(MyPatientDetailsActivity.this,
                                MypatientChangerGroupNameActivity.class);
                        intent4.putExtra("patientId", patient.getPatientId());
                        intent4.putExtra("gidDefu", backgID);
                        // Group and remark screens share request code 0, so either one returning
                        // RESULT_OK triggers the same full reload.
                        startActivityForResult(intent4, 0);
                        break;
                    case R.id.rlGroupName_remark:
                        Intent intent = new Intent(MyPatientDetailsActivity.this,
                                PatientRemarkActivity.class);
                        // The remark screen receives the dpid under "pId", not the patientId used
                        // by the other screens.
                        intent.putExtra("pId", patient.getDpid());
                        intent.putExtra("remark", patient.getRemark());
                        startActivityForResult(intent, 0);
                        break;
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reload re-runs initViewData and addListeners, refreshing group name, remark and VIP
        // state from the server.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            getPatientInfo();
        }
    }

    private void canPlaceOrder(Boolean flag) {
        if (flag) {
            goToChatActivity(OnlineDicussChatActivity.class);
            // The static DiagnoseActivity.USERID is cleared right after the discussion chat
            // request is raised, before its response arrives.
            DiagnoseActivity.USERID = null;
        } else {
            goToChatActivity(OnlineChatActivity.class);
        }
    }

    /**
     * 进入会话界面
     */
    private void goToChatActivity(final Class<?> clazz) {
        // The intent is built here but only filled and started in the response; a failed result or
        // data that is not a HashMap opens no chat.
        final Intent intent = new Intent(MyPatientDetailsActivity.this, clazz);
        requestFactory.raiseRequest(this, new BaseDataTask() {
            @Override
            public void onResponse(ShsResult shs) {
                if (shs.isRet()) {
                    if (shs.getData() instanceof HashMap) {
                        // The patient is registered as a RongIM friend, with the portrait path
                        // expanded to a full image URL, before the chat starts.
                        RongYDataService.addFriend(new RongIMClient.UserInfo(patient.getPatientId(), patient.getName(), ImageUtils.getImgUrl(patient.getPortrait())));
                        HashMap<String, Object> row = (HashMap<String, Object>) shs.getData();
                        // The server row is reused as the chat's "data" extra, with "oppositeId"
                        // set to this patient's id.
                        row.put("oppositeId", patient.getPatientId());
                        intent.putExtra("group", isGroup);
                        intent.putExtra("data", row);
                        startActivity(intent);
                    }

                }
            }

            @Override
            public Map<String, ? extends Object> getParam() {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("patientId", patient.getPatientId());
                return params;
            }

            @Override
            public String getUrl() {
                return ConstantsValue.Send_Free_Chat;
            }
        });
    }

    // 将该患者加入黑名单
    private void addThisPatientToBlackList() {
        // Posts patientId to ADD_PATIENT_TO_BLACK_LIST; on a failed result nothing happens, with
        // no message and the screen left open.
        requestFactory.raiseRequest(this, new BaseDataTask() {
            @Override
            public void onResponse(ShsResult shs) {
                if (shs instanceof ShsResult) {
                    ShsResult ret = shs;
                    if (ret.isRet()) {
                        toast("加入黑名单成功");
                        cbBlackList.setChecked(true);
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }

            @Override
            public String getUrl() {
                return ConstantsValue.ADD_PATIENT_TO_BLACK_LIST;
            }

            @Override
            public Map<String, ? extends Object> getParam() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("patientId", patient.getPatientId());
                return params;
            }
        });
    }

    /**
     * The patient id goes both into the path and into the "pid" parameter; for id "42" the URL is
     * BASE_URL + "patientgroup/vip/add/42.json". The box is ticked only on success.
     */
    private void addThisPatientToVipList() {
        requestFactory.raiseRequest(this, new BaseDataTask() {
            @Override
            public void onResponse(ShsResult shs) {
                if (shs instanceof ShsResult) {
                    ShsResult ret = shs;
                    if (ret.isRet()) {
                        toast("设置VIP成功");
                        cbVipList.setChecked(true);
                    }
                }
            }

            @Override
            public String getUrl() {
                return String.format(ConstantsValue.BASE_URL
                        + "patientgroup/vip/add/%s.json", patient.getPatientId());
            }

            @Override
            public Map<String, ? extends Object> getParam() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("pid", patient.getPatientId());
                return params;
            }
        });
    }

    /**
     * Mirrors the add request using the "vip/del" path; on success the box is cleared, and a
     * failure leaves it ticked with no message.
     */
    private void delThisPatientToVipList() {
        requestFactory.raiseRequest(this, new BaseDataTask() {
            @Override
            public void onResponse(ShsResult shs) {
                if (shs instanceof ShsResult) {
                    ShsResult ret = shs;
                    if (ret.isRet()) {
                        toast("取消VIP成功");
                        cbVipList.setChecked(false);
                    }
                }
            }

            @Override
            public String getUrl() {
                return String.format(ConstantsValue.BASE_URL
                        + "patientgroup/vip/del/%s.json", patient.getPatientId());
            }

            @Override
            public Map<String, ? extends Object> getParam() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("pid", patient.getPatientId());
                return params;
            }
        });
    }

    private void findViews() {
        cnb_titlebar = (CNavigationBar) findViewById(R.id.cnb_titlebar);
        civPatientPortrait = (CircleImageView) findViewById(R.id.civPatientPortrait);
        tvPatientAgeAndSex = (TextView) findViewById(R.id.tvPatientAgeAndSex);
        rlMedicalRecords = (RelativeLayout) findViewById(R.id.rlMedicalRecords);
        rlSigns = (RelativeLayout) findViewById(R.id.rlSigns);
        rlBlackList = (RelativeLayout) findViewById(R.id.rlBlackList);
        rlVipList = (RelativeLayout) findViewById(R.id.rlVipList);
        cbBlackList = (CheckBox) findViewById(R.id.cbBlackList);
        cbVipList = (CheckBox) findViewById(R.id.cbVipList);
        rlMedicalHistory = (RelativeLayout) findViewById(R.id.rlMedicalHistory);
        tvMedicalHistory = (TextView) findViewById(R.id.tvMedicalHistory);
        btnSendMsgToPatient = (TextView) findViewById(R.id.btnSendMsgToPatient);
        rlGroupName = (RelativeLayout) findViewById(R.id.rlGroupName);
        // The group name view is R.id.groupName, while its clickable row is R.id.rlGroupName.
        tvGname = (TextView) findViewById(R.id.groupName);
        pNameTextView = (TextView) findViewById(R.id.tvPatientName);
        // The remark row uses R.id.rlGroupName_remark, the same id the click switch matches for
        // opening the remark screen.
        rlRemark = (RelativeLayout) findViewById(R.id.rlGroupName_remark);
        groupNameRemark = (TextView) findViewById(R.id.groupName_remark);

    }
}
