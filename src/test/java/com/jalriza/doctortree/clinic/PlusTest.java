/*
 * Robolectric tests for the two booking screens. PlusActivity books a paid morning or afternoon
 * slot for patient 101 from a day grid. PlusSignActivity books a free slot with a calendar, a
 * period, a place and a remark. openPlus waits until the slot counts have loaded; submit taps the
 * title bar's right button. The remaining tests check each validation toast in turn.
 * aFullDayCannotBeBooked pads today's bookings up to the slot limit, then removes its padding in a
 * finally block.
 */
package com.jalriza.doctortree.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.view.OutPatientListActivity;
import com.jalriza.doctortree.view.PlusActivity;
import com.jalriza.doctortree.view.PlusSignActivity;
import com.jalriza.doctortree.widget.CNavigationBar;
import com.jalriza.doctortree.widget.KCalendar;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PlusTest extends ClinicBase {

	/**
	 * Uses the server's date format, so it compares directly with the booked date fields.
	 */
	private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	private PlusActivity openPlus() {
		signIn("1");
		PlusActivity a = open(PlusActivity.class, new Intent(app, PlusActivity.class).putExtra("patientId", "101"));
		// The morning slot text starts with "(" only once the slot counts have arrived.
		waitFor(() -> ((TextView) a.findViewById(R.id.tvAmContent)).getText().toString().startsWith("("));
		return a;
	}

	private static void submit(Activity a) {
		((CNavigationBar) a.findViewById(R.id.cnb_titlebar)).getLlRight().performClick();
	}

	@Test
	public void aSlotBookedForAPatientShowsInTheList() {
		PlusActivity a = openPlus();
		a.findViewById(R.id.rl_am).performClick();
		submit(a);
		waitFor(a::isFinishing);
		assertEquals("加号成功", lastToast());
		// The booking just made is the last entry in the server's appointments list.
		JSONObject booked = server.list("appointments").getJSONObject(server.list("appointments").size() - 1);
		assertEquals(TODAY + "|上午|101|0|0", booked.getString("date") + "|" + booked.getString("period") + "|"
				+ booked.getString("patientId") + "|" + booked.getString("status") + "|" + booked.getString("isFree"));

		OutPatientListActivity list = open(OutPatientListActivity.class);
		list.findViewById(R.id.select_content).performClick();
		ListView right = list(list, R.id.ptrlv_right);
		// The content list shows dates as yy-MM-dd, unlike the server's yyyy-MM-dd.
		String day = new SimpleDateFormat("yy-MM-dd").format(new Date());
		waitFor(() -> rows(right).contains(day));
		assertTrue(rows(right), rows(right).contains("王芳"));
	}

	@Test
	public void withoutAPeriodNothingIsBooked() {
		PlusActivity a = openPlus();
		submit(a);
		assertEquals("请选择上午或下午", lastToast());
	}

	@Test
	public void aBlankDayCannotBePicked() {
		PlusActivity a = openPlus();
		GridView days = (GridView) a.findViewById(R.id.gvDays);
		// Cell 34 is the last of the 35 grid cells; the test expects it to be blank for the month
		// shown.
		days.performItemClick(days.getAdapter().getView(34, null, days), 34, 34);
		assertEquals("请选择正确的日期", lastToast());
	}

	@Test
	public void aFullDayCannotBeBooked() {
		// every slot of today taken
		Calendar c = Calendar.getInstance();
		// Maps Calendar's Sunday-first weekday to a Monday-first 1 to 7. For example, Monday is 2,
		// giving (2+5)%7+1 = 1, and Sunday is 1, giving 6+1 = 7.
		JSONObject slot = server.byKey("plusSlots", "week", "" + ((c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1));
		List<JSONObject> fill = new ArrayList<JSONObject>();
		for (String period : new String[] { "am", "pm" }) {
			int taken = 0;
			for (Object o : server.list("appointments")) {
				JSONObject b = (JSONObject) o;
				// Counts today's paid bookings (isFree 0) in this period, leaving out status 1 and
				// 2.
				taken += TODAY.equals(b.getString("date")) && b.getString("period").equals("am".equals(period) ? "上午" : "下午")
						&& b.getIntValue("isFree") == 0 && b.getIntValue("status") != 1 && b.getIntValue("status") != 2 ? 1 : 0;
			}
			// Adds placeholder bookings until the count reaches the slot's capacity. For example,
			// a capacity of 3 with 1 taken adds 2.
			for (int i = taken; i < slot.getIntValue(period); i++) {
				JSONObject f = appointment(0, "占位");
				f.put("date", TODAY);
				f.put("period", "am".equals(period) ? "上午" : "下午");
				fill.add(f);
			}
		}
		try {
			PlusActivity a = openPlus();
			a.findViewById(R.id.rl_am).performClick();
			assertEquals("该时段加号已满", lastToast());
			GridView days = (GridView) a.findViewById(R.id.gvDays);
			// Scans all 35 cells (five weeks of seven) for the one labelled 今天 and taps it.
			for (int i = 0; i < 35; i++) {
				View cell = days.getAdapter().getView(i, null, days);
				if ("今天".equals(((TextView) cell.findViewById(R.id.tvDay)).getText().toString())) {
					days.performItemClick(cell, i, i);
				}
			}
			assertEquals("当天不能安排出诊", lastToast());
			submit(a);
			// The refused tap leaves no day chosen, so submitting asks for one.
			assertEquals("请选择加号日期", lastToast());
		} finally {
			// The placeholders are removed even if an assertion fails, so they do not stay in the
			// shared appointments list.
			server.list("appointments").removeAll(fill);
		}
	}

	private PlusSignActivity openSign() {
		signIn("1");
		return open(PlusSignActivity.class, new Intent(app, PlusSignActivity.class).putExtra("tId", "88").putExtra("patientId", "101"));
	}

	/** A day cell of the calendar's shown month: today (its colour), or else the first of the second week. */
	public static TextView day(PlusSignActivity a, boolean today) {
		// The month page in view. Row 0 is skipped, so the search for today's colour starts at row
		// 1.
		ViewGroup month = (ViewGroup) ((KCalendar) a.findViewById(R.id.kl_calendar)).getCurrentView();
		for (int row = 1; today && row < month.getChildCount(); row++) {
			ViewGroup cells = (ViewGroup) month.getChildAt(row);
			for (int col = 0; col < cells.getChildCount(); col++) {
				// Today's cell is told apart only by its text colour.
				if (((TextView) cells.getChildAt(col)).getCurrentTextColor() == Color.parseColor("#15BEDE")) {
					return (TextView) cells.getChildAt(col);
				}
			}
		}
		// Reached when today is false, or when no cell has today's colour, so a today=true call
		// can also return this cell.
		return (TextView) ((ViewGroup) month.getChildAt(2)).getChildAt(0);
	}

	@Test
	public void aFreeBookingIsSavedAndReturned() {
		PlusSignActivity a = openSign();
		day(a, true).performClick();
		a.findViewById(R.id.rl_onclick_pm).performClick();
		((EditText) a.findViewById(R.id.et_remark)).setText("带上近期化验单");
		a.findViewById(R.id.btn_tvSubMit).performClick();
		waitFor(a::isFinishing);
		assertEquals("提交成功", lastToast());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		JSONObject free = server.byId("appointments", shadowOf(a).getResultIntent().getStringExtra("pAppointFreeId"));
		// isFree is 1 for the free booking. The hospital is not typed by the test, so its value
		// comes from the form itself.
		assertEquals(TODAY + "|下午|1|北京市第一人民医院|带上近期化验单|88", free.getString("date") + "|" + free.getString("period") + "|"
				+ free.getString("isFree") + "|" + free.getString("hospital") + "|" + free.getString("diseaseDesc") + "|" + free.getString("tId"));
		// pInfo is the booking summary handed back to the caller, which must include today's date.
		assertTrue(shadowOf(a).getResultIntent().getStringExtra("pInfo").contains(TODAY));
	}

	@Test
	public void aFreeBookingNeedsADay() {
		PlusSignActivity a = openSign();
		a.findViewById(R.id.btn_tvSubMit).performClick();
		assertEquals("请您选择时间", lastToast());
	}

	@Test
	public void aFreeBookingNeedsAPeriod() {
		PlusSignActivity a = openSign();
		day(a, true).performClick();
		a.findViewById(R.id.btn_tvSubMit).performClick();
		assertEquals("请您选择午别", lastToast());
	}

	@Test
	public void aPastDayIsRefused() {
		PlusSignActivity a = openSign();
		// Stepping back a month makes the chosen second-week cell a past day.
		a.findViewById(R.id.tv_up_month).performClick();
		day(a, false).performClick();
		assertEquals("请选择今天以后的日期", lastToast());
	}

	@Test
	public void aFreeBookingNeedsAPlace() {
		PlusSignActivity a = openSign();
		day(a, true).performClick();
		a.findViewById(R.id.rl_onclick_ap).performClick();
		((EditText) a.findViewById(R.id.etin_treatment_address)).setText("");
		a.findViewById(R.id.btn_tvSubMit).performClick();
		assertEquals("请输入就诊地点", lastToast());
	}

	@Test
	public void aLongRemarkIsRefused() {
		PlusSignActivity a = openSign();
		day(a, true).performClick();
		a.findViewById(R.id.rl_onclick_ap).performClick();
		((EditText) a.findViewById(R.id.et_remark)).setText(new String(new char[101]).replace('\0', '字'));
		a.findViewById(R.id.btn_tvSubMit).performClick();
		assertEquals("备注最多100字，请详细描述后再提交", lastToast());
	}
}
