/*
 * Drives exact verification for doctor 2: the filling form with its popup pickers, then
 * PicActivity's badge photo, then submission for review. popupPick waits until the popup's list at
 * the given index has the expected row count before picking, so the pick sees the full list.
 * verifyExactly stops at the dialog that confirms submission. Each test then checks the store
 * record, the home banner or a later login, and the refused-form tests check toasts.
 */
package com.jalriza.doctortree.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.utils.SharedPreferencesHelper;
import com.jalriza.doctortree.view.BaseActivity;
import com.jalriza.doctortree.view.HomeActivity;
import com.jalriza.doctortree.view.LoginActivity;
import com.jalriza.doctortree.view.PhotoCropActivityYing;
import com.jalriza.doctortree.view.PicActivity;
import com.jalriza.doctortree.view.VerifyFillingAcivity;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VerifyFillingTest extends ProfileBase {

	private static void popupPick(int list, int position, int expectedCount) {
		waitFor(() -> PersonInfoTest.popup() != null && PersonInfoTest.popup().isShowing()
				&& PersonInfoTest.listIn(PersonInfoTest.popup().getContentView(), list).getAdapter().getCount() == expectedCount);
		PersonInfoTest.pick(PersonInfoTest.listIn(PersonInfoTest.popup().getContentView(), list), position);
	}

	/**
	 * Writes a 40 by 40 JPEG into the cache directory as crop.jpg, so a crop result can point at a
	 * real file.
	 */
	static File photo() throws IOException {
		File f = new File(app().getCacheDir(), "crop.jpg");
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	/**
	 * photo is static, so it reaches the application through Robolectric rather than the test's
	 * app field.
	 */
	private static android.app.Application app() {
		return org.robolectric.RuntimeEnvironment.getApplication();
	}

	/** Exact verification as doctor 2 fills it in, up to the notice that it was submitted. */
	private void verifyExactly() throws IOException {
		signIn("2");
		VerifyFillingAcivity a = open(VerifyFillingAcivity.class);
		a.findViewById(R.id.cvtt_sex).performClick();
		// Sex popup: the second of two options, later stored as sex "0".
		popupPick(0, 1, 2);
		a.findViewById(R.id.cvtt_city).performClick();
		// City: the second of two provinces, stored as 上海, then the only city under it.
		popupPick(0, 1, 2);
		popupPick(1, 0, 1);
		a.findViewById(R.id.cvtt_hospital).performClick();
		// The hospital screen is not opened; its OK result is delivered directly with the name and
		// the code H004.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("hospitalName", "上海瑞金医院").putExtra("hospital_sn", "H004"));
		a.findViewById(R.id.cvtt_department).performClick();
		// Department: the second of two top-level entries, then the first of two under it; the
		// store joins the pair with an underscore.
		popupPick(0, 1, 2);
		popupPick(1, 0, 2);
		a.findViewById(R.id.cvtt_position).performClick();
		// Position: the second of four.
		popupPick(0, 1, 4);
		((EditText) a.findViewById(R.id.layout_name).findViewById(R.id.et_second_text)).setText("李华");
		((EditText) a.findViewById(R.id.layout_department_tel).findViewById(R.id.et_second_text)).setText("021-64370045");
		a.findViewById(R.id.btn_next).performClick();
		Intent next = nextStarted();
		assertEquals(PicActivity.class.getName(), next.getComponent().getClassName());

		PicActivity pic = open(PicActivity.class, next);
		pic.findViewById(R.id.ll_right).performClick();
		// Submitting before any photo is picked is refused.
		assertEquals("请上传胸牌或工作自拍", lastToast());
		pic.findViewById(R.id.ll_pick).performClick();
		// The second popup item starts the cropper, whose result hands back the path of the file
		// photo wrote.
		PersonInfoTest.pick(PersonInfoTest.listIn(PersonInfoTest.popup().getContentView(), 0), 1);
		Intent crop = shadowOf(pic).getNextStartedActivityForResult().intent;
		assertEquals(PhotoCropActivityYing.class.getName(), crop.getComponent().getClassName());
		shadowOf(pic).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("cropSquareFile", photo().getPath()));
		pic.findViewById(R.id.ll_right).performClick();
		// Submission ends with a dialog that has a confirm button.
		waitForDialog("确定");
	}

	@Test
	public void aFilledFormWithABadgePhotoIsSubmittedForReview() throws IOException {
		verifyExactly();
		JSONObject d = server.byId("doctors", "2");
		assertEquals("上海瑞金医院", d.getString("hospital"));
		assertEquals("H004", d.getString("hospitalSn"));
		assertEquals("外科_骨科", d.getString("departmentAllStr"));
		assertEquals("副主任医师", d.getString("professional"));
		assertEquals("0", d.getString("sex"));
		assertEquals("上海", d.getString("province"));
		// proved holds the path of the first upload, which is the badge photo.
		assertEquals(((JSONObject) server.list("uploads").get(0)).getString("path"), d.getString("proved"));
		assertEquals("021-64370045", d.getString("departmentTel"));
		assertEquals(0, d.getIntValue("status"));
		clickInDialog("确定");
		HomeActivity home = open(HomeActivity.class, nextStarted());
		// Once the record is pending, home's banner shows the under-review label.
		waitFor(() -> texts(home.findViewById(R.id.home_banner)).contains("[审核中]"));
	}

	@Test
	public void signingInStillWorksAfterExactVerification() throws IOException {
		verifyExactly();
		BaseActivity.clearLoginInfo(app);
		LoginActivity login = open(LoginActivity.class);
		((EditText) login.findViewById(R.id.et_account)).setText("13800000002");
		((EditText) login.findViewById(R.id.et_password)).setText("xyz789");
		login.findViewById(R.id.btn_login).performClick();
		// The login stores a token in shared preferences, and the server maps that token back to
		// doctor 2.
		waitFor(() -> "2".equals(server.tokens.get(SharedPreferencesHelper.getInstance(app).get("shstoken", ""))));
	}

	@Test
	public void anUnfinishedFormIsRefused() {
		signIn("2");
		VerifyFillingAcivity a = open(VerifyFillingAcivity.class);
		((EditText) a.findViewById(R.id.layout_name).findViewById(R.id.et_second_text)).setText("李华");
		a.findViewById(R.id.btn_next).performClick();
		// Filling only the name leaves the pickers empty, so next is refused.
		assertEquals("请填写完!", lastToast());
	}

	@Test
	public void aNameThatIsNotChineseIsWarned() {
		signIn("2");
		VerifyFillingAcivity a = open(VerifyFillingAcivity.class);
		((EditText) a.findViewById(R.id.layout_name).findViewById(R.id.et_second_text)).setText("Li Hua");
		// The name is checked as the text is set, with no button tapped.
		assertEquals("姓名只能是15个以内的汉字", lastToast());
	}
}
