/*
 * Shows an endlessly scrolling, self-advancing image carousel. setData stores the image paths,
 * builds the dot indicators and installs an adapter that reports Integer.MAX_VALUE pages, mapping
 * each page to imgs[position % count]. One Runnable, task, is posted on the pager and reposts
 * itself every BANNER_DELAY_MILLIS to move one page forward; pause, resume and the touch handling
 * of InnerViewPager cancel or repost it. onPageSelected marks the dot for the current image by
 * disabling it.
 */
package com.jalriza.doctortree.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalriza.doctortree.R;
import com.jalriza.doctortree.utils.ImageUtils;

import java.util.HashMap;

/**
 * bannerView viewpager
 *
 */
public class BannerView extends FrameLayout implements ViewPager.OnPageChangeListener {

    private static final String TAG = "BannerView";

    /**
     * Delay in milliseconds between automatic page advances, used by task, resume, initViewPager
     * and the touch-up handler.
     */
    public static final int BANNER_DELAY_MILLIS = 3000;

    // 控件
    private ViewPager mViewPager;
    private RelativeLayout mRelativeLayout;//放置文本和圆点的容器类
    private TextView tvDesc;//文本

    private HashMap<String, Object> bannerViewMap;
    /**
     * 轮播长度
     */
    private int count;

    private int mCurrentPointIndex;

    /**
     * Image paths from setData; each page turns its path into a URL through ImageUtils.getImgUrl.
     */
    private String[] imgs;
    /**
     * Last selected page reduced modulo count, so it stays in 0..count-1.
     */
    private int position;
    private String falg;
    private Context ctx;

    /**
     * @param context
     */
    public BannerView(Context context) {
        super(context);
        init(context);
    }

    /**
     * @param context
     * @param attrs
     */
    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * @param context
     * @param attrs
     * @param defStyle
     */
    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);

    }


    /**
     * @param ctx
     */
    void init(Context ctx) {
        this.ctx = ctx;
        // The default drawable sits behind the pager, so it shows while images load.
        this.setBackgroundResource(R.drawable.bannerview_df);

        // InnerViewPager stops autoplay while dragging and hands mostly vertical gestures back to
        // the parent.
        mViewPager = new InnerViewPager(getContext());//实现横向滑动的控件
        addView(mViewPager);//轮播

        mRelativeLayout = new RelativeLayout(getContext());
        mRelativeLayout.setBackgroundResource(R.drawable.healthsaid_shadow);
        mRelativeLayout.setPadding(15, 0, 15, 0);
        // -1 is MATCH_PARENT, so the overlay spans the full width, is 100 pixels tall and sits
        // over the bottom of the pager.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, 100, Gravity.BOTTOM);
        addView(mRelativeLayout, params);//文字栏
    }

    public void setData(String[] imgs) {
        // A null array is ignored; an empty one gives count 0, and the adapter then shows a single
        // default page.
        if (imgs != null) {
            count = imgs.length;
            this.imgs = imgs;
            mRelativeLayout.setVisibility(View.GONE);
            // Dots must exist before initViewPager registers the page listener, because
            // onPageSelected looks up each dot by tag and calls setEnabled on it.
            initPoint();//初始化点
            initViewPager();//初始化viewPager
        }
    }

    public void pause() {
        mViewPager.removeCallbacks(task);
    }

    public void resume() {
        // Removing first keeps repeated resume calls from queueing a second task, which would make
        // pages advance twice as often.
        mViewPager.removeCallbacks(task);
        mViewPager.postDelayed(task, BANNER_DELAY_MILLIS);
    }

    Runnable task = new Runnable() {

        @Override
        public void run() {
            if (mViewPager != null) {
                // Removing before reposting keeps a single pending copy of the task.
                mViewPager.removeCallbacks(task);//删除 要切换到下一个
                // With one page (count 0 or 1), index 1 is past the end, and ViewPager clamps it
                // back to the last page.
                int postion = mViewPager.getCurrentItem() + 1;
                mViewPager.setCurrentItem(postion, true);
                mViewPager.postDelayed(task, BANNER_DELAY_MILLIS);
            }
        }
    };


    //初始化轮播
    private void initViewPager() {
        // Cancels a task left over from an earlier setData so reloading does not stack timers.
        mViewPager.removeCallbacks(task);//删除线程任务
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Zero or one image gives a single page, with nothing to swipe; otherwise the huge
                // count lets the pager run as if endless.
                if (count == 0 || count == 1)
                    return 1;
                else
                    return Integer.MAX_VALUE;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }


            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv = new ImageView(getContext());//image

                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                if (count == 0)
                    iv.setImageResource(R.drawable.bannerview_df);
                else {
                    // Example: with count 3, page 196607 gives 196607 % 3 = 2, so imgs[2] is
                    // shown.
                    String imagePath = imgs[position % count];
                    ImageUtils.loadImage(iv, ImageUtils.getImgUrl(imagePath), R.drawable.bannerview_df);
                }
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Starting far from 0 lets the user swipe backward too; count * 65535 is a multiple of
        // count, so the first page shows imgs[0] (count 3 gives 196605).
        mViewPager.setCurrentItem(count * 65535);
        mViewPager.setOnPageChangeListener(this);
        //开始自动轮播
        mViewPager.postDelayed(task, BANNER_DELAY_MILLIS);
    }

    //加入文本和点
    private void initDescAndPoint() {
        // Clearing the old children first keeps a rebuild from duplicating the text and the dots.
        mRelativeLayout.removeAllViews();//删除了文本和点
        initDesc();//初始化文本
        initPoint();//初始化点
    }

    //初始化文字
    private void initDesc() {
        if (count != 0) {
            RelativeLayout.LayoutParams leftRightLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            leftRightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            leftRightLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

            tvDesc = new TextView(getContext());
            tvDesc.setTextColor(getResources().getColor(R.color.white));
            tvDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            tvDesc.setShadowLayer(1, 1, 1, 0xFF000000);
            mRelativeLayout.addView(tvDesc, leftRightLayoutParams);
        }
    }

    //初始化点
    private void initPoint() {
        // Dots appear only for two or more images, which is also the guard in onPageSelected.
        if (count > 1) {
            RelativeLayout.LayoutParams LLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            LLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            LLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

            LinearLayout mLinearLayout;
            mLinearLayout = new LinearLayout(getContext());
            mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < count; i++) {
                LinearLayout.LayoutParams pointLayoutParams = new LinearLayout.LayoutParams(
                        15, 15);
                pointLayoutParams.setMargins(5, 0, 5, 0);
                View view = new View(getContext());
                // The tag i is how onPageSelected finds the dot for image i.
                view.setId(i);
                view.setTag(i);
                view.setBackgroundResource(R.drawable.banner_point);
                // Throughout, a disabled dot marks the current image; dot 0 starts disabled to
                // match the start page, which shows imgs[0].
                if (i == 0)
                    view.setEnabled(false);
                mLinearLayout.addView(view, pointLayoutParams);
            }

            mRelativeLayout.addView(mLinearLayout, LLayoutParams);
        }
    }

    //横向
    private class InnerViewPager extends ViewPager {
        /**
         * Position of the ACTION_DOWN, compared with each move to judge the drag direction.
         */
        private float lastX, lastY;

        InnerViewPager(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            boolean result = false;
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = ev.getX();
                    lastY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Any drag stops autoplay until the finger lifts.
                    mViewPager.removeCallbacks(task);
                    // When the movement is more vertical than horizontal, the event is not passed
                    // to ViewPager and the parent may intercept it, so an enclosing vertical
                    // scroller can take the gesture.
                    if (Math.abs(ev.getX() - lastX) < Math.abs(ev.getY() - lastY)) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                        return result;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    mViewPager.postDelayed(task, BANNER_DELAY_MILLIS);
                    break;
                default:
                    // Other actions, such as ACTION_CANCEL, remove the task without reposting it,
                    // so autoplay stays stopped until resume is called.
                    mViewPager.removeCallbacks(task);
                    break;
            }
            result = super.onTouchEvent(ev);
            return result;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (count > 1) {//同时切换圆点的选中状态
            // Example: with count 3, page 196606 gives index 1.
            this.position = position % count;
            // Enabling every dot and then disabling the selected one leaves exactly one marked.
            for (int i = 0; i < count; i++) {//清除所有的
                View view = mRelativeLayout.findViewWithTag(i);
                view.setEnabled(true);
            }
            View view = mRelativeLayout.findViewWithTag(position % count);
            view.setEnabled(false);
            mCurrentPointIndex = this.position;
            mRelativeLayout.findViewWithTag(position % count).setEnabled(false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
