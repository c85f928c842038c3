package com.jalriza.doctortree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalriza.doctortree.view.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: runs the app from SplashActivity with the server stand-in running, follows the screens it opens and
 * prints each one's class name and visible texts (README: mvn test -Dtest=StartApp ...).
 */
public class StartApp extends RoboBase {

	@Test
	public void start() {
		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		print(screen);
		screen = follow(screen);
		ViewPager guide = (ViewPager) screen.findViewById(R.id.viewPager);
		guide.setCurrentItem(guide.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		print(screen);
		View start = screen.findViewById(R.id.start_btn);
		if (start != null) {
			start.performClick();
			screen = follow(screen);
			print(screen);
		}
	}

	/** Waits for the screen to open the next one, and starts that one. */
	static Activity follow(Activity from) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);
		try {
			Class<? extends Activity> type = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, next[0]).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName() + ": " + texts(screen.getWindow().getDecorView()));
	}
}
