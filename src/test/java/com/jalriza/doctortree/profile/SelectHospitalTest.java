/*
 * Checks three ways SelectHosipital returns a hospital: a province and then one of its hospitals,
 * a name search, and a name typed into a dialog from the title bar. Each path ends with the
 * activity finishing and its result intent carrying hospitalName and hospital_sn, which
 * assertPicked checks.
 */
package com.jalriza.doctortree.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.view.SelectHosipital;
import com.jalriza.doctortree.widget.CNavigationBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SelectHospitalTest extends ProfileBase {

	private static void assertPicked(SelectHosipital a, String name, String sn) {
		assertTrue(a.isFinishing());
		assertEquals(name, shadowOf(a).getResultIntent().getStringExtra("hospitalName"));
		assertEquals(sn, shadowOf(a).getResultIntent().getStringExtra("hospital_sn"));
	}

	@Test
	public void aHospitalOfAProvinceIsPicked() {
		signIn("2");
		SelectHosipital a = open(SelectHosipital.class);
		ListView provinces = (ListView) a.findViewById(R.id.lv_left_select);
		ListView hospitals = (ListView) a.findViewById(R.id.lv_right_select);
		// Waits for the two provinces, then picks the second; its two hospitals then fill the
		// right list.
		waitFor(() -> provinces.getAdapter() != null && provinces.getAdapter().getCount() == 2);
		PersonInfoTest.pick(provinces, 1);
		waitFor(() -> hospitals.getAdapter() != null && hospitals.getAdapter().getCount() == 2);
		PersonInfoTest.pick(hospitals, 1);
		assertPicked(a, "上海瑞金医院", "H004");
	}

	@Test
	public void aSearchedHospitalIsPicked() {
		signIn("2");
		SelectHosipital a = open(SelectHosipital.class);
		a.findViewById(R.id.ll_right).performClick();
		((EditText) a.findViewById(R.id.etSearchHospital)).setText("协和");
		a.findViewById(R.id.ivSearchHospitalDone).performClick();
		ListView found = ((PullToRefreshListView) a.findViewById(R.id.lvsearchHospital)).getRefreshableView();
		// Counts only data rows, because the pull-to-refresh list's adapter also holds header and
		// footer views.
		waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() - found.getHeaderViewsCount() - found.getFooterViewsCount() == 1);
		// Item positions include the headers, so the first hit sits at the header count.
		int first = found.getHeaderViewsCount();
		found.performItemClick(found.getAdapter().getView(first, null, found), first, first);
		assertPicked(a, "北京协和医院", "H003");
	}

	@Test
	public void anEmptySearchIsRefused() {
		signIn("2");
		SelectHosipital a = open(SelectHosipital.class);
		a.findViewById(R.id.ll_right).performClick();
		// Searching with the field left empty is refused.
		a.findViewById(R.id.ivSearchHospitalDone).performClick();
		assertEquals("搜索条件不能为空", lastToast());
	}

	@Test
	public void aTypedHospitalIsTakenAndAnEmptyOneRefused() {
		signIn("2");
		SelectHosipital a = open(SelectHosipital.class);
		((CNavigationBar) a.findViewById(R.id.cnb_titlebar)).getBtnCenter().performClick();
		// Confirming the write-in dialog with no name is refused; the second tap opens a dialog
		// again, found as the latest one.
		clickInDialog("确定");
		assertEquals("医院的名字不能为空", lastToast());
		((CNavigationBar) a.findViewById(R.id.cnb_titlebar)).getBtnCenter().performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_write_hospital)).setText("县人民医院");
		clickInDialog("确定");
		// A typed hospital carries no code, so hospital_sn comes back empty.
		assertPicked(a, "县人民医院", "");
	}
}
