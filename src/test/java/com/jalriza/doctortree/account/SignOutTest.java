/*
 * Tests the ways a session ends and the upgrade check. call() sends a request through
 * RequestFactory with no screen, which lets a test sign the same doctor in a second time; the next
 * screen then shows a dialog whose button clears the saved token and opens LoginActivity.
 * release() adds a release row to the stub server, after which its answers carry upgrade info that
 * HomeActivity turns into an upgrade dialog. noRelease() runs after each test and clears that row
 * and the version info cached in RequestFactory and BaseActivity, so later tests see no upgrade.
 */
package com.jalriza.doctortree.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.controller.AppEngine;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.data.RequestFactory;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.CustomAppUpgradeDialog;
import com.jalriza.doctortree.utils.SharedPreferencesHelper;
import com.jalriza.doctortree.view.BaseActivity;
import com.jalriza.doctortree.view.HomeActivity;
import com.jalriza.doctortree.view.LoginActivity;
import com.jalriza.doctortree.view.MyPatientActivity;
import com.jalriza.doctortree.view.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Signing out, being signed in elsewhere, and the version check that the server's upgrade-info header starts. */
public class SignOutTest extends AccountBase {

	/**
	 * The saved session token; "" once signed out.
	 */
	private String token() {
		return (String) SharedPreferencesHelper.getInstance(app).get("shstoken", "");
	}

	/** The stand-in has a newer release: its answers now carry the upgrade-info header. */
	private void release(int level) {
		// updatelevel chooses the dialog: the tests expect 2 to offer update or later, and 3 to
		// offer only update or quit.
		JSONObject r = new JSONObject();
		r.put("version", "2.0");
		r.put("detail", "");
		r.put("updatelevel", level);
		// The package text is what the download writes to the file, compared in the download
		// tests.
		r.put("package", "package of release 2.0");
		server.list("releases").add(r);
	}

	@After
	public void noRelease() throws Exception {
		server.list("releases").clear();
		// versionInfo is private and static, so it is reset by reflection; left set, a release
		// seen in one test would still be offered in the next.
		Field f = RequestFactory.class.getDeclaredField("versionInfo");
		f.setAccessible(true);
		f.set(null, null);
		BaseActivity.versionInfo = null;
	}

	/** A request as another phone sends it (no screen of this one), with the task's own headers. */
	private void call(final String url, final Map<String, String> params, final Map<String, String> headers) {
		// A one-element array, because the anonymous callback can only capture effectively final
		// locals.
		final boolean[] done = { false };
		new RequestFactory().raiseRequest(app, false, false, new BaseDataTask() {
			@Override
			public String getUrl() {
				return url;
			}

			@Override
			public Map<String, ? extends Object> getParam() {
				return params;
			}

			@Override
			public Map<String, String> getHeaders() {
				return headers;
			}

			@Override
			public void onResponse(ShsResult shs) {
				done[0] = true;
			}
		});
		// Blocks until onResponse runs, so the server has handled the request before the test goes
		// on.
		waitFor(() -> done[0]);
	}

	@Test
	public void settingsSignsOutAndOpensTheLoginScreen() {
		signIn("1");
		String token = token();
		SettingsActivity settings = open(SettingsActivity.class);
		settings.findViewById(R.id.btnLoginOut).performClick();
		clickDialogButton(settings.getString(R.string.confirm));
		assertEquals(LoginActivity.class.getName(), nextScreen());
		assertEquals("", token());
		assertFalse(server.tokens.containsKey(token));
		// The server log must hold the logout request, so signing out reaches the server and not
		// only local storage.
		assertTrue(server.log.contains("GET /doctortree-doctor/passport/logout.json"));
	}

	@Test
	public void signedInElsewhereTheDialogSignsOut() {
		signIn("1");
		Map<String, String> params = new HashMap<String, String>();
		// Requests a quick login code for doctor 1's phone, then signs in with it as a second
		// client; the home screen opened next gets the signed-elsewhere dialog.
		call(String.format(ConstantsValue.SMS_VERI_CODE_FOR_QUICK_LOGIN, "13800000001"), params, new HashMap<String, String>());
		params.put("mobile", "13800000001");
		params.put("authcode", code(server, "13800000001", "login"));
		call(ConstantsValue.QUICK_LOGIN_URL, params, new HashMap<String, String>());
		open(HomeActivity.class);
		waitFor(() -> dialogTexts() != null && dialogTexts().contains("此账号在其他终端登录"));
		clickDialogButton("重新登录");
		assertEquals(LoginActivity.class.getName(), nextScreen());
		assertEquals("", token());
	}

	@Test
	public void aPasswordSignInElsewhereBringsUpTheDialogOnThePatientsScreen() {
		signIn("1");
		Map<String, String> headers = new HashMap<String, String>();
		// HTTP Basic credentials, doctor 1's phone and password joined by a colon and
		// base64-encoded.
		headers.put("Authorization", "Basic " + Base64.getEncoder().encodeToString("13800000001:abc123".getBytes()));
		call(ConstantsValue.LOGIN_URL, new HashMap<String, String>(), headers);
		open(MyPatientActivity.class);
		waitFor(() -> dialogTexts() != null && dialogTexts().contains("此账号在其他终端登录"));
	}

	@Test
	public void aNewerReleaseIsOfferedOnTheHomeScreenAndDownloaded() throws Exception {
		release(2);
		// Set before opening home; the test checks below that showing the dialog clears it.
		AppEngine.enterFirst = true;
		signIn("1");
		open(HomeActivity.class);
		waitFor(() -> dialogTexts() != null);
		String dialog = dialogTexts();
		assertTrue(dialog, dialog.contains("[更新提示]") && dialog.contains("检测到新版本") && dialog.contains("[以后再说]"));
		assertFalse(AppEngine.enterFirst);
		clickDialogButton("马上更新");
		assertEquals("", token());
		// The last shown dialog is the download one that the update button opens.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		assertTrue(texts(shown.get(shown.size() - 1).getWindow().getDecorView()).contains("[下载新版本]"));
		Intent[] install = new Intent[1];
		waitFor(() -> (install[0] = nextStarted()) != null);
		// The install intent has the APK MIME type and a file whose content is the release's
		// package text.
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals("package of release 2.0", new String(Files.readAllBytes(new File(install[0].getData().getPath()).toPath()), "UTF-8"));
	}

	@Test
	public void theUpgradeDialogGivenOnlyTheAddressDownloadsToo() throws Exception {
		release(2);
		signIn("1");
		// A plain Activity hosts the dialog, so no HomeActivity is needed to show it.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// Only the download address, formatted with the version, is given to the dialog.
		CustomAppUpgradeDialog.getInstance().showUpgradeAppDialog(screen, String.format(ConstantsValue.APP_UPDATE_DOWNLOAD_URL, "2.0"));
		Intent[] install = new Intent[1];
		waitFor(() -> (install[0] = nextStarted()) != null);
		assertEquals("package of release 2.0", new String(Files.readAllBytes(new File(install[0].getData().getPath()).toPath()), "UTF-8"));
	}

	@Test
	public void aForcedReleaseOffersOnlyUpdateOrQuitAndQuitSignsOut() {
		release(3);
		signIn("1");
		String token = token();
		open(HomeActivity.class);
		waitFor(() -> dialogTexts() != null && dialogTexts().contains("[退出程序]"));
		clickDialogButton("退出程序");
		assertEquals(LoginActivity.class.getName(), nextScreen());
		assertEquals("", token());
		assertFalse(server.tokens.containsKey(token));
	}

	@Test
	public void aForcedReleaseWithAThreePartVersionIsOffered() {
		release(3);
		((JSONObject) server.list("releases").get(0)).put("version", "1.0.1");
		signIn("1");
		open(HomeActivity.class);
		waitFor(() -> dialogTexts() != null && dialogTexts().contains("[退出程序]"));
	}
}
