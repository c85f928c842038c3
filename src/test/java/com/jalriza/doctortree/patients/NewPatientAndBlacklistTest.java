/*
 * Drives the new-patient, blacklist and invite screens through their buttons and dialogs, then
 * checks what the screens show and what the test server's store now holds. Each test opens its
 * activity fresh, clicks, answers any dialog with answerDialog, and reads the store through
 * applyStatus or patient. PatientsBase signs in doctor 1 before each test and puts the patient
 * lists back after it, so each test starts from the same seed: patient 104 is the pending
 * applicant and patient 103 the blacklisted one.
 */
package com.jalriza.doctortree.patients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.jalriza.doctortree.R;
import com.jalriza.doctortree.view.BlacklistActivity;
import com.jalriza.doctortree.view.InvitePatientActivity;
import com.jalriza.doctortree.view.MyPatientActivity;
import com.jalriza.doctortree.view.NewPatientActivity;
import com.jalriza.doctortree.view.NewPatientDetailsActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;

import org.junit.Test;

/** NewPatientActivity, NewPatientDetailsActivity, BlacklistActivity and InvitePatientActivity. */
public class NewPatientAndBlacklistTest extends PatientsBase {

	/**
	 * The expected strings wrap each text in brackets, so a contains check on "[name]" matches a
	 * whole shown text and not part of a longer one.
	 */
	private static String shown(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	private static Button button(Activity a, int id) {
		return (Button) a.getWindow().getDecorView().findViewById(id);
	}

	/**
	 * Reads the status of the applicant entry keyed by pid: the tests expect "1" after acceptance
	 * and "2" after refusal.
	 */
	private String applyStatus(String pid) {
		return server.byKey("patientApplies", "pid", pid).getString("status");
	}

	@Test
	public void acceptsANewPatientWhoThenIsInTheList() {
		NewPatientActivity a = open(NewPatientActivity.class);
		assertTrue(shown(a).contains("[周杰]") && shown(a).contains("[胸闷气短一周]"));
		button(a, R.id.btnPass).performClick();
		settle();
		assertEquals("已通过", lastToast());
		assertEquals("1", applyStatus("104"));
		// Once the applicant is accepted, the refuse button carries the same label as the toast.
		assertEquals("[已通过]", texts(button(a, R.id.btnRefuse)));
		assertTrue(shown(open(MyPatientActivity.class)).contains("[周杰]"));
	}

	@Test
	public void refusesANewPatientWithAReason() {
		NewPatientActivity a = open(NewPatientActivity.class);
		button(a, R.id.btnRefuse).performClick();
		// Refusing asks for a reason in a dialog; the typed reason is later read back from the
		// applicant entry.
		answerDialog("不在服务范围", "确定");
		assertEquals("已拒绝", lastToast());
		assertEquals("2", applyStatus("104"));
		assertEquals("不在服务范围", server.byKey("patientApplies", "pid", "104").getString("refuseReason"));
		// A refused applicant gets no patient record at all.
		assertNull(patient("104"));
	}

	private NewPatientDetailsActivity details() {
		NewPatientActivity list = open(NewPatientActivity.class);
		android.widget.ListView rows = (android.widget.ListView) list.findViewById(R.id.lvNewPatient).findViewById(android.R.id.list);
		// Item positions count header views, so passing the header count clicks the first data
		// row; the row view argument is null.
		rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
		Intent next = nextStarted();
		assertEquals(NewPatientDetailsActivity.class.getName(), next.getComponent().getClassName());
		// Opening with the started intent hands the details page whatever extras the list put on
		// it.
		NewPatientDetailsActivity d = open(NewPatientDetailsActivity.class, next);
		assertTrue(shown(d).contains("[周杰]") && shown(d).contains("[胸闷气短一周]"));
		return d;
	}

	@Test
	public void aNewPatientsPageAgrees() {
		NewPatientDetailsActivity d = details();
		d.findViewById(R.id.btn_agree).performClick();
		settle();
		assertEquals("1", applyStatus("104"));
		// An accepted patient lands in group "0", the same group that patients removed from a
		// group return to in PatientGroupsTest.
		assertEquals("0", patient("104").getString("groupId"));
		assertTrue(d.isFinishing());
	}

	@Test
	public void aNewPatientsPageRefuses() {
		NewPatientDetailsActivity d = details();
		d.findViewById(R.id.btn_refuse).performClick();
		answerDialog("请线下就诊", "确定");
		assertEquals("2", applyStatus("104"));
		assertTrue(d.isFinishing());
	}

	@Test
	public void restoresFromTheBlacklist() {
		BlacklistActivity a = open(BlacklistActivity.class);
		assertTrue(shown(a).contains("[孙丽]"));
		a.findViewById(R.id.bt_black_list_hf).performClick();
		// Passing null skips typing, because the confirmation dialog only needs its button
		// pressed.
		answerDialog(null, "确定");
		assertEquals("0", patient("103").getString("black"));
		// The bracketless check fails if the name appears anywhere in any text.
		assertFalse(shown(a).contains("孙丽"));
		assertTrue(shown(open(MyPatientActivity.class)).contains("[孙丽]"));
	}

	@Test
	public void takesOneOffTheBlacklist() {
		BlacklistActivity a = open(BlacklistActivity.class);
		a.findViewById(R.id.bt_black_list_delete).performClick();
		answerDialog(null, "确定");
		// Deleting from the blacklist removes the patient record, whereas restoring in the test
		// above only clears the black flag.
		assertNull(patient("103"));
		assertFalse(shown(a).contains("孙丽"));
	}

	@Test
	public void invitesPatients() throws Exception {
		signIn("1");
		InvitePatientActivity a = open(InvitePatientActivity.class);
		assertTrue(shown(a).contains("[扫描二维码添加我为医生\n\t在线咨询、随访更方便]"));
		a.findViewById(R.id.llSharedToXinLangWeiBo).performClick();
		String url = UMServiceFactory.getUMSocialService("com.umeng.share").getShareContent(SHARE_MEDIA.SINA).getTargetUrl();
		// The target URL carries the signed-in doctor's name, URL-encoded as UTF-8; the URL is
		// passed as the assertion message, so a failure prints it.
		assertTrue(url, url.contains("patient.htm?dName=" + java.net.URLEncoder.encode("张明", "UTF-8")));
	}
}
