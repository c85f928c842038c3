/*
 * Collects search conditions for finding a teacher: a keyword typed into etKeywords, plus
 * hospital, department and professional title ids that arrive in a "data" map on later intents.
 * Tapping the hospital or title row opens a selection screen with ten maps (id, name,
 * isCurrentSelect), where the stored id is flagged. Tapping Find shows a toast when no condition
 * is set; otherwise it opens the result screen with a list of doctor maps. The id fields stay null
 * until onNewIntent fills them.
 */
package com.jalriza.doctortree.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalriza.doctortree.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 添加老师Activity
 *
 */
public class AddTeacherActivity extends BaseActivity {
    /**
     * Holds the map from the most recent onNewIntent call. Each call replaces it, and it is null
     * when that intent had no "data" extra.
     */
    private HashMap<String, String> toMeData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_teacher);
        // findViews must run before addListeners, because addListeners calls setOnClickListener on
        // the view fields that findViews assigns; in the other order those fields are still null.
        findViews();
        addListeners();
    }
    
    /**
     * 给控件添加监听
     */
    private void addListeners() {
        this.llSelectHospitalAndDepartment.setOnClickListener(listener);
        this.llProfessionalTitle.setOnClickListener(listener);
        this.btnFind.setOnClickListener(listener);
    }

    /**
     * One listener serves all three clickable views and picks the action from the clicked view's
     * id.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.llSelectHospitalAndDepartment: {
                    Intent intent = new Intent(AddTeacherActivity.this, SelectHospitalActivity.class);
                    ArrayList<HashMap<String, String>> hospitalList = new ArrayList<>();
                    for(int i = 0; i < 10; i++) {
                        HashMap<String, String> map = new HashMap<>();
                        // hospitalId is stored as a string, so when set it must hold a decimal
                        // integer or parseInt throws. For example, hospitalId "3" marks the map
                        // with id "3" as current and the other nine as not current.
                        if(hospitalId != null && Integer.parseInt(hospitalId) == i) {
                            map.put("isCurrentSelect", "true");
                        }else {
                            map.put("isCurrentSelect", "false");
                        }
                        map.put("id", "" + i);
                        map.put("name", "医院" + i);
                        hospitalList.add(map);
                    }
                    // The list is passed as a Serializable extra under the key data, the same key
                    // onNewIntent reads back from incoming intents.
                    intent.putExtra("data", hospitalList);
                    startActivity(intent);
                }
                break;
                
                case R.id.llProfessionalTitle: {
                    Intent intent = new Intent(AddTeacherActivity.this, SelectProfessionalTitleActivity.class);
                    ArrayList<HashMap<String, String>> professionalTitleList = new ArrayList<>();
                    for(int i = 0; i < 10; i++) {
                        HashMap<String, String> map = new HashMap<>();
                        if(professionalTitleId != null && Integer.parseInt(professionalTitleId) == i) {
                            map.put("isCurrentSelect", "true");
                        }else {
                            map.put("isCurrentSelect", "false");
                        }
                        map.put("id", "" + i);
                        map.put("name", "职称" + i);
                        professionalTitleList.add(map);
                    }
                    intent.putExtra("data", professionalTitleList);
                    startActivity(intent);
                }
                break;
                
                case R.id.btnFind: {//查找按钮
                    //判断关键词是否为空，判断医院、科室、职称id是否为空
                    if(TextUtils.isEmpty(etKeywords.getText()) && hospitalId == null && departmentId == null && professionalTitleId == null) {
                        // Shown only when the keyword box is empty and none of the three ids is
                        // set; any one of the four is enough to go on.
                        Toast.makeText(AddTeacherActivity.this, "请输入查找条件", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Intent intent = new Intent(AddTeacherActivity.this, FindDoctorResultActivity.class);
                        // The result list sent under data holds ten maps with a single name key,
                        // 张0 through 张9.
                        ArrayList<HashMap<String, String>> docList = new ArrayList<>();
                        for(int i = 0; i < 10; i++) {
                            HashMap<String, String> docInfo = new HashMap<>();
                            docInfo.put("name", "张" + i);
                            docList.add(docInfo);
                        }
                        intent.putExtra("data", docList);
                        startActivity(intent);
                    }
                }
                break;
            }
        }
    };
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getSerializableExtra returns null when the extra is absent, which the check below
        // covers; the cast itself is unchecked.
        this.toMeData = (HashMap<String, String>) intent.getSerializableExtra("data");
        if(toMeData != null) {
            // Each selection is applied only when its key is present, and the matching text view
            // shows the name from the same map; keys that are missing leave earlier choices
            // untouched.
            if(toMeData.containsKey("hospitalId")) {
                hospitalId = toMeData.get("hospitalId");
                tvHospital.setText(toMeData.get("hospitalName"));
            }
            if(toMeData.containsKey("departmentId")) {
                departmentId = toMeData.get("departmentId");
                tvDepartment.setText(toMeData.get("departmentName"));
            }
            if(toMeData.containsKey("professionalTitle")) {
                professionalTitleId = toMeData.get("professionalTitleId");
                tvProfessionalTitle.setText(toMeData.get("professionalTitle"));
            }
        }
    }
    
    private void findViews() {
        this.etKeywords = (EditText) findViewById(R.id.etKeywords);
        this.llSelectHospitalAndDepartment = (LinearLayout) findViewById(R.id.llSelectHospitalAndDepartment);
        this.llProfessionalTitle = (LinearLayout) findViewById(R.id.llProfessionalTitle);
        this.tvHospital = (TextView) findViewById(R.id.tvHospital);
        this.tvDepartment = (TextView) findViewById(R.id.tvDepartment);
        this.tvProfessionalTitle = (TextView) findViewById(R.id.tvProfessionalTitle);
        this.btnFind = (Button) findViewById(R.id.btnFind);
    }
    
    private EditText etKeywords;//关键词输入框
    private LinearLayout llSelectHospitalAndDepartment;//选择医院和科室的LinearLayout
    private LinearLayout llProfessionalTitle;//选择职称的LinearLayout
    private TextView tvHospital;//选择医院的Textview
    private TextView tvDepartment;//选择科室的Textview
    private TextView tvProfessionalTitle;//选择职称的Textveiw
    private Button btnFind;//查找的按钮
    /**
     * These ids stay null until onNewIntent receives them, and null counts as an unset condition
     * in the Find check.
     */
    private String departmentId;//科室Id
    private String hospitalId;//医院Id
    private String professionalTitleId;//职称Id
}
