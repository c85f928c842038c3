/*
 * Shows a splash layout and, two seconds later, sends the user to the guide screen, the home
 * screen or the login screen based on stored preferences. The guide is shown when "isShowNag" is
 * true or the current version code exceeds the stored "nag_version". Otherwise, a non-empty
 * "shstoken" leads home and an empty one leads to login. Each route finishes this activity, and
 * onDestroy cancels the timer so that no route fires after the activity is destroyed.
 */
package com.jalriza.doctortree.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.jalriza.doctortree.R;
import com.jalriza.doctortree.utils.SharedPreferencesHelper;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity {

	private Handler mHandler;
	private Timer mTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		try {
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					// This runs on the Timer's own background thread, not the main thread, and the
					// routing methods start activities from there.
					try {
						String shstoken = (String) SharedPreferencesHelper
								.getInstance(SplashActivity.this).get(
										"shstoken", "");
						boolean isShowNag = (Boolean) SharedPreferencesHelper.getInstance(SplashActivity.this)
								.get("isShowNag", true);
						int nag_version = (Integer) SharedPreferencesHelper.getInstance(SplashActivity.this)
								.get("nag_version", 0);
						if(isShowNag || getVersionCode() > nag_version) {
							GotoNag();
						} else {
							if (!"".equals(shstoken)) {
								GotoHome();
							} else {
								GotoLogin();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			
			mTimer = new Timer();
			mTimer.schedule(task, 2 * 1000);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onDestroy() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		super.onDestroy();
	}

	private void GotoNag() {
		Intent intent = new Intent(this,NagtiveActivity.class);
		startActivity(intent);
		finish();
	}
	private void GotoHome() {
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		finish();
	}

	private void GotoLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}
}
