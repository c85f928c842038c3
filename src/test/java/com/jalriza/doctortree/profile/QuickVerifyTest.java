/*
 * Covers quick verification for doctor 2. The test searches the doctor library by name and picks a
 * hit from the popup, then confirms through the department phone. Afterwards the store's doctor
 * record holds the picked hospital and phone, and the app returns home to the personal centre.
 * search types a name, taps the search icon and settles, so a toast or popup can be read at once;
 * the popup helpers are those of PersonInfoTest.
 */
package com.jalriza.doctortree.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.view.HomeActivity;
import com.jalriza.doctortree.view.QuickVerifyAcivity;
import com.jalriza.doctortree.view.VerifyFillingAcivity;
import com.jalriza.doctortree.view.VerifyInfoAcivity;

import org.junit.Test;

public class QuickVerifyTest extends ProfileBase {

	private QuickVerifyAcivity search(String name) {
		QuickVerifyAcivity a = open(QuickVerifyAcivity.class);
		((EditText) a.findViewById(R.id.et_search)).setText(name);
		a.findViewById(R.id.ll_search_icon).performClick();
		settle();
		return a;
	}

	@Test
	public void aLibraryDoctorClaimedByTheDepartmentPhoneGoesToThePersonalCentre() {
		signIn("2");
		QuickVerifyAcivity a = search("李华");
		// Hits show in a popup window rather than a dialog, so the wait is on
		// PersonInfoTest.popup.
		waitFor(() -> PersonInfoTest.popup() != null && PersonInfoTest.popup().isShowing());
		ListView hits = PersonInfoTest.listIn(PersonInfoTest.popup().getContentView(), 0);
		// Two library entries match the name; the first, whose hospital then shows as selected, is
		// picked.
		assertEquals(2, hits.getAdapter().getCount());
		PersonInfoTest.pick(hits, 0);
		assertTrue(texts(a.findViewById(R.id.ll_selected_info)).contains("上海瑞金医院"));
		a.findViewById(R.id.btn_verify).performClick();
		Intent next = nextStarted();
		// The picked entry's did, 9001, is passed on to the phone form.
		assertEquals("9001", next.getStringExtra("did"));
		VerifyInfoAcivity v = open(VerifyInfoAcivity.class, next);
		((EditText) v.findViewById(R.id.et_zone)).setText("021");
		((EditText) v.findViewById(R.id.et_phone)).setText("64370045");
		v.findViewById(R.id.btn_submit_verify).performClick();
		waitForDialog("确定");
		JSONObject d = server.byId("doctors", "2");
		assertEquals("上海瑞金医院", d.getString("hospital"));
		// Zone and number are stored joined by dashes with one trailing dash: "021" and "64370045"
		// give "021-64370045-".
		assertEquals("021-64370045-", d.getString("departmentTel"));
		assertEquals(0, d.getIntValue("status"));
		clickInDialog("确定");
		Intent home = nextStarted();
		// The extra 3 asks HomeActivity to open the personal centre, checked by its person_info
		// view.
		assertEquals(3, home.getIntExtra("open_personal_center", 0));
		assertNotNull(open(HomeActivity.class, home).findViewById(R.id.person_info));
	}

	@Test
	public void aShortOrUnknownNameIsRefused() {
		signIn("2");
		// A one-character name is refused at once; an unknown three-character name is refused only
		// after the search, hence the wait.
		search("李");
		assertEquals("请输入搜索的内容,最少2个字符", lastToast());
		search("王五六");
		waitFor(() -> "未搜索到对应的内容,请重试".equals(lastToast()));
	}

	@Test
	public void anEmptyDepartmentPhoneIsRefused() {
		signIn("2");
		VerifyInfoAcivity v = open(VerifyInfoAcivity.class, new Intent(app, VerifyInfoAcivity.class).putExtra("did", "9001"));
		v.findViewById(R.id.btn_submit_verify).performClick();
		assertEquals("科室电话不能为空", lastToast());
	}

	@Test
	public void exactVerificationOpensTheForm() {
		signIn("2");
		open(QuickVerifyAcivity.class).findViewById(R.id.btn_verify_exact).performClick();
		assertEquals(VerifyFillingAcivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
