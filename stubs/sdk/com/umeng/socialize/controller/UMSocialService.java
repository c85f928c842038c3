// Stand-in for the Umeng share SDK (not served by any registry): the share controller. No share
// board or platform app is opened: openShare marks the board shown (onShow) until
// dismissShareBoard (onDismiss), and postShare/directShare finish at once, calling onStart and
// then onComplete with the success code 200.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

import java.util.EnumMap;
import java.util.Map;

public class UMSocialService {
	public static final int STATUS_SUCCESS = 200;

	private final String descriptor;
	private final Map<SHARE_MEDIA, BaseShareContent> contents = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);
	private SocializeListeners.UMShareBoardListener boardListener;
	private boolean boardShown;

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.shared();
	}

	public void setShareBoardListener(SocializeListeners.UMShareBoardListener listener) {
		this.boardListener = listener;
	}

	/** Keeps the content for its platform; a later one for the same platform replaces it. */
	public synchronized void setShareMedia(BaseShareContent content) {
		if (content != null)
			contents.put(content.getPlatform(), content);
	}

	public synchronized BaseShareContent getShareContent(SHARE_MEDIA platform) {
		return contents.get(platform);
	}

	public void openShare(Activity activity, boolean forceLogin) {
		boardShown = true;
		if (boardListener != null)
			boardListener.onShow();
	}

	public void dismissShareBoard() {
		if (!boardShown)
			return;
		boardShown = false;
		if (boardListener != null)
			boardListener.onDismiss();
	}

	public boolean isShareBoardShown() {
		return boardShown;
	}

	public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		share(platform, listener);
	}

	public void directShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		share(platform, listener);
	}

	private void share(SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		if (listener == null)
			return;
		listener.onStart();
		listener.onComplete(platform, STATUS_SUCCESS, new SocializeEntity(descriptor, platform));
	}
}
