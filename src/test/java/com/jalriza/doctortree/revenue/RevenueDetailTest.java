/*
 * Checks a month's revenue lists. RevenueDetailActivity, opened with a month and a tab index,
 * lists that kind's income rows; a row opens AccountDetailActivity, and pulling up fetches the
 * next page. RevenueDetailsActivity groups the current month's income by kind, and tapping a group
 * expands it into its rows. Income rows are added with income from RevenueBase and removed after
 * each test.
 */
package com.jalriza.doctortree.revenue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.view.AccountDetailActivity;
import com.jalriza.doctortree.view.RevenueDetailActivity;
import com.jalriza.doctortree.view.RevenueDetailsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RevenueDetailTest extends RevenueBase {

	/**
	 * Builds the intent the settlement screen sends: "dateStr" as a yyyy-MM month and "index" as
	 * the tab. RevenueSettlementTest checks the same extras for the online-consult row.
	 */
	private static RevenueDetailActivity detail(String month, int index) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RevenueDetailActivity.class);
		i.putExtra("dateStr", month);
		i.putExtra("index", index);
		return open(RevenueDetailActivity.class, i);
	}

	@Test
	public void aTabListsTheMonthsRowsOfItsKindAndARowOpensTheTrade() {
		signIn("1");
		RevenueDetailActivity a = detail("2016-10", 1);
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lv_content)).getRefreshableView();
		assertEquals("[在线咨询][¥20.00][赵强][2016-10-15 14:02]\n", rows(lv));

		tapRow(lv, 0);
		Intent trade = nextStarted();
		assertEquals(AccountDetailActivity.class.getName(), trade.getComponent().getClassName());
		AccountDetailActivity d = open(AccountDetailActivity.class, trade);
		assertEquals("¥20.00", ((TextView) d.findViewById(R.id.tv_money)).getText().toString());
		assertEquals("赵强 男 52岁", ((TextView) d.findViewById(R.id.tv_patient)).getText().toString());
		assertEquals("图文咨询", ((TextView) d.findViewById(R.id.tv_remarks)).getText().toString());
	}

	@Test
	public void pullingUpLoadsTheNextPage() throws Exception {
		signIn("1");
		// 25 rows of type "4", each 1.00. i / 2 gives the day, for example i = 10 gives day "5"
		// and i = 34 gives "17", so several rows share a day.
		for (int i = 10; i < 35; i++) {
			income("1", "TP" + i, "4", "1.00", "", "2015-03-" + i / 2 + " 08:00");
		}
		RevenueDetailActivity a = detail("2015-03", 3);
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.lv_content);
		// Only 20 rows arrive on the first page. Header and footer views are subtracted because
		// the adapter count includes them.
		assertEquals(20, ptr.getRefreshableView().getAdapter().getCount() - ptr.getRefreshableView().getHeaderViewsCount() - ptr.getRefreshableView().getFooterViewsCount());
		pullUp(ptr);
		// After the pull-up all 25 rows show; rows counts only rows with a non-null item.
		waitFor(() -> rows(ptr.getRefreshableView()).split("\n").length == 25);
	}

	@Test
	public void thisMonthsRevenueOpensAKindIntoItsRows() {
		signIn("1");
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		// Two type-3 rows stamped now fall in the current month and add up to 30.00, which matches
		// the totalNum the screen is given.
		income("1", "TD1", "3", "25.00", "钱七", now);
		income("1", "TD2", "3", "5.00", "孙八", now);
		Intent i = new Intent(app, RevenueDetailsActivity.class).putExtra("totalNum", "30.00");
		RevenueDetailsActivity a = open(RevenueDetailsActivity.class, i);
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lv)).getRefreshableView();
		assertEquals("总额：30.00元", ((TextView) a.findViewById(R.id.tvCurrTotal)).getText().toString());
		String summary = rows(lv);
		assertTrue(summary, summary.contains("[门诊预约][收入 30.00元]"));
		assertFalse(summary.contains("钱七"));
		// Data row 2 is the group the added rows fall in, the one showing 30.00. Tapping it adds
		// that group's rows to the same list, which is why the patient absent before now appears.
		tapRow(lv, 2);
		String open = rows(lv);
		assertTrue(open, open.contains("[钱七30岁][" + now + "][+25.00元]"));
	}
}
