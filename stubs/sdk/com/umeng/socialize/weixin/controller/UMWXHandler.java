// Stand-in for the Umeng share SDK (not served by any registry): the WeChat handler (friends, or
// Moments after setToCircle(true)).
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
	public UMWXHandler(Context context, String appId, String appSecret) {
		super(31004, SHARE_MEDIA.WEIXIN);
	}

	public void setToCircle(boolean toCircle) {
		setPlatform(toCircle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN);
	}
}
