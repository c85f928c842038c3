/*
 * Robolectric tests for the outpatient plus-request flow: listing requests, refusing and accepting
 * one from its detail screen, and the quick-decline reason picker. Most tests sign in doctor 1,
 * seed a request with appointment(), then open the list or detail activity and wait for rows from
 * the test server. They check both the screen and the server's records. The JSON object returned
 * by appointment() is read again after the screen acts, so server-side changes show up in it
 * directly.
 */
package com.jalriza.doctortree.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.utils.SharedPreferencesHelper;
import com.jalriza.doctortree.view.OutPatientListActivity;
import com.jalriza.doctortree.view.OutPatientQueckDeclineActivity;
import com.jalriza.doctortree.view.PlusDetailsActivity;
import com.jalriza.doctortree.widget.CNavigationBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class OutPatientTest extends ClinicBase {

	@Test
	public void requestsAreListedAndTheRedDotIsCleared() {
		signIn("1");
		appointment(4, "夜间咳嗽一月");
		// A nonzero red-dot count is seeded so that the later check proves opening the list reset
		// it to 0.
		SharedPreferencesHelper.getInstance(app).put("unpdate_home_clinic_red_data", 2);
		OutPatientListActivity a = open(OutPatientListActivity.class);
		ListView lv = list(a, R.id.ptrlv);
		waitFor(() -> rows(lv).contains("夜间咳嗽一月"));
		// The expected row lists the request's shown fields in order, each in brackets, ending
		// with the day and period.
		assertTrue(rows(lv), rows(lv).contains("[王芳][女][30岁][待加号][夜间咳嗽一月][27-01-04  星期一 上午]"));
		assertEquals(0, pref("unpdate_home_clinic_red_data", -1));
		// Only messages of type 1 for doctor 1 must be marked read; other messages are not
		// checked.
		for (Object m : server.list("dyMsgs")) {
			if ("1".equals(((JSONObject) m).getString("doctorId")) && "1".equals(((JSONObject) m).getString("type"))) {
				assertTrue(((JSONObject) m).getBooleanValue("read"));
			}
		}
	}

	@Test
	public void aRefusedRequestShowsUnderRefused() throws Exception {
		signIn("1");
		JSONObject req = appointment(4, "膝关节疼痛");
		OutPatientListActivity a = open(OutPatientListActivity.class);
		ListView lv = list(a, R.id.ptrlv);
		waitFor(() -> rows(lv).contains("膝关节疼痛"));
		tapRow(lv, "膝关节疼痛");
		Intent detail = nextStarted();
		// The default is true, so the assertion passes only if the list passes false explicitly.
		assertFalse(detail.getBooleanExtra("isHideButtonBt", true));
		PlusDetailsActivity d = open(PlusDetailsActivity.class, detail);
		assertTrue(texts(d.getWindow().getDecorView()).contains("专家"));
		d.findViewById(R.id.btn_refuse).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// rl_second picks the second refuse reason, which the server records as refuseType "2".
		dialog.findViewById(R.id.rl_second).performClick();
		dialog.findViewById(R.id.tv_confirm).performClick();
		waitFor(d::isFinishing);
		assertEquals("拒绝成功", lastToast());
		// The server updates the seeded record in place, so req already shows status 2 after the
		// refuse.
		assertEquals(2, req.getIntValue("status"));
		assertEquals("2", req.getString("refuseType"));

		((CNavigationBar) a.findViewById(R.id.cnb_titlebar)).getLlRight().performClick();
		pickStatus(a, "已拒绝");
		waitFor(() -> rows(lv).contains("膝关节疼痛"));
		assertTrue(rows(lv), rows(lv).contains("[已拒绝][膝关节疼痛]"));
	}

	@Test
	public void anAcceptedRequestShowsInTheContentTab() {
		signIn("1");
		JSONObject req = appointment(4, "反复头痛");
		Intent detail = new Intent(app, PlusDetailsActivity.class).putExtra("tradeNo", req.getString("tradeNo"))
				.putExtra("aId", req.getString("id")).putExtra("isHideButtonBt", false).putExtra("isInitiativeFree", "0");
		PlusDetailsActivity d = open(PlusDetailsActivity.class, detail);
		assertTrue(texts(d.getWindow().getDecorView()).contains("反复头痛"));
		d.findViewById(R.id.btn_agree).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
		waitFor(d::isFinishing);
		assertEquals("加号成功", lastToast());
		// Accepting sets status 0, which the content tab shows as 加号成功.
		assertEquals(0, req.getIntValue("status"));

		OutPatientListActivity a = open(OutPatientListActivity.class);
		// Accepted requests are listed in the right-hand list, reached through the content tab.
		a.findViewById(R.id.select_content).performClick();
		ListView right = list(a, R.id.ptrlv_right);
		waitFor(() -> rows(right).contains("反复头痛"));
		assertTrue(rows(right), rows(right).contains("加号成功"));
	}

	@Test
	public void theQuickDeclineReturnsTheChosenReason() {
		OutPatientQueckDeclineActivity a = open(OutPatientQueckDeclineActivity.class);
		ListView lv = (ListView) a.findViewById(R.id.quick_decline_List);
		// Position 2 selects the third reason, and the activity returns it as "3", one more than
		// the position.
		lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 2);
		a.findViewById(R.id.quick_decline_positive_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("3", shadowOf(a).getResultIntent().getStringExtra("msg"));
	}
}
