/*
 * Shows a swipeable set of guide pages, then leaves for the home or login screen and records that
 * the guide has been seen. onCreate inflates every page up front into viewList, and the adapter
 * only attaches and detaches those same views. The user leaves either by tapping the start button
 * on the last page or by dragging past the last page. Both paths go through JumptoActivity, which
 * picks the target from the stored "shstoken" and saves the guide flags.
 */
package com.jalriza.doctortree.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalriza.doctortree.R;
import com.jalriza.doctortree.utils.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 * 
 */
public class NagtiveActivity extends BaseActivity {
	private ViewPager viewPager;
	private ArrayList<View> viewList;
	private LayoutInflater inflater;
	private Button startBtn;
	/**
	 * The two guide layouts inflated by initPager. A third page from nag_guide4 is appended after
	 * them, so the pages are indexed 0 to 2.
	 */
	private int layout[] = { R.layout.nag_guide1, R.layout.nag_guide2 };
	/**
	 * Index of the appended last page. It equals layout.length, so adding a layout without
	 * changing this value moves the swipe-out trigger to another page.
	 */
	private static int LASTPAGE_INDEX = 2;
	/**
	 * Pixel offset reported by the previous onPageScrolled call, used to tell whether the finger
	 * is still pushing forward.
	 */
	private int lastValue;
	/**
	 * Set once the swipe-out has fired, so later scroll callbacks in the same drag do not start a
	 * second activity.
	 */
	private boolean logInStart = false;
	public static final String ISSHOWEDNAG = "isShowNag";
	public static final String NAG_VERSION = "nag_version";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nag);
		inflater = LayoutInflater.from(this);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// Must run before the adapter is built and before startBtn is used below, because it fills
		// viewList and looks up the button.
		initPager();
		viewPager.setAdapter(new myPagerAdapter(viewList));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			private int statue;
			@Override
			public void onPageSelected(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// Fires while the user drags (scroll state 1 is dragging) on the last page and the
				// offset has not shrunk. The last page cannot move further, so its offset stays at
				// 0 and 0<=0 holds.
				if( lastValue<=arg2&&statue==1&&arg0==LASTPAGE_INDEX&&!logInStart){
					logInStart=true;
					JumptoActivity();
				}
				lastValue=arg2;
			}
			@Override
			public void onPageScrollStateChanged(int state) {
				statue=state;
			}
		});
		startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JumptoActivity();
			}
		});

	}

	/**
	 * 根据是否已经登录跳转到相应界面
	 */
	private void JumptoActivity() {
		// A non-empty saved token sends the user straight to HomeActivity. An empty or absent one,
		// read with "" as the default, sends the user to LoginActivity.
		String shstoken=(String) SharedPreferencesHelper.getInstance(mActivity).get("shstoken", "");
		if(!"".equals(shstoken)){
			startActivity(new Intent(this, HomeActivity.class));
			finish();
		}else{
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
		// These are still stored even though finish() was called above, because finish() only
		// schedules the close and the method keeps running.
		SharedPreferencesHelper.getInstance(this).put(ISSHOWEDNAG, false);    //保存第一次使用状态
		SharedPreferencesHelper.getInstance(this).put(NAG_VERSION,getVersionCode());
	}

	/**
	 * 设置引导图片
	 */
	private void initPager() {
		viewList = new ArrayList<View>();
		for (int i = 0; i < layout.length; i++) {
			viewList.add(initView(i, inflater));
		}
		View view=LayoutInflater.from(this).inflate(R.layout.nag_guide4, null);
		viewList.add(view);
		startBtn=(Button) view.findViewById(R.id.start_btn);
	}
	
	
	private View initView(int i, LayoutInflater inflater) {
		return inflater.inflate(layout[i], null);
	}
	
	class myPagerAdapter extends PagerAdapter {
		private List<View> data;

		public myPagerAdapter(List<View> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The key object returned by instantiateItem is the page view itself, so an identity
			// comparison is enough.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(data.get(position));
			return data.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(data.get(position));
		}

	}

}
