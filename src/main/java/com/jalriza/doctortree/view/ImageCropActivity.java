/*
 * Crops a picture chosen by the caller and returns the saved crop path as an activity result. The
 * source path comes from the "inPutImagePath" extra, and an optional serializable "data" map can
 * override the output size and target path. The image is decoded at no more than 1200x1500 and
 * shown in a square, fixed-ratio crop view, with a button that rotates it by 90 degrees. Save
 * crops the image, resizes it to defW x defH, writes it and finishes with RESULT_OK. Both bitmaps
 * are recycled in onDestroy.
 */
package com.jalriza.doctortree.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.edmodo.cropper.CropImageView;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.utils.DensityUtil;
import com.jalriza.doctortree.utils.FileUtils;
import com.jalriza.doctortree.utils.ImageUtils;
import com.jalriza.doctortree.utils.MethodUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ImageCropActivity extends BaseActivity {
	private static final int ROTATE_NINETY_DEGREES = 90;
	private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;

	private CropImageView mCropImageView;
	/**
	 * Set on the first save and never cleared, so later save taps return at once and the file is
	 * written at most once per activity.
	 */
	boolean mSaving;
	private String inPutImagePath;// 输入待剪切图像路径

	private Bitmap inBitmap, outBitmap;
	/**
	 * Output size passed to changeBitmapToMdBitmap; 1000x1000 unless the "data" map supplies
	 * "defW" or "defH".
	 */
	private int defW = 1000, defH = 1000;
	/**
	 * An empty value here means onSaveClicked generates a file name through
	 * FileUtils.getImageFilesName.
	 */
	private String outCropImgPath = ""; // 裁剪后的图像路径

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_image_crop);
		inPutImagePath = getIntent().getStringExtra("inPutImagePath");
		// With no source path there is nothing to crop, so the activity closes without setting a
		// result.
		if (TextUtils.isEmpty(inPutImagePath)) {
			finish();
		} else {

			Serializable ob = getIntent().getSerializableExtra("data");
			if (ob instanceof Map) {
				HashMap<String, Object> data = (HashMap<String, Object>) ob;
				defW = MethodUtils.getIntValueFormMap("defW", defW, data);
				defH = MethodUtils.getIntValueFormMap("defH", defH, data);
				outCropImgPath = MethodUtils.getValueFormMap("outCropImgPath",
						"", data);
			}

			mCropImageView = (CropImageView) findViewById(R.id.image);
			final TextView rotateButton = (TextView) findViewById(R.id.rotateRight);
			rotateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						mCropImageView.rotateImage(ROTATE_NINETY_DEGREES);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			// Equal values of 10 give a 1:1 ratio, and setFixedAspectRatio keeps the crop box
			// square while it is dragged.
			mCropImageView.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES,
					DEFAULT_ASPECT_RATIO_VALUES);
			mCropImageView.setGuidelines(0);
			mCropImageView.setFixedAspectRatio(true);

			final TextView turnButton = (TextView) findViewById(R.id.save);
			turnButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The crop is taken before the mSaving check in onSaveClicked, so every
						// tap still reads a new cropped bitmap.
						outBitmap = mCropImageView.getCroppedImage();
						onSaveClicked();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

			int devW = DensityUtil.getWindowWidth(this);// 设备屏幕宽度
			int devH = DensityUtil.getWindowHeight(this);// 设备屏幕高度
			// Caps the decode target, so a 1440x2560 screen decodes with a 1200x1500 bound and
			// very large screens do not produce very large bitmaps.
			if (devW > 1200) {
				devW = 1200;
			}
			if (devH > 1500) {
				devH = 1500;
			}

			inBitmap = ImageUtils.decodedBitmapFromPath(inPutImagePath, devW,
					devH);
			mCropImageView.setImageBitmap(inBitmap);
		}
	}

	private void onSaveClicked() {
		if (mSaving) {
			return;
		}
		mSaving = true;
		Bitmap bit = ImageUtils.changeBitmapToMdBitmap(outBitmap, defW, defH);

		if (TextUtils.isEmpty(outCropImgPath)) {
			outCropImgPath = FileUtils.getImageFilesName(this);
		}
		ImageUtils.createImage(bit, outCropImgPath, true);

		// The path returned to the caller is the one just written, whether it came in through
		// "data" or was generated.
		if (outCropImgPath != null) {
			Intent intent = new Intent();
			intent.putExtra("outCropImgPath", outCropImgPath);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (inBitmap != null) {
			inBitmap.recycle();
		}
		if (outBitmap != null) {
			outBitmap.recycle();
		}
	}

}
