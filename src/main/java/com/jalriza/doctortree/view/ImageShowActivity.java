/*
 * Shows a single image full-screen from the "imgPath" extra. A non-empty local file is decoded to
 * a bitmap no larger than the window; any other value goes to ImageUtils.loadImage with a loading
 * placeholder. DragImageView gets the activity and the screen size. The nested touch listener and
 * the static distance and mid helpers hold drag-and-pinch matrix logic. The decoded bitmap is kept
 * in currentBit so onDestroy can recycle it.
 */
package com.jalriza.doctortree.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jalriza.doctortree.utils.WindowHelper;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.utils.ImageUtils;
import com.jalriza.doctortree.widget.DragImageView;

import java.io.File;

public class ImageShowActivity extends BaseActivity {
	int ph; // 手机屏幕高度
	DragImageView image;
	private String imgContent; // 显示图片路径
	private BitmapDrawable currentBit; // 用于回收图像所用

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception during setup is only printed, so the activity stays open even if the image
		// fails to load.
		try {
		super.onCreate(savedInstanceState);
		imgContent = getIntent().getStringExtra("imgPath");
		if (imgContent == null || imgContent.equals("")) {
			finish();
		} else {
			// 必须在onCreate中设置
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN); // 该设置要置于setContentView之前
			// Android accepts window features only before content is added, so this must come
			// before setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			ph = dm.heightPixels;
			setContentView(R.layout.image_show_layout);
			image = (DragImageView) findViewById(R.id.show_view);

			File file = new File(imgContent);
			// A missing or zero-length file is not decoded locally; the string is passed unchanged
			// to ImageUtils.loadImage.
			if (file.exists() && file.length() > 0) {
				image.setImageDrawable(getDrawable(imgContent));
			} else {
				ImageUtils.loadImage(image, imgContent, R.drawable.imageloading_def);
			}

			
			image.setmActivity(this);
			image.setScreen_H(dm.heightPixels);
			image.setScreen_W(dm.widthPixels);
		}} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes outPath within the window size. If decoding throws, the previous currentBit is
	 * returned, which is null on the first call.
	 */
	public Drawable getDrawable(String outPath) {
		try {
			Bitmap bitmap = ImageUtils.getBitmapFile(
					outPath,
					WindowHelper.getInstance(getApplicationContext()).getWindowWidth(),
					WindowHelper.getInstance(getApplicationContext()).
							getWindowHeight());
			currentBit = new BitmapDrawable(getResources(), bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return currentBit;

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(currentBit != null) {
			Bitmap bit = currentBit.getBitmap();
			// Recycles at most once, freeing the pixel memory of the bitmap decoded in
			// getDrawable.
			if(bit != null && !bit.isRecycled()) {
				bit.recycle();
			}
		}
	}

	// 单指拖动、双指缩放图片
	private class MyOnTouchListener implements View.OnTouchListener {
		/**
		 * startMatrix is the image matrix saved when a gesture starts. Each move rebuilds
		 * endMatrix from it plus the total offset or scale, so changes do not pile up from one
		 * event to the next.
		 */
		Matrix startMatrix = new Matrix();
		Matrix endMatrix = new Matrix();
		float startD, endD;
		PointF startPoint, midPoint;
		/**
		 * 0 means idle, 1 one-finger drag and 2 two-finger pinch.
		 */
		int mode = 0;
		boolean flag = false;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try {
				float bs;
				if (flag) {
					image.setScaleType(ImageView.ScaleType.MATRIX);
					flag = false;
				}
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					finish();
					mode = 1;
					startMatrix.set(image.getImageMatrix());
					startPoint = new PointF(event.getX(), event.getY());
					break;
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_UP:
					mode = 0;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					mode = 2;
					startD = distance(event);
					// Under 10 px the fingers are too close for a stable ratio, and the saved
					// start matrix and midpoint stay unchanged.
					if (startD > 10f) {
						midPoint = mid(event);
						startMatrix.set(image.getImageMatrix());
					}
					break;
				case MotionEvent.ACTION_MOVE:
					float x, y;
					if (mode == 1) {
						x = event.getX() - startPoint.x;
						y = event.getY() - startPoint.y;
						endMatrix.set(startMatrix);
						endMatrix.postTranslate(x, y);
					} else if (mode == 2) {
						endD = distance(event);
						if (endD > 10f) {
							// For example, fingers that start 100 px apart and are now 150 px
							// apart give a 1.5x scale about the midpoint they started from.
							bs = endD / startD;
							endMatrix.set(startMatrix);
							endMatrix.postScale(bs, bs, midPoint.x, midPoint.y);
						}
					}
					break;
				}
				// Runs for every event, including up events, so endMatrix must always hold the
				// latest computed state.
				image.setImageMatrix(endMatrix);
				Log.i("my", "w:" + image.getWidth());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;

		}

	}

	@SuppressLint("FloatMath")
	public static float distance(MotionEvent event) {
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * For example, (100,200) and (300,400) give (200,300).
	 */
	public static PointF mid(MotionEvent event) {
		float x = (event.getX(1) + event.getX(0)) / 2;
		float y = (event.getY(1) + event.getY(0)) / 2;
		return new PointF(x, y);
	}
}
