// Stand-in for the Rong IM SDK (not served by any registry): the kit's entry point. It wraps one
// RongIMClient, keeps the providers the app registers, and routes each received message to the
// app's receive listener and to the conversation views on screen.
package io.rong.imkit;

import android.content.Context;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

public class RongIM {
	private static RongIM instance;

	private static GetFriendsProvider friendsProvider;
	private static GetUserInfoProvider userInfoProvider;
	private static boolean cacheUserInfo;

	private final RongIMClient client;
	private final RCloudContext cloudContext;
	private OnReceiveMessageListener receiveListener;
	private final List<RongIMClient.OnReceiveMessageListener> views = new ArrayList<RongIMClient.OnReceiveMessageListener>();

	private RongIM(Context context) {
		client = new RongIMClient(context);
		cloudContext = new RCloudContext(this);
		client.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
			@Override
			public void onReceived(RongIMClient.Message message, int left) {
				dispatch(message, left);
			}
		});
	}

	/**
	 * Sets the kit up; until then (or the first connect) getInstance() is null. A new application
	 * (a new process) gets a new kit, with nothing kept from the one before.
	 */
	public static synchronized void init(Context context) {
		if (instance == null || (context != null && instance.client.getContext() != context.getApplicationContext()))
			instance = new RongIM(context);
	}

	public static synchronized void init(Context context, String appKey) {
		init(context);
	}

	public static synchronized RongIM getInstance() {
		return instance;
	}

	/** Connects with the app server's token; the callback is called on every path. */
	public static void connect(String token, RongIMClient.ConnectCallback callback) {
		init(null);
		instance.client.connect(token, callback);
	}

	public static void registerMessageType(Class<? extends RongIMClient.MessageContent> type) {
		init(null);
		instance.client.registerMessageType(type);
	}

	public void disconnect(boolean receivePush) {
		client.disconnect();
	}

	public RongIMClient getRongIMClient() {
		return client;
	}

	RCloudContext getCloudContext() {
		return cloudContext;
	}

	public void setReceiveMessageListener(OnReceiveMessageListener listener) {
		this.receiveListener = listener;
	}

	public static void setGetFriendsProvider(GetFriendsProvider provider) {
		friendsProvider = provider;
	}

	public static void setGetUserInfoProvider(GetUserInfoProvider provider, boolean cache) {
		userInfoProvider = provider;
		cacheUserInfo = cache;
	}

	static GetFriendsProvider getFriendsProvider() {
		return friendsProvider;
	}

	static GetUserInfoProvider getUserInfoProvider() {
		return userInfoProvider;
	}

	static boolean isCacheUserInfo() {
		return cacheUserInfo;
	}

	/** A conversation view on screen; it is told of every received message and picks its own. */
	public synchronized void addConversationView(RongIMClient.OnReceiveMessageListener view) {
		if (!views.contains(view))
			views.add(view);
	}

	public synchronized void removeConversationView(RongIMClient.OnReceiveMessageListener view) {
		views.remove(view);
	}

	private void dispatch(RongIMClient.Message message, int left) {
		OnReceiveMessageListener l = receiveListener;
		if (l != null)
			l.onReceived(message, left);
		List<RongIMClient.OnReceiveMessageListener> copy;
		synchronized (this) {
			copy = new ArrayList<RongIMClient.OnReceiveMessageListener>(views);
		}
		for (RongIMClient.OnReceiveMessageListener view : copy)
			view.onReceived(message, left);
	}

	public interface OnReceiveMessageListener {
		void onReceived(RongIMClient.Message message, int left);
	}

	public interface GetFriendsProvider {
		List<RongIMClient.UserInfo> getFriends();
	}

	public interface GetUserInfoProvider {
		RongIMClient.UserInfo getUserInfo(String userId);
	}
}
