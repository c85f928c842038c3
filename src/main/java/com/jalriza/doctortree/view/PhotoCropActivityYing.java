/*
 * Lets the user crop a camera or gallery photo to a fixed aspect ratio and returns the saved file
 * path. onCreate reads the "mode" extra and starts the camera or picker through PhotoImageUtils,
 * unless the activity is being recreated. onActivityResult compresses and decodes the chosen image
 * into the CropImageView. The save button crops the image, writes it under
 * AppEngine.CROP_SQUARE_IMAG_PATH, and returns the path as "cropSquareFile" with RESULT_OK. Aspect
 * ratio and image path survive recreation through the saved-state bundle.
 */
package com.jalriza.doctortree.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.edmodo.cropper.CropImageView;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.controller.AppEngine;
import com.jalriza.doctortree.utils.DensityUtil;
import com.jalriza.doctortree.utils.FileUtils;
import com.jalriza.doctortree.utils.ImageUtils;
import com.jalriza.doctortree.utils.PhotoImageUtils;

/**
 * 裁剪头像Activity
 */

public class PhotoCropActivityYing extends BaseActivity {

	private final static String TAG = "PhotoCropActivityYing";

	/**
	 * Blocks repeat saves while one is in progress; it is cleared again only when saving fails.
	 */
	boolean mSaving;
	public final int w_h = 1000;

	Bitmap croppedImage;
	private String cropPath;

	private PhotoCropActivityYing mActivity;

	private final static String ASPECT_RATIO_X = "ASPECT_RATIO_X";
	private final static String ASPECT_RATIO_Y = "ASPECT_RATIO_Y";
	private final static String IMAGE_PATH = "IMAGE_PATH";

	/**
	 * Both ratios default to 10, giving a square crop.
	 */
	private int mAspectRatioX = DEFAULT_ASPECT_RATIO_VALUES;
	private int mAspectRatioY = DEFAULT_ASPECT_RATIO_VALUES;

	private final static int DEFAULT_ASPECT_RATIO_VALUES = 10;
	private static final int ROTATE_NINETY_DEGREES = 90;

	private PhotoImageUtils photoUtils = null;

	// Saves the state upon rotating the screen/restarting the activity
	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putInt(ASPECT_RATIO_X, mAspectRatioX);
		bundle.putInt(ASPECT_RATIO_Y, mAspectRatioY);
		// Only the path is kept; the bitmap is decoded again on restore.
		bundle.putString(IMAGE_PATH, mImagePath);
	}

	// Restores the state upon rotating the screen/restarting the activity
	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		mAspectRatioX = bundle.getInt(ASPECT_RATIO_X);
		mAspectRatioY = bundle.getInt(ASPECT_RATIO_Y);
		mImagePath = bundle.getString(IMAGE_PATH);
		if (!TextUtils.isEmpty(mImagePath)) {
			cropBitmap = ImageUtils.decodedBitmapFromPath(mImagePath,
					DensityUtil.getWindowWidth(this),
					DensityUtil.getWindowHeight(this));
			if (cropBitmap != null) {
				// mCropImageView is already set here, because onRestoreInstanceState runs after
				// onCreate.
				mCropImageView.setImageBitmap(cropBitmap);
			}
		}
	}

	private CropImageView mCropImageView;
	private String mImagePath;
	private Bitmap cropBitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cropimage);
		photoUtils = new PhotoImageUtils(this);
		mActivity = this;
		// Without saved state, callers must pass mode "camera" or "picture"; any other value
		// finishes the activity at once.
		String mode = getIntent().getStringExtra("mode");
		if (savedInstanceState != null) {
			// Recreated: the current image and any pending result are kept.
		} else if (mode.equals("camera")) {
			photoUtils.openCarcme(FileUtils.getImageFilesName(mActivity));
		} else if (mode.equals("picture")) {
			photoUtils.chosePic();
		} else{
			finish();
		}
		mCropImageView = (CropImageView) findViewById(R.id.image);
		TextView rotateBtn = (TextView) findViewById(R.id.rotateRight);
		rotateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					mCropImageView.rotateImage(ROTATE_NINETY_DEGREES);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// 初始化CropImageView属性
		mCropImageView.setAspectRatio(mAspectRatioX, mAspectRatioY);
		mCropImageView.setGuidelines(0);
		mCropImageView.setFixedAspectRatio(true);

		TextView cropBtn = (TextView) findViewById(R.id.save);
		cropBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					croppedImage = mCropImageView.getCroppedImage();
					onSaveClicked();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 回调的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Every result, including a cancel, goes through PhotoImageUtils; an empty path shows a
		// toast and closes the screen.
		mImagePath = photoUtils.dealOnActivityResultGetImagePathAndCompress(
				requestCode, resultCode, data,
				DensityUtil.getWindowWidth(this),
				DensityUtil.getWindowHeight(this));

		if (TextUtils.isEmpty(mImagePath)) {
			toast("图片选择失败,请重新操作!");
			finish();
		} else {
			cropBitmap = ImageUtils.decodedBitmapFromPath(mImagePath,
					DensityUtil.getWindowWidth(this),
					DensityUtil.getWindowHeight(this));
			if (cropBitmap != null) {
				mCropImageView.setImageBitmap(cropBitmap);
			} else {
				toast("图片选择失败,请重新操作!");
				finish();
			}
		}

	}

	private void onSaveClicked() {
		if (mSaving)
			return;
		mSaving = true;
		String cropSquareFile = null;
		// A null path means the file was not written, so mSaving is cleared to allow another
		// attempt.
		cropSquareFile = ImageUtils.savePhotoToSDCard(croppedImage,
				AppEngine.CROP_SQUARE_IMAG_PATH, null);
		if (cropSquareFile != null) {
			Intent data = new Intent();
			data.putExtra("cropSquareFile", cropSquareFile);
			setResult(RESULT_OK, data);
			finish();
		} else {
			mSaving = false;
		}
	}

}
