// Stand-in for the Umeng share SDK (not served by any registry): the share configuration (the
// platforms taken off the share board and the SSO handlers added to the SDK).
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class SocializeConfig {
	private static final SocializeConfig SHARED = new SocializeConfig();

	private final Set<SHARE_MEDIA> removed = EnumSet.noneOf(SHARE_MEDIA.class);
	private final List<UMSsoHandler> ssoHandlers = new ArrayList<UMSsoHandler>();

	public static SocializeConfig shared() {
		return SHARED;
	}

	public synchronized void removePlatform(SHARE_MEDIA... platforms) {
		removed.addAll(Arrays.asList(platforms));
	}

	public synchronized boolean isRemoved(SHARE_MEDIA platform) {
		return removed.contains(platform);
	}

	/** Called by UMSsoHandler.addToSocialSDK; a newer handler for a platform replaces the older. */
	public synchronized void addSsoHandler(UMSsoHandler handler) {
		for (int i = ssoHandlers.size() - 1; i >= 0; i--) {
			if (ssoHandlers.get(i).getPlatform() == handler.getPlatform())
				ssoHandlers.remove(i);
		}
		ssoHandlers.add(handler);
	}

	/** The handler whose request code this is, or null. */
	public synchronized UMSsoHandler getSsoHandler(int requestCode) {
		for (UMSsoHandler handler : ssoHandlers) {
			if (handler.getRequestCode() == requestCode)
				return handler;
		}
		return null;
	}
}
