/*
 * Forwards dp-to-px conversion to DensityUtil, so both round identically.
 */
package com.jalriza.doctortree.utils;

import android.content.Context;

public class DpUtils {

	public static int dip2px(Context context, float dpValue) {
		return DensityUtil.dip2px(context, dpValue);
	}
}
