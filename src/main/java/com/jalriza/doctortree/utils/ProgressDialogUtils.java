/*
 * Keeps one app-wide progress dialog with a nesting counter, so overlapping loads that each pair a
 * show with a dismiss keep it visible until the last one ends. A user cancel or
 * dismissProgressDialogNow clears the counter and the dialog together.
 */
package com.jalriza.doctortree.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.jalriza.doctortree.R;

import java.util.concurrent.atomic.AtomicInteger;

public class ProgressDialogUtils {
	private static ProgressDialog mProgressDialog;
	/**
	 * Number of outstanding show calls for the current dialog; 0 when none is shown.
	 */
	private static AtomicInteger count = new AtomicInteger(0);
	public static final boolean isCancelable=true;

	public static void showProgressDialog(Activity context, CharSequence msg) {
		if (context == null) 
			return;
		CharSequence message = msg;
		try {
			if (message == null || message.toString().trim().equals("")) 
				message = "正在加载..."; 
			// A new dialog resets the count to 1; a show while one is visible only increments.
			// Example: show, show gives 2; one dismiss leaves 1 and the dialog stays; the next
			// brings it to 0 and closes it.
			if (mProgressDialog == null || !mProgressDialog.isShowing()) {
				count.set(1);
				mProgressDialog = ProgressDialog.show(context, "", message,true, true, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface arg0) {
								try {
									// Cancelling by back key or outside tap clears the dialog and
									// count, so pending dismiss calls find it null and do nothing.
									mProgressDialog = null;
									count.set(0);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
				mProgressDialog.setCancelable(isCancelable);
			}else{
				count.incrementAndGet();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/***
	 * 调用默认的弹出框提示繁忙加载
	 * @param context
	 */
	public static void showProgressDialog(Activity context) {
		if (context == null) 
			return;
		try {
			String msg = context.getResources().getString(R.string.loading);
			showProgressDialog(context, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dismiss the progress dialog.
	 */
	public static void dismissProgressDialog() {
		try {
			if (mProgressDialog != null) {
				count.decrementAndGet();
				if(count.intValue()<=0){
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 直接将弹窗关闭，不管几层
	 */
	public static void dismissProgressDialogNow() {
		try {
			if (mProgressDialog != null) {
				count.set(0);
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
