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

/**
 * A row with an icon, a top text, two text lines and a background, configured from XML attributes.
 */
public class CustomImageTwoText extends RelativeLayout {
	private ImageView iv;
	private TextView tvLineOne;
	private TextView tvLineTwo;

	// 内容，由属性表得到
	private String firstText;
	private String secondText;
	private int image;
	private int bg;

	private static final String TAG = "CustomImageTwoText";
	private TextView tvTop;
	private String topText;
	private String lineThreeText;
	private LinearLayout llItem;
	private TextView tvLineThree;
	private String content;

	/**
	 * Only inflates the layout. No XML attributes are applied.
	 */
	public CustomImageTwoText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * 初始化View
	 */
	private void initView(Context context) {
		View.inflate(context, R.layout.custom_image_two_text, this);
		iv = (ImageView) findViewById(R.id.layout_image);

		tvLineOne = (TextView) findViewById(R.id.tv_first_text);
		tvLineTwo = (TextView) findViewById(R.id.tv_second_text);
		tvTop = (TextView) findViewById(R.id.tv_top);
		llItem = (LinearLayout) findViewById(R.id.ll_item);

	}

	public CustomImageTwoText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);

		// Styleable indexes are 0 for first text, 1 for second text, 2 for top text, 3 for icon
		// and 4 for background.
		try {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.CustomImageTwoText);
			firstText = a.getString(0);
			secondText = a.getString(1);
			topText = a.getString(2);
			image = a.getResourceId(3, 0);
			image = a.getResourceId(3, 0);
			bg = a.getResourceId(4, 0);
			a.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// These run even if reading failed, so absent attributes arrive as null text and resource
		// 0. A null second text is not passed to setRightText.
		setLeftText(firstText);
		if (secondText != null) {
			setRightText(secondText);
		}
		setTopText(topText);
		setIconImage(image);
		setImageBackground(bg);
	}

	/**
	 * 
	 * @描述: 设置点击事件
	 */
	public void setOnItemClick(OnClickListener clickLis) {
		if (clickLis != null) {
			llItem.setOnClickListener(clickLis);
		}
	}

	private void setTopText(String topText) {
		tvTop.setText(topText);
	}

	private void setLineThreeText(String lineThreeText) {
		tvLineThree.setText(lineThreeText);
	}

	/**
	 * rightText must not be null, because the matcher throws on null.
	 */
	public void setRightText(String rightText) {
		// "[0-9]*" also matches the empty string. "0" shows as 免费 and "30" as "￥30/次". An empty
		// string gives "￥/次", and non-digit text is shown unchanged.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(rightText);
		if (isNum.matches()) {
			if ("0".equals(rightText)) {
				tvLineTwo.setText("免费");
			} else {
				tvLineTwo.setText("￥" + rightText + "/次");
			}
		} else {
			tvLineTwo.setText(rightText);
		}
	}

	public CustomImageTwoText(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * 
	 * @描述: 设置图片
	 */
	public void setIconImage(int resId) {
		iv.setImageResource(resId);
	}

	/**
	 * A resource id of 0 removes the background.
	 */
	public void setImageBackground(int resId) {
		llItem.setBackgroundResource(resId);
	}

	/**
	 * 
	 * @描述: 设置第一名称
	 */
	public void setLeftText(String title) {
		tvLineOne.setText(title);
	}

}
