/*
 * Exercises EditMedicalRecordActivity1 the way a user reaches it: from
 * PatientMedicalRecordsActivity, either through the title bar for a new record or by clicking a
 * stored record's row. Each intent the list starts is picked up by waitStarted and opened. Saving
 * goes through the title bar's right button. Results are checked in the server's cases and
 * caseAppendixes lists, in toasts and, for voice notes, in the local attach_sound table. Further
 * tests cover the required description, voice playback from a local file or a download, deleting
 * pictures and voices, the limits of three pictures and one voice, and read-only records the
 * patient uploaded.
 */
package com.jalriza.doctortree.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.utils.HealthRecordSQLiteOpenHelper;
import com.jalriza.doctortree.view.EditMedicalRecordActivity1;
import com.jalriza.doctortree.view.MediaSelectDate;
import com.jalriza.doctortree.view.PatientMedicalRecordsActivity;
import com.jalriza.doctortree.widget.CNavigationBar;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** EditMedicalRecordActivity1, opened from the patient's record list as the app does. */
public class EditMedicalRecordTest extends RecordsBase {

	/**
	 * Opens one patient's record list with the patient as withPatient builds it, so each call
	 * makes a fresh list screen.
	 */
	private PatientMedicalRecordsActivity records(String patientId) {
		return open(PatientMedicalRecordsActivity.class, withPatient(PatientMedicalRecordsActivity.class, patientId));
	}

	/**
	 * The pull-to-refresh widget wraps the ListView whose adapter holds the record rows.
	 */
	private ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.ptrlv)).getRefreshableView();
	}

	/** The editor for a new record, from the list's title bar. */
	private EditMedicalRecordActivity1 newRecord(String patientId) {
		((CNavigationBar) records(patientId).findViewById(R.id.cnb_titlebar)).getLlRight().performClick();
		// waitStarted polls until the list has started an activity, so the editor opens with
		// exactly the intent the list built.
		return open(EditMedicalRecordActivity1.class, waitStarted());
	}

	/** The editor for a stored record, from its row. */
	private EditMedicalRecordActivity1 edit(String patientId, String caseId) {
		clickRow(list(records(patientId)), "caseId", caseId, false);
		return open(EditMedicalRecordActivity1.class, waitStarted());
	}

	/**
	 * Collects the server's appendix objects whose caseId matches, in store order; an empty list
	 * means the case has none left.
	 */
	private List<JSONObject> appendixes(String caseId) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (Object o : server.list("caseAppendixes")) {
			if (caseId.equals(((JSONObject) o).getString("caseId"))) {
				found.add((JSONObject) o);
			}
		}
		return found;
	}

	/**
	 * Saves through the title bar's right button, then calls settle so the save has run before the
	 * caller checks toasts or the store.
	 */
	private static void save(EditMedicalRecordActivity1 e) {
		((CNavigationBar) e.findViewById(R.id.cnb_titlebar)).getLlRight().performClick();
		settle();
	}

	@Test
	public void aNewRecordIsSavedWithItsDateTextPhotoAndVoiceAndListed() throws Exception {
		signIn("1");
		EditMedicalRecordActivity1 e = newRecord("101");
		assertEquals("姓名:王芳", ((TextView) e.findViewById(R.id.tv_record_patient_name)).getText().toString());

		e.findViewById(R.id.ll_select_date).performClick();
		Intent pick = waitStarted();
		// The date picker is built as its own activity from the editor's started intent, and its
		// result code and intent are handed back to the editor through receiveResult.
		MediaSelectDate select = Robolectric.buildActivity(MediaSelectDate.class, pick).setup().get();
		// Ten days before today: a run on the 15th picks the 5th, and the editor must show that
		// day as yyyy-MM-dd and store it with a 00:00:00 time.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -10);
		((DatePicker) select.findViewById(R.id.dp_date)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		select.findViewById(R.id.btn_confirm).performClick();
		shadowOf(e).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
		assertEquals(date, ((TextView) e.findViewById(R.id.tv_record_patient_time)).getText().toString());

		((EditText) e.findViewById(R.id.et_record_patient_content)).setText("血压控制良好，继续服药");
		takePhoto(e, e.findViewById(R.id.btn_record_pic));
		// Two seconds of voice with the given bytes; the store must later hold "second":"2" for
		// it.
		recordVoice(e, e.findViewById(R.id.btn_record_sound), 2, "#!AMR\nvoice-one");
		// One photo and one voice each add one child to their attachment rows before anything is
		// saved.
		assertEquals(1, ((LinearLayout) e.findViewById(R.id.ll_record_patient_pci)).getChildCount());
		assertEquals(1, ((LinearLayout) e.findViewById(R.id.ll_record_patient_sound)).getChildCount());

		save(e);
		// The editor finishes once the upload is done, and the new case must carry dpid 1001 and
		// two appendixes, the photo and the voice.
		waitFor(e::isFinishing);
		assertEquals("上传完毕", lastToast());
		JSONObject c = server.byKey("cases", "content", "血压控制良好，继续服药");
		assertEquals("1001", c.getString("dpid"));
		assertEquals(date + " 00:00:00", c.getString("caseDate"));
		List<JSONObject> files = appendixes(c.getString("caseId"));
		assertEquals(2, files.size());
		assertTrue(files.toString(), files.toString().contains("\"second\":\"2\""));

		// A freshly opened list shows the saved record behind its diagnosis prefix.
		assertTrue(texts(list(records("101"))).contains("诊断：血压控制良好，继续服药"));
	}

	@Test
	public void aNewRecordNeedsADescription() {
		signIn("1");
		EditMedicalRecordActivity1 e = newRecord("102");
		save(e);
		// Without a description the save is refused by a toast and the editor stays open.
		assertEquals("病历描述不能为空", lastToast());
		assertFalse(e.isFinishing());
	}

	@Test
	public void anEditedRecordUploadsAtOnceKeepsTheVoiceLocallyAndDeletesIt() throws Exception {
		signIn("1");
		// On a stored record each new attachment is uploaded at once, which is why the save toast
		// follows the recording directly, with no press of save.
		JSONObject c = addCase("1002", "0", "复查血脂");
		EditMedicalRecordActivity1 e = edit("102", c.getString("caseId"));
		recordVoice(e, e.findViewById(R.id.btn_record_sound), 3, "#!AMR\nvoice-two");
		assertEquals("附件保存成功", lastToast());
		JSONObject voice = appendixes(c.getString("caseId")).get(0);
		assertEquals("3", voice.getString("second"));

		// The voice's local copy is looked up in attach_sound by the server's appendixId, and the
		// cursor is closed before the file itself is checked.
		SQLiteDatabase db = new HealthRecordSQLiteOpenHelper(app).getReadableDatabase();
		Cursor row = db.query("attach_sound", null, "attach_id=?", new String[] { voice.getString("appendixId") }, null, null, null);
		assertTrue(row.moveToFirst());
		File local = new File(row.getString(row.getColumnIndex("local_file")));
		row.close();
		assertTrue(local.exists());

		// On another visit the voice plays from the local file; once that is gone it is downloaded.
		local.delete();
		EditMedicalRecordActivity1 again = edit("102", c.getString("caseId"));
		again.findViewById(R.id.llPlayAttach).performClick();
		// A download is stored in the app's files directory under filePath with each slash turned
		// into an underscore, e.g. case/900/901.amr becomes case_900_901.amr.
		File downloaded = new File(app.getFilesDir(), voice.getString("filePath").replace("/", "_"));
		waitFor(downloaded::exists);
		settle();
		assertEquals("#!AMR\nvoice-two", new String(java.nio.file.Files.readAllBytes(downloaded.toPath()), "UTF-8"));

		again.findViewById(R.id.ivDelAttach).performClick();
		// Deleting the voice empties its row and also removes the appendix from the store.
		waitFor(() -> ((LinearLayout) again.findViewById(R.id.ll_record_patient_sound)).getChildCount() == 0);
		assertTrue(appendixes(c.getString("caseId")).isEmpty());
	}

	@Test
	public void aPictureIsDeletedByALongPress() {
		signIn("1");
		JSONObject c = addCase("1002", "0", "皮疹照片");
		// Type "1" is a picture, so addAppendix gives it a .jpg filePath and no length.
		addAppendix(c, "1");
		EditMedicalRecordActivity1 e = edit("102", c.getString("caseId"));
		((LinearLayout) e.findViewById(R.id.ll_record_patient_pci)).getChildAt(0).findViewById(R.id.ivAttach).performLongClick();
		// The long press asks for confirmation; the store empties first, and the row count is
		// checked only after settle.
		clickInDialog("确定");
		waitFor(() -> appendixes(c.getString("caseId")).isEmpty());
		settle();
		assertEquals(0, ((LinearLayout) e.findViewById(R.id.ll_record_patient_pci)).getChildCount());
	}

	@Test
	public void atMostThreePictures() {
		signIn("1");
		JSONObject c = addCase("1002", "0", "三张化验单");
		// Three stored pictures reach the limit, so the very next click on the picture button is
		// refused with a toast.
		for (int i = 0; i < 3; i++) {
			addAppendix(c, "1");
		}
		EditMedicalRecordActivity1 e = edit("102", c.getString("caseId"));
		e.findViewById(R.id.btn_record_pic).performClick();
		assertEquals("只能上传三张图片附件吆~", lastToast());
	}

	@Test
	public void atMostOneVoice() throws Exception {
		signIn("1");
		// Record 2 of patient 101 already holds a voice, so the new one is refused and the count
		// of type "2" appendixes stays at 1.
		EditMedicalRecordActivity1 e = edit("101", "2");
		recordVoice(e, e.findViewById(R.id.btn_record_sound), 2, "#!AMR\nvoice-three");
		assertEquals("只能上传一个声音附件吆~", lastToast());
		assertEquals(1, appendixes("2").stream().filter(a -> "2".equals(a.getString("type"))).count());
	}

	@Test
	public void aRecordThePatientUploadedStaysAsItIs() {
		signIn("1");
		// caseType "2" marks a record the patient uploaded: its text field is disabled, and a long
		// press on its picture only explains that it can't be changed, leaving the appendix
		// stored.
		JSONObject c = addCase("1001", "2", "患者自述");
		JSONObject pic = addAppendix(c, "1");
		EditMedicalRecordActivity1 e = edit("101", c.getString("caseId"));
		assertFalse(e.findViewById(R.id.et_record_patient_content).isEnabled());
		((LinearLayout) e.findViewById(R.id.ll_record_patient_pci)).getChildAt(0).findViewById(R.id.ivAttach).performLongClick();
		assertTrue(dialogTexts().contains("患者上传的病历不能修改"));
		clickInDialog("确定");
		assertNotNull(server.byKey("caseAppendixes", "appendixId", pic.getString("appendixId")));
	}
}
