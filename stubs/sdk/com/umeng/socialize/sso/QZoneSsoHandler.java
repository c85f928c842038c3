// Stand-in for the Umeng share SDK (not served by any registry): the QZone handler.
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QZoneSsoHandler extends UMSsoHandler {
	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
		super(31002, SHARE_MEDIA.QZONE);
	}
}
