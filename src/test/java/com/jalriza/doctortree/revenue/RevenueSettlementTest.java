/*
 * Checks the monthly settlement screen: the current month's totals computed from income rows, the
 * month arrows, and the links to a kind's detail, the withdraw notes page, the account list and
 * paid records. The first test adds three income rows dated the first of the current month, so the
 * month figures are known whatever day the test runs. The balance and lifetime totals also take in
 * the seeded rows.
 */
package com.jalriza.doctortree.revenue;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.view.CommonWebViewActivity;
import com.jalriza.doctortree.view.NewAccountInfoBankcardListActivity;
import com.jalriza.doctortree.view.PaidRecordActivity;
import com.jalriza.doctortree.view.RevenueDetailActivity;
import com.jalriza.doctortree.view.RevenueSettlementActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class RevenueSettlementTest extends RevenueBase {

	private static String text(RevenueSettlementActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheMonthFromTheIncomeRowsAndPagesBack() {
		signIn("1");
		Calendar c = Calendar.getInstance();
		String month = new SimpleDateFormat("yyyy-MM").format(c.getTime());
		// Two type-2 rows (12.50 + 7.50 = 20.00 over 2 times) and one type-1 row of 40.00 make a
		// month of 60.00. The assertions show type 2 counted as online consultation and type 1 as
		// telephone.
		income("1", "TM1", "2", "12.50", "甲", month + "-01 08:00");
		income("1", "TM2", "2", "7.50", "乙", month + "-01 09:00");
		income("1", "TM3", "1", "40.00", "丙", month + "-01 10:00");
		RevenueSettlementActivity a = open(RevenueSettlementActivity.class);
		assertEquals(new SimpleDateFormat("yyyy年M月").format(c.getTime()) + a.getString(R.string.total_income), text(a, R.id.tv_date));
		assertEquals("60.00", text(a, R.id.tv_monthIncome));
		assertEquals("20.00", text(a, R.id.tv_onlineConsultation));
		assertEquals("2", text(a, R.id.tv_onlineConsultationTimes));
		assertEquals("40.00", text(a, R.id.tv_telephoneConsultation));
		// 60 unpaid this month plus the seed's 60 unpaid; everything ever earned adds the 75 paid out
		assertEquals("120.00", text(a, R.id.tv_balanceAccount));
		assertEquals("195.00", text(a, R.id.tv_accumulatedIncome));

		// The online row opens the detail for this month with index 1, the tab RevenueDetailTest
		// opens.
		a.findViewById(R.id.rl_onlineConsult).performClick();
		Intent detail = nextStarted();
		assertEquals(RevenueDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(month, detail.getStringExtra("dateStr"));
		assertEquals(1, detail.getIntExtra("index", -1));

		a.findViewById(R.id.tv_lastMonth).performClick();
		// Calendar.add rolls the year back as well, so the expected label stays right when the
		// current month is January.
		c.add(Calendar.MONTH, -1);
		String last = new SimpleDateFormat("yyyy年M月").format(c.getTime()) + a.getString(R.string.total_income);
		waitFor(() -> last.equals(text(a, R.id.tv_date)));
		// The previous month has none of the added rows and shows 0.00.
		assertEquals("0.00", text(a, R.id.tv_monthIncome));
	}

	@Test
	public void nextMonthStopsAtTheCurrentMonth() {
		signIn("1");
		RevenueSettlementActivity a = open(RevenueSettlementActivity.class);
		// The current month is the last one allowed, so the next arrow only shows a toast.
		a.findViewById(R.id.tv_nextMonth).performClick();
		assertEquals(a.getString(R.string.current_is_lastest_month), lastToast());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void opensWithdrawNotesAccountsAndPaidRecords() {
		signIn("1");
		RevenueSettlementActivity a = open(RevenueSettlementActivity.class);
		a.findViewById(R.id.tv_draw_cash_instruction).performClick();
		Intent web = nextStarted();
		assertEquals(CommonWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(ConstantsValue.WITHDRAW_STATE_H5, ((HashMap<String, Object>) web.getSerializableExtra("data")).get("url"));
		a.findViewById(R.id.tvAddBankCard).performClick();
		assertEquals(NewAccountInfoBankcardListActivity.class.getName(), nextStarted().getComponent().getClassName());
		a.findViewById(R.id.rl_paid_record).performClick();
		assertEquals(PaidRecordActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
