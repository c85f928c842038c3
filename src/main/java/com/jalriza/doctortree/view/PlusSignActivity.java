/*
 * Lets the user book a free appointment: pick a day on a KCalendar, choose morning or afternoon,
 * edit the place and an optional remark, then submit. onCreate reads the tId and patientId extras,
 * inView binds the widgets, and inData pre-fills place and department from getDoctor() and wires
 * the listeners. The calendar listener writes an accepted day into etInTreatmentTime, and the two
 * half-day rows set isSelect. submitInformation reads both, validates them and posts them to
 * FREE_PLUS_SIGN. On a successful reply the activity returns RESULT_OK with the pInfo and
 * pAppointFreeId extras and finishes.
 */
package com.jalriza.doctortree.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.CDoctor;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.widget.KCalendar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 免费 加号详情页（视图）
 */
public class PlusSignActivity extends BaseActivity {

	private KCalendar calendar;
	/**
	 * After a half-day row is tapped, only that row's mark is visible, mirroring the value stored
	 * in isSelect.
	 */
	private ImageView imgAm, imgPm;
	private TextView etInTreatmentTime, etInTreatmentDivision;
	private EditText etInTreatmentAddress, etRemark;
	private Button btSubMit;
	private TextView tvUpMonth, tvNextMonth;
	private TextView tvTitleTime;
	// 时间
	String date = null;
	// 午别 1.上午 2.下午
	private int isSelect = -1;
	// 这两个参数是跳转 页面时需要用到的参数
	private String tId, pId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plus_sign);
		// Both extras are only stored here and later sent unchanged as request parameters.
		tId = getIntent().getStringExtra("tId");
		pId = getIntent().getStringExtra("patientId");
		inView();
	}

	private void inView() {
		calendar = (KCalendar) findViewById(R.id.kl_calendar);

		imgAm = (ImageView) findViewById(R.id.img_am);
		imgPm = (ImageView) findViewById(R.id.img_pm);
		etInTreatmentTime = (TextView) findViewById(R.id.etin_treatment_time);
		etInTreatmentAddress = (EditText) findViewById(R.id.etin_treatment_address);
		etInTreatmentDivision = (TextView) findViewById(R.id.etin_treatment_division);

		etRemark = (EditText) findViewById(R.id.et_remark);
		btSubMit = (Button) findViewById(R.id.btn_tvSubMit);

		tvUpMonth = (TextView) findViewById(R.id.tv_up_month);
		tvNextMonth = (TextView) findViewById(R.id.tv_next_month);
		tvTitleTime = (TextView) findViewById(R.id.time_date);

		inData();
	}

	/** 获取数据 */
	private void inData() {
		// 数据解析
		CDoctor docInfo = getDoctor();

		// When getDoctor() returns null, place and department keep their layout text, and
		// submitInformation still requires the place to be non-empty.
		if (docInfo != null) {
			// Province and hospital are joined with no separator; this text is sent as
			// appointPlace unless the user edits it.
			etInTreatmentAddress.setText(docInfo.getProvince()
					+ docInfo.getHospital());
			etInTreatmentDivision.setText(docInfo.getDepartment()
					+ docInfo.getDepartmentDetail());

		}

		// 添加监听
		setOnclickListener();

		// 初始时间

		tvTitleTime.setText(calendar.getCalendarYear() + "年"
				+ calendar.getCalendarMonth() + "月");

	}

	/** 选择监听 */
	private void setOnclickListener() {
		// Tapping a half-day row sets isSelect to 1 for morning or 2 for afternoon;
		// submitInformation rejects any value below 1, including the initial -1.
		RelativeLayout rlAM = (RelativeLayout) findViewById(R.id.rl_onclick_ap);
		RelativeLayout rlPM = (RelativeLayout) findViewById(R.id.rl_onclick_pm);

		rlAM.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isSelect = 1;
				imgAm.setVisibility(View.VISIBLE);
				imgPm.setVisibility(View.GONE);
			}
		});

		rlPM.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isSelect = 2;
				imgPm.setVisibility(View.VISIBLE);
				imgAm.setVisibility(View.GONE);
			}
		});

		// 监听选中时间的改变
		calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {

			@Override
			public void onCalendarClick(int row, int col, String dateFormat) {
				// The month is the text between the first and last dash of the yyyy-MM-dd string,
				// so a middle field of 12 yields 12.
				int month = Integer.parseInt(dateFormat.substring(
						dateFormat.indexOf("-") + 1,
						dateFormat.lastIndexOf("-")));

				Log.i("dateFormat", "dateFormat" + dateFormat);

				// 如果日历为12 选中1 向前翻页
				if ((calendar.getCalendarMonth() - month) == 1
						|| (calendar.getCalendarMonth() - month) == -11) {
					// Reached when the clicked day belongs to the month before the one shown, for
					// example calendar on 1 and clicked month 12 gives 1 - 12 = -11; the page
					// turns back before the day is checked.
					calendar.lastMonth();
					// 向后翻页
				} else if ((month - calendar.getCalendarMonth()) == 1
						|| (month - calendar.getCalendarMonth()) == -11) {
					// Mirror case: calendar on 12 and clicked month 1 gives 1 - 12 = -11, so the
					// page moves forward; a day inside the shown month pages nothing.
					calendar.nextMonth();
				}

				// 选择日期不能早于今天
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				// Today is formatted with the same pattern as the clicked string so that
				// compareTime can parse both.
				String nowTime = formatter.format(calendar.getThisday());

				// compareTime is true only for days strictly before today, so today itself is
				// accepted.
				if (compareTime(dateFormat, nowTime)) {
					toast("请选择今天以后的日期");
				} else {
					// 设置选中的背景
					calendar.removeAllBgColor();
					// Clearing the highlights first keeps an earlier choice from staying
					// highlighted next to the new one.
					calendar.setCalendarDayBgColor(dateFormat,
							R.drawable.calendar_date_focused);
					date = dateFormat;// 最后返回给全局 date
					// submitInformation reads and validates this field's text, not the date field.
					etInTreatmentTime.setText(dateFormat);
				}

			}
		});

		// 监听日历的改变
		calendar
				.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {

					@Override
					public void onCalendarDateChanged(int year, int month) {
						// Keeps the title in step with paging from the arrows and from clicks on
						// neighbouring-month days.
						tvTitleTime.setText(year + "年" + month + "月");

					}
				});

		// 选择上个月日历
		tvUpMonth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				calendar.lastMonth();
			}
		});
		// 选择下个月日历
		tvNextMonth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				calendar.nextMonth();
			}
		});

		// 选择提交
		btSubMit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitInformation();
			}
		});

	}

	/**
	 * Returns true only when selectTime parses to an instant strictly earlier than nowTime; equal
	 * days, later days, both strings empty, or any parse exception all yield false.
	 */
	private Boolean compareTime(String selectTime, String nowTime) {

		Boolean b = false;

		if (!TextUtils.isEmpty(selectTime) || !TextUtils.isEmpty(nowTime)) {

			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date date1 = df.parse(selectTime);
				Date date2 = df.parse(nowTime);
				if (date1.getTime() > date2.getTime()) {
					b = false;
				} else if (date1.getTime() < date2.getTime()) {
					b = true;
				} else {
					b = false;
				}

			} catch (Exception e) {
				b = false;
			}
		}

		return b;
	}

	/**
	 * Checks run in the order time, half-day, place, remark length, and only the first failing one
	 * is reported; the request is raised only when all pass.
	 */
	private void submitInformation() {

		final String timeStr = etInTreatmentTime.getText().toString().trim();
		final String appointPlaceStr = etInTreatmentAddress.getText()
				.toString().trim();
		// The remark may be empty; only a trimmed length over 100 characters is rejected.
		final String appointRemarkStr = etRemark.getText().toString().trim();

		if (TextUtils.isEmpty(timeStr)) {
			toast("请您选择时间");
		} else if (isSelect < 1) {
			toast("请您选择午别");
		} else if (TextUtils.isEmpty(appointPlaceStr)) {
			toast("请输入就诊地点");
		} else if (appointRemarkStr.length() > 100) {
			toast("备注最多100字，请详细描述后再提交");
			etRemark.requestFocus();
		} else {

			// The validated strings reach getParam through final locals, while isSelect is read
			// when getParam runs rather than copied here.
			BaseDataTask task = new BaseDataTask() {

				@Override
				public Map<String, ? extends Object> getParam() {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("tId", tId);
					params.put("patientId", pId);
					params.put("appointDate", timeStr);
					// Sent as "1" or "2", since validation has already rejected anything below 1.
					params.put("appointPeriod", isSelect + "");
					params.put("appointPlace", appointPlaceStr);
					params.put("appointRemark", appointRemarkStr);
					return params;
				}

				@Override
				public String getUrl() {
					return ConstantsValue.FREE_PLUS_SIGN;
				}

				@Override
				public void onResponse(ShsResult shs) {
					if (shs.isRet()) {
						// The reply data is cast to a string map; info and appointFreeId are read
						// from it and handed back to the caller.
						HashMap<String, String> infoGet = (HashMap<String, String>) shs
								.getData();
						String info = MethodUtils.getValueFormMap(infoGet,
								"info", "");
						String appointFreeId = MethodUtils.getValueFormMap(
								infoGet, "appointFreeId", "");

						Intent intent = new Intent();
						intent.putExtra("pInfo", info);
						intent.putExtra("pAppointFreeId", appointFreeId);

						toast("提交成功");

						// setResult comes before finish so that the caller receives RESULT_OK
						// together with both extras.
						setResult(RESULT_OK, intent);
						finish();
					} else {
						toast("提交失败，请重新再试");
					}
				}

				@Override
				public void onError(VolleyError vollyError) {
					// Errors go only to the base handler and no toast is shown here, so the
					// entered fields remain for a retry.
					super.onError(vollyError);
				}
			};

			requestFactory.raiseRequest(this, task, false);

		}
	}
}
