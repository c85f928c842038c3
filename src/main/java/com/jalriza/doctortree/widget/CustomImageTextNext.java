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
 * 
 * 带next标示布局
 * 
 */
public class CustomImageTextNext extends RelativeLayout {

	private ImageView iv;
	private TextView tvLineOne;

	// 内容，由属性表得到
	private String firstText;
	private int image;

	private static final String TAG = "CustomImageTwoTextHome";
	private TextView tvTop;
	private TextView tvLineTwo;
	private String topText;
	private String lineThreeText;
	private LinearLayout llItem;
	private TextView tvLineThree;
	private String content;

	/**
	 * Only inflates the layout. No XML attributes are applied.
	 */
	public CustomImageTextNext(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * 初始化View
	 */
	private void initView(Context context) {
		View.inflate(context, R.layout.custom_image_text_next, this);
		iv = (ImageView) findViewById(R.id.layout_image);

		tvLineOne = (TextView) findViewById(R.id.tv_first_text);

		tvLineTwo = (TextView) findViewById(R.id.tv_second_text);

		llItem = (LinearLayout) findViewById(R.id.ll_item);
	}

	public CustomImageTextNext(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);

		// A failure while reading attributes is only logged. The setters below still run with null
		// text and resource 0.
		try {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomImageTextNext);
			firstText = a.getString(0);
			image = a.getResourceId(1, 0);
			image = a.getResourceId(3, 0);
			a.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}

		setLeftText(firstText);
		// The image attribute becomes llItem's background, not the icon.
		setImageBackground(image);

	}

	/**
	 * 
	 * @描述: 设置点击事件
	 */
	public void setOnItemClick(OnClickListener clickLis) {
		// A null listener is ignored and any existing listener stays.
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

	public void setRightText(String rightText) {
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

	public CustomImageTextNext(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * 
	 * @描述: 设置图片
	 */
	public void setBg(int resId) {
		// Sets the icon image. The row background is set by setImageBackground.
		iv.setImageResource(resId);
	}

	public void setImageBackground(int resId) {
		// A resource id of 0 removes the background.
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
