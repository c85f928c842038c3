/*
 * A lazily created single instance that reports the default display's width and height in pixels
 * and the screen density, using the context passed on the first call.
 */
package com.jalriza.doctortree.utils;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

public class WindowHelper {
	private WindowManager manager = null;
	private Context context = null;
	private static WindowHelper instance = null;

	private WindowHelper(Context context) {
		manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		this.context = context;
	}

	public static WindowHelper getInstance(Context context) {
		// The context from the first call is kept for the life of the process, and later arguments
		// are ignored.
		if (instance == null) {
			instance = new WindowHelper(context);
		}
		return instance;
	}

	public int getWindowWidth() {
		Display display = manager.getDefaultDisplay();
		return display.getWidth();
	}

	public int getWindowHeight() {
		Display display = manager.getDefaultDisplay();
		return display.getHeight();
	}

	public float getDensity() {
		// Density comes from the stored context's resources, not from the WindowManager display.
		float density = context.getResources().getDisplayMetrics().density;
		return density;
	}
}
