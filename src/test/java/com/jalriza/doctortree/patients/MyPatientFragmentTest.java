/*
 * Robolectric tests for the patient tab fragment. They cover its default list, picking a group
 * from the title menu, name search, paging with pull-up and pull-down, and the screens it opens.
 * tab hosts the fragment in a bare FragmentActivity and lets it load. names reads CPatient items
 * straight from the list's adapter positions. pull calls the fragment's refresh listener through
 * reflection instead of a touch gesture.
 */
package com.jalriza.doctortree.patients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.domain.CPatient;
import com.jalriza.doctortree.view.fragment.MyPatientFragment;
import android.support.v4.app.FragmentActivity;
import org.robolectric.Robolectric;
import com.jalriza.doctortree.view.MyPatientDetailsActivity;
import com.jalriza.doctortree.view.MyPatientsGroupActivity;
import com.jalriza.doctortree.view.NewPatientActivity;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MyPatientFragmentTest extends PatientsBase {

	private FragmentActivity home;

	/** The 我的患者 tab, hosted as HomeActivity's tab host does: a support fragment in a FragmentActivity. */
	private void tab() {
		home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyPatientFragment()).commit();
		// Runs the commit at once, so the fragment's views exist before settle and the first
		// lookups.
		home.getSupportFragmentManager().executePendingTransactions();
		settle();
	}

	private ListView list() {
		return ((PullToRefreshListView) home.findViewById(R.id.ptrlv)).getRefreshableView();
	}

	private List<String> names() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list().getCount(); i++) {
			// Only CPatient items count, so header or footer rows are not read as names.
			if (list().getItemAtPosition(i) instanceof CPatient) {
				names.add(((CPatient) list().getItemAtPosition(i)).getName());
			}
		}
		return names;
	}

	@SuppressWarnings("unchecked")
	private void pull(boolean up) throws Exception {
		// The library keeps the two-way listener in a private field. Reading it by reflection lets
		// the test call the refresh callbacks with a null view.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(home.findViewById(R.id.ptrlv));
		if (up) {
			l.onPullUpToRefresh(null);
		} else {
			l.onPullDownToRefresh(null);
		}
		settle();
	}

	@Test
	public void showsTheUngroupedPatientsAndTheNewPatientDot() {
		tab();
		// By default only 赵强 shows, the patient in the ungrouped list.
		assertEquals("[赵强]", names().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.hasNewPatient).getVisibility());
	}

	@Test
	public void aGroupPickedInTheTitleMenuShowsItsPatients() {
		tab();
		home.findViewById(R.id.center_rl).performClick();
		PopupWindow menu = org.robolectric.Shadows.shadowOf(app).getLatestPopupWindow();
		ListView groups = (ListView) menu.getContentView().findViewById(R.id.pop_list);
		// Position 1 in the popup picks the 高血压 group, whose only listed patient is 王芳.
		groups.performItemClick(null, 1, 1);
		settle();
		assertEquals("[王芳]", names().toString());
		assertEquals("高血压", ((android.widget.TextView) home.findViewById(R.id.iv_titlebar_center)).getText().toString());
	}

	@Test
	public void searchesByName() {
		tab();
		((android.widget.EditText) home.findViewById(R.id.et_search_doc)).setText("王");
		home.findViewById(R.id.ll_search_doc).performClick();
		settle();
		assertEquals("[王芳]", names().toString());
	}

	@Test
	public void anEmptySearchIsRefused() {
		tab();
		home.findViewById(R.id.ll_search_doc).performClick();
		assertEquals("搜索内容不能为空", lastToast());
	}

	@Test
	public void loadsMorePagesAndRefreshes() throws Exception {
		addPatients(21, "0");
		tab();
		// With 21 added patients in group "0" plus 赵强, the first page stops at 20. Pulling up
		// loads the other 2, for 22 in all.
		assertEquals(20, names().size());
		pull(true);
		assertEquals(22, names().size());
		patient("500").put("name", "改名");
		// Pulling down reloads from the first page, so the count falls back to 20 and the renamed
		// patient 500 shows.
		pull(false);
		assertTrue(names().contains("改名"));
		assertEquals(20, names().size());
	}

	@Test
	public void loadsMoreSearchResults() throws Exception {
		// The added patients go to group "5" here, so the count comes from the search for 患者: 20
		// on the first page, then 1 more after the pull-up.
		addPatients(21, "5");
		tab();
		((android.widget.EditText) home.findViewById(R.id.et_search_doc)).setText("患者");
		home.findViewById(R.id.ll_search_doc).performClick();
		settle();
		pull(true);
		assertEquals(21, names().size());
	}

	@Test
	public void opensNewPatientsAndTheGroupManager() {
		tab();
		home.findViewById(R.id.rlNewPatient).performClick();
		assertEquals(NewPatientActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Opening the new-patient screen hides the new-patient dot.
		assertEquals(View.GONE, home.findViewById(R.id.hasNewPatient).getVisibility());
		home.findViewById(R.id.iv_titlebar_rhght).performClick();
		assertEquals(MyPatientsGroupActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void aRowOpensThePatient() {
		tab();
		list().performItemClick(null, list().getHeaderViewsCount(), 0);
		Intent next = nextStarted();
		// Skips any other started intents until the details screen is found. The first data row is
		// patient 102.
		while (next != null && !next.getComponent().getClassName().equals(MyPatientDetailsActivity.class.getName())) {
			next = nextStarted();
		}
		assertEquals("102", next.getStringExtra("pId"));
	}
}
