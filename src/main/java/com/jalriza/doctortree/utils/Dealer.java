/*
 * Decides whether to show an app update dialog by comparing the local version name with the
 * server's version info, then either starts the APK download or logs the user out. checkVersion
 * picks the dialog rule from the update level. DownloadLis and LogoutLis handle the dialog
 * buttons. The static mDialog holds the last dialog builder shown, across calls and activities. A
 * forced update dismisses it before showing its own, and logout sets it back to null.
 */
package com.jalriza.doctortree.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.iman.demotime.CustomAlertDialog;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.controller.AppEngine;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.data.RequestFactory;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.domain.ShsVersionInfo;
import com.jalriza.doctortree.view.BaseActivity;
import com.jalriza.doctortree.view.HomeActivity;
import com.jalriza.doctortree.view.LoginActivity;
import com.jalriza.widgets.DialogUtils;

import io.rong.imkit.RongIM;

import java.util.Date;

public class Dealer {

	/**
	 * A null version means there is nothing to check. Every other failure is caught and printed,
	 * so callers never see an exception.
	 */
	public static void checkVersion(ShsVersionInfo version, Activity mActivity) {
		if (version == null) {
			return;
		}
		try {

			String nowV = null;
			try { // 获取本地版本号
				nowV = mActivity.getPackageManager().getPackageInfo(
						mActivity.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			String msg = "";
			if (TextUtils.isEmpty(version.getDetail())) {
				msg = "检测到新版本！";
			} else {
				// The detail text is decoded by Code64 and split on '#', and each piece becomes
				// its own line of the dialog message.
				String[] prompts = Code64.decrypt(version.getDetail()).split(
						"#");
				for (int i = 0; i < prompts.length; i++) {
					msg += (prompts[i] + "\n");
				}
			}
			String newV = version.getVersion(); // 获取当前服务器的版本信息

			// Version names are compared part by part, each dot-separated part as a whole number.
			// A null local name or a non-numeric part throws, the outer catch takes it, and no
			// dialog is shown.
			if (compareVersion(newV, nowV) > 0) { // 如果本地版本号小于服务器版本号

				// Levels other than 1, 2 and 3 show nothing.
				switch (version.getUpdatelevel()) {

				case 1:
					// 登录页以外每天只提示一次
					if (mActivity.getClass() != LoginActivity.class) {
						// The day is kept under the "date" preference as yyyy-MM-dd, so a second
						// check on the same day skips the dialog.
						String dateNow = DateUtils.date2String(new Date(), "yyyy-MM-dd");
						String dateSave = (String) SharedPreferencesHelper.getInstance(mActivity).get("date", "");
						if (!dateNow.equals(dateSave)) {
							SharedPreferencesHelper.getInstance(mActivity).put("date", dateNow);
							mDialog = DialogUtils.showDialogWithDialog(
									mActivity, "更新提示", msg,  "马上更新", "以后再说", new DownloadLis(newV, mActivity), null);
						}
					}
					break;
				case 2: // 只有第一次首页显示
					if (mActivity.getClass() == HomeActivity.class && AppEngine.enterFirst) {
						// The flag is cleared before the dialog is shown, so later visits to the
						// home page stay quiet until LogoutLis sets it to true again.
						AppEngine.enterFirst = false;
						mDialog = DialogUtils.showDialogWithDialog(mActivity, "更新提示", msg, "马上更新", "以后再说", new DownloadLis(newV, mActivity), null);
					}
					break;
				case 3: // 强制更新,登录页以外提示,只能更新或退出程序
					// Any earlier optional dialog is dismissed first, so the forced one is the
					// only dialog left open.
					if (mDialog != null) {
						mDialog.dismiss();
					}
					if (mActivity.getClass() != LoginActivity.class) {
						mDialog = DialogUtils.showDialogWithDialog(
								mActivity, "提示", msg, "马上更新", "退出程序", new DownloadLis(newV, mActivity), new LogoutLis(mActivity));
					}
					break;
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Returns 1, 0 or -1. A missing part counts as 0. For example, "1.10" against "1.9" gives 1
	 * because 10 > 9, and "2.0" against "2" gives 0.
	 */
	private static int compareVersion(String a, String b) {
		String[] pa = a.trim().split("\\.");
		String[] pb = b.trim().split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int x = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
			int y = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	public static void downloadApp(String ver, Activity mActivity) {
		// The version fills the format placeholder of the download URL.
		String apkUrl = String.format(ConstantsValue.APP_UPDATE_DOWNLOAD_URL, ver);
		String savePath = FileUtils.getAppDownloadPath(mActivity);
		// For a URL ending in "/app.apk" the file is saved as "app.apk" in the download folder.
		// Otherwise it gets a name from the current time in milliseconds plus ".apk".
		if(apkUrl.endsWith(".apk")) {
			int index = apkUrl.lastIndexOf("/");
			savePath += apkUrl.substring(index + 1); 
		} else {
			savePath += (System.currentTimeMillis() + ".apk"); 
		}
		CustomAppUpgradeDialog.getInstance().showUpgradeAppDialog(mActivity, apkUrl, true, "下载新版本", savePath, true);
	}

	static CustomAlertDialog.Builder mDialog = null;
	
	public static class DownloadLis implements DialogInterface.OnClickListener {

		private String newV;
		private Activity mActivity;
		public DownloadLis(String newV, Activity mActivity) {
			this.newV = newV;
			this.mActivity = mActivity;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Only the positive button starts the download. Then the Rong IM connection is dropped
			// and the stored token is blanked, so the user is logged out.
			if (which==DialogInterface.BUTTON_POSITIVE) {
				downloadApp(newV, mActivity);
				// 断开融云连接
				if(null != RongIM.getInstance()) {
					RongIM.getInstance().disconnect(false);
				}
				// 清除doctorTree系统token
				SharedPreferencesHelper.getInstance(mActivity).put("shstoken", ""); 
			}
		}
	}
	
	public static class LogoutLis implements DialogInterface.OnClickListener{
		Activity mActivity;
		public LogoutLis(Activity mActivity) {
			this.mActivity = mActivity;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
					// Either button sends the quit request. On its response every activity is
					// destroyed, login info is cleared, and the login page opens.
					dialog.dismiss();
					// 调用退出方法
					RequestFactory requestFactory = new RequestFactory();
					requestFactory.raiseRequest(mActivity, new BaseDataTask() {
						@Override
						public String getUrl() {
							return ConstantsValue.QUIT_URL;
						}
						@Override
						public int getMethod() {
							return 0;
						}
						@Override
						public void onResponse(ShsResult shs) {
							AppEngine.enterFirst = true; //重新检测查看是否更新
							AppEngine.destroyActivity(); // 销毁所有页面
							BaseActivity.clearLoginInfo(mActivity);
							Dealer.mDialog = null;
							Intent intent = new Intent(mActivity,
									LoginActivity.class);
							mActivity.startActivity(intent);
						}
					});
		}
	}
}
