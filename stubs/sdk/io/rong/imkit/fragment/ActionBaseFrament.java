// Stand-in for the Rong IM SDK (not served by any registry): the kit's base fragment (support-v4
// Fragment) with the asynchronous user lookup its conversation view offers.
package io.rong.imkit.fragment;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import io.rong.imkit.RCloudContext;
import io.rong.imkit.model.UIUserInfo;
import io.rong.imlib.RongIMClient;

import java.util.HashSet;
import java.util.Set;

public class ActionBaseFrament extends Fragment {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Set<String> pendingUsers = new HashSet<String>();

	public interface GetUserInfoCallback {
		void onSuccess(UIUserInfo userInfo);

		/** A lookup for the same user is already under way; the argument is the user id. */
		void onExist(Object object);

		void onError();
	}

	/**
	 * Looks the user up through the app's user info provider, on the main thread, and answers
	 * through the callback: onSuccess with the user, onError when nobody knows the id, onExist
	 * when a lookup for the same id is still pending.
	 */
	public void getUserInfo(final String userId, final GetUserInfoCallback callback) {
		if (callback == null)
			return;
		synchronized (pendingUsers) {
			if (userId != null && !pendingUsers.add(userId)) {
				callback.onExist(userId);
				return;
			}
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (pendingUsers) {
					pendingUsers.remove(userId);
				}
				RCloudContext context = RCloudContext.getInstance();
				RongIMClient.UserInfo info = context == null ? null : context.findUserInfo(userId);
				if (info != null) {
					callback.onSuccess(new UIUserInfo(info));
					onUserInfoChanged();
				} else {
					callback.onError();
				}
			}
		});
	}

	/** Called after a looked-up user was handed to the app, so views can redraw. */
	protected void onUserInfoChanged() {
	}
}
