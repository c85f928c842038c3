/*
 * Walks doctor 2 through the profile editor: duty, department and sub-department popups, a
 * hospital picked by activity result, speciality and intro editors, and a camera head photo. The
 * test then checks that submitting writes each field to the stored doctor record and that the
 * personal-centre card shows the new values. Helpers find a popup's lists, click list items, play
 * the camera for a photo chooser, and run an editor screen, handing its result back to the
 * profile. The remaining tests cover the refusals: a missing certificate, an empty name, and the
 * length limits of the two text editors.
 */
package com.jalriza.doctortree.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.view.BaseActivity;
import com.jalriza.doctortree.view.HomeActivity;
import com.jalriza.doctortree.view.PersonInfoActivity;
import com.jalriza.doctortree.view.SubmitContextActivity;
import com.jalriza.doctortree.view.SubmitIntro;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PersonInfoTest extends ProfileBase {

	static PopupWindow popup() {
		// The most recent popup window shown by the application, or null before any has appeared.
		return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The ListViews under the view, in order. */
	static ListView listIn(View v, int index) {
		// Collects ListViews depth-first in layout order; index must be below the count found, or
		// get throws.
		java.util.List<ListView> found = new java.util.ArrayList<ListView>();
		lists(v, found);
		return found.get(index);
	}

	private static void lists(View v, java.util.List<ListView> into) {
		// A ListView's own children are not searched, so nested lists inside a list are not
		// collected.
		if (v instanceof ListView) {
			into.add((ListView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				lists(((ViewGroup) v).getChildAt(i), into);
			}
		}
	}

	static void pick(ListView l, int position) {
		// A fresh row view is built from the adapter for the click, and the position doubles as
		// the item id.
		l.performItemClick(l.getAdapter().getView(position, null, l), position, position);
		settle();
	}

	/** Takes a "camera" photo for the photo chooser the screen opened: a file at the camera's output, handed back. */
	static void takePhoto(Activity a) throws IOException {
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the chooser is the option that leads to a camera capture, confirmed with the
		// positive button.
		shadowOf(chooser).clickOnItem(1);
		chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The output path's directory may not exist yet; the stream below would fail to open
		// without it.
		photo.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(photo);
		out.write(new byte[] { (byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9 });
		out.close();
		// The result carries no data intent, so the screen has to pick the photo up from the
		// output path.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** Opens the editor the profile started, types the text, confirms, and hands the result back. */
	private static void editText(PersonInfoActivity a, Class<? extends Activity> type, String text) {
		// The profile starts each editor for a result; the intent it used is kept so the result
		// can be matched to that request.
		Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
		Activity editor = open(type, started);
		((EditText) editor.findViewById(R.id.send_text)).setText(text);
		editor.findViewById(R.id.ll_right).performClick();
		// receiveResult looks up the request by the original intent, then delivers the editor's
		// own result code and extras.
		shadowOf(a).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		settle();
	}

	@Test
	public void aSubmittedProfileIsSavedAndShownOnTheCard() throws IOException {
		JSONObject stored = server.byId("doctors", "2");
		// Setting a certificate path on the live store object lets the submission pass the
		// certificate check, and the asserts below read the same object after the server updates
		// it.
		stored.put("proved", "img/card2.png");
		signIn("2");
		PersonInfoActivity a = open(PersonInfoActivity.class);
		((EditText) a.findViewById(R.id.et_text1)).setText("李华强");
		a.findViewById(R.id.ll_select_duty).performClick();
		waitFor(() -> popup() != null && popup().isShowing());
		// Position 2 of the duty list is the title stored as professional.
		pick(listIn(popup().getContentView(), 0), 2);
		a.findViewById(R.id.ll_select_department).performClick();
		// The department popup loads its first list asynchronously, so the wait also requires that
		// list's two entries.
		waitFor(() -> popup() != null && popup().isShowing() && listIn(popup().getContentView(), 0).getAdapter().getCount() == 2);
		pick(listIn(popup().getContentView(), 0), 0);
		// Picking a department fills the second list, which has to reach its two entries before a
		// sub-department can be picked.
		waitFor(() -> listIn(popup().getContentView(), 1).getAdapter().getCount() == 2);
		pick(listIn(popup().getContentView(), 1), 1);
		a.findViewById(R.id.ll_select_hospital).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("hospitalName", "北京协和医院").putExtra("hospital_sn", "H003"));
		a.findViewById(R.id.text8).performClick();
		editText(a, SubmitContextActivity.class, "骨关节疾病");
		a.findViewById(R.id.tvintro).performClick();
		editText(a, SubmitIntro.class, "从医十五年");
		a.findViewById(R.id.person_head).performClick();
		takePhoto(a);
		// The head photo is uploaded before submitting, and the stored portrait must equal that
		// upload's path.
		waitFor(() -> server.list("uploads").size() == 1);
		settle();
		a.findViewById(R.id.person_info_submit).performClick();
		// The locally held doctor gets the new name only after the submission succeeds, so this
		// wait marks completion.
		waitFor(() -> "李华强".equals(BaseActivity.getDoctor(app).getName()));
		assertEquals("资料提交成功", lastToast());
		assertEquals("主治医师", stored.getString("professional"));
		assertEquals("北京协和医院", stored.getString("hospital"));
		assertEquals("H003", stored.getString("hospitalSn"));
		assertEquals("骨关节疾病", stored.getString("speciality"));
		assertEquals("从医十五年", stored.getString("introduction"));
		assertEquals(((JSONObject) server.list("uploads").get(0)).getString("path"), stored.getString("portrait"));
		assertEquals(0, stored.getIntValue("status"));
		HomeActivity home = open(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra("open_personal_center", 3));
		String card = texts(home.findViewById(R.id.person_info));
		// The card joins department and sub-department with an underscore.
		assertTrue(card, card.contains("[李华强][主治医师][北京协和医院][内科_呼吸内科]"));
	}

	@Test
	public void withoutACertificateTheProfileIsRefused() {
		signIn("2");
		PersonInfoActivity a = open(PersonInfoActivity.class);
		a.findViewById(R.id.person_info_submit).performClick();
		// Doctor 2's seed has no certificate, so even an untouched form is refused.
		assertEquals("请上传医师资格证", lastToast());
	}

	@Test
	public void withoutANameTheProfileIsRefused() {
		signIn("2");
		PersonInfoActivity a = open(PersonInfoActivity.class);
		((EditText) a.findViewById(R.id.et_text1)).setText("");
		a.findViewById(R.id.person_info_submit).performClick();
		assertEquals("姓名不能为空", lastToast());
	}

	@Test
	public void anEmptyOrOverlongIntroIsRefused() {
		signIn("2");
		SubmitIntro a = open(SubmitIntro.class);
		a.findViewById(R.id.ll_right).performClick();
		assertEquals("消息内容不能为空,请重新输入", lastToast());
		((TextView) a.findViewById(R.id.send_text)).setText(new String(new char[1001]).replace('\0', '医'));
		a.findViewById(R.id.ll_right).performClick();
		assertEquals("消息内容不能超过1000个字符,请重新输入", lastToast());
	}

	@Test
	public void anEmptyOrOverlongSpecialityIsRefused() {
		signIn("2");
		SubmitContextActivity a = open(SubmitContextActivity.class, new Intent(app, SubmitContextActivity.class).putExtra("content", "关节外科"));
		((TextView) a.findViewById(R.id.send_text)).setText("");
		a.findViewById(R.id.ll_right).performClick();
		assertEquals("消息内容不能为空,请重新输入", lastToast());
		((TextView) a.findViewById(R.id.send_text)).setText(new String(new char[201]).replace('\0', '医'));
		a.findViewById(R.id.ll_right).performClick();
		assertEquals("消息内容不能超过200个字符,请重新输入", lastToast());
	}
}
