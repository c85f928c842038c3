// Stand-in for the Umeng share SDK (not served by any registry): the QQ friends handler.
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMQQSsoHandler extends UMSsoHandler {
	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
		super(31001, SHARE_MEDIA.QQ);
	}
}
