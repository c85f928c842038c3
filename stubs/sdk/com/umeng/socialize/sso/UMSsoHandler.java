// Stand-in for the Umeng share SDK (not served by any registry): a platform's single-sign-on
// handler. Nothing is opened outward, so an authorisation result is only recorded.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {
	private final int requestCode;
	private SHARE_MEDIA platform;
	private int lastResultCode;

	protected UMSsoHandler(int requestCode, SHARE_MEDIA platform) {
		this.requestCode = requestCode;
		this.platform = platform;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public SHARE_MEDIA getPlatform() {
		return platform;
	}

	protected void setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
	}

	public void addToSocialSDK() {
		SocializeConfig.shared().addSsoHandler(this);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		lastResultCode = resultCode;
	}

	public int getLastResultCode() {
		return lastResultCode;
	}
}
