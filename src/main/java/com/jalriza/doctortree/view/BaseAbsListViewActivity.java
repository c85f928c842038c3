package com.jalriza.doctortree.view;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalriza.doctortree.utils.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

/**
 * Base for list screens: holds the pull-to-refresh list and pauses image loading while it is
 * flung.
 */
public class BaseAbsListViewActivity extends BaseActivity {

	protected PullToRefreshListView mListView;

	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;

	@Override
	protected void onResume() {
		super.onResume();
		if (mListView != null) {
			mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll,
					pauseOnFling));
		}
	}

	/**
	 * Fades images in on first display; shares its displayed-image list with
	 * ImageUtils.AnimateFirstDisplayListener.
	 */
	static class AnimateFirstDisplayListener extends ImageUtils.AnimateFirstDisplayListener {
	}
}
