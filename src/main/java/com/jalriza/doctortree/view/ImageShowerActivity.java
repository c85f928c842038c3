/*
 * Shows one image chosen by the "location" extra: "net" loads imgPath as given, "local" turns the
 * file path into a file URI first. Any other value leaves the ImageView empty, and a missing
 * "location" extra throws in onCreate.
 */
package com.jalriza.doctortree.view;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.jalriza.doctortree.R;
import com.jalriza.doctortree.utils.ImageUtils;

import java.io.File;

public class ImageShowerActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_shower);
		String location = getIntent().getStringExtra("location");
		String imagePath = getIntent().getStringExtra("imgPath");
		ImageView iv = (ImageView)findViewById(R.id.iv);
		if (location.equals("net")) {
			ImageUtils.loadImageOriginalShortPath(iv, imagePath);
		}else if (location.equals("local")) {
			ImageUtils.loadImageOriginal(iv, Uri.fromFile(new File(imagePath)).toString());
		}
	}
}
