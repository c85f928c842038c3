/*
 * Full-width popup whose content is the record_pop layout. The constructor inflates that layout
 * and exposes its left area, right image and animation view as public fields for callers to use.
 * The popup is focusable and drawn on a fully transparent background, so only the layout's own
 * drawing shows.
 */
package com.jalriza.doctortree.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.jalriza.doctortree.R;

public class RecordPopupWindow extends PopupWindow {
	public View mMenuView;
	public ImageView record_pop_rightView;
	public RelativeLayout record_pop_leftView;
	public ImageView anim;
	AnimationDrawable animDrawable;

	public RecordPopupWindow(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.record_pop, null);
		record_pop_rightView = (ImageView) mMenuView
				.findViewById(R.id.record_pop_rightimage);
		record_pop_leftView = (RelativeLayout) mMenuView
				.findViewById(R.id.record_pop_left);
		anim = (ImageView) mMenuView.findViewById(R.id.voice_anim);
		// The cast requires voice_anim's background in record_pop to be an animation-list
		// drawable; any other drawable throws ClassCastException when the popup is built.
		animDrawable = (AnimationDrawable) anim.getBackground();
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获得焦点
		this.setFocusable(true);
		// 实例化一个全透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(Color.argb(0, 0, 0, 0));
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}

}
