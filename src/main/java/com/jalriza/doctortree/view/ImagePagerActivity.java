/*
 * Lets the user page through full-size pictures, either local files or server paths, with a
 * ViewPager. Each page is an ImageDetailFragment built from the URL list in the intent. The
 * indicator text follows the selected page. The current page survives recreation through
 * onSaveInstanceState, and onCreate restores it before jumping to it. Local files are decoded
 * directly at screen size, while anything else goes through the image loader with a progress bar.
 */
package com.jalriza.doctortree.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 多图浏览：左右滑动查看大图，底部显示"当前/总数"，点击图片关闭。
 * extras: image_urls(ArrayList&lt;String&gt;)、image_index(int)、isLocal(boolean，本地文件路径)
 */
public class ImagePagerActivity extends BaseActivity {
	private static final String STATE_POSITION = "STATE_POSITION";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IS_LOCAL = "isLocal";

	private ViewPager mPager;
	private TextView indicator;
	private int pagerPosition;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);

		// The start index comes from the intent and defaults to 0. It is replaced below by the
		// saved position when the activity is being recreated.
		pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		ArrayList<String> urls = (ArrayList<String>) getIntent().getSerializableExtra(EXTRA_IMAGE_URLS);
		// A missing list becomes an empty list, so the adapter and getCount never see null.
		if (urls == null) {
			urls = new ArrayList<String>();
		}
		boolean isLocal = getIntent().getBooleanExtra(EXTRA_IS_LOCAL, false);

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), urls, isLocal));
		indicator = (TextView) findViewById(R.id.indicator);

		// The total is read once, which is valid because the URL list is fixed for the life of the
		// activity.
		final int total = mPager.getAdapter().getCount();
		indicator.setText((pagerPosition + 1) + "/" + total);
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				indicator.setText((position + 1) + "/" + total);
			}
		});
		// The saved position wins over the intent's index, so rotation keeps the page the user was
		// on instead of jumping back to the start image.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		// The indicator is set again after setCurrentItem, because the listener may not fire when
		// the pager is already on that page, for example at index 0.
		mPager.setCurrentItem(pagerPosition);
		indicator.setText((pagerPosition + 1) + "/" + total);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The live pager index is saved, not the initial one, so whatever page the user swiped to
		// is restored.
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	/**
	 * FragmentStatePagerAdapter keeps only the state of pages away from the visible one, so large
	 * images off screen can be released.
	 */
	private static class ImagePagerAdapter extends FragmentStatePagerAdapter {

		private ArrayList<String> fileList;
		private boolean isLocal;

		public ImagePagerAdapter(FragmentManager fm, ArrayList<String> fileList, boolean isLocal) {
			super(fm);
			this.fileList = fileList;
			this.isLocal = isLocal;
		}

		@Override
		public int getCount() {
			return fileList.size();
		}

		@Override
		public Fragment getItem(int position) {
			// The isLocal flag is passed to every page, so one intent cannot mix local and remote
			// images unless the file-exists check in the fragment catches them.
			return ImageDetailFragment.newInstance(fileList.get(position), isLocal);
		}
	}

	/**
	 * 单张大图
	 */
	public static class ImageDetailFragment extends Fragment {
		private String mImageUrl;
		private boolean isLocal;
		private ImageView mImageView;
		private ProgressBar progressBar;

		/**
		 * The URL and flag go through the arguments Bundle so the fragment can be recreated by the
		 * system with the same image.
		 */
		public static ImageDetailFragment newInstance(String imageUrl, boolean isLocal) {
			ImageDetailFragment f = new ImageDetailFragment();
			Bundle args = new Bundle();
			args.putString("url", imageUrl);
			args.putBoolean("isLocal", isLocal);
			f.setArguments(args);
			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (getArguments() != null) {
				mImageUrl = getArguments().getString("url");
				isLocal = getArguments().getBoolean("isLocal");
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
			mImageView = (ImageView) v.findViewById(R.id.image);
			progressBar = (ProgressBar) v.findViewById(R.id.loading);
			mImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap on the image closes the whole pager activity, not just this page.
					getActivity().finish();
				}
			});
			return v;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// With no URL there is nothing to load, so the progress bar is hidden and the page
			// stays empty.
			if (mImageUrl == null) {
				progressBar.setVisibility(View.GONE);
				return;
			}
			// 发帖时的名片图片也是本地路径，但没有带 isLocal
			if (isLocal || new File(mImageUrl).exists()) {
				// The screen size is the decode target, so sampling stays close to what can be
				// shown. The bitmap is decoded on the main thread.
				int w = getResources().getDisplayMetrics().widthPixels;
				int h = getResources().getDisplayMetrics().heightPixels;
				// If decoding fails the result is null and the view is left empty, but the
				// progress bar is still hidden below.
				Bitmap bitmap = ImageUtils.decodedBitmapFromPath(mImageUrl, w, h);
				if (bitmap != null) {
					mImageView.setImageBitmap(bitmap);
				}
				progressBar.setVisibility(View.GONE);
			} else {
				// Remote images use getImgUrl so short server paths become download URLs. The
				// listener shows the progress bar only between the start of loading and its
				// success or failure.
				ImageLoader.getInstance().displayImage(ImageUtils.getImgUrl(mImageUrl), mImageView,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								progressBar.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								progressBar.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								progressBar.setVisibility(View.GONE);
							}
						});
			}
		}
	}
}
