package com.jalriza.doctortree;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jalriza.doctortree.controller.MyVolley;
import com.jalriza.doctortree.domain.CDoctor;
import com.jalriza.doctortree.view.BaseActivity;
import com.jalriza.doctortree.utils.SharedPreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The tests' base: the app in Robolectric, with the server stand-in running, its store as seeded. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class })
public abstract class RoboBase {

	protected final StubServer server = StubServer.start();
	protected Application app;

	@Before
	public void signedOut() {
		server.reset();
		app = RuntimeEnvironment.getApplication();
		BaseActivity.clearLoginInfo(app);
	}

	/** Lets Volley deliver every answer it waits for, as a device's main looper would: else Robolectric drops the
	 *  delivery, the request never finishes, and later requests to its URL are parked behind it. */
	@After
	public void volleyDelivered() throws ReflectiveOperationException {
		Field field = RequestQueue.class.getDeclaredField("mCurrentRequests");
		field.setAccessible(true);
		Set<?> current = (Set<?>) field.get(MyVolley.getRequestQueue());
		waitFor(() -> {
			synchronized (current) {
				return current.isEmpty();
			}
		});
	}

	/** Signs in as LoginActivity leaves it: token and client stored, the doctor saved. */
	protected void signIn(String doctorId) {
		String token = StubServer.newToken();
		server.tokens.put(token, doctorId);
		SharedPreferencesHelper.getInstance(app).put("shstoken", token);
		SharedPreferencesHelper.getInstance(app).put("client", "android test");
		BaseActivity.setDoctor(JSON.parseObject(JSON.toJSONString(server.byId("doctors", doctorId)), CDoctor.class), app);
	}

	/** Starts a screen as the system would, and lets its first requests come back. */
	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		T a = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return a;
	}

	protected static <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** The next screen the app started (null when none). */
	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Gives the stand-in's answers time to arrive and the main looper time to run them: until all is quiet. */
	protected static void settle() {
		StubServer server = StubServer.start();
		int quiet = 0;
		int seen = -1;
		for (int i = 0; i < 400 && quiet < 6; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			int requests = server.log.size();
			quiet = requests == seen && server.busy.get() == 0 ? quiet + 1 : 0;
			seen = requests;
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pulls the list up, as a finger at its end would: its listener asks for the next page. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected static void pullUp(PullToRefreshBase ptr) throws ReflectiveOperationException {
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2) f.get(ptr)).onPullUpToRefresh(ptr);
	}

	/** Pulls the list up at its end, as a finger does, and says whether it still shows that it refreshes once all is quiet. */
	@SuppressWarnings("rawtypes")
	protected static boolean refreshingAfterPullUp(PullToRefreshBase list) throws ReflectiveOperationException {
		assertTrue("the list can't be pulled up", list.getMode().showFooterLoadingLayout());
		list.setRefreshing(false);
		pullUp(list);
		settle();
		return list.isRefreshing();
	}

	/** Every visible text under the view, in order. */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append('[').append(((TextView) v).getText()).append(']');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** Lets the main looper run until the condition holds (the server answers on other threads). */
	protected static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting");
	}
}
