package com.jalriza.doctortree.chat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.jalriza.doctortree.R;
import com.jalriza.doctortree.RoboBase;
import com.jalriza.doctortree.domain.RongImPicBean;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.view.ImagePagerRongActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class ImagePagerRongTest extends RoboBase {

	@Test
	public void theViewerShowsTheChosenOfTheHandedImages() {
		ArrayList<RongImPicBean> pics = new ArrayList<RongImPicBean>();
		for (String url : new String[] { "http://img.clinic-app.example/a.jpg", "http://img.clinic-app.example/b.jpg" }) {
			RongImPicBean p = new RongImPicBean();
			p.setImageBigUrl(url);
			pics.add(p);
		}
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		MethodUtils.imageRongBrower(from, 1, pics);
		ImagePagerRongActivity viewer = open(ImagePagerRongActivity.class, ChatBase.started(from));
		assertEquals("2/2", ((TextView) viewer.findViewById(R.id.indicator)).getText().toString());
		// the image is fetched from its address (the stand-in server sees every request of the app)
		waitFor(() -> server.log.contains("GET /b.jpg"));
	}
}
