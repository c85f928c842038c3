/*
 * Converts dp values to pixels and reports screen and status bar sizes in pixels. Window sizes
 * come from WindowHelper, and the status bar height comes from the platform resource.
 */
package com.jalriza.doctortree.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * dp/px conversion and screen sizes in pixels.
 */
public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The added 0.5 rounds to the nearest pixel instead of truncating. For example, 15dp at
		// density 1.5 gives 22.5 + 0.5, which becomes 23.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getWindowWidth(Context context) {
		return WindowHelper.getInstance(context).getWindowWidth();
	}

	public static int getWindowHeight(Context context) {
		return WindowHelper.getInstance(context).getWindowHeight();
	}

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (id > 0) {
			return context.getResources().getDimensionPixelSize(id);
		}
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// If the platform exposes no status_bar_height resource, the height is assumed to be 25dp,
		// rounded the same way as dip2px.
		return (int) (25 * dm.density + 0.5f);
	}
}
