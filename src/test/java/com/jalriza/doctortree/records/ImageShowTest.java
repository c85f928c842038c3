/*
 * Covers the full-screen image viewers and the older EditMedicalRecordActivity. Pictures are drawn
 * in memory with javax.imageio and written to the cache directory or to the camera's output uri,
 * so the viewers have real files to decode. The editor tests open a screen with a "data" HashMap
 * of name, content and dpid, add a photo, click its thumbnail and open the viewer intent that this
 * starts. The chat tests open ImageShowIMActivity with a picture path and a user id, and check
 * whether its add-to-record button appears.
 */
package com.jalriza.doctortree.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.view.EditMedicalRecordActivity;
import com.jalriza.doctortree.view.EditMedicalRecordActivity1;
import com.jalriza.doctortree.view.ImageShowActivity;
import com.jalriza.doctortree.view.ImageShowIMActivity;
import com.jalriza.doctortree.view.ImageShowerActivity;
import com.jalriza.doctortree.widget.CNavigationBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashMap;

/** The image viewers, and the older editor that opens ImageShowerActivity. */
public class ImageShowTest extends RecordsBase {

	/**
	 * Writes a 12 by 9 black PNG into the cache directory under the given name and returns the
	 * file; a file already there by that name is overwritten.
	 */
	private static File picture(String name) throws Exception {
		File f = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name);
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(12, 9, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	@Test
	public void theEditorsPictureOpensFullScreen() throws Exception {
		signIn("1");
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("name", "赵强");
		data.put("content", "");
		data.put("dpid", "1002");
		// The editor is opened directly rather than from the record list, with only the patient
		// fields it reads from "data".
		Intent i = new Intent(app, EditMedicalRecordActivity1.class);
		i.putExtra("data", data);
		EditMedicalRecordActivity1 e = open(EditMedicalRecordActivity1.class, i);
		String path = takePhoto(e, e.findViewById(R.id.btn_record_pic));
		((LinearLayout) e.findViewById(R.id.ll_record_patient_pci)).getChildAt(0).findViewById(R.id.ivAttach).performClick();
		Intent show = waitStarted();
		// The viewer must get the very path that takePhoto wrote the picture to.
		assertEquals(path, show.getStringExtra("imgPath"));
		ImageShowActivity a = open(ImageShowActivity.class, show);
		assertNotNull(((ImageView) a.findViewById(R.id.show_view)).getDrawable());
	}

	/**
	 * Signs in with id 1 and opens the older editor for a new record of dpid 1002, with empty
	 * content.
	 */
	private EditMedicalRecordActivity openOlderEditor() {
		signIn("1");
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("name", "赵强");
		data.put("content", "");
		data.put("dpid", "1002");
		Intent i = new Intent(app, EditMedicalRecordActivity.class);
		i.putExtra("data", data);
		return open(EditMedicalRecordActivity.class, i);
	}

	@Test
	public void theOlderEditorSavesThenUploadsAPictureAndShowsIt() throws Exception {
		EditMedicalRecordActivity e = openOlderEditor();
		((EditText) e.findViewById(R.id.etContent)).setText("旧版编辑的病历");
		String path = takePhoto(e, e.findViewById(R.id.btnAddPic));
		// The older editor saves the case before uploading the picture, so by the time the
		// thumbnail shows, a case with this content and a type "1" appendix under its caseId must
		// exist.
		waitFor(() -> ((LinearLayout) e.findViewById(R.id.llPicAttachments)).getChildCount() == 1);
		JSONObject c = server.byKey("cases", "content", "旧版编辑的病历");
		JSONObject pic = server.byKey("caseAppendixes", "caseId", c.getString("caseId"));
		assertEquals("1", pic.getString("type"));

		((LinearLayout) e.findViewById(R.id.llPicAttachments)).getChildAt(0).findViewById(R.id.ivAttach).performClick();
		Intent show = waitStarted();
		// A picture taken on the device is opened with location "local" and its file path.
		assertEquals("local", show.getStringExtra("location"));
		assertEquals(path, show.getStringExtra("imgPath"));
		ImageShowerActivity viewer = open(ImageShowerActivity.class, show);
		waitFor(() -> ((ImageView) viewer.findViewById(R.id.iv)).getDrawable() != null);

		((EditText) e.findViewById(R.id.etContent)).setText("旧版编辑的病历，已复诊");
		((CNavigationBar) e.findViewById(R.id.cnb_titlebar)).getLlRight().performClick();
		waitFor(e::isFinishing);
		assertEquals("保存病历成功", lastToast());
		assertEquals("旧版编辑的病历，已复诊", c.getString("content"));
		assertEquals(c.getString("caseId"), pic.getString("caseId"));
	}

	@Test
	public void theOlderEditorSavesNothingWhenThePictureIsCancelled() throws Exception {
		EditMedicalRecordActivity e = openOlderEditor();
		((EditText) e.findViewById(R.id.etContent)).setText("取消拍照的病历");
		e.findViewById(R.id.btnAddPic).performClick();
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 1 and the positive button lead to the camera, as in takePhoto; a cancelled result
		// must leave no case stored under this content.
		choice.getListView().performItemClick(null, 1, 1);
		choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(e).receiveResult(waitStarted(), Activity.RESULT_CANCELED, null);
		settle();
		assertNull(server.byKey("cases", "content", "取消拍照的病历"));
	}

	@Test
	public void aChatPictureIsAddedToThePatientsRecord() throws Exception {
		signIn("1");
		File f = picture("chat.png");
		Intent i = new Intent(app, ImageShowIMActivity.class);
		i.putExtra("imgPath", f.getPath());
		i.putExtra("userId", "101");
		i.putExtra("userName", "王芳-101");
		ImageShowIMActivity a = open(ImageShowIMActivity.class, i);
		// The add button turns visible for user 101 but stays gone for user 999 in the next test,
		// so the test waits for it before clicking.
		waitFor(() -> a.findViewById(R.id.add_case_bt).getVisibility() == View.VISIBLE);
		assertNotNull(((ImageView) a.findViewById(R.id.show_view)).getDrawable());
		a.findViewById(R.id.add_case_bt).performClick();
		Intent edit = waitStarted();
		// The editor must get the userName without its "-101" suffix as the patient name.
		assertEquals("王芳", data(edit).get("name"));

		EditMedicalRecordActivity1 e = open(EditMedicalRecordActivity1.class, edit);
		// The chat picture arrives in the editor as its only picture, and saving then stores a
		// case under dpid 1001 together with an appendix.
		assertEquals(1, ((LinearLayout) e.findViewById(R.id.ll_record_patient_pci)).getChildCount());
		((EditText) e.findViewById(R.id.et_record_patient_content)).setText("聊天中发来的化验单");
		((CNavigationBar) e.findViewById(R.id.cnb_titlebar)).getLlRight().performClick();
		waitFor(e::isFinishing);
		JSONObject c = server.byKey("cases", "content", "聊天中发来的化验单");
		assertEquals("1001", c.getString("dpid"));
		assertTrue(server.byKey("caseAppendixes", "caseId", c.getString("caseId")) != null);
	}

	@Test
	public void noAddButtonForSomeoneWhoIsNotAPatient() throws Exception {
		signIn("1");
		Intent i = new Intent(app, ImageShowIMActivity.class);
		i.putExtra("imgPath", picture("other.png").getPath());
		i.putExtra("userId", "999");
		i.putExtra("userName", "路人");
		ImageShowIMActivity a = open(ImageShowIMActivity.class, i);
		// Waiting for the drawable shows that the screen has loaded before the button's GONE state
		// is checked.
		waitFor(() -> ((ImageView) a.findViewById(R.id.show_view)).getDrawable() != null);
		assertEquals(View.GONE, a.findViewById(R.id.add_case_bt).getVisibility());
	}
}
