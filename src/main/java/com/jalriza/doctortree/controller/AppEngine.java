/*
 * Application subclass that does the app-wide start-up in onCreate: the Volley queue, the image
 * loader, the crop folder path, then the Rong IM and Getui push clients. It also keeps two
 * registries of open screens as weak references, one general and one for the chat path. add prunes
 * a registry and appends to it; finishAll picks the matching screens, removes them from the
 * registry and finishes them.
 */
package com.jalriza.doctortree.controller;

import android.app.Activity;
import android.app.Application;

import com.igexin.sdk.PushManager;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.RongPushMessage;
import com.jalriza.doctortree.utils.FileUtils;
import com.jalriza.doctortree.view.HomeActivity;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import io.rong.imkit.RongIM;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The Application: sets up the request queue, the image loader, the IM and push clients, and
 * keeps track of open screens so they can be closed together (logout, relogin, chat exit).
 */
public class AppEngine extends Application {

	/** 最近一次网络请求的任务 */
	public static BaseDataTask currentTask;

	/** 首次进入首页 (版本提示级别2) */
	public static boolean enterFirst = true;

	/** 裁剪图片保存目录 */
	public static String CROP_SQUARE_IMAG_PATH;

	/**
	 * Weak references let finished screens be garbage-collected even if they never unregister.
	 */
	private static final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();
	private static final List<WeakReference<Activity>> chatActivities = new ArrayList<WeakReference<Activity>>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs first so that the request queue exists before any screen sends a request.
		MyVolley.init(this);
		initImageLoader();
		// Appends a crop/ subfolder to the path that FileUtils returns for image files.
		CROP_SQUARE_IMAG_PATH = FileUtils.getImageFilesPath(this) + "crop/";
		// Each SDK start is wrapped on its own, so an exception in one is printed and does not
		// stop app start-up or skip the other.
		try {
			// 融云
			RongIM.init(this);
			RongIM.registerMessageType(RongPushMessage.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// 个推
			PushManager.getInstance().initialize(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initImageLoader() {
		// Images are cached in memory and on disk, and EXIF orientation is honoured.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();
		// Loads run at priority 3 (NORM_PRIORITY 5 minus 2) and keep one size per image in memory.
		// Disk files are named by MD5, the disk cache is capped at 50 MiB (52,428,800 bytes), and
		// the newest request is served first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO).defaultDisplayImageOptions(options).build();
		ImageLoader.getInstance().init(config);
	}

	public static void addActivity(Activity activity) {
		add(activities, activity);
	}

	/** 关闭所有页面 */
	public static void destroyActivity() {
		finishAll(activities, null);
	}

	/** 关闭首页以外的所有页面 */
	public static void destroyAcivitiesButHomeActivity() {
		finishAll(activities, HomeActivity.class);
	}

	public static void addChatActivity(Activity activity) {
		add(chatActivities, activity);
	}

	/** 关闭聊天路径上的页面 */
	public static void destroyChatActivity() {
		finishAll(chatActivities, null);
	}

	private static void add(List<WeakReference<Activity>> list, Activity activity) {
		// Every read and change of a registry is done under a lock on that list.
		synchronized (list) {
			prune(list);
			list.add(new WeakReference<Activity>(activity));
		}
	}

	private static void finishAll(List<WeakReference<Activity>> list, Class<?> keep) {
		List<Activity> toFinish = new ArrayList<Activity>();
		synchronized (list) {
			prune(list);
			for (WeakReference<Activity> ref : list) {
				Activity activity = ref.get();
				// A null keep selects every live screen. Otherwise, instances of keep, subclasses
				// included, are skipped, and their references stay in the registry.
				if (activity != null && (keep == null || !keep.isInstance(activity))) {
					toFinish.add(activity);
				}
			}
			Iterator<WeakReference<Activity>> it = list.iterator();
			while (it.hasNext()) {
				// Matches by the same Activity object. Cleared references give null, which
				// toFinish never holds.
				if (toFinish.contains(it.next().get())) {
					it.remove();
				}
			}
		}
		// finish is called after the lock is released, so no registry lock is held while the
		// screens close.
		for (Activity activity : toFinish) {
			activity.finish();
		}
	}

	/** Drops references to collected or finished screens. */
	private static void prune(List<WeakReference<Activity>> list) {
		Iterator<WeakReference<Activity>> it = list.iterator();
		while (it.hasNext()) {
			Activity activity = it.next().get();
			// A screen that is already finishing is dropped too, so it is not finished a second
			// time.
			if (activity == null || activity.isFinishing()) {
				it.remove();
			}
		}
	}
}
