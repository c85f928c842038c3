/*
 * Sends the push broadcast with an action, a payload, a task id and a message id to the app. It
 * then checks that the receiver answers the push client with exactly one new feedback entry. That
 * entry must carry the same task and message ids and the action id 90001.
 */
package com.jalriza.doctortree.chat;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.igexin.sdk.PushManager;
import com.jalriza.doctortree.RoboBase;

import org.junit.Test;

public class PushReceiverTest extends RoboBase {

	@Test
	public void aPushIsAcknowledgedToThePushClient() {
		int before = PushManager.FEEDBACK.size();
		Intent push = new Intent("com.igexin.sdk.action.doctortree").setPackage(app.getPackageName());
		push.putExtra("action", 10001);
		push.putExtra("payload", "{\"sendName\":\"王芳\",\"content\":\"新消息\"}".getBytes());
		push.putExtra("taskid", "task-1");
		push.putExtra("messageid", "msg-1");
		app.sendBroadcast(push);
		settle();
		assertEquals(before + 1, PushManager.FEEDBACK.size());
		PushManager.Feedback f = PushManager.FEEDBACK.get(before);
		assertEquals("task-1 msg-1 90001", f.taskId + " " + f.messageId + " " + f.actionId);
	}
}
