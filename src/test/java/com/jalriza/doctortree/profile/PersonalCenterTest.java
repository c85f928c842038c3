/*
 * Checks doctor 1's personal-centre tab: the card's texts and certification mark, the screen each
 * row starts, the QR code image and its dialog, and the share card. Each check works off the
 * intent a click started or the dialog it showed. URLs are compared against the app's own
 * constants, formatted with the doctor id where the card is shared.
 */
package com.jalriza.doctortree.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.view.CommonWebViewActivity;
import com.jalriza.doctortree.view.HomeActivity;
import com.jalriza.doctortree.view.InviteDoctorActivity;
import com.jalriza.doctortree.view.PersonInfoActivity;
import com.jalriza.doctortree.view.ServiceSettingsActivity;
import com.jalriza.doctortree.view.SettingsActivity;
import com.jalriza.doctortree.view.ShareCardActivity;
import com.jalriza.doctortree.view.UserEvaluationActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

public class PersonalCenterTest extends ProfileBase {

	private HomeActivity centre() {
		// Extra open_personal_center set to 3 opens home on the personal-centre tab.
		return open(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra("open_personal_center", 3));
	}

	@Test
	public void theCentreShowsTheDoctorsCard() {
		signIn("1");
		HomeActivity home = centre();
		String card = texts(home.findViewById(R.id.person_info));
		assertTrue(card, card.contains("[张明][主任医师][市第一人民医院][内科_心内科]"));
		// The certification mark is visible for doctor 1.
		assertEquals(View.VISIBLE, home.findViewById(R.id.iv_certification).getVisibility());
	}

	@Test
	public void theRowsOpenTheirScreens() {
		signIn("1");
		HomeActivity home = centre();
		// The two arrays are parallel: the row at each index must start the screen at the same
		// index, so they change together.
		int[] rows = { R.id.person_info, R.id.rl_evaluate, R.id.rlInviteDoctor, R.id.rlServiceSettings, R.id.rl_setting, R.id.rlActivityReward };
		Class<?>[] screens = { PersonInfoActivity.class, UserEvaluationActivity.class, InviteDoctorActivity.class, ServiceSettingsActivity.class,
				SettingsActivity.class, CommonWebViewActivity.class };
		for (int i = 0; i < rows.length; i++) {
			home.findViewById(rows[i]).performClick();
			// Each click's intent is taken before the next click, so every row is checked against
			// its own start.
			Intent next = nextStarted();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			if (screens[i] == CommonWebViewActivity.class) {
				// The web view receives its URL inside a HashMap under the data extra.
				assertEquals(ConstantsValue.activity_url, ((HashMap<?, ?>) next.getSerializableExtra("data")).get("url"));
			}
		}
	}

	@Test
	public void theQrCodeShowsTheDoctorsCode() {
		signIn("1");
		ImageView qrCode = (ImageView) centre().findViewById(R.id.ivQrCode);
		assertTrue(qrCode.isShown() && qrCode.getDrawable() != null);
		qrCode.performClick();
		Dialog code = ShadowDialog.getLatestDialog();
		assertTrue(code.isShowing() && code.findViewById(R.id.code_view) != null);
		// Showing the code leads to a request for doctor 1's QR page, which the server log
		// records; the test waits because it may arrive later.
		waitFor(() -> server.log.toString().contains("resource/qrcode/1.html"));
	}

	@Test
	public void theShareCardRowOpensTheCardWhichShares() {
		signIn("1");
		centre().findViewById(R.id.rlShareCard).performClick();
		Intent next = nextStarted();
		assertEquals(ShareCardActivity.class.getName(), next.getComponent().getClassName());
		ShareCardActivity card = open(ShareCardActivity.class, next);
		String shown = texts(card.getWindow().getDecorView());
		assertTrue(shown, shown.contains("[张明]") && shown.contains("[冠心病、高血压]"));
		card.findViewById(R.id.shareBut).performClick();
		UMSocialService share = UMServiceFactory.getUMSocialService("com.umeng.share");
		assertTrue(share.isShareBoardShown());
		// The board is closed once its visibility has been checked, and the WeChat target URL is
		// then read from the same service instance.
		share.dismissShareBoard();
		// The shared card URL is the card constant formatted with the doctor id.
		assertEquals(String.format(ConstantsValue.Doctor_Card_Shared, "1"), share.getShareContent(SHARE_MEDIA.WEIXIN).getTargetUrl());
	}
}
