/*
 * Shows one pending patient request, passed in as a row map, and lets the doctor pass or refuse
 * it. onCreate reads the map, finds the views, wires the buttons and fills the views, in that
 * order, because the listeners and fillData use fields set in the earlier steps. Both actions go
 * through updatePatientStatus. It disables the buttons while the request runs, closes the screen
 * on success and re-enables the buttons on failure.
 */
package com.jalriza.doctortree.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.ImageUtils;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.widgets.DialogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 新的患者详情activity
 */

public class NewPatientDetailsActivity extends BaseActivity {

    /**
     * The extra key under which the list screen passes the row's HashMap.
     */
    public static final String RESULTMAP = "resultMap";

    private HashMap<String, String> resultMap;
    private ImageView ivHead;
    private TextView tvName;
    private TextView tvAgent;
    private TextView tvAge;
    private TextView tvIllnessDes;
    private Button btRefuse;
    private Button btAgree;

    private EditText reason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newpatientdetails);

        doBefore();

        setUpView();

        setListener();

        fillData();
    }

    private void doBefore() {
        // Null when the extra is absent; fillData checks for this case.
        resultMap = (HashMap<String, String>) getIntent().getSerializableExtra(RESULTMAP);
    }

    private void setUpView() {
        ivHead = (ImageView) findViewById(R.id.iv_portrait);
        tvName = (TextView) findViewById(R.id.tvName);
        tvAgent = (TextView) findViewById(R.id.tvAgent);
        tvAge = (TextView) findViewById(R.id.tvAge);
        tvIllnessDes = (TextView) findViewById(R.id.condition_description_content);
        btRefuse = (Button) findViewById(R.id.btn_refuse);
        btAgree = (Button) findViewById(R.id.btn_agree);
    }

    private void setListener() {
        btRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addReason();
            }
        });
        btAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons are disabled before the request so a second tap cannot send another
                // status change while one is pending.
                btAgree.setEnabled(false);
                btRefuse.setEnabled(false);
                updatePatientStatus(resultMap.get("pid"), "1", getString(R.string.get_through));
            }
        });
    }

    private void fillData() {
        // An absent or empty map leaves the views as the layout defines them.
        if (resultMap == null || resultMap.size() == 0) {
            return;
        }

        ImageUtils.loadImageShortPath(MethodUtils.getValueFormMap(resultMap, "portrait", ""), ivHead, R.drawable.huan_zhe_head);
        tvName.setText(resultMap.get("pname"));
        // The patient's request text goes into the condition-description area.
        tvIllnessDes.setText(resultMap.get("reason"));
    }

    /**
     * 更新患者状态 : 2标示拒绝,1表示通过
     * */
    private void updatePatientStatus(final String patientId , final String status , final String prompt){
        requestFactory.raiseRequest(this, new BaseDataTask() {
            @Override
            public void onResponse(ShsResult shs) {
                // Success closes the screen and returns to the list, which reloads on resume.
                // Failure re-enables both buttons so the doctor can try again.
                if(shs.isRet()){
                    toast(prompt);
                    finish();
                } else {
                    btAgree.setEnabled(true);
                    btRefuse.setEnabled(true);
                }
            }

            @Override
            public Map<String, ? extends Object> getParam() {
                Map<String , String> params = new HashMap<String, String>();
                // Only a refusal sends the dialog's text, so a plain pass sends an
                // empty reason.
                params.put("reason", "2".equals(status) && reason != null ? reason.getText().toString().trim() : "");
                return params;
            }

            @Override
            public String getUrl() {
                return String.format(ConstantsValue.UPDATE_PATIENT_STATUS, patientId,status);
            }
        });
    }

    private void addReason() {
        View view = View.inflate(this, R.layout.activitiy_add_group_name, null);//自定义布局
        // The field is kept so that getParam can read the typed text when the request is built.
        reason = (EditText) view.findViewById(R.id.group_name_et);
        reason.setHint("请输入拒绝理由...");
        DialogUtils.showDialog(this, getResources().getString(R.string.refuse_reason), view, getResources().getString(R.string.confirm),
                getResources().getString(R.string.cancle), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The buttons are disabled only on confirm, so cancelling the dialog
                        // leaves them usable.
                        btAgree.setEnabled(false);
                        btRefuse.setEnabled(false);
                        updatePatientStatus(resultMap.get("pid"), "2" , getString(R.string.repulse));
                    };
                });
    }
}
