/*
 * Robolectric tests for the patient detail screen and the screens it opens. These cover the
 * profile, VIP toggle, group change, remark editing, blacklisting, free chat, and the records and
 * signs screens, plus opening a patient from the older patient list. details opens the screen for
 * a patient id. follow takes the intent a click started, checks its target class and opens it.
 * remark and save drive the remark editor for patient 102. Each action is checked both on screen
 * and in the server's patient record through patient().
 */
package com.jalriza.doctortree.patients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.view.MyPatientActivity;
import com.jalriza.doctortree.view.MyPatientDetailsActivity;
import com.jalriza.doctortree.view.MypatientChangerGroupNameActivity;
import com.jalriza.doctortree.view.OnlineChatActivity;
import com.jalriza.doctortree.view.PatientMedicalRecordsActivity;
import com.jalriza.doctortree.view.PatientRemarkActivity;
import com.jalriza.doctortree.view.SignActivity;

import org.junit.Test;

import java.util.HashMap;

public class MyPatientDetailsActivityTest extends PatientsBase {

	private MyPatientDetailsActivity details(String pId) {
		return open(MyPatientDetailsActivity.class, new Intent(app, MyPatientDetailsActivity.class).putExtra("pId", pId));
	}

	/** Opens the screen the click started, as the system would, and returns it. */
	private <T extends Activity> T follow(Class<T> type) {
		Intent next = nextStarted();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return open(type, next);
	}

	@Test
	public void showsTheProfile() {
		MyPatientDetailsActivity a = details("101");
		String shown = texts(a.getWindow().getDecorView());
		assertTrue(shown, shown.contains("[王芳]") && shown.contains("[女30,岁]") && shown.contains("[高血压三年]")
				&& shown.contains("[高血压]"));
		// Patient 101 starts as a non-VIP.
		assertFalse(((CheckBox) a.findViewById(R.id.cbVipList)).isChecked());
	}

	@Test
	public void marksAndUnmarksAsVip() {
		MyPatientDetailsActivity a = details("101");
		a.findViewById(R.id.rlVipList).performClick();
		// Confirms the prompt the click showed, using its 确定 button.
		answerDialog(null, "确定");
		assertEquals("设置VIP成功", lastToast());
		assertEquals("1", patient("101").getString("vip"));
		assertTrue(((CheckBox) a.findViewById(R.id.cbVipList)).isChecked());
		// A second click on the same row reverses the flag, back to "0" and unchecked.
		a.findViewById(R.id.rlVipList).performClick();
		answerDialog(null, "确定");
		assertEquals("0", patient("101").getString("vip"));
		assertFalse(((CheckBox) a.findViewById(R.id.cbVipList)).isChecked());
	}

	@Test
	public void changesTheGroup() {
		MyPatientDetailsActivity a = details("101");
		a.findViewById(R.id.rlGroupName).performClick();
		MypatientChangerGroupNameActivity change = follow(MypatientChangerGroupNameActivity.class);
		ListView groups = (ListView) change.findViewById(R.id.lv_group_name);
		// performItemClick accepts a null view. Position 0 is the group whose id is "0", shown as
		// 未分组.
		groups.performItemClick(null, 0, 0);
		settle();
		assertEquals("0", patient("101").getString("groupId"));
		assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
		// The detail screen is handed the RESULT_OK result directly, so it reloads and shows the
		// new group name.
		shadowOf(a).receiveResult(new Intent(a, MypatientChangerGroupNameActivity.class), Activity.RESULT_OK, null);
		settle();
		assertTrue(texts(a.getWindow().getDecorView()).contains("[未分组]"));
	}

	private PatientRemarkActivity remark() {
		details("102").findViewById(R.id.rlGroupName_remark).performClick();
		PatientRemarkActivity r = follow(PatientRemarkActivity.class);
		// Patient 102's remark starts as 老病人; the refusal tests check it stays unchanged.
		assertEquals("老病人", ((EditText) r.findViewById(R.id.content)).getText().toString());
		return r;
	}

	private void save(PatientRemarkActivity r, String text) {
		((EditText) r.findViewById(R.id.content)).setText(text);
		r.findViewById(R.id.ll_right).performClick();
		settle();
	}

	@Test
	public void editsTheRemark() {
		PatientRemarkActivity r = remark();
		save(r, "需定期复查");
		assertEquals("保存成功", lastToast());
		assertEquals("需定期复查", patient("102").getString("remark"));
		assertTrue(r.isFinishing());
	}

	@Test
	public void anEmptyRemarkIsRefused() {
		// Text that is only whitespace counts as empty.
		save(remark(), "  ");
		assertEquals("消息内容不能为空,请重新输入", lastToast());
		assertEquals("老病人", patient("102").getString("remark"));
	}

	@Test
	public void aRemarkOver500IsRefused() {
		// 501 characters is one past the upper bound of the 10 to 500 range named in the message.
		save(remark(), new String(new char[501]).replace('\0', '字'));
		assertEquals("描述字数请介于10~500字之间", lastToast());
		assertEquals("老病人", patient("102").getString("remark"));
	}

	@Test
	public void blacklistsThePatient() {
		MyPatientDetailsActivity a = details("102");
		a.findViewById(R.id.rlBlackList).performClick();
		answerDialog(null, "确定");
		assertEquals("加入黑名单成功", lastToast());
		assertEquals("1", patient("102").getString("black"));
		// A successful blacklist also closes the detail screen.
		assertTrue(a.isFinishing());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void givesAFreeChatAndOpensIt() {
		details("101").findViewById(R.id.btnSendMsgToPatient).performClick();
		settle();
		Intent chat = nextStarted();
		assertEquals(OnlineChatActivity.class.getName(), chat.getComponent().getClassName());
		HashMap<String, Object> data = (HashMap<String, Object>) chat.getSerializableExtra("data");
		assertEquals("101", data.get("oppositeId"));
		// The chat's tId must point to a freeChats record the server created for patient 101.
		assertEquals(server.byId("freeChats", (String) data.get("tId")).getString("patientId"), "101");
	}

	@Test
	public void opensTheRecordsAndTheSigns() {
		MyPatientDetailsActivity a = details("101");
		a.findViewById(R.id.rlMedicalRecords).performClick();
		assertEquals(PatientMedicalRecordsActivity.class.getName(), nextStarted().getComponent().getClassName());
		a.findViewById(R.id.rlSigns).performClick();
		assertEquals(SignActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void theOlderListOpensThePatient() throws ReflectiveOperationException {
		MyPatientActivity list = open(MyPatientActivity.class);
		// The older list must not be left refreshing after a pull-up.
		assertFalse(refreshingAfterPullUp((PullToRefreshBase) list.findViewById(R.id.ptrlv)));
		ListView rows = (ListView) list.findViewById(R.id.ptrlv).findViewById(android.R.id.list);
		// Position getHeaderViewsCount() is the first data row, past any header views.
		rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
		MyPatientDetailsActivity a = follow(MyPatientDetailsActivity.class);
		assertFalse(a.isFinishing());
		assertTrue(texts(a.getWindow().getDecorView()).contains("[王芳]"));
	}
}
