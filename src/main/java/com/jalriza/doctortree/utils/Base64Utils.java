/*
 * Turns a Bitmap or a file into single-line Base64 text with Android's codec, and writes decoded
 * Base64 back to a file. Failures return an empty string or false instead of throwing.
 */
package com.jalriza.doctortree.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base64 text for chat history uploads (image thumbnails, voice) and back to files.
 */
public class Base64Utils {

	/** 图片转Base64 (JPEG) */
	public static String GetBase64Str(Bitmap bitmap) {
		if (bitmap == null) {
			// A null bitmap gives "", the same value that a failed file read returns.
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Re-encodes the image as JPEG at quality 90, so any transparency is lost and the bytes
		// differ from the source file.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		// NO_WRAP keeps the text on one line, without a newline every 76 characters.
		return android.util.Base64.encodeToString(out.toByteArray(), android.util.Base64.NO_WRAP);
	}

	/** 文件转Base64 */
	public static String GetBase64Str(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return "";
		}
		try {
			InputStream in = new FileInputStream(filePath);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			FileUtils.inputStream2OutputStream(in, out);
			return android.util.Base64.encodeToString(out.toByteArray(), android.util.Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** Base64转文件 */
	public static boolean GenerateFile(String base64, String filePath) {
		if (TextUtils.isEmpty(base64) || TextUtils.isEmpty(filePath)) {
			return false;
		}
		OutputStream out = null;
		try {
			// DEFAULT decoding accepts both wrapped and unwrapped text; malformed input throws
			// IllegalArgumentException, which is caught below and returned as false.
			byte[] bytes = android.util.Base64.decode(base64, android.util.Base64.DEFAULT);
			File file = new File(filePath);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				// The result of mkdirs is not checked, so a failure to create the directories
				// surfaces when the stream opens.
				parent.mkdirs();
			}
			out = new FileOutputStream(file);
			out.write(bytes);
			out.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Errors while closing are only printed and do not change the return value.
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
