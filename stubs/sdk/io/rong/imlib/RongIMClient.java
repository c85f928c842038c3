// Stand-in for the Rong IM SDK (not served by any registry): the IM client of io.rong.imlib.
// Written from the app's calls only. It has no network: a connect with a non-empty token
// succeeds, sent messages are kept in memory per conversation, and received messages come in
// through deliver(Message) (what the connection does when the server pushes a message; tests
// use it to inject one).
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RongIMClient {

	/** Connection status: connected. The app skips reconnecting when it reads this. */
	public static final int STATUS_CONNECTED = 0;
	/** Connection status: never connected or disconnected. */
	public static final int STATUS_DISCONNECTED = -1;

	private final Context context;
	private String token;
	private String currentUserId;
	private int connStatus = STATUS_DISCONNECTED;
	private int nextMessageId = 1;
	private final Map<String, List<Message>> messages = new HashMap<String, List<Message>>();
	private final Map<String, Integer> unread = new HashMap<String, Integer>();
	private final Set<Class<? extends MessageContent>> messageTypes = new HashSet<Class<? extends MessageContent>>();
	private OnReceiveMessageListener receiveListener;

	public RongIMClient(Context context) {
		this.context = context == null ? null : context.getApplicationContext();
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Connects with the token the app server issued. The user id is the part of the token before
	 * the first ':' (the whole token when it has none). A null or empty token fails. The callback
	 * is always called.
	 */
	public void connect(String token, ConnectCallback callback) {
		if (token == null || token.trim().length() == 0) {
			connStatus = STATUS_DISCONNECTED;
			if (callback != null)
				callback.onError(ConnectCallback.ErrorCode.TOKEN_INCORRECT);
			return;
		}
		this.token = token;
		int cut = token.indexOf(':');
		currentUserId = cut > 0 ? token.substring(0, cut) : token;
		connStatus = STATUS_CONNECTED;
		if (callback != null)
			callback.onSuccess(currentUserId);
	}

	public void disconnect() {
		connStatus = STATUS_DISCONNECTED;
	}

	public int getConnStatus() {
		return connStatus;
	}

	public String getToken() {
		return token;
	}

	public String getCurrentUserId() {
		return currentUserId;
	}

	public synchronized void registerMessageType(Class<? extends MessageContent> type) {
		if (type != null)
			messageTypes.add(type);
	}

	private synchronized boolean isKnownType(MessageContent content) {
		return content instanceof io.rong.message.TextMessage || content instanceof io.rong.message.ImageMessage
				|| content instanceof io.rong.message.VoiceMessage || content instanceof io.rong.message.RichContentMessage
				|| (content != null && messageTypes.contains(content.getClass()));
	}

	/** The object name a content is sent under: the RC:* names for the built-in types. */
	public static String objectNameOf(MessageContent content) {
		if (content instanceof io.rong.message.TextMessage)
			return "RC:TxtMsg";
		if (content instanceof io.rong.message.ImageMessage)
			return "RC:ImgMsg";
		if (content instanceof io.rong.message.VoiceMessage)
			return "RC:VcMsg";
		if (content instanceof io.rong.message.RichContentMessage)
			return "RC:ImgTextMsg";
		return content == null ? null : content.getClass().getName();
	}

	private static String key(ConversationType type, String targetId) {
		return (type == null ? ConversationType.PRIVATE : type).name() + ":" + targetId;
	}

	/**
	 * Sends a message: it needs a connection. On success the message gets its id, sent time,
	 * object name and SENT status and is kept in memory under its conversation; returns false
	 * (status FAILED) when not connected.
	 */
	public boolean sendMessage(Message message) {
		if (message == null)
			return false;
		if (connStatus != STATUS_CONNECTED || message.getTargetId() == null) {
			message.setSentStatus(SentStatus.FAILED);
			return false;
		}
		synchronized (this) {
			message.setMessageId(nextMessageId++);
			message.setSentTime(System.currentTimeMillis());
			message.setMessageDirection(MessageDirection.SEND);
			if (message.getSenderUserId() == null)
				message.setSenderUserId(currentUserId);
			if (message.getObjectName() == null)
				message.setObjectName(objectNameOf(message.getContent()));
			message.setSentStatus(SentStatus.SENT);
			store(message);
		}
		return true;
	}

	private void store(Message message) {
		String k = key(message.getConversationType(), message.getTargetId());
		List<Message> list = messages.get(k);
		if (list == null) {
			list = new ArrayList<Message>();
			messages.put(k, list);
		}
		list.add(message);
	}

	/** The messages kept in memory for one conversation, oldest first. */
	public synchronized List<Message> getMessages(ConversationType type, String targetId) {
		List<Message> list = messages.get(key(type, targetId));
		return list == null ? new ArrayList<Message>() : new ArrayList<Message>(list);
	}

	public synchronized int getUnreadCount(ConversationType type, String targetId) {
		Integer n = unread.get(key(type, targetId));
		return n == null ? 0 : n;
	}

	public synchronized boolean clearMessagesUnreadStatus(ConversationType type, String targetId) {
		unread.remove(key(type, targetId));
		return true;
	}

	/**
	 * A message pushed by the server to this client. For a private message the conversation
	 * target is the sender. The message is kept in memory, counted as unread and handed to the
	 * receive listener (on the main thread). Returns false, and drops it, when the client is not
	 * connected or the content type is neither built in nor registered.
	 */
	public boolean deliver(final Message message) {
		if (message == null || connStatus != STATUS_CONNECTED || !isKnownType(message.getContent()))
			return false;
		synchronized (this) {
			if (message.getConversationType() == null)
				message.setConversationType(ConversationType.PRIVATE);
			if (message.getTargetId() == null)
				message.setTargetId(message.getSenderUserId());
			if (message.getMessageId() == 0)
				message.setMessageId(nextMessageId++);
			if (message.getSentTime() == 0)
				message.setSentTime(System.currentTimeMillis());
			if (message.getObjectName() == null)
				message.setObjectName(objectNameOf(message.getContent()));
			message.setMessageDirection(MessageDirection.RECEIVE);
			if (message.getReceivedStatus() == null)
				message.setReceivedStatus(new ReceivedStatus(0, message.getMessageId()));
			store(message);
			String k = key(message.getConversationType(), message.getTargetId());
			Integer n = unread.get(k);
			unread.put(k, n == null ? 1 : n + 1);
		}
		final OnReceiveMessageListener l = receiveListener;
		if (l != null) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				l.onReceived(message, 0);
			} else {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						l.onReceived(message, 0);
					}
				});
			}
		}
		return true;
	}

	public void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
		this.receiveListener = listener;
	}

	/** The client's own receive hook; the kit routes it to the app and the conversation views. */
	public interface OnReceiveMessageListener {
		void onReceived(Message message, int left);
	}

	public static abstract class ConnectCallback {
		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);

		public enum ErrorCode {
			TOKEN_INCORRECT, NOT_INITIALIZED
		}
	}

	public enum ConversationType {
		PRIVATE(1), GROUP(2), SYSTEM(3);

		private final int value;

		ConversationType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public enum MessageDirection {
		SEND, RECEIVE
	}

	public enum SentStatus {
		SENDING, SENT, FAILED
	}

	public static class ReceivedStatus {
		private int flag;
		private final int messageId;

		public ReceivedStatus(int flag, int messageId) {
			this.flag = flag;
			this.messageId = messageId;
		}

		public void setListened() {
			flag |= 2;
		}

		public boolean isListened() {
			return (flag & 2) != 0;
		}

		public int getMessageId() {
			return messageId;
		}
	}

	public static class UserInfo {
		private String userId;
		private String name;
		private String portraitUri;

		public UserInfo(String userId, String name, String portraitUri) {
			this.userId = userId;
			this.name = name;
			this.portraitUri = portraitUri;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPortraitUri() {
			return portraitUri;
		}

		public void setPortraitUri(String portraitUri) {
			this.portraitUri = portraitUri;
		}
	}

	/**
	 * Base of every message body. A subclass encodes itself to bytes (UTF-8 JSON for the built-in
	 * types) and, by convention, has a constructor taking those bytes back.
	 */
	public static abstract class MessageContent {
		public abstract byte[] encode();

		/** The text a push or an upload shows for this content: its encoded form. */
		public String getPushContent() {
			byte[] data = encode();
			return data == null ? null : new String(data, StandardCharsets.UTF_8);
		}

	}

	public static class Message {
		private String objectName;
		private MessageContent content;
		private ConversationType conversationType;
		private String targetId;
		private String senderUserId;
		private int messageId;
		private long sentTime;
		private MessageDirection messageDirection;
		private ReceivedStatus receivedStatus;
		private SentStatus sentStatus;

		public String getObjectName() {
			return objectName;
		}

		public void setObjectName(String objectName) {
			this.objectName = objectName;
		}

		public MessageContent getContent() {
			return content;
		}

		public void setContent(MessageContent content) {
			this.content = content;
		}

		public ConversationType getConversationType() {
			return conversationType;
		}

		public void setConversationType(ConversationType conversationType) {
			this.conversationType = conversationType;
		}

		public String getTargetId() {
			return targetId;
		}

		public void setTargetId(String targetId) {
			this.targetId = targetId;
		}

		public String getSenderUserId() {
			return senderUserId;
		}

		public void setSenderUserId(String senderUserId) {
			this.senderUserId = senderUserId;
		}

		public int getMessageId() {
			return messageId;
		}

		public void setMessageId(int messageId) {
			this.messageId = messageId;
		}

		public long getSentTime() {
			return sentTime;
		}

		public void setSentTime(long sentTime) {
			this.sentTime = sentTime;
		}

		public MessageDirection getMessageDirection() {
			return messageDirection;
		}

		public void setMessageDirection(MessageDirection messageDirection) {
			this.messageDirection = messageDirection;
		}

		public ReceivedStatus getReceivedStatus() {
			return receivedStatus;
		}

		public void setReceivedStatus(ReceivedStatus receivedStatus) {
			this.receivedStatus = receivedStatus;
		}

		public SentStatus getSentStatus() {
			return sentStatus;
		}

		public void setSentStatus(SentStatus sentStatus) {
			this.sentStatus = sentStatus;
		}
	}
}
