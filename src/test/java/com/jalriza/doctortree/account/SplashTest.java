package com.jalriza.doctortree.account;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;

import com.jalriza.doctortree.R;
import com.jalriza.doctortree.view.HomeActivity;
import com.jalriza.doctortree.view.LoginActivity;
import com.jalriza.doctortree.view.NagtiveActivity;
import com.jalriza.doctortree.view.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start: splash, the first-run guide, and where the splash goes next. */
public class SplashTest extends AccountBase {

	/** Launches the splash and returns the screen it routes to after its 2 s. */
	static String launch() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		return nextScreen();
	}

	/** Pages the guide to its last page and taps its start button. */
	static void startFromTheGuide() {
		NagtiveActivity guide = open(NagtiveActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		settle();
		guide.findViewById(R.id.start_btn).performClick();
	}

	@Test
	public void firstRunOpensTheGuide() {
		assertEquals(NagtiveActivity.class.getName(), launch());
	}

	@Test
	public void theGuidesStartButtonOpensLoginAndTheGuideIsNotShownAgain() {
		startFromTheGuide();
		assertEquals(LoginActivity.class.getName(), nextScreen());
		assertEquals(LoginActivity.class.getName(), launch());
	}

	@Test
	public void withATokenStoredTheSplashOpensHome() {
		startFromTheGuide();
		nextScreen();
		signIn("1");
		assertEquals(HomeActivity.class.getName(), launch());
	}
}
