/*
 * Checks CommonWebViewActivity, which reads its url, title, share flag and uuid from a HashMap in
 * the "data" extra. One test confirms that the WebView loads the given url and that the title bar
 * shows the title. It also presses the right title-bar button and checks the WeChat content on the
 * share board. The other test confirms that an empty map makes the screen finish at once.
 */
package com.jalriza.doctortree.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.view.CommonWebViewActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseShareContent;

import org.junit.Test;

import java.util.HashMap;

public class WebPageTest extends ProfileBase {

	/**
	 * The target is set by package and class name, so the intent needs no context; the map goes in
	 * as the serializable "data" extra.
	 */
	private static Intent page(HashMap<String, Object> data) {
		return new Intent().setClassName("com.jalriza.doctortree", CommonWebViewActivity.class.getName()).putExtra("data", data);
	}

	@Test
	public void aPageLoadsItsUrlUnderItsTitleAndSharesTheArticle() {
		signIn("1");
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("url", ConstantsValue.BASE_URL + "resource/shsapp2/article.htm?UUID=a1");
		data.put("title", "文章详情");
		data.put("showShareButton", "true");
		data.put("uuid", "a1");
		CommonWebViewActivity a = open(CommonWebViewActivity.class, page(data));
		assertEquals(ConstantsValue.BASE_URL + "resource/shsapp2/article.htm?UUID=a1", shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
		assertTrue(texts(a.findViewById(R.id.cnb_titlebar)).contains("[文章详情]"));
		a.findViewById(R.id.ll_right).performClick();
		UMSocialService share = UMServiceFactory.getUMSocialService("com.umeng.share");
		// The test waits until the share board is shown, then dismisses it before reading the
		// WeChat content; the expected target url is built on BASE rather than BASE_URL, unlike
		// the page url.
		waitFor(share::isShareBoardShown);
		share.dismissShareBoard();
		BaseShareContent wx = share.getShareContent(SHARE_MEDIA.WEIXIN);
		assertEquals("冬季心血管保健", wx.getTitle());
		assertEquals(ConstantsValue.BASE + "/doctortree-doctor/resource/shsapp2/article.htm?UUID=a1", wx.getTargetUrl());
	}

	@Test
	public void withoutAUrlThePageCloses() {
		signIn("1");
		// An empty map has no "url", and the screen must already be finishing right after it
		// opens.
		assertTrue(open(CommonWebViewActivity.class, page(new HashMap<String, Object>())).isFinishing());
	}
}
