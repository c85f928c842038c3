/*
 * Tests the outpatient timetable for doctor 2: the day editor writes a weekday's morning and
 * afternoon slots to the store when backed out of, and the week calendar fragment labels each
 * half-day by its state and marks a tapped half as selected. slot finds the stored entry for
 * doctor 2 by weekday and period, with period "1" holding the morning values and "2" the afternoon
 * ones. The calendar test builds its own host activity and container, because the fragment has to
 * be attached to a view before its rows exist.
 */
package com.jalriza.doctortree.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.domain.DataBean;
import com.jalriza.doctortree.domain.DataInfo;
import com.jalriza.doctortree.domain.StoppingAdmissionBean;
import com.jalriza.doctortree.view.SettingOutPatientDetailActivity;
import com.jalriza.doctortree.view.fragment.WeekCalendarFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;

public class OutpatientWeekTest extends ProfileBase {

	/**
	 * Scans the outSlots list for doctor 2's entry with that weekday and period; returns null when
	 * there is none.
	 */
	private JSONObject slot(String week, String period) {
		for (Object o : server.list("outSlots")) {
			JSONObject j = (JSONObject) o;
			if ("2".equals(j.getString("doctorId")) && week.equals(j.getString("week")) && period.equals(j.getString("period"))) {
				return j;
			}
		}
		return null;
	}

	@Test
	public void aDaysSlotsAreSavedOnBack() {
		signIn("2");
		HashMap<String, Object> am = new HashMap<String, Object>();
		am.put("markClose", "1");
		am.put("count", "8");
		am.put("type", "专家");
		HashMap<String, Object> pm = new HashMap<String, Object>();
		pm.put("markClose", "0");
		pm.put("count", "0");
		pm.put("type", "普通");
		// The morning and afternoon settings travel as HashMaps, which are Serializable, so they
		// can be put on the intent as extras.
		Intent intent = new Intent(app, SettingOutPatientDetailActivity.class).putExtra("week", 4).putExtra("weekam", am).putExtra("weekpm", pm);
		SettingOutPatientDetailActivity a = open(SettingOutPatientDetailActivity.class, intent);
		a.findViewById(R.id.ll_left).performClick();
		// Saving happens on the way out, so the test waits for the screen to finish before reading
		// the store.
		waitFor(a::isFinishing);
		assertEquals("1", slot("4", "1").getString("markClose"));
		assertEquals("8", slot("4", "1").getString("count"));
		// The type is stored with 门诊 appended to the value the screen was given.
		assertEquals("专家门诊", slot("4", "1").getString("type"));
		assertEquals("0", slot("4", "2").getString("markClose"));
	}

	private static StoppingAdmissionBean half(String state, String time) {
		StoppingAdmissionBean b = new StoppingAdmissionBean();
		b.setState(state);
		b.setTime(time);
		return b;
	}

	@Test
	public void theWeekCalendarShowsOpenAndStoppedHalvesAndSelects() {
		ArrayList<DataInfo> days = new ArrayList<DataInfo>();
		// A single weekday "1" with a morning half in state "2" and an afternoon half in state
		// "3", both on the same date.
		days.add(new DataInfo("1", "", "", half("2", "12-21"), half("3", "12-21"), false, false));
		DataBean bean = new DataBean();
		bean.setDataInfo(days);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		LinearLayout root = new LinearLayout(host);
		// The container needs an id, because the fragment transaction adds into a view id.
		root.setId(View.generateViewId());
		host.setContentView(root);
		WeekCalendarFragment f = WeekCalendarFragment.newInstance(bean);
		host.getSupportFragmentManager().beginTransaction().add(root.getId(), f).commit();
		// A fragment commit is not run immediately, so the test settles before reading the
		// fragment's view.
		settle();
		ViewGroup day = (ViewGroup) ((ViewGroup) f.getView().findViewById(R.id.listView)).getChildAt(0);
		// The morning half (state "2") shows as choosable and the afternoon half (state "3") as
		// stopped.
		assertEquals("[星期一][12-21][点击\n选择][已停诊]", texts(day));
		day.findViewById(R.id.amBtTime).performClick();
		assertEquals("已选择", ((TextView) day.findViewById(R.id.amBtTime)).getText().toString());
		// The check reads the test's own list, so the selection has to reach the DataInfo object
		// that was handed to newInstance.
		assertTrue(days.get(0).getIsSelectAm());
	}
}
