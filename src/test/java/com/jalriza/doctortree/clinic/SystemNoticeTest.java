/*
 * A Robolectric test that opens doctor 1's system notices and waits for them to load. It checks
 * their order and that one notice is absent, then taps a notice and checks the detail screen it
 * opens.
 */
package com.jalriza.doctortree.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.jalriza.doctortree.R;
import com.jalriza.doctortree.view.SystemNotificationsActivity;
import com.jalriza.doctortree.view.SystemNotificationsInfoActivity;

import org.junit.Test;

public class SystemNoticeTest extends ClinicBase {

	@Test
	public void theDoctorsNoticesAreListedAndOneOpens() {
		signIn("1");
		SystemNotificationsActivity a = open(SystemNotificationsActivity.class);
		ListView lv = list(a, R.id.ptrlv);
		waitFor(() -> rows(lv).contains("平台将于"));
		// Comparing indexOf positions in the row text shows the review notice is listed before the
		// maintenance notice.
		assertTrue(rows(lv), rows(lv).indexOf("[您的执业资格认证已通过审核][2026-12-10 14:20]") < rows(lv).indexOf("[平台将于本周六凌晨进行系统维护]"));
		// This notice must not appear in doctor 1's list.
		assertFalse(rows(lv).contains("请补充您的执业证书照片"));
		tapRow(lv, "您的执业资格认证已通过审核");
		Intent info = nextStarted();
		assertEquals(SystemNotificationsInfoActivity.class.getName(), info.getComponent().getClassName());
		SystemNotificationsInfoActivity d = open(SystemNotificationsInfoActivity.class, info);
		assertTrue(texts(d.getWindow().getDecorView()).contains("[2026-12-10 14:20][您的执业资格认证已通过审核]"));
	}
}
