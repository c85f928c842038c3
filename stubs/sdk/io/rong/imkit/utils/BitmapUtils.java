// Stand-in for the Rong IM SDK (not served by any registry): decodes an image Uri scaled down to
// fit a box.
package io.rong.imkit.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.InputStream;

public class BitmapUtils {

	/** The image at uri, scaled (keeping its aspect) to fit width x height; null if unreadable. */
	public static Bitmap getResizedBitmap(Context context, Uri uri, int width, int height) {
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(uri);
			try {
				BitmapFactory.decodeStream(in, null, bounds);
			} finally {
				in.close();
			}
			if (bounds.outWidth <= 0 || bounds.outHeight <= 0)
				return null;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			while (bounds.outWidth / (options.inSampleSize * 2) >= width
					&& bounds.outHeight / (options.inSampleSize * 2) >= height)
				options.inSampleSize *= 2;
			Bitmap bitmap;
			in = context.getContentResolver().openInputStream(uri);
			try {
				bitmap = BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
			if (bitmap == null)
				return null;
			float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
			if (scale >= 1f)
				return bitmap;
			int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
			int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
			return Bitmap.createScaledBitmap(bitmap, w, h, true);
		} catch (Exception e) {
			Log.e("BitmapUtils", "getResizedBitmap " + uri, e);
			return null;
		}
	}
}
