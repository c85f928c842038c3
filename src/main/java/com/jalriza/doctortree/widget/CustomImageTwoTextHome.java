/*
 * A home-screen list row: a RelativeLayout that inflates a layout holding a left image, two text
 * lines, a clickable item container and a divider line. The two-argument XML constructor reads the
 * texts, the image and a hide-divider flag into fields, then applies them through the public
 * setters and setLine. Callers can later change the texts, icon or container background, register
 * a click listener on the container, or blank out and hide the second line.
 */
package com.jalriza.doctortree.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalriza.doctortree.R;

public class CustomImageTwoTextHome extends RelativeLayout {
	private static final String TAG = "CustomImageTwoTextHome";
	private TextView tvLineOne;
	private TextView tvLineTwo;
	private TextView tvTop;// 上面一排
	private TextView tvLineThree;
	private ImageView ivLeft;
	private LinearLayout llItem;
	private String firstText;
	private String secondText;
	private int image;
	private View vLine;
	private boolean lineGone;
	private String topText;
	private String content;
	private String lineThreeText;

	public CustomImageTwoTextHome(Context context) {
		super(context);
		initView(context);
	}

	public CustomImageTwoTextHome(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		// Attribute positions in the CustomImageTwoTextHome styleable are 0 for the first text, 1
		// for the second, 2 for the image and 4 for the divider flag; index 3 is not read. On
		// failure the stack trace is printed and the defaults apply, so the divider stays visible.
		try {
			TypedArray ta = context
					.obtainStyledAttributes(attrs, R.styleable.CustomImageTwoTextHome);

			firstText = ta
					.getString(0);
			secondText = ta
					.getString(1);
			image = ta
					.getResourceId(2, 0);
			lineGone = ta
					.getBoolean(4, false);
			ta.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
		setLeftText(firstText);
		setRightText(secondText);
		setLeftIcon(image);
		setLine();

	}

	public CustomImageTwoTextHome(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		try {
			View.inflate(context, R.layout.custom_image_two_text_home, this);
			ivLeft = (ImageView) findViewById(R.id.layout_image);
			tvLineOne = (TextView) findViewById(R.id.tv_first_text);
			tvLineTwo = (TextView) findViewById(R.id.tv_second_text);
			llItem = (LinearLayout) findViewById(R.id.ll_item);
			vLine = findViewById(R.id.v_line);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setLeftIcon(int res) {
		ivLeft.setImageResource(res);
	}

	public void setImageBackground(int res) {
		llItem.setBackgroundResource(res);
	}

	public void setLeftText(String tvFirst) {
		tvLineOne.setText(tvFirst);
	}

	/**
	 * When lineGone is true the divider is set to GONE, which also frees its space in the layout.
	 */
	private void setLine() {
		if (lineGone) {
			vLine.setVisibility(View.GONE);
		} else {
			vLine.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A null listener is ignored, so a listener already set on the container is kept rather than
	 * cleared.
	 */
	public void setOnItemClick(OnClickListener clickLis) {
		if (clickLis != null) {
			llItem.setOnClickListener(clickLis);
		}
	}

	private void setTopText(String top) {
		tvTop.setText(top);
	}

	private void setLineThreeText(String three) {
		tvLineThree.setText(three);
	}

	public void setRightText(String tvSecond) {
		tvLineTwo.setText(tvSecond);
	}
	/**
	 * Always clears the second line's text. Then any positive value shows it, while 0 or a
	 * negative value removes it with GONE; for example, 1 leaves an empty but visible line.
	 */
	public void setRightTextAndVisible(int visible) {
		tvLineTwo.setText("");
		if (visible > 0) {
			tvLineTwo.setVisibility(View.VISIBLE);
		} else {
			tvLineTwo.setVisibility(View.GONE);
		}
	}
}
