/*
 * RelativeLayout that reacts to touches on itself: pressing darkens its background and shrinks it
 * to 90% about its centre over 500 ms, and releasing or cancelling restores a white background and
 * scales it back over 200 ms.
 */
package com.jalriza.doctortree.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.jalriza.doctortree.R;

public class ZommRelatyout extends RelativeLayout implements View.OnTouchListener {
	
	public ZommRelatyout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ZommRelatyout(Context context) {
		super(context);
		init();
	}

	private void init() {
		this.setOnTouchListener(this);
	}

	private void AnmiationStart() {
		// Scales from 1 to 0.9 on both axes, with the pivot at half the view's own width and
		// height, which is its centre.
		ScaleAnimation sacAnimation = new ScaleAnimation(1, 0.9f, 1, 0.9f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		sacAnimation.setDuration(500); // 500毫秒
		sacAnimation.setFillAfter(true); // 动画执行完后是否停留在执行完的状态
		this.startAnimation(sacAnimation);
	}

	private void AnmiationStop() {
		ScaleAnimation sacAnimation = new ScaleAnimation(0.9f, 1, 0.9f, 1,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		sacAnimation.setDuration(200); // 200毫秒
		sacAnimation.setFillAfter(true); // 动画执行完后是否停留在执行完的状态
		this.startAnimation(sacAnimation);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.setBackgroundColor(getResources().getColor(R.color.line_dark_color));
			AnmiationStart();
			Log.i("ssh", "ACTION_DOWN");
			break;
		case MotionEvent.ACTION_UP:
			this.setBackgroundColor(getResources().getColor(R.color.white));
			Log.i("ssh", "ACTION_UP");
			AnmiationStop();
			break;
		case MotionEvent.ACTION_CANCEL:
			this.setBackgroundColor(getResources().getColor(R.color.white));
			AnmiationStop();
			break;

		}
		// Returning false leaves the event unconsumed, so the layout's normal touch and click
		// handling still runs; ACTION_UP and ACTION_CANCEL reach this listener only if this layout
		// goes on to handle the gesture, for instance by being clickable.
		return false;
	}

}
