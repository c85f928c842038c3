// Stand-in for the Umeng share SDK (not served by any registry): the Sina Weibo handler.
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SinaSsoHandler extends UMSsoHandler {
	public SinaSsoHandler() {
		super(31003, SHARE_MEDIA.SINA);
	}
}
