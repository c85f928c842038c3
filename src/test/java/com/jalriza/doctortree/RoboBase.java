package com.jalriza.doctortree;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The tests' base: the app in Robolectric, with the server stand-in running. */
@RunWith(RobolectricTestRunner.class)
public abstract class RoboBase {

	protected final StubServer server = StubServer.start();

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
