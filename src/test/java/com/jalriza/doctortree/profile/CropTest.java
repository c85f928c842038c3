/*
 * Checks the two crop screens end to end: each gets an image, the save button is pressed, and the
 * screen returns RESULT_OK with the path of a non-empty cropped file. In camera mode the test
 * plays the camera itself, writing a photo to the output path the screen asked for; the other
 * screen is handed an image path directly.
 */
package com.jalriza.doctortree.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.jalriza.doctortree.R;
import com.jalriza.doctortree.view.ImageCropActivity;
import com.jalriza.doctortree.view.PhotoCropActivityYing;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.io.IOException;

public class CropTest extends ProfileBase {

	/**
	 * The cropper's classes come as a jar and read com.edmodo.cropper.R, which javac builds from aapt's sources only
	 * when some source names it: this does, until the build compiles it by itself.
	 */
	static final Class<?> CROPPER_R = com.edmodo.cropper.R.styleable.class;

	@Test
	public void aCameraPhotoIsCroppedToASquareFile() throws IOException {
		signIn("2");
		PhotoCropActivityYing a = open(PhotoCropActivityYing.class, new Intent(app, PhotoCropActivityYing.class).putExtra("mode", "camera"));
		// In camera mode the screen starts an image capture for a result.
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The photo is written to the capture's EXTRA_OUTPUT path, replacing any existing file,
		// because the result delivered below has no data intent; the screen has to read the shot
		// from that path.
		Files.copy(VerifyFillingTest.photo().toPath(), shot.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		settle();
		a.findViewById(R.id.save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The cropped file's path comes back in the cropSquareFile extra; a length above zero
		// shows a file was actually written.
		assertTrue(new File(shadowOf(a).getResultIntent().getStringExtra("cropSquareFile")).length() > 0);
	}

	@Test
	public void aGivenImageIsCroppedToTheOutputFile() throws IOException {
		signIn("2");
		// The input image is passed by path in inPutImagePath, and the output path is returned in
		// outCropImgPath.
		Intent in = new Intent(app, ImageCropActivity.class).putExtra("inPutImagePath", VerifyFillingTest.photo().getPath());
		ImageCropActivity a = open(ImageCropActivity.class, in);
		a.findViewById(R.id.save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(new File(shadowOf(a).getResultIntent().getStringExtra("outCropImgPath")).length() > 0);
	}
}
