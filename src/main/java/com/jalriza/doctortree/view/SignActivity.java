/*
 * Offers a menu of vital-sign categories for the patient passed in the "data" extra. Every tile is
 * routed through `click`, which opens `ReportActivity` with a serializable map. The map holds a
 * "showType" code for the tile and the same patient object. Clicks on views without a matching
 * case start nothing.
 */
package com.jalriza.doctortree.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.jalriza.doctortree.R;
import com.jalriza.doctortree.domain.CPatient;

import java.util.HashMap;

public class SignActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout weight_machine;
    private LinearLayout blood_machine;
    private LinearLayout movement_report, temperature_report, oxygen_report;
    private LinearLayout sign_glucose;

    /**
     * Taken once in `onCreate` and copied into every outgoing map; a missing extra leaves it null
     * and passes null along.
     */
    private CPatient patient;

    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_sign);
        patient = (CPatient) getIntent().getSerializableExtra("data");
        weight_machine = (LinearLayout) findViewById(R.id.weight_machine);
        blood_machine = (LinearLayout) findViewById(R.id.blood_machine);
        sign_glucose = (LinearLayout) findViewById(R.id.sugle_glucose_ll);
        movement_report = (LinearLayout) findViewById(R.id.movement_report);
        temperature_report = (LinearLayout) findViewById(R.id.temperature_report);
        oxygen_report = (LinearLayout) findViewById(R.id.oxygen_report);

        sign_glucose.setOnClickListener(this);
        weight_machine.setOnClickListener(this);
        blood_machine.setOnClickListener(this);
        movement_report.setOnClickListener(this);
        temperature_report.setOnClickListener(this);
        oxygen_report.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // 点击跳转到相应的页面
        click(v);
    }

    public void click(View v) {
        // Stays null for unmatched view ids, which the final check uses to skip `startActivity`.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.blood_machine:// 血压
                intent = new Intent(SignActivity.this, ReportActivity.class);
                // Codes per tile: blood pressure "1", weight "4", glucose "10", movement "9",
                // temperature "12", oxygen "11". Each case builds a fresh map with the same two
                // keys.
                HashMap<String, Object> data1 = new HashMap<String, Object>();
                data1.put("showType", "1");
                data1.put("patient", patient);
                intent.putExtra("data", data1);
                break;
            case R.id.weight_machine:// 体重
                intent = new Intent(SignActivity.this, ReportActivity.class);
                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put("showType", "4");
                data.put("patient", patient);
                intent.putExtra("data", data);
                break;
            case R.id.sugle_glucose_ll:// 血糖
                intent = new Intent(SignActivity.this, ReportActivity.class);
                HashMap<String, Object> data3 = new HashMap<String, Object>();
                data3.put("showType", "10");
                data3.put("patient", patient);
                intent.putExtra("data", data3);
                break;
            case R.id.movement_report:// 运动
                intent = new Intent(SignActivity.this, ReportActivity.class);
                HashMap<String, Object> data6 = new HashMap<String, Object>();
                data6.put("showType", "9");
                data6.put("patient", patient);
                intent.putExtra("data", data6);
                break;
            case R.id.temperature_report:// 温度
                intent = new Intent(SignActivity.this, ReportActivity.class);
                HashMap<String, Object> data7 = new HashMap<String, Object>();
                data7.put("showType", "12");
                data7.put("patient", patient);
                intent.putExtra("data", data7);
                break;
            case R.id.oxygen_report:// 氧分压
                intent = new Intent(SignActivity.this, ReportActivity.class);
                HashMap<String, Object> data8 = new HashMap<String, Object>();
                data8.put("showType", "11");
                data8.put("patient", patient);
                intent.putExtra("data", data8);
                break;

            default:
                break;
        }
        // Only a matched tile reaches `startActivity`; the default branch falls through to here
        // with no intent.
        if (intent != null) {
            startActivity(intent);
        }
    }
}
