// Stand-in for the Umeng share SDK (not served by any registry): the image of a share, from a
// drawable resource or a bitmap.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
	private final int resId;
	private final Bitmap bitmap;

	public UMImage(Context context, int resId) {
		this.resId = resId;
		this.bitmap = null;
	}

	public UMImage(Context context, Bitmap bitmap) {
		this.resId = 0;
		this.bitmap = bitmap;
	}

	public int getResId() {
		return resId;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
