/*
 * Builds a settings row from an inflated layout that holds a title, a second text and a radio
 * button, and keeps an on/off flag that the radio button mirrors. Row taps change the flag only
 * after setOnSwichLis has installed its row listener. The callback passed there then receives the
 * new state. setSwichStatus sets the flag and the button together.
 */
package com.jalriza.doctortree.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalriza.doctortree.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomSwitch extends RelativeLayout implements
		View.OnClickListener {

	/**
	 * True means on. isShow reads it, row clicks flip it and setSwichStatus writes it.
	 */
	private boolean show = true;

	private TextView tvLineOne;

	private TextView tvLineTwo;

	private TextView tvLineThree;

	private OnSwitchListner onSwitchListner;

	private RadioButton rb;

	private LinearLayout llItem;

	private final static String TAG = CustomSwitch.class.getSimpleName();

	private TextView tvTop;

	private String firstText;

	public interface OnSwitchListner {
		void OnSwitchClicked(boolean isOpen);
	}

	public CustomSwitch(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Reads the first attribute of the CustomSwitch styleable as the title. If reading throws, the
	 * title stays null and is still passed to setLeftText.
	 */
	public CustomSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);

		try {

			TypedArray typedArray = context.obtainStyledAttributes(attrs,
					R.styleable.CustomSwitch);

			firstText = typedArray.getString(0);
			typedArray.recycle();

		} catch (Exception e) {
			e.printStackTrace();
		}

		setLeftText(firstText);

	}

	/**
	 * Unlike the two-argument form, this constructor reads no XML attributes, so the title is not
	 * set here.
	 */
	public CustomSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		View.inflate(context, R.layout.custom_switch, this);

		tvLineOne = (TextView) findViewById(R.id.tv_first_text);

		tvLineTwo = (TextView) findViewById(R.id.tv_second_text);

		llItem = (LinearLayout) findViewById(R.id.ll_item);

		rb = (RadioButton) findViewById(R.id.rb);

	}

	public RadioButton getRb() {
		return rb;
	}

	private void setTopText(String topText) {
		tvTop.setText(topText);
	}

	private void setLineThreeText(String lineThreeText) {
		tvLineThree.setText(lineThreeText);
	}

	/**
	 * rightText must not be null, because Pattern.matcher rejects null. The pattern also matches
	 * an empty string, which then takes the price branch. For example, "30" becomes "￥30/次", "0"
	 * gets the fixed label, and "abc" is shown as given.
	 */
	public void setRightText(String rightText) {

		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(rightText);
		if (isNum.matches()) {

			if("0".equals(rightText)){
				tvLineTwo.setText("免费");
			}else {
				tvLineTwo.setText("￥" + rightText + "/次");
			}

		} else {
			tvLineTwo.setText(rightText);
		}

	}

	public void setLeftText(String title) {
		tvLineOne.setText(title);

	}

	public void setOnSwitchListner(OnSwitchListner onSwitchListner) {
		this.onSwitchListner = onSwitchListner;
	}

	/**
	 * The listener captured here is the parameter, not the onSwitchListner field. Each row click
	 * flips show, checks or unchecks rb to match, then reports the new value; the first click
	 * after construction reports false.
	 */
	public void setOnSwichLis(final OnSwitchListner onSwitchListner) {
		llItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (show)
					show = false;
				else
					show = true;

				rb.setChecked(show);

				if (onSwitchListner != null) {
					onSwitchListner.OnSwitchClicked(show);
				}
			}
		});
	}

	public boolean isShow() {
		return show;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	/**
	 * Sets the flag and the radio button together without calling any listener.
	 */
	public void setSwichStatus(boolean isOpen) {
		show = isOpen;
	
		rb.setChecked(show);

	}

}
