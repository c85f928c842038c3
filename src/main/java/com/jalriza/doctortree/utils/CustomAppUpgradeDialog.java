/*
 * Shows a progress dialog while an APK is downloaded over HTTP into a local file, and can launch
 * the system package installer when the download ends. The showUpgradeAppDialog overloads store
 * their settings in the shared singleton, build the dialog with show and then start downloadApp.
 * The inner AppUpgradeUtil reads the content length, pre-sizes the file and gives each
 * DownloadThread its own byte range. A separate monitor thread sums the bytes the workers have
 * written and passes them to updateProgress until every worker has counted itself finished; it
 * then judges the result and calls finishOperate, which moves to the UI thread. Cancelling the
 * dialog pauses the workers and asks whether to quit; staying resumes them and rebuilds the
 * dialog.
 */
package com.jalriza.doctortree.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalriza.doctortree.R;
import com.jalriza.widgets.DialogUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 自定义APP更新提示框 调用方法 CustomAppUpgradeDialog.getInstance().showUpgradeAppDialog(this,
 * url);
 */
public class CustomAppUpgradeDialog {
	/**
	 * Single shared instance; each call overwrites the activity, path and dialog fields below, so
	 * it tracks one upgrade at a time.
	 */
	private static CustomAppUpgradeDialog thisDialog = null;
	ProgressDialog progressDialog;
	private String savePath;
	private Activity activity;
	private TextView titleView;
	private boolean isInstall = true;
	private TextView valueView;
	private String titleContent;
	private ProgressBar mProgressBar;
	private boolean isCancelable;
	/**
	 * Download engine reused across calls; downFile resets its flags and finish counter each time.
	 */
	private AppUpgradeUtil download = new AppUpgradeUtil();
	/**
	 * Percentage last pushed to the views; updateProgress skips values within 1 point of it, and
	 * the finish callback resets it to 0.
	 */
	private float lastProgressValue = 0f;

	private CustomAppUpgradeDialog() {

	}

	/**
	 * Double-checked lazy creation: the outer test avoids locking once the instance exists, and
	 * the inner test stops two threads that both saw null from each creating one.
	 */
	public static CustomAppUpgradeDialog getInstance() {
		if (thisDialog == null) {
			synchronized (CustomAppUpgradeDialog.class) {
				if (thisDialog == null) {
					thisDialog = new CustomAppUpgradeDialog();
				}
			}
		}
		return thisDialog;
	}

	/**
	 * 显示视图
	 * 
	 * @param context
	 * @param filePath
	 */
	public void showUpgradeAppDialog(Activity context, String filePath) {
		showUpgradeAppDialog(context, filePath, true, null, null, true);
	}

	/**
	 * 
	 * @param context
	 * @param filePath
	 * @param isCancelable
	 */
	public void showUpgradeAppDialog(Activity context, String filePath,
			boolean isCancelable) {
		showUpgradeAppDialog(context, filePath, true, null, null, isCancelable);
	}

	/**
	 * 
	 * @param context
	 * @param filePath
	 * @param isInstall
	 * @param title
	 * @param saveFileName
	 * @param isCancelable
	 */
	public void showUpgradeAppDialog(Activity context, String filePath,
			boolean isInstall, String title, String saveFileName,
			boolean isCancelable) {
		// Fields are set before show and downloadApp run because both read them, for example the
		// cancel listener reads activity and installApp reads savePath.
		try {
			this.isInstall = isInstall;
			this.titleContent = title;
			this.activity = context;
			this.isCancelable = isCancelable;
			// The short forms give no file name: the package then goes to the download folder.
			this.savePath = saveFileName != null ? saveFileName : FileUtils.getAppDownloadPath(context) + System.currentTimeMillis() + ".apk";
			// The dialog is built first so that valueView and mProgressBar exist before the
			// progress thread posts to them.
			show(context, isCancelable);
			downloadApp(filePath, savePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示加载视图
	 * 
	 * @param activity
	 */
	private void show(final Activity activity, final boolean isCancelable) {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setCancelable(isCancelable);
		progressDialog.setCanceledOnTouchOutside(false);
		// Only a cancelable dialog gets a listener; otherwise it closes through dismiss,
		// stopUpgrade or the finish callback.
		if (isCancelable)
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Log.i("download", "onCancel,time:"
							+ System.currentTimeMillis());
					// Workers wait on their own monitor before writing the next chunk, so the file
					// stops growing while the question is shown.
					download.pause();
					// One listener serves both buttons: positive quits through stopUpgrade, any
					// other button resumes the workers and builds a new progress dialog, which
					// shows 0% until the next posted update.
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								stopUpgrade();
							} else {
								download.resume();
								show(activity, isCancelable);
							}
						}
					};
					Log.i("download", "showDialog前,time:"
							+ System.currentTimeMillis());
					DialogUtils.showDialog(activity, "退出更新",
							"是否现在退出更新?", "确定", "取消", listener, listener);
					Log.i("download", "showDialog后,time:"
							+ System.currentTimeMillis());
				}
			});
		// The dialog is shown before setContentView swaps in the custom layout, which fills the
		// width and wraps its height.
		progressDialog.show();
		View view = activity.getLayoutInflater().inflate(
				R.layout.custom_app_update_layout, null);
		activity.getWindowManager().getDefaultDisplay().getWidth();
		// 调整dialog背景大小
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		titleView = (TextView) view.findViewById(R.id.custom_update_title);
		valueView = (TextView) view
				.findViewById(R.id.custom_update_progressbar_value);
		mProgressBar = (ProgressBar) view
				.findViewById(R.id.custom_update_progressbar);
		valueView.setText("0%");
		mProgressBar.setProgress(0);
		if (titleContent != null)
			titleView.setText(titleContent);
		progressDialog.setContentView(view, layoutParams);
	}

	/**
	 * 更新进度值
	 * 
	 * @param vs
	 */
	private void updateProgress(final float vs) {
		// Throttle: a value that is not exactly 100 and lies within 1 point of the last shown one,
		// or arrives while paused, only makes the calling thread sleep 100 ms. Example: after
		// 42.3, a value of 42.9 is skipped and 43.4 is posted.
		if (vs != 100
				&& (Math.abs(vs - lastProgressValue) < 1 || download
						.isStopNow()))
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		else
			valueView.post(new Runnable() {
				@Override
				public void run() {
					float value = vs;
					if (value > 100) {
						value = 100;
					}
					lastProgressValue = vs;
					// Two decimals for the text, e.g. 42.857 shows as 42.86%, while the bar gets
					// the truncated int 42.
					String v = new DecimalFormat("##0.00").format(value);
					Log.i("download", "updateProgress--post ,值：" + v);
					valueView.setText(v + "%");
					mProgressBar.setProgress((int) value);
				}
			});

	}

	/**
	 * 下载APP
	 * 
	 * @param filePath
	 * @param savePath
	 */
	private void downloadApp(String filePath, String savePath) {
		// 第三个参数为线程的数量
		download.downFile(filePath, savePath, 1, new DownFileListener() {

			// Called on the monitor thread; the dialog work is moved to the UI thread. A failed
			// download only shows a toast, and a successful one installs only when isInstall is
			// set.
			@Override
			public void finishOperate(final boolean result) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						lastProgressValue = 0f;
						progressDialog = null;
						if (!result)
							Toast.makeText(activity, "更新包下载失败,请重试",
									Toast.LENGTH_SHORT).show();
						else if (result && isInstall)
							installApp();
					}
				});
			}

			@Override
			public void beingOperate(long zongLength, long readLength) {
				// Percentage from bytes, e.g. 3,000,000 read of 12,000,000 gives 25.0; the 0f term
				// keeps the division in floating point.
				float value = ((0f + readLength) / zongLength) * 100f;
				updateProgress(value);
			}

			// An exception in the monitor or the length probe ends the upgrade the same way as the
			// user choosing to quit.
			@Override
			public void appearException(Exception e) {
				Log.i("download", "出现异常");
				stopUpgrade();
			}
		});
	}

	/**
	 * 消失对话框
	 */
	public void dismiss() {
		stopUpgrade();
	}

	/**
	 * 停止更新
	 */
	public void stopUpgrade() {
		// Sets the cancel flag and wakes paused workers so they reach the cancel check; the
		// monitor then reports failure because isCancelNow is set.
		download.stopDownFile();
		progressDialog.dismiss();
		updateProgress(0f);
	}

	/**
	 * 安装APP
	 */
	public void installApp() {
		// Hands the saved file to the system installer as a file URI with the APK MIME type.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(savePath)),
				"application/vnd.android.package-archive");
		activity.startActivity(intent);
	}

	/**
	 * Ranged download: workers share the cancel flag, and isStopSize counts the workers that have
	 * ended.
	 */
	class AppUpgradeUtil {
		/**
		 * Two minutes in milliseconds: the read timeout of the length probe and the connect
		 * timeout of each worker.
		 */
		public static final int SOCKET_OUT_TIME = 2 * 60 * 1000;
		private long fileLength = 0L;
		private DownFileListener downFileListener;
		private AtomicInteger isStopSize;
		private DownloadThread[] workers;
		private boolean isCancelNow = false;
		private boolean isStopNow = false;

		/**
		 * If the workers do not exist yet, only the flag read by updateProgress is set.
		 */
		public void pause() {
			isStopNow = true;
			Log.i("download", "AppUpgradeUtil:pause");
			if (workers != null)
				for (DownloadThread worker : workers)
					worker.pause();

		}

		public boolean isStopNow() {
			return isStopNow;
		}

		public void resume() {
			isStopNow = false;
			Log.i("download", "AppUpgradeUtil:resume");
			if (workers != null)
				for (DownloadThread worker : workers)
					worker.resumed();

		}

		public void downFile(final String filePath, final String savaPath, final int threadSize,
				DownFileListener listener) {
			try {
				Log.i("download", "downFile开始");
				downFileListener = listener;
				// The counter and flags are reset so a reused instance starts fresh; an old file
				// at the path is deleted.
				isStopSize = new AtomicInteger(0);
				isCancelNow = false;
				isStopNow = false;
				File file = new File(savaPath);
				if (file.exists())
					file.delete();
				if (downFileListener != null) {
					new Thread() {
						public void run() {

							try {
								// Loops until the finish count reaches threadSize; no progress is
								// reported until the workers array exists.
								while (isStopSize.intValue() != threadSize) {
									long readLength = 0;
									if (workers != null) {
										for (DownloadThread worker : workers) {
											if (worker != null) {
												readLength += worker
														.getReadyLength();
											}
										}
										downFileListener.beingOperate(
												fileLength, readLength);
									}
								}
								// The total is summed again after all workers end so it includes
								// their last chunks.
								long doneLength = 0;
								if (workers != null)
									for (DownloadThread worker : workers)
										if (worker != null)
											doneLength += worker.getReadyLength();
								File f = new File(savePath);
								long nowLong = f.length();
								// Success needs no cancel, a positive length, and both the summed
								// bytes and the file size on disk to reach it: length 10,000 with
								// 10,000 read succeeds, 9,000 read fails.
								if (!isCancelNow && fileLength > 0
										&& fileLength <= doneLength
										&& fileLength <= nowLong) {
									downFileListener.finishOperate(true);
								} else {
									downFileListener.finishOperate(false);
								}
							} catch (Exception e) {
								if (downFileListener != null) {
									downFileListener.appearException(e);
								}
								e.printStackTrace();
							}
						}

					}.start();
				}
				// Starter thread: a first connection only reads the content length and is then
				// closed.
				new Thread() {
					public void run() {
						try {
							URL url = new URL(filePath);
							HttpURLConnection conn = (HttpURLConnection) url
									.openConnection();
							conn.setReadTimeout(SOCKET_OUT_TIME);
							conn.setRequestMethod("GET");
							conn.setRequestProperty("Charset", "UTF-8");
							fileLength = conn.getContentLength();
							conn.disconnect();
							// Each range is one byte longer than an even split so the ranges cover
							// the whole file; 10,000 bytes over 3 threads gives 3,334 bytes
							// starting at 0, 3,334 and 6,668.
							long readlen = (fileLength / threadSize) + 1;
							RandomAccessFile file = new RandomAccessFile(
									savaPath, "rw");
							// The file is sized to the full length up front so each worker can
							// write at its own offset.
							file.setLength(fileLength);
							file.close();
							workers = new DownloadThread[threadSize];
							for (int i = 0; i < workers.length; i++) {
								long start = readlen * i;
								workers[i] = new DownloadThread(filePath,
										savaPath, start, readlen);
								workers[i].start();
							}
						} catch (Exception e) {
							if (downFileListener != null) {
								downFileListener.appearException(e);
							}
							// Counts every worker as finished so the monitor loop ends and reports
							// failure.
							isStopSize.set(threadSize);
							e.printStackTrace();
						}
					}

				}.start();

			} catch (Exception e) {
				if (downFileListener != null) {
					downFileListener.appearException(e);
				}
				e.printStackTrace();
			}

		}

		/**
		 * 停止下载
		 */
		public void stopDownFile() {
			isCancelNow = true;
			if (workers != null)
				for (DownloadThread worker : workers)
					if (worker != null)
						worker.resumed();
		}

		/**
		 * 下载
		 * 
		 * @param filePath
		 *            文件下载路径
		 * @param savaPath
		 *            文件存储路径
		 */
		public void downFile(String filePath, String savaPath) {
			// Three workers and no listener, so no monitor thread runs and nothing is reported.
			downFile(filePath, savaPath, 3, null);
		}

		class DownloadThread extends Thread {
			private String inPath;
			private String savaPath;
			private long startPost;
			private long readLen;
			/**
			 * Bytes written so far; the monitor thread reads it without locking.
			 */
			private long readyLength = 0L;
			private boolean isPause = false;

			public DownloadThread(String inPath, String savaPath,
					long startPost, long readLen) {
				this.inPath = inPath;
				this.savaPath = savaPath;
				this.startPost = startPost;
				this.readLen = readLen;
			}

			public long getReadyLength() {
				return readyLength;
			}

			public void pause() {
				synchronized (this) {
					isPause = true;
				}
			}

			public void resumed() {
				synchronized (this) {
					isPause = false;
					this.notify();
				}
			}

			@Override
			public void run() {
				HttpURLConnection conn = null;
				InputStream is = null;
				RandomAccessFile randomFile = null;
				try {
					Log.i("download", "DownloadThread线程：" + getName() + ",开始");
					URL url = new URL(inPath);
					conn = (HttpURLConnection) url
							.openConnection();
					conn.setRequestMethod("GET");
					conn.setRequestProperty("Charset", "UTF-8");
					conn.setConnectTimeout(SOCKET_OUT_TIME);
					// The range runs to the end of the file; the loop stops once at least readLen
					// bytes are written, so the last 1,024-byte chunk can extend past the range.
					conn.setRequestProperty("Range", "bytes=" + startPost + "-");
					is = conn.getInputStream();
					randomFile = new RandomAccessFile(savaPath,
							"rw");
					randomFile.seek(startPost);
					byte[] by = new byte[1024];
					while (readyLength < readLen) {
						int len = is.read(by);
						// End of stream or cancel ends the loop; a chunk read just as the flag was
						// set is not written.
						if (len == -1 || isCancelNow)
							break;
						// The pause check sits between reading a chunk and writing it, so a paused
						// thread holds one unwritten chunk until resumed.
						synchronized (this) {
							while (isPause) {
								Log.i("download", "this.wait()前");
								this.wait();
								Log.i("download", "this.wait()后");
							}
						}
						randomFile.write(by, 0, len);
						readyLength += len;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (randomFile != null)
							randomFile.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						if (is != null)
							is.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (conn != null)
						conn.disconnect();
					// In finally, so every exit from the try, whether complete, cancelled or
					// failed, counts toward the monitor's total.
					isStopSize.incrementAndGet();
				}
			}
		}

	}

	/**
	 * The downloader calls these from its background threads, except an exception thrown while
	 * starting them, which is reported on the caller's thread.
	 */
	interface DownFileListener {
		/**
		 * 操作完成
		 */
		void finishOperate(boolean result);

		/**
		 * 正在操作
		 * 
		 * @param zongLength
		 *            总长
		 * @param readLength
		 *            已准备的长
		 */
		void beingOperate(long zongLength, long readLength);

		/**
		 * 当异常出现
		 * 
		 * @param e
		 */
		void appearException(Exception e);
	}
}
