/*
 * Builds app-owned folder paths and copies or deletes files. getAppDir picks the external files
 * dir, or internal storage when that is unavailable, and creates the subfolder on each call.
 * Callers can append a file name directly because every returned path ends in "/". The stream
 * helpers close what they are given, so callers must not reuse those streams.
 */
package com.jalriza.doctortree.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * App folders: each *Path method returns a directory ending in "/" under the app's external
 * files dir (or its internal files dir when there is no external storage), creating it.
 */
public class FileUtils {

	private static final String DIR_DOWNLOAD = "download";
	private static final String DIR_IMAGES = "images";
	private static final String DIR_VOICE = "voice";

	/**
	 * 外部存储根目录 ("/"结尾), or "" when there is none. Never throws (used from a static
	 * initialiser).
	 */
	public static String getSDPath() {
		// Throwable is caught rather than Exception, so errors raised while the storage classes
		// are touched also end in "".
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				File dir = Environment.getExternalStorageDirectory();
				if (dir != null) {
					return dir.getAbsolutePath() + "/";
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return "";
	}

	/** 安装包下载目录 */
	public static String getAppDownloadPath(Context context) {
		return getAppDir(context, DIR_DOWNLOAD);
	}

	/** 图片目录 */
	public static String getImageFilesPath(Context context) {
		return getAppDir(context, DIR_IMAGES);
	}

	/** 新图片文件的完整路径 */
	public static String getImageFilesName(Context context) {
		return getImageFilesPath(context) + System.currentTimeMillis() + ".jpg";
	}

	/** 语音目录 */
	public static String getVoiceFilesPath(Context context) {
		return getAppDir(context, DIR_VOICE);
	}

	/**
	 * Creating the folder here means callers can open files inside it without checking for it
	 * first.
	 */
	private static String getAppDir(Context context, String name) {
		File root = null;
		try {
			// getExternalFilesDir returns null when shared storage is not mounted, and the code
			// falls back to the private files dir below.
			root = context.getExternalFilesDir(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (root == null) {
			root = context.getFilesDir();
		}
		File dir = new File(root, name);
		if (!dir.exists()) {
			// The result of mkdirs is ignored, so a folder that cannot be created still yields a
			// path, and the failure only shows up when a file is written.
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + "/";
	}

	public static boolean copyFile(String from, String to) {
		if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
			return false;
		}
		try {
			File target = new File(to);
			File parent = target.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			// The FileInputStream is handed to inputStream2File, which closes it on every path, so
			// copyFile opens no stream that stays open.
			inputStream2File(new FileInputStream(from), target);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean delFile(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		// isFile makes directories and missing paths return false instead of being deleted.
		return file.isFile() && file.delete();
	}

	/** 把流写入文件, 完成后关闭流; 文件打不开时也关闭输入流 */
	public static void inputStream2File(InputStream in, File target) throws IOException {
		FileOutputStream out;
		try {
			out = new FileOutputStream(target);
		} catch (IOException e) {
			// Without this close, the input opened by the caller would leak when the target cannot
			// be created; the original exception is still rethrown.
			in.close();
			throw e;
		}
		inputStream2OutputStream(in, out);
	}

	/** 复制流, 完成后关闭两个流 */
	public static void inputStream2OutputStream(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.flush();
		} finally {
			// The nested finally still closes the output stream if closing the input throws.
			try {
				in.close();
			} finally {
				out.close();
			}
		}
	}
}
