// Stand-in for the Umeng share SDK (not served by any registry): the share callbacks.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

	public interface UMShareBoardListener {
		void onShow();

		void onDismiss();
	}

	public interface SnsPostListener {
		void onStart();

		void onComplete(SHARE_MEDIA platform, int statusCode, SocializeEntity entity);
	}
}
