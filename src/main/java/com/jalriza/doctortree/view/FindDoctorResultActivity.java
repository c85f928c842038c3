/*
 * Shows the find-doctor result layout only; it sets no listeners and loads no data.
 */
package com.jalriza.doctortree.view;

import android.os.Bundle;

import com.jalriza.doctortree.R;

public class FindDoctorResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_find_doctor_result);
    }
}
