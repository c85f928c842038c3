package com.jalriza.doctortree.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that reports its size changes, e.g. when the soft keyboard opens or closes.
 */
public class CustomKeybordLis extends RelativeLayout {
	private OnSizeChangedListener mListener;

	public CustomKeybordLis(Context context) {
		super(context);
	}

	public CustomKeybordLis(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomKeybordLis(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnSizeChangedListener(OnSizeChangedListener l) {
		mListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null) {
			mListener.onSizeChanged(w, h, oldw, oldh);
		}
	}

	public interface OnSizeChangedListener {
		void onSizeChanged(int w, int h, int oldw, int oldh);
	}
}
