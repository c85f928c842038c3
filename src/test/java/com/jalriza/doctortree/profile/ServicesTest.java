/*
 * Exercises the service-settings list for doctor 2 and the phone, outpatient and online screens it
 * starts. fromList taps a row's button, checks which screen was started and opens it from that
 * intent. After a screen is edited, back taps its left button and waits until the store's meals
 * list holds a record for doctor 2 with the given type and price. It then hands the list an OK
 * result so the row's price text can be checked. As the tests pair them, phone is type "0",
 * outpatient "1" and online "2". Outpatient slots go to the outSlots list, keyed by doctorId, week
 * and period.
 */
package com.jalriza.doctortree.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.view.BaseActivity;
import com.jalriza.doctortree.view.ServiceSettingsActivity;
import com.jalriza.doctortree.view.SettingOnlineServiceActivity;
import com.jalriza.doctortree.view.SettingOutPatientActivity;
import com.jalriza.doctortree.view.SettingOutPatientListActivity;
import com.jalriza.doctortree.view.SettingServicePhoneActivity;
import com.jalriza.doctortree.view.ShareCardActivity;
import com.jalriza.doctortree.widget.CustomImageTextNext;
import com.jalriza.doctortree.widget.CustomImageTwoText1;
import com.jalriza.doctortree.widget.CustomSwitch;
import com.jalriza.doctortree.widget.CustomTwoTextEdit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ServicesTest extends ProfileBase {

	/**
	 * Reads the price text of one service row; a service with no record shows a placeholder
	 * instead.
	 */
	private static String price(Activity list, int row) {
		return ((TextView) list.findViewById(row).findViewById(R.id.tv_price_service)).getText().toString();
	}

	/** Opens the list, taps a service's button and opens the screen it starts. */
	private <T extends Activity> T fromList(ServiceSettingsActivity list, int row, Class<T> type) {
		((CustomImageTwoText1) list.findViewById(row)).getButton().performClick();
		// The service screens are started for a result, so the intent comes from that queue, and
		// the class check catches a row wired to the wrong screen.
		Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(type.getName(), started.getComponent().getClassName());
		return open(type, started);
	}

	/**
	 * The price rows' ids differ per screen, for example setting_phone_vip_price on the phone
	 * screen and vip_price on the online one.
	 */
	private static void setPrices(Activity a, int price, int vip, String p, String v) {
		((CustomTwoTextEdit) a.findViewById(price)).getEtPrice().setText(p);
		((CustomTwoTextEdit) a.findViewById(vip)).getEtPrice().setText(v);
	}

	/** Goes back once the service of that type holds the price, and hands the child's result to the list, which reloads. */
	private void back(ServiceSettingsActivity list, Activity child, String type, String price) {
		// The left button saves and leaves; a refused price keeps the screen open instead, as the
		// under-ten test shows.
		child.findViewById(R.id.ll_left).performClick();
		waitFor(child::isFinishing);
		// Polling the store lets the save land after the screen has finished.
		waitFor(() -> server.list("meals").stream().anyMatch(o -> "2".equals(((JSONObject) o).getString("doctorId"))
				&& type.equals(((JSONObject) o).getString("type")) && price.equals(((JSONObject) o).getString("price"))));
		// Hands the list an OK result for the child's class; settle lets the list reload before
		// its row is read.
		shadowOf(list).receiveResult(new Intent(list, child.getClass()), Activity.RESULT_OK, null);
		settle();
	}

	@Test
	public void servicesStartUnset() {
		signIn("2");
		ServiceSettingsActivity list = open(ServiceSettingsActivity.class);
		// A doctor with no meal records shows the placeholder on all three rows.
		assertEquals("未设置", price(list, R.id.citt_onPhone_service1));
		assertEquals("未设置", price(list, R.id.citt_outPatient_service1));
		assertEquals("未设置", price(list, R.id.citt_onLine_service1));
	}

	@Test
	public void aPhonePriceSavedShowsInTheList() {
		signIn("2");
		ServiceSettingsActivity list = open(ServiceSettingsActivity.class);
		SettingServicePhoneActivity phone = fromList(list, R.id.citt_onPhone_service1, SettingServicePhoneActivity.class);
		// Turns the service on through the switch row's item; settle lets the screen update before
		// the prices are typed.
		phone.findViewById(R.id.cs_switch).findViewById(R.id.ll_item).performClick();
		settle();
		setPrices(phone, R.id.ctte_price, R.id.setting_phone_vip_price, "30", "20");
		back(list, phone, "0", "30");
		// Phone prices are shown per ten minutes: 30 and 20 give the row text below.
		assertEquals("¥30元/10分钟 | VIP:¥20元/10分钟", price(list, R.id.citt_onPhone_service1));
	}

	@Test
	public void aRowsRightTextShowsFreeForNoPriceAndAPricePerTime() {
		signIn("2");
		ServiceSettingsActivity list = open(ServiceSettingsActivity.class);
		SettingServicePhoneActivity phone = fromList(list, R.id.citt_onPhone_service1, SettingServicePhoneActivity.class);
		CustomSwitch row = (CustomSwitch) phone.findViewById(R.id.cs_switch);
		// Two widgets' setRightText are checked: CustomSwitch turns "0" into the free label,
		// CustomImageTextNext turns "50" into a per-time price; texts is the failure message.
		row.setRightText("0");
		assertTrue(texts(row), texts(row).contains("[免费]"));
		CustomImageTextNext next = new CustomImageTextNext(phone);
		next.setRightText("50");
		assertTrue(texts(next), texts(next).contains("[￥50/次]"));
	}

	@Test
	public void aPhonePriceUnderTenOrOfOnlyAPointIsRefused() {
		signIn("2");
		ServiceSettingsActivity list = open(ServiceSettingsActivity.class);
		SettingServicePhoneActivity phone = fromList(list, R.id.citt_onPhone_service1, SettingServicePhoneActivity.class);
		phone.findViewById(R.id.cs_switch).findViewById(R.id.ll_item).performClick();
		// 5 is under the floor of 10, so leaving is refused and the screen stays open.
		setPrices(phone, R.id.ctte_price, R.id.setting_phone_vip_price, "5", "5");
		phone.findViewById(R.id.ll_left).performClick();
		assertEquals("电话咨询价格不能低于10元", lastToast());
		assertFalse(phone.isFinishing());
		// Clearing toasts makes the next lastToast come from the second click, not linger from the
		// first.
		ShadowToast.reset();
		// A lone point, with a valid VIP price, is refused with the same message.
		setPrices(phone, R.id.ctte_price, R.id.setting_phone_vip_price, ".", "20");
		phone.findViewById(R.id.ll_left).performClick();
		assertEquals("电话咨询价格不能低于10元", lastToast());
		assertFalse(phone.isFinishing());
	}

	@Test
	public void anOnlinePriceSavedShowsInTheList() {
		signIn("2");
		ServiceSettingsActivity list = open(ServiceSettingsActivity.class);
		SettingOnlineServiceActivity online = fromList(list, R.id.citt_onLine_service1, SettingOnlineServiceActivity.class);
		online.findViewById(R.id.cs_switch).findViewById(R.id.ll_item).performClick();
		settle();
		setPrices(online, R.id.ctte_price, R.id.vip_price, "50", "40");
		// The online row shows per-time prices, so 50 and 40 read per session.
		back(list, online, "2", "50");
		assertEquals("¥50元/次 | VIP:¥40元/次", price(list, R.id.citt_onLine_service1));
	}

	@Test
	public void anOutpatientSlotAndPriceSavedShowInTheLists() {
		signIn("2");
		ServiceSettingsActivity list = open(ServiceSettingsActivity.class);
		SettingOutPatientActivity out = fromList(list, R.id.citt_outPatient_service1, SettingOutPatientActivity.class);
		// The week-3 morning cell opens the slot dialog, where a count of 15 and the second radio
		// are chosen.
		out.findViewById(R.id.cweek3).findViewById(R.id.morningId).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((TextView) dialog.findViewById(R.id.count)).setText("15");
		dialog.findViewById(R.id.radio2).performClick();
		dialog.findViewById(R.id.ok).performClick();
		waitFor(() -> "设置成功".equals(lastToast()));
		JSONObject slot = null;
		for (Object o : server.list("outSlots")) {
			JSONObject j = (JSONObject) o;
			// Keeps the last match for doctor 2, week 3, period 1, that is the morning cell tapped
			// above.
			if ("2".equals(j.getString("doctorId")) && "3".equals(j.getString("week")) && "1".equals(j.getString("period"))) {
				slot = j;
			}
		}
		assertEquals("1", slot.getString("markClose"));
		assertEquals("15", slot.getString("count"));
		// A freshly opened weekly list reads the slot back and shows its type and count; tapping
		// the set cell then offers closing or modifying it.
		SettingOutPatientListActivity week = open(SettingOutPatientListActivity.class);
		String slotShown = texts(week.findViewById(R.id.cweek3));
		assertTrue(slotShown, slotShown.contains("[出诊][专家门诊][加号数量：15]"));
		week.findViewById(R.id.cweek3).findViewById(R.id.morningId).performClick();
		waitForDialog(week.getString(R.string.close_or_modify_service));

		// The same outpatient screen then sets its prices, saved as a type "1" meal.
		out.findViewById(R.id.cs_switch).findViewById(R.id.ll_item).performClick();
		settle();
		((EditText) out.findViewById(R.id.et_price)).setText("25");
		((EditText) out.findViewById(R.id.et_vip_price)).setText("15");
		back(list, out, "1", "25");
		assertEquals("¥25元/次 | VIP:¥15元/次", price(list, R.id.citt_outPatient_service1));
	}

	@Test
	public void aTypedOutpatientRemarkIsSaved() {
		signIn("2");
		ServiceSettingsActivity list = open(ServiceSettingsActivity.class);
		SettingOutPatientActivity out = fromList(list, R.id.citt_outPatient_service1, SettingOutPatientActivity.class);
		((EditText) out.findViewById(R.id.remark1)).setText("周三下午在分院");
		// Leaving without touching the switch still saves the typed remark on the outpatient meal.
		out.findViewById(R.id.ll_left).performClick();
		waitFor(out::isFinishing);
		assertTrue(server.list("meals").stream().anyMatch(o -> "2".equals(((JSONObject) o).getString("doctorId"))
				&& "1".equals(((JSONObject) o).getString("type")) && "周三下午在分院".equals(((JSONObject) o).getString("remark"))));
	}

	@Test
	public void aSlotIsSavedWithTheTypeItsDialogShows() {
		signIn("2");
		ServiceSettingsActivity list = open(ServiceSettingsActivity.class);
		SettingOutPatientActivity out = fromList(list, R.id.citt_outPatient_service1, SettingOutPatientActivity.class);
		out.findViewById(R.id.cweek3).findViewById(R.id.morningId).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The morning takes radio2; the test then reuses this same dialog view for the afternoon,
		// where radio1 is checked again.
		dialog.findViewById(R.id.radio2).performClick();
		dialog.findViewById(R.id.ok).performClick();
		waitFor(() -> "设置成功".equals(lastToast()));
		out.findViewById(R.id.cweek3).findViewById(R.id.afternoon).performClick();
		assertTrue(((RadioButton) dialog.findViewById(R.id.radio1)).isChecked());
		dialog.findViewById(R.id.ok).performClick();
		// Waits for the afternoon slot, period 2, before reading its checkIndex.
		waitFor(() -> server.list("outSlots").stream().anyMatch(o -> "3".equals(((JSONObject) o).getString("week"))
				&& "2".equals(((JSONObject) o).getString("period")) && "1".equals(((JSONObject) o).getString("markClose"))));
		for (Object o : server.list("outSlots")) {
			JSONObject j = (JSONObject) o;
			if ("2".equals(j.getString("doctorId")) && "3".equals(j.getString("week")) && "2".equals(j.getString("period"))) {
				// checkIndex "1" follows radio1 as the afternoon dialog showed it, not the
				// morning's radio2.
				assertEquals("1", j.getString("checkIndex"));
			}
		}
	}

	@Test
	public void theCardShowsTheOpenOutpatientSlots() {
		signIn("2");
		ServiceSettingsActivity list = open(ServiceSettingsActivity.class);
		SettingOutPatientActivity out = fromList(list, R.id.citt_outPatient_service1, SettingOutPatientActivity.class);
		// Confirming the week-5 afternoon dialog unchanged saves a slot; after the list's OK
		// result, the signed-in doctor's appoint text names it and the share card shows the same
		// text.
		out.findViewById(R.id.cweek5).findViewById(R.id.afternoon).performClick();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.ok).performClick();
		waitFor(() -> "设置成功".equals(lastToast()));
		shadowOf(list).receiveResult(new Intent(list, SettingOutPatientActivity.class), Activity.RESULT_OK, null);
		waitFor(() -> "周五下午".equals(BaseActivity.getDoctor(app).getAppoint()));
		assertEquals("周五下午", ((TextView) open(ShareCardActivity.class).findViewById(R.id.chuZSJ)).getText().toString());
	}
}
