/*
 * Shows a doctor's income summary for one calendar month and lets the user step between months and
 * open detail, bank card, paid record and withdrawal-help screens. onCreate inflates the layout,
 * binds the views, registers the click handlers, sets the month cursor to the current month and
 * requests the account data for that month as a "yyyy-MM" parameter. A map response is copied into
 * string fields and written to the views; any other success payload shows zeros under the
 * requested month's label. The month buttons move the shared calendar, rebuild the parameter and
 * request again. The detail rows reuse the month of the last displayed response.
 */
package com.jalriza.doctortree.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.widget.CNavigationBar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The calendar, dateParam and tempDate fields are shared by the request code and every click
 * handler, so they carry the screen's month state between requests.
 */
public class RevenueSettlementActivity extends BaseActivity {

	private TextView tvDate;
	private TextView tvMonthIncome;
	private TextView tvBalanceAccount;
	private TextView tvAccumulatedIncome;
	private TextView tvOnlineConsultation;
	private TextView tvOnlineConsultationTimes;
	private TextView tvTelephoneConsultation;
	private TextView tvTelephoneConsultationTimes;
	private TextView tvAppointment;
	private TextView tvAppointmentTimes;
	private TextView tvActivityAwards;
	private TextView tv_ben;

	private TextView tvDrawCashInstruction;
	private TextView tvLastMonth;
	private TextView tvNextMonth;

	/**
	 * Fallback for every numeric field when the response lacks it, and the value shown in all
	 * amount views when the response carries no map.
	 */
	private static final String defaultData = "0";
	private String doctorId;
	/**
	 * Month string returned by the server; showData parses it as "yyyy-MM", so any other shape
	 * makes that method fail before touching the views.
	 */
	private String date;
	private String monthIncome;
	private String balanceAccount;
	private String accumulatedIncome;
	private String onlineConsultation;
	private String onlineConsultationTimes;
	private String telephoneConsultation;
	private String telephoneConsultationTimes;
	private String appointment;
	private String appointmentTimes;
	private String activityAwards;

	/**
	 * Always the "yyyy-MM" text of calendar, rebuilt by setDateParam after every move; it is sent
	 * as the "date" parameter and compared against the real current month by the next-month
	 * handler.
	 */
	private String dateParam;
	private Calendar calendar;

	/**
	 * Month of the last response that showData parsed; it stays null until one succeeds, and every
	 * detail-row handler does nothing while it is null.
	 */
	private Date tempDate;

	private RelativeLayout rlPaidRecord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_revenue_sttlement);
		initView();
		setListener();
		// The calendar is created after setListener, which works because the handlers read it only
		// when clicked. It must exist before setDateParam and getMyAccount, which both depend on
		// it.
		calendar = Calendar.getInstance();
		setDateParam(calendar);
		getMyAccount();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 设置时间参数
	 * 
	 * @param calendar
	 */
	private void setDateParam(Calendar calendar) {
		SimpleDateFormat simple;
		// Month is zero-padded: year Y with month 3 gives "Y-03", the same text the next-month
		// handler builds for its comparison.
		simple = new SimpleDateFormat("yyyy-MM");
		String nowDay = simple.format(calendar.getTime());
		dateParam = nowDay;
	}

	/**
	 * 获取账户详情
	 */
	private void getMyAccount() {
		// Runs asynchronously; the views change only in onResponse, so dateParam may already point
		// at a newer month while an earlier request is still in flight.
		requestFactory.raiseRequest(this, true, false, new BaseDataTask() {

			@Override
			public void onResponse(ShsResult shs) {
				if (shs.isRet()) {
					Object obj = shs.getData();
					// The payload is cast to a map only after this check; a success with any other
					// payload goes to the zero display instead of failing on the cast.
					if (obj instanceof HashMap<?, ?>) {
						HashMap<String, Object> data = (HashMap<String, Object>) shs
								.getData();
						parseInfo(data);
						showData();
					} else {
						showDataIsNull();
					}
				} else {
					// A failed result only shows the server message, so the views keep whatever
					// month they showed before.
					toast(shs.getErrmsg());
				}
			}

			@Override
			public String getUrl() {
				return ConstantsValue.MYACCOUNT;
			}

			@Override
			public Map<String, ? extends Object> getParam() {
				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("date", dateParam);
				return param;
			}
		});
	}

	/**
	 * 解析数据
	 * 
	 * @param data
	 */
	private void parseInfo(HashMap<String, Object> data) {
		// The identity and date fields fall back to an empty string and the amount fields fall
		// back to defaultData, so showData never receives null text for the amounts.
		doctorId = MethodUtils.getValueFormMap("doctorId", "", data);
		date = MethodUtils.getValueFormMap("date", "", data);
		monthIncome = MethodUtils.getValueFormMap("monthIncome",
				defaultData, data);
		balanceAccount = MethodUtils.getValueFormMap("balanceAccount",
				defaultData, data);
		accumulatedIncome = MethodUtils.getValueFormMap(
				"accumulatedIncome", defaultData, data);
		onlineConsultation = MethodUtils.getValueFormMap(
				"onlineConsultation", defaultData, data);
		onlineConsultationTimes = MethodUtils.getValueFormMap(
				"onlineConsultationTimes", defaultData, data);
		telephoneConsultation = MethodUtils.getValueFormMap(
				"telephoneConsultation", defaultData, data);
		telephoneConsultationTimes = MethodUtils.getValueFormMap(
				"telephoneConsultationTimes", defaultData, data);
		appointment = MethodUtils.getValueFormMap("appointment",
				defaultData, data);
		appointmentTimes = MethodUtils.getValueFormMap(
				"appointmentTimes", defaultData, data);
		activityAwards = MethodUtils.getValueFormMap("activityAwards",
				defaultData, data);
	}

	/**
	 * 显示数据
	 */
	private void showData() {
		try {
			// 总收入按月转换
			SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM");
			// A missing date arrives here as "", which makes parse throw; the catch below then
			// skips every view update and tempDate keeps its previous month.
			tempDate = simple.parse(date);
			// "M" is not padded, so a parsed "Y-03" becomes "Y年3月" for the heading.
			SimpleDateFormat smp = new SimpleDateFormat("yyyy年M月");
			String strDate = smp.format(tempDate);

			tvDate.setText(strDate + getString(R.string.total_income));
			tvMonthIncome.setText(monthIncome);
			tvBalanceAccount.setText(balanceAccount);
			tvAccumulatedIncome.setText(accumulatedIncome);
			tvOnlineConsultation.setText(onlineConsultation);
			tvOnlineConsultationTimes.setText(onlineConsultationTimes);
			tvTelephoneConsultation.setText(telephoneConsultation);
			tvTelephoneConsultationTimes.setText(telephoneConsultationTimes);
			tvAppointment.setText(appointment);
			tvAppointmentTimes.setText(appointmentTimes);
			tvActivityAwards.setText(activityAwards);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示数据为空的情况
	 */
	private void showDataIsNull() {
		try {
			SimpleDateFormat smp = new SimpleDateFormat("yyyy年M月");
			// With no server date, the heading comes from the requested calendar month; tempDate
			// is not updated, so detail clicks still use the last shown month.
			String strDate = smp.format(calendar.getTime());

			tvDate.setText(strDate + getString(R.string.total_income));
			tvMonthIncome.setText(defaultData);
			tvBalanceAccount.setText(defaultData);
			tvAccumulatedIncome.setText(defaultData);
			tvOnlineConsultation.setText(defaultData);
			tvOnlineConsultationTimes.setText(defaultData);
			tvTelephoneConsultation.setText(defaultData);
			tvTelephoneConsultationTimes.setText(defaultData);
			tvAppointment.setText(defaultData);
			tvAppointmentTimes.setText(defaultData);
			tvActivityAwards.setText(defaultData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Casts the response payload to a map without checking its type and creates a fresh local
	 * calendar.
	 */
	private void initViewData(ShsResult shsResult) {
		@SuppressWarnings("unchecked")
		HashMap<String, Object> map = (HashMap<String, Object>) shsResult
				.getData();
		final Calendar calendar = Calendar.getInstance();
	}

	/**
	 * Must run before setListener, which attaches handlers to several of the fields assigned here.
	 */
	private void initView() {
		tvDate = (TextView) findViewById(R.id.tv_date);
		tvMonthIncome = (TextView) findViewById(R.id.tv_monthIncome);
		tvBalanceAccount = (TextView) findViewById(R.id.tv_balanceAccount);
		tvAccumulatedIncome = (TextView) findViewById(R.id.tv_accumulatedIncome);
		tvOnlineConsultation = (TextView) findViewById(R.id.tv_onlineConsultation);
		tvOnlineConsultationTimes = (TextView) findViewById(R.id.tv_onlineConsultationTimes);
		tvTelephoneConsultation = (TextView) findViewById(R.id.tv_telephoneConsultation);
		tvTelephoneConsultationTimes = (TextView) findViewById(R.id.tv_telephoneConsultationTimes);
		tvAppointment = (TextView) findViewById(R.id.tv_appointment);
		tvAppointmentTimes = (TextView) findViewById(R.id.tv_appointmentTimes);
		tvActivityAwards = (TextView) findViewById(R.id.tv_activityAwards);

		tvDrawCashInstruction = (TextView) findViewById(R.id.tv_draw_cash_instruction);
		tvLastMonth = (TextView) findViewById(R.id.tv_lastMonth);
		tvNextMonth = (TextView) findViewById(R.id.tv_nextMonth);
		rlPaidRecord = (RelativeLayout) findViewById(R.id.rl_paid_record);
	}

	private void setListener() {
		findViewById(R.id.tvAddBankCard).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(RevenueSettlementActivity.this,NewAccountInfoBankcardListActivity.class);
						startActivity(intent);
					}
				});
		findViewById(R.id.llBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		tvDrawCashInstruction.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The web screen receives its address and title as one map under the "data" extra.
				// The cast to HashMap makes putExtra store it as a Serializable.
				Intent intent = new Intent(RevenueSettlementActivity.this,
						CommonWebViewActivity.class);
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("url", ConstantsValue.WITHDRAW_STATE_H5);
				data.put("title", getString(R.string.withdraw_illustrate));
				intent.putExtra("data", (HashMap<String, Object>) data);
				startActivity(intent);
			}

		});

		tvMonthIncome.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RevenueSettlementActivity.this,
						RevenueDetailActivity.class);
				SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM");
				// When no month has been shown yet, dateStr is null, isEmpty treats it as empty,
				// and the click is ignored.
				String dateStr = tempDate == null ? null : simple.format(tempDate);
				if (TextUtils.isEmpty(dateStr)) {
					return;
				}
				intent.putExtra("dateStr", dateStr);
				startActivity(intent);
			}
		});
		rlPaidRecord.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(RevenueSettlementActivity.this,
						PaidRecordActivity.class);
				startActivity(intent);
			}
		});

		tvLastMonth.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Calendar.add rolls across years, so month 1 minus one gives month 12 of the
				// previous year. No lower bound is enforced.
				calendar.add(Calendar.MONTH, -1);
				setDateParam(calendar);
				getMyAccount();
			}
		});

		tvNextMonth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds the real current month in the same "yyyy-MM" form as dateParam. Forward
				// movement stops only when the two strings are equal, so the cursor cannot pass
				// the current month.
				Calendar tempcalendar = Calendar.getInstance();
				SimpleDateFormat simple;
				simple = new SimpleDateFormat("yyyy-MM");
				String nowDay = simple.format(tempcalendar.getTime());
				if (nowDay.equals(dateParam)) {
					toast(getString(R.string.current_is_lastest_month));
				} else {
					calendar.add(Calendar.MONTH, 1);
					setDateParam(calendar);
					getMyAccount();
				}
			}
		});
		findViewById(R.id.rl_onlineConsult).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(
								RevenueSettlementActivity.this,
								RevenueDetailActivity.class);
						SimpleDateFormat simple = new SimpleDateFormat(
								"yyyy-MM");
						String dateStr = tempDate == null ? null : simple.format(tempDate);
						if (TextUtils.isEmpty(dateStr)) {
							return;
						}
						intent.putExtra("dateStr", dateStr);
						// Each detail row opens the same screen with the shown month and a
						// different index: 1 for this row, 0 for telephone, 2 for outpatient and 3
						// for awards.
						intent.putExtra("index", 1);
						startActivity(intent);
					}
				});

		findViewById(R.id.rl_telConsult).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(
								RevenueSettlementActivity.this,
								RevenueDetailActivity.class);
						SimpleDateFormat simple = new SimpleDateFormat(
								"yyyy-MM");
						String dateStr = tempDate == null ? null : simple.format(tempDate);
						if (TextUtils.isEmpty(dateStr)) {
							return;
						}
						intent.putExtra("dateStr", dateStr);
						intent.putExtra("index", 0);
						startActivity(intent);
					}
				});

		findViewById(R.id.rl_outpatient).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(
								RevenueSettlementActivity.this,
								RevenueDetailActivity.class);
						SimpleDateFormat simple = new SimpleDateFormat(
								"yyyy-MM");
						String dateStr = tempDate == null ? null : simple.format(tempDate);
						if (TextUtils.isEmpty(dateStr)) {
							return;
						}
						intent.putExtra("dateStr", dateStr);
						intent.putExtra("index", 2);
						startActivity(intent);
					}
				});

		findViewById(R.id.rl_awards).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(RevenueSettlementActivity.this,
						RevenueDetailActivity.class);
				SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM");
				String dateStr = tempDate == null ? null : simple.format(tempDate);
				if (TextUtils.isEmpty(dateStr)) {
					return;
				}
				intent.putExtra("dateStr", dateStr);
				intent.putExtra("index", 3);
				startActivity(intent);
			}
		});
	}

	/**
	 * When the doctor has no Alipay value and no bank card, the user is sent to choose a
	 * withdrawal method with request code 1001. Otherwise the withdrawal request is sent at once.
	 */
	private void goWithdrawDeposit() {
		if (TextUtils.isEmpty(getDoctor().getAlipay())
				&& MethodUtils.isStringNull(getDoctor().getBankcard())) {
			Intent intentpay = new Intent(mActivity, WithdrawWayActivity.class);
			intentpay.putExtra("isRevenus", true);
			startActivityForResult(intentpay, 1001);
		} else {
			requestFactory.raiseRequest(mActivity, new WithdrawDeposit());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Matches the request code used in goWithdrawDeposit; the withdrawal is sent only if that
		// screen returned RESULT_OK.
		case 1001:
			if (resultCode == RESULT_OK) {
				requestFactory.raiseRequest(mActivity, new WithdrawDeposit());
			}
			break;

		default:
			break;
		}
	}

	private class WithdrawDeposit extends BaseDataTask {

		@Override
		public String getUrl() {
			return ConstantsValue.WITHDRAW_DEPOSIT;
		}

		@Override
		public Map<String, ? extends Object> getParam() {
			// The request carries no parameters.
			Map<String, Object> param = new HashMap<String, Object>();
			return param;
		}

		@Override
		public void onResponse(ShsResult shsResult) {
			if (shsResult.isRet()) {
				// The success payload is cast straight to String. The value "1" shows the
				// customer-service message and any other value shows the failure message.
				String code = (String) shsResult.getData();
				if (code.equals("1")) {
					toast(getString(R.string.customer_service));
				} else {
					toast(getString(R.string.withdraw_failed));
				}
			} else {
				toast(shsResult.getErrmsg());
			}
		}

		@Override
		public void onError(VolleyError vollyError) {
			super.onError(vollyError);
			toast(vollyError.getMessage());
		}
	}

	private class GetWithdrawDepositState extends BaseDataTask {

		public GetWithdrawDepositState() {
		}

		@Override
		public String getUrl() {
			return ConstantsValue.WITHDRAW_DEPOSIT_STATE;
		}

		@Override
		public void onResponse(ShsResult shsResult) {
			if (shsResult.isRet()) {
				// The state is cast to String and passed on to setViewOnclick.
				String state = (String) shsResult.getData();
				setViewOnclick(state);
			} else {
				toast(shsResult.getErrmsg());
			}
		}

		@Override
		public void onError(VolleyError vollyError) {
			super.onError(vollyError);
			toast(vollyError.getMessage());
		}
	}

	private void setViewOnclick(String statue) {
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// onCreate calls this override, so the title-bar handler is installed as soon as the
		// layout is inflated. It is skipped when the view is absent or is not a CNavigationBar.
		View view = findViewById(R.id.cnb_titlebar);
		if (view != null && view instanceof CNavigationBar) {
			CNavigationBar bar = (CNavigationBar) view;
			// Item (3, 0) of the navigation bar calls onReturn when clicked.
			bar.setOnItemclickListner(3, 0, new OnClickListener() {

				@Override
				public void onClick(View v) {
					onReturn();

				}
			});
		}
	}

	private class GetRevenueSettlementData extends BaseDataTask {

		@Override
		public String getUrl() {
			return ConstantsValue.REVENUE_SETTLEMENT;
		}

		@Override
		public void onResponse(ShsResult shsResult) {
			if (shsResult.isRet()) {

				// A successful result is handed to initViewData; a failure shows the server
				// message.
				initViewData(shsResult);

			} else {
				toast(shsResult.getErrmsg());
			}
		}

		@Override
		public void onError(VolleyError vollyError) {
			super.onError(vollyError);
			toast(vollyError.getMessage());
		}
	}

	/**
	 * Writes the given text into the given view.
	 */
	private void setTextViewData(TextView tv, CharSequence text) {
		tv.setText(text);
	}

}
