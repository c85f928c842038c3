/*
 * Drives the doctor-verification screens and the older search-form pickers through Robolectric,
 * using the server store and sign-in helpers inherited from ProfileBase. One test seeds a
 * rejection reason on doctor 2 and reads it back from the in-review and failed screens. It then
 * signs in as doctor 1 and checks the success screen's name, department and invite code. Another
 * test walks the search form through the hospital and department pickers, handing each started
 * intent to the next screen. The last test checks that an empty form is refused with a toast.
 */
package com.jalriza.doctortree.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriza.doctortree.R;
import com.jalriza.doctortree.view.AddTeacherActivity;
import com.jalriza.doctortree.view.FindDoctorResultActivity;
import com.jalriza.doctortree.view.SelectDepartmentActivity;
import com.jalriza.doctortree.view.SelectHospitalActivity;
import com.jalriza.doctortree.view.SelectProfessionalTitleActivity;
import com.jalriza.doctortree.view.VerifyFailedActivity;
import com.jalriza.doctortree.view.VerifySuccessAcivity;
import com.jalriza.doctortree.view.VerifyingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class VerifyScreensTest extends ProfileBase {

	@Test
	public void theResultScreensShowTheDoctorsState() {
		// The reason is seeded before doctor 2 signs in, and the failed screen must show exactly
		// this text in tv_verify_failed_reason; the in-review screen is checked from its whole
		// window text.
		server.byId("doctors", "2").put("reason", "资格证照片不清晰");
		signIn("2");
		assertTrue(texts(open(VerifyingActivity.class).getWindow().getDecorView()).contains("[认证审核中]"));
		assertEquals("资格证照片不清晰", ((TextView) open(VerifyFailedActivity.class).findViewById(R.id.tv_verify_failed_reason)).getText().toString());
		signIn("1");
		VerifySuccessAcivity ok = open(VerifySuccessAcivity.class);
		assertEquals("张明", ((TextView) ok.findViewById(R.id.tvName)).getText().toString());
		assertEquals("内科_心内科", ((TextView) ok.findViewById(R.id.tvDepartment)).getText().toString());
		assertEquals("1", ((TextView) ok.findViewById(R.id.tvInviteCode)).getText().toString());
	}

	/**
	 * The row view is fetched from the adapter rather than from the list's children, and the index
	 * serves as both position and id of the click.
	 */
	private static void pickRow(android.app.Activity a, int list, int row) {
		ListView l = (ListView) a.findViewById(list);
		l.performItemClick(l.getAdapter().getView(row, null, l), row, row);
	}

	@Test
	public void theOldPickersHandAHospitalAndDepartmentBackToTheSearchForm() {
		signIn("1");
		// Built with a controller rather than open() so that the same form instance can later be
		// handed the pickers' result through newIntent.
		ActivityController<AddTeacherActivity> form = Robolectric.buildActivity(AddTeacherActivity.class,
				new Intent(app, AddTeacherActivity.class)).setup();
		form.get().findViewById(R.id.llSelectHospitalAndDepartment).performClick();
		SelectHospitalActivity hospitals = open(SelectHospitalActivity.class, nextStarted());
		pickRow(hospitals, R.id.lvHospital, 2);
		SelectDepartmentActivity departments = open(SelectDepartmentActivity.class, nextStarted());
		pickRow(departments, R.id.lvDepartment, 3);
		// The last intent started by the department picker is delivered back to the form as a new
		// intent, which is how hospital row 2 and department row 3 reach tvHospital and
		// tvDepartment.
		form.newIntent(nextStarted());
		assertEquals("医院2", ((TextView) form.get().findViewById(R.id.tvHospital)).getText().toString());
		assertEquals("科室3", ((TextView) form.get().findViewById(R.id.tvDepartment)).getText().toString());
		form.get().findViewById(R.id.llProfessionalTitle).performClick();
		assertEquals(SelectProfessionalTitleActivity.class.getName(), nextStarted().getComponent().getClassName());
		open(SelectProfessionalTitleActivity.class);
		form.get().findViewById(R.id.btnFind).performClick();
		Intent found = nextStarted();
		assertEquals(FindDoctorResultActivity.class.getName(), found.getComponent().getClassName());
		open(FindDoctorResultActivity.class, found);
	}

	@Test
	public void anEmptySearchFormIsRefused() {
		signIn("1");
		// With no hospital, department or title chosen, btnFind is refused by a toast and nothing
		// is searched.
		open(AddTeacherActivity.class).findViewById(R.id.btnFind).performClick();
		assertEquals("请输入查找条件", lastToast());
	}
}
