/*
 * Stores and replays response bodies for tasks in files under the app's cache dir. getCacheFile
 * hashes a key made of the url, method, sorted params and the shstoken header into a file name.
 * putCache writes a body there in UTF-8. getCache reads it back and hands a non-empty body to
 * factory.response, as if it had come from the network.
 */
package com.jalriza.doctortree.data;

import android.content.Context;

import com.jalriza.doctortree.utils.ProgressDialogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Response cache for raiseRequestCacheThenNet: raw bodies in files under the app's cache dir,
 * keyed by url, method, params and the login token.
 */
public class CacheFactory {

	private static final String CACHE_DIR = "request_cache";

	/**
	 * Reads synchronously: a hit is handed to factory.response at once; a miss only balances the
	 * wait dialog that raiseRequest showed.
	 */
	public static void getCache(BaseDataTask task, RequestFactory factory, Context context) {
		String body = null;
		try {
			File file = getCacheFile(task, context);
			if (file.isFile()) {
				body = readFile(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An empty file counts as a miss, the same as no file.
		if (body != null && body.length() > 0) {
			factory.response(body, task);
		} else if (task.isShowWaitDialog()) {
			ProgressDialogUtils.dismissProgressDialog();
		}
	}

	public static void putCache(BaseDataTask task, Context context, String body) {
		if (body == null) {
			// A null body writes nothing, so an older cached body stays in place.
			return;
		}
		OutputStream out = null;
		try {
			File file = getCacheFile(task, context);
			File dir = file.getParentFile();
			if (!dir.exists()) {
				// The folder is created on the first write; reads from a missing folder just miss.
				dir.mkdirs();
			}
			// The file is overwritten, replacing any earlier body for the same key.
			out = new FileOutputStream(file);
			out.write(body.getBytes("UTF-8"));
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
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

	private static File getCacheFile(BaseDataTask task, Context context) throws Exception {
		StringBuilder key = new StringBuilder();
		key.append(task.getUrl()).append('|').append(task.getMethod()).append('|');
		Map<String, ? extends Object> params = task.getParam();
		if (params != null) {
			// A TreeMap orders the params by key, so {b=2, a=1} and {a=1, b=2} both give "{a=1,
			// b=2}" and hit the same file.
			key.append(new TreeMap<String, Object>(params).toString());
		}
		// The token is part of the key, so a different login reads different files; with no token,
		// StringBuilder appends "null".
		key.append('|').append(BaseDataTask.getHeaders(context).get("shstoken"));
		File dir = new File(context.getApplicationContext().getCacheDir(), CACHE_DIR);
		// Example: url u, POST (1) and param a=1 give the key "u|1|{a=1}|" plus the token, which
		// is hashed to a 32-character file name.
		return new File(dir, md5(key.toString()));
	}

	private static String md5(String value) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		byte[] bytes = digest.digest(value.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff and printing two hex digits gives each of the 16 digest bytes
			// exactly two lowercase characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private static String readFile(File file) throws Exception {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			// Reads in 4096-byte chunks until the end of the stream.
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			// Decodes as UTF-8 to match the encoding putCache writes with.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
