/*
 * Shows chat pictures from a list of RongImPicBean in a ViewPager whose pages are plain
 * ImageViews, created and removed as the user swipes. Each page loads the bean's big-image path
 * through ImageUtils at original size. The "current/total" indicator follows page changes. The
 * current index is saved on recreation and restored before setCurrentItem.
 */
package com.jalriza.doctortree.view;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalriza.doctortree.R;
import com.jalriza.doctortree.domain.RongImPicBean;
import com.jalriza.doctortree.utils.ImageUtils;

import java.util.ArrayList;

/**
 * 会话图片浏览：左右滑动，底部显示"当前/总数"，点击关闭。
 * extras: image_urls(ArrayList&lt;RongImPicBean&gt;)、image_index(int)
 */
public class ImagePagerRongActivity extends BaseActivity {
	private static final String STATE_POSITION = "STATE_POSITION";

	private ViewPager mPager;
	private TextView indicator;
	private ArrayList<RongImPicBean> pics;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_rong_im_pager);

		int pagerPosition = getIntent().getIntExtra("image_index", 0);
		pics = (ArrayList<RongImPicBean>) getIntent().getSerializableExtra("image_urls");
		if (pics == null) {
			pics = new ArrayList<RongImPicBean>();
		}
		mPager = (ViewPager) findViewById(R.id.pager);
		indicator = (TextView) findViewById(R.id.indicator);
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pics.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page creates a new ImageView with no XML layout. FIT_CENTER shows the whole
				// picture scaled to fit the page.
				ImageView iv = new ImageView(ImagePagerRongActivity.this);
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// The original-size loader is used so the big image is not sampled down to the
				// view, and the short path goes through getImgUrl.
				ImageUtils.loadImageOriginalShortPath(iv, pics.get(position).getImageBigUrl());
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				// The view is added to the container and returned as the page key.
				// isViewFromObject relies on that identity, and destroyItem removes the same view.
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		indicator.setText((pagerPosition + 1) + "/" + pics.size());
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				indicator.setText((position + 1) + "/" + pics.size());
			}
		});
		// The saved page index overrides the intent's image_index when the activity is recreated,
		// and the indicator is rewritten after the jump below.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		mPager.setCurrentItem(pagerPosition);
		indicator.setText((pagerPosition + 1) + "/" + pics.size());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}
}
