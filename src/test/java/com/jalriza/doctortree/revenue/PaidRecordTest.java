/*
 * Checks the paid-out record screen. Its list shows one row per payout with the net amount, and
 * tapping a row passes that payout's date to PaidDetailActivity. The detail screen shows the
 * gross, the net and the settled rows, all taken from the server's seeded data for doctor 1.
 */
package com.jalriza.doctortree.revenue;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.view.PaidDetailActivity;
import com.jalriza.doctortree.view.PaidRecordActivity;

import org.junit.Test;

public class PaidRecordTest extends RevenueBase {

	@Test
	public void aPayoutShowsItsFiguresAndTheRowsItSettled() {
		signIn("1");
		PaidRecordActivity a = open(PaidRecordActivity.class);
		ListView records = (ListView) a.findViewById(R.id.lv_paid_record);
		// four October rows (75.00) less 3.00 tax and 1.50 fee
		assertEquals("[2016-11-05][70.50元]\n", rows(records));

		// tapRow counts only rows with a non-null item, so index 0 is the first payout even when
		// the list has a header.
		tapRow(records, 0);
		Intent paid = nextStarted();
		assertEquals("2016-11-05", paid.getStringExtra(PaidDetailActivity.DATE_PARAM));
		PaidDetailActivity d = open(PaidDetailActivity.class, paid);
		assertEquals("2016年11月05日" + d.getString(R.string.paid), ((TextView) d.findViewById(R.id.tvDate)).getText().toString());
		assertEquals("75.00", ((TextView) d.findViewById(R.id.tvAllIncome)).getText().toString());
		assertEquals("70.50", ((TextView) d.findViewById(R.id.tvResultIncome)).getText().toString());
		ListView phone = ((PullToRefreshListView) d.findViewById(R.id.lv_content)).getRefreshableView();
		assertEquals("[电话咨询][¥30.00][王芳][2016-10-08 10:20]\n", rows(phone));
	}
}
