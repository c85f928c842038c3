/*
 * Lets the user pick a date on a DatePicker limited to today or earlier. Confirm returns it to the
 * caller as a "selectDate" extra in yyyy-MM-dd with RESULT_OK and closes the screen.
 */
package com.jalriza.doctortree.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.jalriza.doctortree.R;
import com.jalriza.doctortree.widget.CNavigationBar;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 选择就诊日期，确定后以 selectDate（yyyy-MM-dd）返回
 */
public class MediaSelectDate extends BaseActivity {

	private DatePicker dpDate;
	private Button btnConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_time_ymd);
		CNavigationBar cnbTitle = (CNavigationBar) findViewById(R.id.cnb_titlebar);
		cnbTitle.setCenterText("选择日期");
		dpDate = (DatePicker) findViewById(R.id.dp_date);
		// 不能选择今天以后的日期
		dpDate.setMaxDate(System.currentTimeMillis());
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				// clear() zeroes the time fields, so only the picked day is formatted. DatePicker
				// and Calendar both count months from 0 for January, so the month needs no
				// adjustment.
				c.clear();
				c.set(dpDate.getYear(), dpDate.getMonth(), dpDate.getDayOfMonth());
				// The format uses the default locale, and yyyy, MM and dd zero-pad, so a
				// single-digit month or day still produces two characters.
				String selectDate = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
				Intent intent = new Intent();
				intent.putExtra("selectDate", selectDate);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
