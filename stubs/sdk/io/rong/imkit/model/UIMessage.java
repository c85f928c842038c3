// Stand-in for the Rong IM SDK (not served by any registry): a message as the conversation view
// shows it (category, sender's user info, sending flag).
package io.rong.imkit.model;

import io.rong.imlib.RongIMClient;

public class UIMessage extends RongIMClient.Message {
	private String messageCategory;
	private UIUserInfo userInfo;
	private boolean sending;

	public UIMessage() {
	}

	/** Copies a client message for the view. */
	public UIMessage(RongIMClient.Message m) {
		setObjectName(m.getObjectName());
		setContent(m.getContent());
		setConversationType(m.getConversationType());
		setTargetId(m.getTargetId());
		setSenderUserId(m.getSenderUserId());
		setMessageId(m.getMessageId());
		setSentTime(m.getSentTime());
		setMessageDirection(m.getMessageDirection());
		setReceivedStatus(m.getReceivedStatus());
		setSentStatus(m.getSentStatus());
	}

	public String getMessageCategory() {
		return messageCategory;
	}

	public void setMessageCategory(String messageCategory) {
		this.messageCategory = messageCategory;
	}

	public UIUserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UIUserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public boolean isSending() {
		return sending;
	}

	public void setSending(boolean sending) {
		this.sending = sending;
	}
}
