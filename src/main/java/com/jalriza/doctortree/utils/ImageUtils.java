/*
 * Displays images through universal-image-loader and reads, scales, compresses and saves bitmaps.
 * Short server paths pass through getImgUrl before loading, and every load uses options from
 * buildOptions. On the file side, decodedBitmapFromPath samples large images down at decode time.
 * getResizedBitmap then scales them to fit exactly, and writeBitmap stores JPEG at quality 85.
 * Decoding and writing catch their exceptions, and failures come back as null or false.
 */
package com.jalriza.doctortree.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.jalriza.doctortree.ConstantsValue;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Image loading (universal-image-loader, memory and disk cache on) and bitmap file helpers.
 */
public class ImageUtils {

	/** Largest side used by compressImage. */
	private static final int COMPRESS_MAX_SIDE = 1280;
	/**
	 * JPEG quality shared by every write in this class, on a 0–100 scale.
	 */
	private static final int JPEG_QUALITY = 85;

	/**
	 * 短路径转完整地址: server paths are served by DOWNLOAD_URL?path=...; full URLs and local
	 * URIs are returned unchanged, as are null and "".
	 */
	public static String getImgUrl(String path) {
		if (TextUtils.isEmpty(path)) {
			return path;
		}
		if (path.contains("://")) {
			return path;
		}
		try {
			// The path is URL-encoded as one query value. For example, "img/a b.jpg" becomes
			// "?path=img%2Fa+b.jpg" appended to DOWNLOAD_URL.
			return ConstantsValue.DOWNLOAD_URL + "?path=" + URLEncoder.encode(path, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return path;
		}
	}

	public static void loadImage(ImageView imageView, String url) {
		ImageLoader.getInstance().displayImage(url, imageView, buildOptions(0, false));
	}

	public static void loadImage(ImageView imageView, String url, int defRes) {
		ImageLoader.getInstance().displayImage(url, imageView, buildOptions(defRes, false));
	}

	public static void loadImage(ImageView imageView, String url, int defRes, ImageLoadingListener listener) {
		ImageLoader.getInstance().displayImage(url, imageView, buildOptions(defRes, false), listener);
	}

	public static void loadImageShortPath(String path, ImageView imageView) {
		loadImage(imageView, getImgUrl(path));
	}

	public static void loadImageShortPath(String path, ImageView imageView, int defRes) {
		loadImage(imageView, getImgUrl(path), defRes);
	}

	/** 原图显示 (no down-sampling to the view size) */
	public static void loadImageOriginal(ImageView imageView, String url) {
		ImageLoader.getInstance().displayImage(url, imageView, buildOptions(0, true));
	}

	public static void loadImageOriginalShortPath(ImageView imageView, String path) {
		loadImageOriginal(imageView, getImgUrl(path));
	}

	private static DisplayImageOptions buildOptions(int defRes, boolean original) {
		// RGB_565 uses 2 bytes per pixel instead of 4 but drops alpha. considerExifParams makes
		// the loader honour the orientation stored in the photo.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565);
		// A defRes of 0 means no placeholder, so the view keeps its previous content while loading
		// and on failure.
		if (defRes != 0) {
			builder.showImageOnLoading(defRes).showImageForEmptyUri(defRes).showImageOnFail(defRes);
		}
		if (original) {
			// NONE_SAFE replaces the default scale type, which would otherwise sample the image
			// down to the target view's size.
			builder.imageScaleType(ImageScaleType.NONE_SAFE);
		}
		return builder.build();
	}

	/**
	 * Fades an image in the first time its URL is displayed.
	 */
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * The list is static, so the record of faded-in URLs is shared by every listener instance
		 * for the life of the process and is never trimmed.
		 */
		public static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null && view instanceof ImageView) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades in over 500 ms, only for a URL not seen before. Cached reloads of the
					// same URL then appear without animation.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * 保存图片 (JPEG)
	 * 
	 * @param fileName null for a generated name
	 * @return the full path, or null on failure
	 */
	public static String savePhotoToSDCard(Bitmap bitmap, String dir, String fileName) {
		if (bitmap == null || TextUtils.isEmpty(dir)) {
			return null;
		}
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		if (TextUtils.isEmpty(fileName)) {
			// A generated name uses the current millisecond, so two saves in the same millisecond
			// to the same folder write the same file.
			fileName = System.currentTimeMillis() + ".jpg";
		}
		File file = new File(folder, fileName);
		if (writeBitmap(bitmap, file, JPEG_QUALITY)) {
			return file.getAbsolutePath();
		}
		return null;
	}

	/** 按尺寸采样读取图片 */
	public static Bitmap getBitmapFile(String path, int width, int height) {
		return decodedBitmapFromPath(path, width, height);
	}

	/**
	 * Decodes with a power-of-two sample size so the result is not much larger than
	 * width x height.
	 * 
	 * @return null on failure
	 */
	public static Bitmap decodedBitmapFromPath(String path, int width, int height) {
		if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds only outWidth and outHeight are filled, so the first pass
			// reads the size without allocating pixels.
			BitmapFactory.decodeFile(path, options);
			options.inSampleSize = calculateInSampleSize(options, width, height);
			options.inJustDecodeBounds = false;
			// The second pass decodes the pixels with the sample size chosen from those bounds.
			// Throwable is caught above so an OutOfMemoryError on a large image also yields null.
			return BitmapFactory.decodeFile(path, options);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 缩放到指定尺寸 */
	public static Bitmap changeBitmapToMdBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * 写图片到文件
	 * 
	 * @param overwrite false keeps an existing file
	 */
	public static boolean createImage(Bitmap bitmap, String path, boolean overwrite) {
		if (bitmap == null || TextUtils.isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		// If the file exists and overwrite is false, the method returns false without writing, so
		// the caller cannot tell this case from a write error.
		if (file.exists() && !overwrite) {
			return false;
		}
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		return writeBitmap(bitmap, file, JPEG_QUALITY);
	}

	/** 压缩图片 (in place) */
	public static void compressImage(String path) {
		compressImageFile(path, COMPRESS_MAX_SIDE, COMPRESS_MAX_SIDE);
	}

	/** 压缩图片到不超过 width x height (in place) */
	public static void compressImageFile(String path, int width, int height) {
		// The whole image is decoded into memory before the file is reopened for writing. Opening
		// the output first would truncate the source before it is read.
		Bitmap bitmap = getResizedBitmap(path, width, height);
		if (bitmap != null) {
			writeBitmap(bitmap, new File(path), JPEG_QUALITY);
			bitmap.recycle();
		}
	}

	/**
	 * Reads the image scaled down to fit inside width x height, keeping its aspect ratio.
	 * 
	 * @return null on failure
	 */
	public static Bitmap getResizedBitmap(String path, int width, int height) {
		Bitmap bitmap = decodedBitmapFromPath(path, width, height);
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (w <= width && h <= height) {
			return bitmap;
		}
		// The smaller ratio makes both sides fit. For example, a 4000x3000 file sampled to
		// 2000x1500 with a 1280x1280 bound gives scale 0.64 and an output of 1280x960.
		float scale = Math.min((float) width / w, (float) height / h);
		int newW = Math.max(1, Math.round(w * scale));
		int newH = Math.max(1, Math.round(h * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, newW, newH, true);
		// createScaledBitmap can return the same object when no scaling is needed, and recycling
		// it then would destroy the result.
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		int height = options.outHeight;
		int width = options.outWidth;
		// The sample size doubles only while both halved sides still reach the requested size, so
		// the decoded image never drops below it. For example, 4000x3000 with 1280x1280: 2 passes
		// (2000 and 1500 are both at least 1280), 4 fails (750), so the result is 2.
		while ((height / (inSampleSize * 2)) >= reqHeight && (width / (inSampleSize * 2)) >= reqWidth) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	private static boolean writeBitmap(Bitmap bitmap, File file, int quality) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// The return value of compress is not checked, so this method returns true once the
			// stream opens and flushes.
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
