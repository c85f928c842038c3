package com.jalriza.doctortree.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalriza.doctortree.R;

/**
 * @描述：自定义顶部导航条
 */
public class CNavigationBar extends LinearLayout {

	// 左边
	private TextView tvLeft;
	// 中间
	private Button btnCenter;
	// 右边
	private TextView tvRight;
	// 图片导航条左边按钮
	private ImageView ivLeft;
	// 中间的按钮
	private ImageButton ibCenter;
	// 中间右边按钮
	private ImageButton ibRight;
	// 右边图片按钮
	private ImageView ivRight;
	// 左侧区域
	private LinearLayout llLeft;
	// 右侧区域
	private LinearLayout llRight;
	// 中间区域
	private LinearLayout llCenter1;
	// 右侧容器
	private LinearLayout llRightContainer;

	// 左边
	public static final int LEFT = 0;
	// 中间
	public static final int CENTER = 1;
	// 右边
	public static final int RIGHT = 2;
	// 中间右侧
	public static final int CENTER_RIGHT = 5;
	// 图片导航条
	public static final int IMAGE = 3;
	// 文本导航条
	public static final int TEXT = 4;
	// 默认是文本导航条
	private int type = 4;

	private String leftText;
	private String centerText;
	private String rightText;

	private int leftImage;
	private int centerImage;
	private int rightImage;

	private int centerRightImage;

	private boolean backGone;

	private static final String TAG = "CNavigationBar";

	public Button getBtnCenter() {
		return btnCenter;
	}

	public TextView getTvRight() {
		return tvRight;
	}

	/**
	 * Styleable indexes are 0-2 for left, centre and right text, 3-5 for left, centre and right
	 * images, 6 for backGone and 7 for centerRightImage. They must match the declared attribute
	 * order.
	 */
	public CNavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);

		// A failure while reading attributes is only logged, and the bar keeps its inflated
		// default look.
		try {
			TypedArray a = context
					.obtainStyledAttributes(attrs, R.styleable.CNavigationBar);
			leftText = a.getString(0);
			leftImage = a.getResourceId(3, 0);
			centerText = a.getString(1);
			centerImage = a.getResourceId(4, 0);
			rightText = a.getString(2);
			rightImage = a.getResourceId(5, 0);
			centerRightImage = a.getResourceId(7, 0);
			backGone = a.getBoolean(6, false);
			// Recycled once all values are copied into fields. The setters below use only those
			// fields.
			a.recycle();
			setLeftText(leftText);
			setRightText(rightText);
			setCenterText(centerText);

			setLeftImage(leftImage);
			setRightImage(rightImage);
			setCenterImage(centerImage);
			setCenterRightImage(centerRightImage);

			if (backGone) {
				// INVISIBLE keeps the left image's space, so the centre does not shift.
				setBackInvisible();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * This constructor only inflates the layout. No XML attributes are applied.
	 */
	public CNavigationBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		initView(context);
	}

	public ImageView getIvRight() {
		return ivRight;
	}

	public String getRightText() {
		return rightText;
	}

	private void initView(Context context) {
		View.inflate(context, R.layout.custom_titlebar, this);
		tvLeft = (TextView) findViewById(R.id.tv_titlebar_left);
		btnCenter = (Button) findViewById(R.id.btn_titlebar_center);
		tvRight = (TextView) findViewById(R.id.tv_titlebar_right);

		ivLeft = (ImageView) findViewById(R.id.iv_titlebar_left);
		ibCenter = (ImageButton) findViewById(R.id.ib_titlebar_center);
		ivRight = (ImageView) findViewById(R.id.iv_titlebar_right);

		llLeft = (LinearLayout) findViewById(R.id.ll_left);
		llRight = (LinearLayout) findViewById(R.id.ll_right);
		llCenter1 = (LinearLayout) findViewById(R.id.ll_center);
		llRightContainer = (LinearLayout) findViewById(R.id.ll_right_container);

		ibRight = (ImageButton) findViewById(R.id.ib_titlebar_right);
	}

	public LinearLayout getLlCenter1() {
		return llCenter1;
	}

	public LinearLayout getLlRight() {
		return llRight;
	}

	/**
	 * 
	 * @描述: 替换右边指定部分
	 */
	public void setRightView(View view) {
		// A null view leaves the current right content in place.
		if (view != null) {
			llRightContainer.removeAllViews();
			llRightContainer.addView(view);
		}
	}

	/**
	 * 
	 * @param type
	 *            类型
	 * @param aligh
	 *            左/中/右
	 * @param listner
	 *            监听
	 */
	public void setOnItemclickListner(int type, int aligh, OnClickListener listner) {
		// 先赋值内部type
		this.type = type;
		// type is stored first so later two-argument calls attach listeners for the same bar type.
		setDetalLis(type, aligh, listner);
	}

	/**
	 * 
	 * @描述: 右边设置不可用（没有点击）
	 */
	public void setRightDisable() {
		tvRight.setVisibility(GONE);
		ivRight.setVisibility(GONE);
		// Clearing llRight's listener disables taps on the whole right area.
		llRight.setOnClickListener(null);
	}

	/**
	 * 
	 * @描述: 添加点击事件
	 */
	private void setDetalLis(int type, int aligh, OnClickListener listner) {
		// A listener is attached only if the matching view is already visible, so set the text or
		// image first, or the call does nothing. Left and right listeners go on the llLeft and
		// llRight containers. CENTER_RIGHT is handled only for the TEXT type.
		if (CNavigationBar.TEXT == type) {
			switch (aligh) {
			case CNavigationBar.LEFT:
				if (tvLeft.getVisibility() == View.VISIBLE) {
					llLeft.setOnClickListener(listner);
				}
				break;
			case CNavigationBar.CENTER:
				if (btnCenter.getVisibility() == View.VISIBLE) {
					btnCenter.setOnClickListener(listner);
				}
				break;
			case CNavigationBar.RIGHT:
				if (tvRight.getVisibility() == View.VISIBLE) {
					llRight.setOnClickListener(listner);
				}
				break;
			case CNavigationBar.CENTER_RIGHT:
				if (ibRight.getVisibility() == View.VISIBLE) {
					ibRight.setOnClickListener(listner);
				}
				break;
			default:
				break;
			}
		} else if (CNavigationBar.IMAGE == type) {
			switch (aligh) {
			case CNavigationBar.LEFT:
				if (ivLeft.getVisibility() == View.VISIBLE) {
					llLeft.setOnClickListener(listner);
				}
				break;
			case CNavigationBar.CENTER:
				if (ibCenter.getVisibility() == View.VISIBLE) {
					ibCenter.setOnClickListener(listner);
				}
				break;
			case CNavigationBar.RIGHT:
				if (ivRight.getVisibility() == View.VISIBLE) {
					llRight.setOnClickListener(listner);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 
	 * @param aligh
	 *            左/中/右
	 * @param listner
	 *            监听
	 */
	public void setOnItemclickListner(int aligh, OnClickListener listner) {
		// Uses the type from the last three-argument call, which is TEXT (4) by default. A null
		// listener is ignored.
		if (listner != null) {
			setDetalLis(type, aligh, listner);
		}
	}

	/**
	 * 
	 * @param leftImage
	 *            左边图片id
	 */
	private void setLeftImage(int leftImage) {
		// 0 means no image, and the left view keeps its layout state.
		if (leftImage != 0) {
			Log.i(TAG, "leftImage--->" + leftImage);
			ivLeft.setVisibility(View.VISIBLE);
			ivLeft.setImageResource(leftImage);
		}
	}

	private void setBackInvisible() {
		ivLeft.setVisibility(View.INVISIBLE);
	}

	public void setRightImage(int rightImage) {
		// Unlike the left image, 0 explicitly hides the right image.
		if (rightImage == 0) {
			ivRight.setVisibility(View.GONE);
		} else {
			Log.i(TAG, rightImage + "");
			ivRight.setVisibility(View.VISIBLE);
			ivRight.setImageResource(rightImage);
		}
	}

	private void setCenterImage(int leftImage) {

		if (leftImage != 0) {
			ibCenter.setVisibility(View.VISIBLE);
			ibCenter.setBackgroundResource(leftImage);
		}
	}

	public void setCenterRightImage(int centerRightImage) {
		if (centerRightImage != 0) {
			ibRight.setVisibility(View.VISIBLE);
			ibRight.setBackgroundResource(centerRightImage);
		}
	}

	public void setLeftText(String leftText) {
		// null leaves the text and visibility as they were.
		if (leftText != null) {
			tvLeft.setVisibility(View.VISIBLE);

			Log.i(TAG, "leftText--->" + leftText);
			tvLeft.setText(leftText);
		}
	}

	public void setRightText(String rightText) {
		if (rightText != null) {
			tvRight.setVisibility(View.VISIBLE);
			Log.i(TAG, "rightText--->" + rightText);
			tvRight.setText(rightText);
		}
	}

	public void setCenterText(String centerText) {
		// null clears the text but does not change visibility.
		if (centerText == null) {
			btnCenter.setText("");
		} else {
			btnCenter.setVisibility(View.VISIBLE);
			Log.i(TAG, "centerText--->" + centerText);
			btnCenter.setText(centerText);
		}
	}

}
