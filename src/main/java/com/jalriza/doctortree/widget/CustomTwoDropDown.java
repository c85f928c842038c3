/*
 * Builds a row with a label, a radio button that row taps toggle, and two edit fields whose values
 * can be picked from bottom popup lists. Picking or setting a value stores a code next to the
 * displayed text. countStr holds the chosen count, or "-1" for no limit, and type holds the
 * one-based position in the type list as a string. Callers read these codes through getCountStr
 * and getType. The popups appear only after setFocusLis has attached focus listeners, and both
 * share the popupWindow field, which each item handler dismisses.
 */
package com.jalriza.doctortree.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalriza.doctortree.R;
import com.jalriza.widgets.DialogUtils;

import java.util.ArrayList;

public class CustomTwoDropDown extends RelativeLayout {

	private TextView tvTop;

	private TextView tvLeft;

	private LinearLayout llContent;

	private RadioButton rb;

	private EditText etOne;

	private EditText etSecond;

	private LinearLayout llItem;

	private ArrayList<String> listCount;

	private ArrayList<String> listType;

	private PopupWindow popupWindow;

	private final static String TAG = CustomTwoDropDown.class.getSimpleName();

	/**
	 * changeStatus mirrors this onto rb, and each row tap flips it.
	 */
	private boolean checked = false;

	/**
	 * "-1" stands for the last count entry, meaning no limit. Any other value is the count as
	 * text, for example "3".
	 */
	private String countStr = "-1";

	/**
	 * One-based index into listType, held as a string; "1" selects the first entry.
	 */
	private String type = "1";

	private String leftText;

	/**
	 * Of the constructors, only this one pushes the initial unchecked state onto rb. The other two
	 * leave rb as the layout defines it.
	 */
	public CustomTwoDropDown(Context context) {
		super(context);
		initView(context);
		changeStatus(checked);
	}

	public CustomTwoDropDown(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		try {

			TypedArray typedArray = context.obtainStyledAttributes(attrs,
					R.styleable.CustomTwoDropDown);
			leftText = typedArray.getString(0);
			typedArray.recycle();

		} catch (Exception e) {
			e.printStackTrace();
		}

		setLeftText(leftText);

	}

	/**
	 * Reads no XML attributes, so the label is not set here.
	 */
	public CustomTwoDropDown(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		View.inflate(context, R.layout.custom_two_drop_down, this);

		etOne = (EditText) findViewById(R.id.et_first_text);
		tvLeft = (TextView) findViewById(R.id.tv_left);
		llContent = (LinearLayout) findViewById(R.id.ll_content);
		rb = (RadioButton) findViewById(R.id.rb);

		etSecond = (EditText) findViewById(R.id.et_second_text);
		llItem = (LinearLayout) findViewById(R.id.ll_item);

		llItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				changeStatus(!checked);
			}
		});

		llContent.setVisibility(View.VISIBLE);
		// The unlimited entry is last, so any position p before it maps to the count p + 1.
		listCount = new ArrayList<String>();
		listCount.add("1个");
		listCount.add("2个");
		listCount.add("3个");
		listCount.add("4个");
		listCount.add("不限");

		listType = new ArrayList<String>();
		listType.add("普通");
		listType.add("专家");
		listType.add("特需");
		listType.add("专科");

	}

	public boolean getChecked() {
		return checked;
	}

	public void setLeftText(String leftText) {
		tvLeft.setText(leftText);
	}

	/**
	 * A null argument is ignored and keeps the previous code. For example, "3" stores "3" and
	 * shows "3个", while "-1" stores "-1" and shows the unlimited entry's text. Any other string is
	 * stored as given and shown with the suffix, without a number check.
	 */
	public void setEtOne(String etStr) {
		if (etStr != null) {
			countStr = etStr;
			if (etStr.equals("-1")) {
				countStr = "-1";
				etOne.setText("不限");
			} else {
				etOne.setText(etStr + "个");

			}

		}

	}

	/**
	 * Matches by display text. A null or unknown text falls back to code "1" and the first entry.
	 * For example, the third entry has index 2, so type becomes "3": the expression adds 2 + 1 as
	 * ints before joining with "".
	 */
	public void setEtSecond(String etStr) {
		if (listType.indexOf(etStr) == -1) {
			type = "1";
			etSecond.setText(listType.get(0));
		} else {
			type = listType.indexOf(etStr) + 1 + "";
			etSecond.setText(etStr);
		}

	}

	/**
	 * Must be called after construction for the popups to appear. titleStr is passed to
	 * DialogUtils together with the edit field that gained focus.
	 */
	public void setFocusLis(final Activity activity, final String titleStr) {

		etOne.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					popupWindow = DialogUtils.showBottomPopupWindowWithTitle(
							activity, listCount, new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									String str = listCount.get(position);
									// For example, position 4 is the unlimited entry and stores
									// "-1", while position 2 stores "3".
									if ("不限".equals(str)) {
										countStr = "-1";
									} else {
										countStr = position + 1 + "";
									}
									etOne.setText(listCount.get(position));
									popupWindow.dismiss();
									// Clearing focus lets the next tap gain focus again and reopen
									// the popup. A focus listener fires only when focus changes.
									etOne.clearFocus();
								}
							}, etOne, titleStr);
				}
			}
		});

		etSecond.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					popupWindow = DialogUtils.showBottomPopupWindowWithTitle(
							activity, listType, new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									type = position + 1 + "";
									etSecond.setText(listType.get(position));
									popupWindow.dismiss();
									etSecond.clearFocus();
								}
							}, etSecond, titleStr);
				}
			}
		});
	}

	public String getCountStr() {
		return countStr;
	}

	public String getType() {
		return type;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		changeStatus(checked);
	}

	/**
	 * Stores the state and mirrors it onto rb. No listener is notified.
	 */
	private void changeStatus(boolean checked) {
		this.checked = checked;
		if (checked) {
			rb.setChecked(checked);
		} else {
			rb.setChecked(checked);
		}
	}

	public EditText getEtOne() {
		return etOne;
	}

	public EditText getEtSecond() {
		return etSecond;
	}
}
