// Stand-in for the Rong IM SDK (not served by any registry): the kit's context (client,
// connection status, user lookups).
package io.rong.imkit;

import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RCloudContext {
	private final RongIM rongIM;
	private final Map<String, RongIMClient.UserInfo> userCache = new HashMap<String, RongIMClient.UserInfo>();

	/** Used when the app registered no user info provider: looks among the friends, if any. */
	private final RongIM.GetUserInfoProvider friendsLookup = new RongIM.GetUserInfoProvider() {
		@Override
		public RongIMClient.UserInfo getUserInfo(String userId) {
			RongIM.GetFriendsProvider friends = RongIM.getFriendsProvider();
			List<RongIMClient.UserInfo> list = friends == null ? null : friends.getFriends();
			if (list == null || userId == null)
				return null;
			for (RongIMClient.UserInfo info : list) {
				if (info != null && userId.equals(info.getUserId()))
					return info;
			}
			return null;
		}
	};

	RCloudContext(RongIM rongIM) {
		this.rongIM = rongIM;
	}

	/** Null until RongIM is initialised (or connected for the first time). */
	public static RCloudContext getInstance() {
		RongIM im = RongIM.getInstance();
		return im == null ? null : im.getCloudContext();
	}

	public RongIM.GetUserInfoProvider getGetUserInfoProvider() {
		RongIM.GetUserInfoProvider provider = RongIM.getUserInfoProvider();
		return provider != null ? provider : friendsLookup;
	}

	/** 0 when connected. */
	public int getCurrentConnStatus() {
		return rongIM.getRongIMClient().getConnStatus();
	}

	public RongIMClient getRongIMClient() {
		return rongIM.getRongIMClient();
	}

	/** Asks the app's provider for a user; remembers answers when the app asked for caching. */
	public RongIMClient.UserInfo findUserInfo(String userId) {
		if (userId == null)
			return null;
		RongIMClient.UserInfo info = getGetUserInfoProvider().getUserInfo(userId);
		synchronized (userCache) {
			if (info != null) {
				if (RongIM.isCacheUserInfo())
					userCache.put(userId, info);
				return info;
			}
			return userCache.get(userId);
		}
	}
}
