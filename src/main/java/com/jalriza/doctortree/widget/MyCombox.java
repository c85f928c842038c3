/*
 * Drop-down selector: a Button that, when tapped, shows a PopupWindow under itself listing strings
 * and passes the chosen row to a listener. The constructor builds the popup and list through init,
 * so setItems and setPopWidth can be called right after construction. onLayout records the button
 * width, and each tap copies it to the popup. The background shows selecttop2 while the list is
 * open and selecttop1 after it closes.
 */
package com.jalriza.doctortree.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jalriza.doctortree.R;

public class MyCombox extends Button {

	/**
	 * Public and static, so a new value applies to every instance that sets its text color
	 * afterwards.
	 */
	public static String text_deep_Color = "#2d584f";
	private Context context;
	private PopupWindow mPopupWindow;
	int width;

	private boolean showPop;
	private ListView listView;


	private String[] items = null;
	OnTitleListItemClick listLinsener = null;

	public interface OnTitleListItemClick {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id);
	}

	public MyCombox(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public void setPopWidth(int pop) {
		mPopupWindow.setWidth(pop);
	}

	public void init() {
		setGravity(Gravity.LEFT | Gravity.CENTER);
		this.setBackgroundResource(R.drawable.selecttop1);
		setTextColor(Color.parseColor(text_deep_Color));
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (showPop) {
					setBackgroundResource(R.drawable.selecttop1);
				} else {
					setBackgroundResource(R.drawable.selecttop2);
				}

			}
		});
		initPopupWindow(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The popup closes before the listener runs; setListLinsener must already have
				// supplied a listener, since it is called without a null check.
				mPopupWindow.dismiss();
				listLinsener.onItemClick(parent, view, position, id);
			}
		});
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		width = getWidth();
	}

	public void initPopupWindow(AdapterView.OnItemClickListener listener) {
		// Each tap resizes the popup to the width recorded in onLayout, so a 300-pixel-wide button
		// gives a 300-pixel list and a width from setPopWidth lasts only until the next tap.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setBackgroundResource(R.drawable.selecttop2);
				mPopupWindow.setWidth(width);
				mPopupWindow.showAsDropDown(MyCombox.this, 0, 0);
			}
		});

		mPopupWindow = new PopupWindow(context);

		mPopupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);

		mPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(
				R.color.white));

		FrameLayout linearLayout = new FrameLayout(context);
		linearLayout.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.selecttop_down));
		// The one-pixel side padding leaves a strip of the selecttop_down background visible at
		// the left and right of the list, framing it.
		linearLayout.setPadding(1, 0, 1, 0);

		listView = new ListView(context);

		listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		listView.setEnabled(true);
		if (listener != null) {
			listView.setOnItemClickListener(listener);
		}
		// Runs on every dismissal, whether from a row tap, the back key or a touch outside, so the
		// button background is restored in each case.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				setBackgroundDrawable(context.getResources().getDrawable(
						R.drawable.selecttop1));
			}
		});
		linearLayout.addView(listView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mPopupWindow.setContentView(linearLayout);
		// Focus lets the popup receive key events, so the back key closes it.
		mPopupWindow.setFocusable(true);

	}

	public void setItems(String[] items) {
		this.items = items;
		if (items != null) {
			setTextColor(Color.parseColor(text_deep_Color));
		}
		// A null array gives an empty adapter, which clears the list instead of failing.
		listView.setAdapter(new ArrayAdapter(context,
				R.layout.tile_list_view, items != null ? items : new String[0]));
	}

	public void setListLinsener(OnTitleListItemClick onTitleListItemClick) {
		listLinsener = onTitleListItemClick;

	}

}
