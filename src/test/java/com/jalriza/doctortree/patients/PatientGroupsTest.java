/*
 * Exercises the patient-group screens: listing groups with their member counts, adding, renaming
 * and deleting groups, and moving patients into and out of them. Tests reach a group's editor by
 * clicking its row in the list and following the intent that click started, so they always open
 * the editor with the list's extras. Group labels are shown as name(count); in the seed, group 5
 * is the one whose label the tests click as "高血压(1)" and holds only patient 101. Most checks read
 * the store after a dialog has been answered, and PatientsBase restores the patient and group
 * lists after each test.
 */
package com.jalriza.doctortree.patients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriza.doctortree.R;
import com.jalriza.doctortree.view.EditGroupaAndPatientActivity;
import com.jalriza.doctortree.view.MyPatientChangeCurrentActivity;
import com.jalriza.doctortree.view.MyPatientGroupActivity;
import com.jalriza.doctortree.view.MyPatientGroupAddActivity;
import com.jalriza.doctortree.view.MyPatientsGroupActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** MyPatientsGroupActivity, EditGroupaAndPatientActivity, MyPatientGroupAddActivity, and the older MyPatientGroupActivity. */
public class PatientGroupsTest extends PatientsBase {

	/**
	 * The expected strings wrap each text in brackets, so "[name]" matches only a whole shown
	 * text.
	 */
	private static String shown(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** The row (its item_ll) showing that text. */
	private static View row(Activity a, String text) {
		// find returns null when no TextView has exactly this text, so the text must be on screen
		// inside a row whose ancestor has the item_ll id; otherwise the climb below throws.
		View v = find(a.getWindow().getDecorView(), TextView.class, text);
		while (v.getId() != R.id.item_ll) {
			v = (View) v.getParent();
		}
		return v;
	}

	/**
	 * Checks that the last click started the expected screen, then opens that screen with the same
	 * intent so it receives the extras.
	 */
	private <T extends Activity> T follow(Class<T> type) {
		Intent next = nextStarted();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return open(type, next);
	}

	private EditGroupaAndPatientActivity editHypertension() {
		MyPatientsGroupActivity groups = open(MyPatientsGroupActivity.class);
		// The label must match exactly, including the member count, so it changes when the seed's
		// membership changes.
		row(groups, "高血压(1)").performClick();
		return follow(EditGroupaAndPatientActivity.class);
	}

	@Test
	public void listsAndAddsAGroup() {
		MyPatientsGroupActivity a = open(MyPatientsGroupActivity.class);
		assertTrue(shown(a).contains("[未分组(1)]") && shown(a).contains("[高血压(1)]"));
		a.findViewById(R.id.ll_right).performClick();
		answerDialog("糖尿病", "确定");
		assertTrue(shown(a).contains("[糖尿病(0)]"));
		// A new group is stored under the signed-in doctor's id.
		assertEquals("1", server.byKey("groups", "groupName", "糖尿病").getString("doctorId"));
	}

	@Test
	public void anEmptyGroupNameIsRefused() {
		open(MyPatientsGroupActivity.class).findViewById(R.id.ll_right).performClick();
		// A single space is refused like an empty name.
		answerDialog(" ", "确定");
		assertEquals("请输入分组名称", lastToast());
	}

	@Test
	public void renamesAGroup() {
		EditGroupaAndPatientActivity a = editHypertension();
		assertTrue(shown(a).contains("[王芳]"));
		a.findViewById(R.id.group_name_tv).performClick();
		answerDialog("高血压随访", "确定");
		// A rename updates both the editor's title and the stored group.
		assertEquals("高血压随访", ((TextView) a.findViewById(R.id.group_name_tv)).getText().toString());
		assertEquals("高血压随访", server.byId("groups", "5").getString("groupName"));
	}

	@Test
	public void aSecondRenameStartsFromTheNewName() {
		EditGroupaAndPatientActivity a = editHypertension();
		a.findViewById(R.id.group_name_tv).performClick();
		answerDialog("高血压随访", "确定");
		a.findViewById(R.id.group_name_tv).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The rename dialog's field starts from the latest name, not the name the editor was
		// opened with.
		assertEquals("高血压随访", ((EditText) find(dialog, EditText.class, null)).getText().toString());
	}

	@Test
	public void anEmptyNewNameIsRefused() {
		editHypertension().findViewById(R.id.group_name_tv).performClick();
		answerDialog("", "确定");
		assertEquals("请输入分组名称", lastToast());
		// After a refused rename, the stored name keeps its seed value.
		assertEquals("高血压", server.byId("groups", "5").getString("groupName"));
	}

	@Test
	public void removesAMember() {
		// Moving patient 102 into group 5 first changes the label to count 2 and gives the list
		// two members to tell apart.
		patient("102").put("groupId", "5");
		MyPatientsGroupActivity groups = open(MyPatientsGroupActivity.class);
		row(groups, "高血压(2)").performClick();
		EditGroupaAndPatientActivity a = follow(EditGroupaAndPatientActivity.class);
		// This tap switches the editor into removal mode, which shows each row's delete icon.
		a.findViewById(R.id.del_patient_rl).performClick();
		settle();
		assertTrue(shown(a).contains("[王芳]") && shown(a).contains("[赵强]"));
		ListView members = (ListView) a.findViewById(R.id.mypatien_group_lv);
		// Child 0 is patient 101's row, as the checks below show: only 101 is sent back to group
		// "0".
		members.getChildAt(0).findViewById(R.id.delect_image).performClick();
		answerDialog(null, "确定");
		assertEquals("0", patient("101").getString("groupId"));
		assertEquals("5", patient("102").getString("groupId"));
		// The list shrinks to one row without reopening the editor.
		assertEquals(1, members.getAdapter().getCount());
	}

	@Test
	public void deletesAGroup() {
		EditGroupaAndPatientActivity a = editHypertension();
		a.findViewById(R.id.del_group).performClick();
		answerDialog(null, "确定");
		assertNull(server.byId("groups", "5"));
		assertEquals("0", patient("101").getString("groupId"));
		// The editor returns RESULT_OK to its caller before finishing, once the group and its
		// membership are gone.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void addsMembers() {
		editHypertension().findViewById(R.id.add_patient_rl).performClick();
		MyPatientGroupAddActivity add = follow(MyPatientGroupAddActivity.class);
		ListView all = (ListView) add.findViewById(R.id.mypatien_add_lv);
		assertTrue(shown(add).contains("[赵强]"));
		// The add screen lists patients who are not yet in the group; child 0 is patient 102's
		// row, selected before committing.
		all.performItemClick(all.getChildAt(0), 0, 0);
		add.findViewById(R.id.bt_commint).performClick();
		settle();
		assertEquals("添加成功", lastToast());
		assertEquals("5", patient("102").getString("groupId"));
		// Adding keeps the existing member in the group.
		assertEquals("5", patient("101").getString("groupId"));
	}

	@Test
	public void theOlderManagerAddsRenamesAndDeletes() {
		MyPatientGroupActivity a = open(MyPatientGroupActivity.class);
		a.findViewById(R.id.add_patient_bt).performClick();
		answerDialog("", "确定");
		// The older manager rejects an empty name with its own toast text.
		assertEquals("请输入分组名", lastToast());
		// The second answer goes to whichever dialog is latest after the refusal.
		answerDialog("糖尿病", "确定");
		row(a, "糖尿病(0)").performLongClick();
		// A long press opens a list dialog: item 0 renames the group, and item 1 (clicked further
		// down) deletes it.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		answerDialog("糖尿病随访", "确定");
		assertEquals("1", server.byKey("groups", "groupName", "糖尿病随访").getString("doctorId"));
		row(a, "糖尿病随访(0)").performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		settle();
		assertNull(server.byKey("groups", "groupName", "糖尿病随访"));
		assertTrue(!shown(a).contains("糖尿病随访"));
	}

	@Test
	public void theOlderManagerEditsAGroupsMembers() {
		MyPatientGroupActivity a = open(MyPatientGroupActivity.class);
		row(a, "高血压(1)").performClick();
		MyPatientChangeCurrentActivity members = follow(MyPatientChangeCurrentActivity.class);
		ListView lv = (ListView) members.findViewById(R.id.mypatien_add_lv);
		// Selecting the group's only member and confirming takes patient 101 out, back to group
		// "0", and closes the screen.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		members.findViewById(R.id.add_new_patient_confirm).performClick();
		settle();
		assertEquals("0", patient("101").getString("groupId"));
		assertTrue(members.isFinishing());
	}
}
