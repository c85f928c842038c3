/*
 * Static logging helpers that write to Logcat at info level or append lines to a text file on
 * external storage. Each of them is gated by the public isOpenLog switch, and exceptions become
 * text through getExceptionString before logging.
 */
package com.jalriza.doctortree.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 打印日志工具类
 */
public class DLog {

	/**
	 * Default tag for the overloads that take none.
	 */
	public static final String TAP = "myLog";

	/**
	 * Public and mutable; when false, none of the logging methods writes anything.
	 */
	public static boolean isOpenLog = true;

	public static void showLog(String msg) {
		DLog.showLog(TAP, msg);
	}

	public static void showLog(Exception e) {
		DLog.showLog(TAP, getExceptionString(e));
	}

	public static void showLog(String tag, Exception e) {
		DLog.showLog(tag, getExceptionString(e));
	}

	public static void showLog(String tag, String msg) {
		if (isOpenLog)
			Log.i(tag, msg);
	}

	// 用自己创建的TAG打印
	public static void i(String TAG, String msg) {
		if (isOpenLog) {
			Log.i(TAG, msg);
		}
	}

	private static String log_file;

	/**
	 * The path is built on first use and then cached.
	 */
	private static String getLogFilePath() {
		if (log_file == null) {
			log_file = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + File.separatorChar + "lock.txt";
		}
		return log_file;
	}

	private final static SimpleDateFormat sdf1 = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * Appends one line with a timestamp, tag and message, encoded as GBK; failures are only
	 * printed, never thrown.
	 */
	private static void printLogToFile(String tag, String message) {
		StringBuffer sb = new StringBuffer();
		sb.append("  ###  " + sdf1.format(new Date()) + "  tag:" + tag
				+ "  message:" + message).append("### \n");
		OutputStream os = null;
		try {
			os = new FileOutputStream(getLogFilePath(), true);
			os.write(sb.toString().getBytes("GBK"));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static String getExceptionString(Exception e) {
		StringBuilder sb = new StringBuilder();
		try {
			StackTraceElement[] ste = e.getStackTrace();
			// Returns null, not an empty string, when there is no stack trace.
			if (ste == null || ste.length <= 0)
				return null;
			sb.append("\r\n@@出现异常@@").append(e.toString() + "\r\n");
			// One line per frame in the form at Foo(Foo.java:12) run.
			for (int i = 0; i < ste.length; i++) {
				sb.append("at " + ste[i].getClassName() + "(")
						.append(ste[i].getFileName()
								+ ":" + ste[i].getLineNumber() + ") "+ste[i].getMethodName())
						.append("\r\n");
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * 日志输出到文件中
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void showLogAndFile(String tag, String msg) {
		if (isOpenLog)
			printLogToFile(tag, msg);
	}
}
