/*
 * Covers the invite-doctors screen and the reviews list. The invite test waits for the prompt text
 * to arrive, checks the doctor's invite code and card line, then checks the download URL handed to
 * the share service for WeChat friends. The reviews tests compare doctor 1, who has reviews, with
 * doctor 2, whose list shows its empty view.
 */
package com.jalriza.doctortree.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.view.InviteDoctorActivity;
import com.jalriza.doctortree.view.UserEvaluationActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;

import org.junit.Test;

public class InviteAndReviewsTest extends ProfileBase {

	@Test
	public void inviteDoctorsShowsTheCodeAndTheServersPromptAndSharesTheDownloadPage() {
		signIn("1");
		InviteDoctorActivity a = open(InviteDoctorActivity.class);
		// The prompt is filled in asynchronously, so the test waits for it to become non-empty
		// before comparing it.
		waitFor(() -> ((TextView) a.findViewById(R.id.tvPrompt)).getText().length() > 0);
		assertEquals("扫描二维码下载医生端\n\t一起交流病例", ((TextView) a.findViewById(R.id.tvPrompt)).getText().toString());
		assertTrue(((TextView) a.findViewById(R.id.tvInviteCode)).getText().toString().contains("1"));
		assertEquals("张明 主任医师", ((TextView) a.findViewById(R.id.tvNameAndProfessionalTitle)).getText().toString());
		a.findViewById(R.id.llSharedToWenXinFriends).performClick();
		// Tapping the WeChat-friends share sets the service's WeChat content; its target URL must
		// be the doctor-app download page constant.
		assertEquals(ConstantsValue.SHARE_APK_TO_DOCTOR,
				UMServiceFactory.getUMSocialService("com.umeng.share").getShareContent(SHARE_MEDIA.WEIXIN).getTargetUrl());
	}

	private static ListView list(UserEvaluationActivity a) {
		// The pull-to-refresh widget wraps a plain ListView; the adapter and the empty view are
		// both read from that inner list.
		return ((PullToRefreshListView) a.findViewById(R.id.ptrlv)).getRefreshableView();
	}

	@Test
	public void myReviewsAreListed() {
		signIn("1");
		UserEvaluationActivity a = open(UserEvaluationActivity.class);
		ListView l = list(a);
		// Position 0 is taken by an entry ahead of the reviews, so the first review is read at
		// position 1 and the wait needs more than one entry.
		waitFor(() -> l.getAdapter().getCount() > 1);
		String first = texts(l.getAdapter().getView(1, null, l));
		assertTrue(first, first.contains("[医生很耐心，讲解清楚]") && first.contains("[王芳]"));
		assertEquals(View.GONE, l.getEmptyView().getVisibility());
	}

	@Test
	public void withoutReviewsTheEmptyViewShows() {
		signIn("2");
		UserEvaluationActivity a = open(UserEvaluationActivity.class);
		ListView l = list(a);
		// Doctor 2 has no reviews, so the empty view is visible straight after opening, with no
		// wait.
		assertEquals(View.VISIBLE, l.getEmptyView().getVisibility());
	}
}
