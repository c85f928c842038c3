/*
 * A reusable service card: a RelativeLayout that inflates its own layout and shows a logo, a
 * title, a content line and a price, with a button view and a settings container exposed to
 * callers. Only the two-argument XML constructor reads styled attributes. It copies them into
 * fields and then pushes them through the same public setters that callers use later. Prices made
 * only of digits are reworded before display.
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomImageTwoText1 extends RelativeLayout {
	private static final String TAG = "CustomImageTwoText";
	private ImageView iv;
	private TextView tvTitle;
	private TextView tvContent;
	private TextView tvPrice;
	private TextView tvOpen;
	private LinearLayout llServiceSetting;
	private int ivImagegService1;
	private String tvTitle1;
	private String tvContent1;
	private String tvPrice1;
	private int bg;

	public CustomImageTwoText1(Context context) {
		super(context);
		initView(context);
	}

	public CustomImageTwoText1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Inflates the layout into this view and caches its children; every constructor runs it first
	 * because all setters and getters use these cached views.
	 */
	private void initView(Context context) {
		View.inflate(context, R.layout.custom_image_two_text1, this);
		iv = (ImageView) findViewById(R.id.iv_image_service);
		tvTitle = (TextView) findViewById(R.id.tv_title_service);
		tvContent = (TextView) findViewById(R.id.tv_content_serice);
		tvPrice = (TextView) findViewById(R.id.tv_price_service);
		tvOpen=(TextView) findViewById(R.id.bt_open_service);
		llServiceSetting=(LinearLayout) findViewById(R.id.ll_service_settings);
	}

	public CustomImageTwoText1(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		// If reading attributes fails, the fields keep their defaults (null text, resource 0), and
		// these are still applied below, except a null price, which is skipped.
		try {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomImageTwoText1);
			// The numbers are positions in the CustomImageTwoText1 styleable array, so the logo is
			// index 4 and the title is index 0. A missing logo or background resolves to 0.
			ivImagegService1 = ta.getResourceId(4, 0);
			tvTitle1 = ta.getString(0);
			tvContent1 = ta.getString(1);
			tvPrice1 = ta.getString(2);
			bg = ta.getResourceId(3, 0);
			ta.recycle();
		} catch (Exception e) {
		}
		setTile(tvTitle1);
		setContent(tvContent1);
		if (tvPrice1 != null) {
			setPrice(tvPrice1);
		}
		setLogo(ivImagegService1);
	}
	/**
	 * These getters hand out the inner views so callers can attach click listeners or add child
	 * views.
	 */
	public LinearLayout getLinearLayout() {
		return llServiceSetting;
	}
	public TextView getButton() {
		return tvOpen;
	}
	public TextView getTvTitle() {
		return tvTitle;
	}
	public void setLogo(int ivLogo) {

		iv.setImageResource(ivLogo);
	}

	/**
	 * Digits-only prices are reworded: "0" becomes the fixed free label and "30" becomes "￥30/次".
	 * Anything with another character, such as "30.5", is shown unchanged.
	 */
	public void setPrice(String price) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(price);
		if (isNum.matches()) {
			if ("0".equals(price)) {
				tvPrice.setText("免费");
			} else {
				tvPrice.setText("￥" + price + "/次");
			}
		} else {
			tvPrice.setText(price);
		}
		
	}

	public void setContent(String tvContent) {
		this.tvContent.setText(tvContent);
	}

	public void setTile(String tvTitle) {
		this.tvTitle.setText(tvTitle);
	}

}
