/*
 * Drives the sign-report screens under Robolectric, in the order the patient page opens them. A
 * patient's sign menu is opened, one entry is clicked, and the report screen that click starts is
 * checked for its summary text, trend image, reading list and each row's detail screen. report()
 * chains the menu click into the started ReportActivity, so every test signs in first and then
 * calls report. choosePeriod reaches the period spinner's popup through the latest PopupWindow
 * Robolectric recorded and uses find to walk its content view. The tests wait on the summary or
 * the list contents because the data arrives after the screen opens.
 */
package com.jalriza.doctortree.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.view.ImageShowActivity;
import com.jalriza.doctortree.view.ReportActivity;
import com.jalriza.doctortree.view.SignActivity;
import com.jalriza.doctortree.view.SignDetailsShowActivity;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** SignActivity → ReportActivity → SignDetailsShowActivity, as the patient page opens them. */
public class SignReportTest extends RecordsBase {

	/**
	 * Opens SignActivity for patient "101", clicks the given entry and opens the intent that click
	 * started. The tests below show that the entry id picks whose readings appear: blood pressure,
	 * glucose or weight.
	 */
	private ReportActivity report(int entry) {
		SignActivity menu = open(SignActivity.class, withPatient(SignActivity.class, "101"));
		menu.findViewById(entry).performClick();
		return open(ReportActivity.class, waitStarted());
	}

	private static String summary(ReportActivity a) {
		return ((TextView) a.findViewById(R.id.image_scorll_txt)).getText().toString();
	}

	/**
	 * Clicking the spinner shows a popup, and its list is found inside the popup's content view.
	 * The row at position is clicked with a view built fresh by the adapter rather than a laid-out
	 * child of the list.
	 */
	private static void choosePeriod(ReportActivity a, int position) {
		a.findViewById(R.id.bpreport_spinner).performClick();
		PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) find(popup.getContentView());
		items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
	}

	/**
	 * Depth-first search that returns the first ListView at or below v, trying children in index
	 * order, or null when there is none.
	 */
	private static Object find(android.view.View v) {
		if (v instanceof ListView) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				Object f = find(((android.view.ViewGroup) v).getChildAt(i));
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/**
	 * Each wait in the test holds until the data is shown, so the exact checks that follow never
	 * run on an empty screen.
	 */
	@Test
	public void theBloodPressureReportCountsTheWeekAndShowsItsTrend() throws Exception {
		signIn("1");
		ReportActivity a = report(R.id.blood_machine);
		waitFor(() -> !summary(a).isEmpty());
		assertEquals("本段时间您总共测量了2次血压,2次心率。其中:\n血压正常:1次\n血压轻度高:1次\n心率正常:2次", summary(a));

		ImageView trend = (ImageView) a.findViewById(R.id.report_show_imageview);
		// The trend counts as ready only once a bitmap 256 pixels wide is set; an earlier drawable
		// would fail the checks that follow.
		waitFor(() -> trend.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) trend.getDrawable()).getBitmap().getWidth() == 256);
		a.findViewById(R.id.report_show_imageview).performClick();
		Intent show = waitStarted();
		byte[] image = Files.readAllBytes(new File(show.getStringExtra("imgPath")).toPath());
		assertEquals("BM", new String(image, 0, 2, "US-ASCII"));
		// 54 bytes of BMP header plus 120 rows of 768 bytes, which at the 256-pixel width above is
		// 3 bytes a pixel.
		assertEquals(54 + 768 * 120, image.length);
		ImageShowActivity full = open(ImageShowActivity.class, show);
		assertNotNull(((ImageView) full.findViewById(R.id.show_view)).getDrawable());
	}

	@Test
	public void theListShowsEachReadingAndItsDetails() {
		signIn("1");
		ReportActivity a = report(R.id.blood_machine);
		a.findViewById(R.id.button_bpreport_showlist).performClick();
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.report_show_listview)).getRefreshableView();
		// Waiting for the raised reading "150 ↑" makes sure the list has loaded before the normal
		// row is checked and a row is clicked.
		waitFor(() -> texts(list).contains("150 ↑"));
		assertTrue(texts(list).contains("[120][80][72]"));
		clickRow(list, "systolic", "150", false);
		SignDetailsShowActivity details = open(SignDetailsShowActivity.class, waitStarted());
		String t = texts(details.getWindow().getDecorView());
		assertTrue(t, t.contains("[收缩压][150 ↑][90 ~ 139][舒张压][95 ↑][60 ~ 89][心率][88][60 ~ 100][血压轻度偏高]"));
	}

	@Test
	public void aGlucoseReadingShowsUnderItsOwnLabel() {
		signIn("1");
		ReportActivity a = report(R.id.sugle_glucose_ll);
		a.findViewById(R.id.button_bpreport_showlist).performClick();
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.report_show_listview)).getRefreshableView();
		waitFor(() -> texts(list).contains("8.4"));
		clickRow(list, "bgValue", "8.4", false);
		SignDetailsShowActivity details = open(SignDetailsShowActivity.class, waitStarted());
		String t = texts(details.getWindow().getDecorView());
		// The negative check makes sure a glucose detail screen does not also carry the
		// blood-pressure rows.
		assertTrue(t, t.contains("[餐后血糖][8.4 ↑][3.9 ~ 6.09]") && !t.contains("收缩压"));
	}

	@Test
	public void eachPeriodAsksForItsOwnCode() {
		signIn("1");
		ReportActivity a = report(R.id.blood_machine);
		waitFor(() -> !summary(a).isEmpty());
		// Positions 2 and 3 of the period list each make the screen request a different path,
		// which the server log records. The summary counts going from 2 to 4 to 5 show that each
		// period gets its own data. Each wait is on the new count, so the log check runs after
		// that period's answer.
		choosePeriod(a, 2);
		waitFor(() -> summary(a).startsWith("本段时间您总共测量了4次血压"));
		assertTrue(server.log.toString().contains("signs/report/3/1.json"));
		choosePeriod(a, 3);
		waitFor(() -> summary(a).startsWith("本段时间您总共测量了5次血压"));
		assertTrue(server.log.toString().contains("signs/trend/4/21.json"));
	}

	@Test
	public void theWeightReportCountsByBmi() {
		signIn("1");
		ReportActivity a = report(R.id.weight_machine);
		waitFor(() -> !summary(a).isEmpty());
		// The weight summary starts with a line break and uses a full-width comma and colon,
		// unlike the blood-pressure summary.
		assertEquals("\n本段时间您总共测量了1次体重，其中：\n体重正常:1次", summary(a));
	}
}
