/*
 * Tests one patient's record list, opened with the patient as withPatient builds it. Rows are read
 * as text from the pull-to-refresh list's adapter, clicks go through clickRow by caseId, and each
 * started intent is checked through its "data" HashMap. The tests cover the row texts and uploader
 * labels and the paging that starts again from page one after a restart. They also cover opening
 * the editor for a row or for a new record, and long-press deletion, which is refused for a record
 * the patient uploaded.
 */
package com.jalriza.doctortree.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.view.EditMedicalRecordActivity1;
import com.jalriza.doctortree.view.PatientMedicalRecordsActivity;
import com.jalriza.doctortree.widget.CNavigationBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.List;

public class PatientMedicalRecordsTest extends RecordsBase {

	private ListView list(PatientMedicalRecordsActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.ptrlv)).getRefreshableView();
	}

	@Test
	public void listsThePatientsRecords() {
		signIn("1");
		PatientMedicalRecordsActivity a = open(PatientMedicalRecordsActivity.class, withPatient(PatientMedicalRecordsActivity.class, "101"));
		String t = texts(list(a));
		// Each row shows the diagnosis, the record time and who uploaded it, and the third text
		// must not appear in patient 101's list at all.
		assertTrue(t, t.contains("[诊断：高血压二级，调整用药][2026-11-20 10:30:00 记录][医生上传]"));
		assertTrue(t, t.contains("[诊断：头晕两天，自测血压偏高][2026-11-02 09:15:00 记录][王芳上传]"));
		assertFalse(t, t.contains("术后复查"));
	}

	@Test
	public void backOnTheListItStartsAgainFromTheFirstPage() throws Exception {
		signIn("1");
		// 25 extra records for patient 102 make more than one page, so the footer loading layout
		// is on and a pull up adds rows.
		for (int i = 0; i < 25; i++) {
			addCase("1002", "0", "复诊" + i);
		}
		ActivityController<PatientMedicalRecordsActivity> c = Robolectric.buildActivity(PatientMedicalRecordsActivity.class,
				withPatient(PatientMedicalRecordsActivity.class, "102")).setup();
		settle();
		int firstPage = list(c.get()).getAdapter().getCount();
		PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) c.get().findViewById(R.id.ptrlv);
		assertTrue(ptr.getMode().showFooterLoadingLayout());
		pullUp(ptr);
		waitFor(() -> list(c.get()).getAdapter().getCount() > firstPage);
		// Stopping and restarting the screen must reload from page one, so after a pull up the
		// count drops back to firstPage.
		c.pause().stop().restart().start().resume();
		settle();
		assertEquals(firstPage, list(c.get()).getAdapter().getCount());
	}

	@Test
	public void aRowOpensTheEditorWithTheRecordsDetails() {
		signIn("1");
		PatientMedicalRecordsActivity a = open(PatientMedicalRecordsActivity.class, withPatient(PatientMedicalRecordsActivity.class, "101"));
		clickRow(list(a), "caseId", "2", false);
		Intent i = waitStarted();
		assertEquals(EditMedicalRecordActivity1.class.getName(), i.getComponent().getClassName());
		HashMap<String, Object> data = data(i);
		assertEquals("高血压二级，调整用药", data.get("content"));
		assertEquals("王芳", data.get("name"));
		// The editor gets the row's content, the patient's name, the caseType and both appendixes
		// of record 2.
		assertEquals("0", data.get("caseType"));
		assertEquals(2, ((List<?>) data.get("appendixList")).size());
	}

	@Test
	public void theTitleBarOpensANewRecordForThePatient() {
		signIn("1");
		PatientMedicalRecordsActivity a = open(PatientMedicalRecordsActivity.class, withPatient(PatientMedicalRecordsActivity.class, "102"));
		((CNavigationBar) a.findViewById(R.id.cnb_titlebar)).getLlRight().performClick();
		HashMap<String, Object> data = data(waitStarted());
		assertEquals("1002", data.get("dpid"));
		assertEquals("赵强", data.get("name"));
		// A new record carries the patient's dpid and name but has no caseId.
		assertFalse(data.containsKey("caseId"));
	}

	@Test
	public void aLongPressDeletesTheRecord() {
		signIn("1");
		JSONObject c = addCase("1002", "0", "待删除的病历");
		PatientMedicalRecordsActivity a = open(PatientMedicalRecordsActivity.class, withPatient(PatientMedicalRecordsActivity.class, "102"));
		// The long click asks before deleting; once confirmed, the row leaves the list and the
		// case leaves the store.
		clickRow(list(a), "caseId", c.getString("caseId"), true);
		assertTrue(dialogTexts().contains("你是否要删除该病历"));
		clickInDialog("确定");
		waitFor(() -> !texts(list(a)).contains("待删除的病历"));
		assertNull(server.byKey("cases", "caseId", c.getString("caseId")));
	}

	@Test
	public void aRecordThePatientUploadedIsNotDeleted() {
		signIn("1");
		PatientMedicalRecordsActivity a = open(PatientMedicalRecordsActivity.class, withPatient(PatientMedicalRecordsActivity.class, "101"));
		// Record 1 was uploaded by the patient, so the long press only shows a refusal and the
		// case stays stored.
		clickRow(list(a), "caseId", "1", true);
		assertTrue(dialogTexts().contains("你不能删除患者上传的病历"));
		clickInDialog("确定");
		assertNotNull(server.byKey("cases", "caseId", "1"));
	}
}
