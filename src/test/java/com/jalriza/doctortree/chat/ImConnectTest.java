/*
 * Checks that signing in connects the instant-messaging client and that the data service the app
 * starts fills in user info. HomeActivity is opened only to trigger the connect. The connection
 * status, current user id and stored rongToken are then compared with the client's. The service
 * start that was recorded on that path is then run by hand, so that patient names can be looked up
 * through RCloudContext and RongYDataService.
 */
package com.jalriza.doctortree.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalriza.doctortree.service.RongYDataService;
import com.jalriza.doctortree.utils.SharedPreferencesHelper;
import com.jalriza.doctortree.view.BaseActivity;
import com.jalriza.doctortree.view.HomeActivity;

import io.rong.imkit.RCloudContext;
import io.rong.imkit.RongIM;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ImConnectTest extends ChatBase {

	@Test
	public void afterSignInTheAppConnectsAndItsServiceNamesThePatients() {
		// Disconnecting first makes the later waits see the connect caused by this sign-in rather
		// than one left from an earlier test.
		if (RongIM.getInstance() != null) {
			RongIM.getInstance().disconnect(false);
		}
		signIn("1");
		try {
			open(HomeActivity.class);
		} catch (NullPointerException tabs) {
			// HomeActivity's tabs may fail after loginServer() has run
		}
		waitFor(() -> RCloudContext.getInstance().getCurrentConnStatus() == 0);
		waitFor(() -> new BaseActivity().getRongYLoginStatus() == 0);
		assertEquals("1", RCloudContext.getInstance().getRongIMClient().getCurrentUserId());
		assertEquals(RCloudContext.getInstance().getRongIMClient().getToken(), SharedPreferencesHelper.getInstance(app).get("rongToken", ""));

		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(RongYDataService.class.getName(), start.getComponent().getClassName());
		// Robolectric only records services the app starts, so the recorded intent is built into
		// the service and its start command is run explicitly.
		Robolectric.buildService(RongYDataService.class, start).create().startCommand(0, 1);
		waitFor(() -> RCloudContext.getInstance().findUserInfo("102") != null);
		assertEquals("赵强", RCloudContext.getInstance().findUserInfo("102").getName());
		assertEquals("王芳", RongYDataService.getUserMapById("101").get("name"));
	}
}
