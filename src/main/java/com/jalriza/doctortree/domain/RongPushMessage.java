package com.jalriza.doctortree.domain;

import io.rong.imlib.RongIMClient;

/**
 * Push message of the chat service; BaseActivity only tells it apart from other message content.
 * It carries no fields, so it encodes to an empty JSON object.
 */
public class RongPushMessage extends RongIMClient.MessageContent {

	public RongPushMessage() {
	}

	@Override
	public byte[] encode() {
		return "{}".getBytes();
	}
}
