/*
 * Checks the group discussion chat opened on a question. The test seeds one earlier message under
 * tId q-7 in the server's chat store and opens OnlineDicussChatActivity with the question's data
 * and a non-empty group flag. It waits for that history to show as "name: text", then sends an
 * answer. The answer must be saved after the history and recorded as a problem answer for the same
 * question.
 */
package com.jalriza.doctortree.chat;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.jalriza.doctortree.view.OnlineDicussChatActivity;

import io.rong.imkit.fragment.ConversationFragment;

import org.junit.Test;

import java.util.HashMap;

public class DiscussChatTest extends ChatBase {

	@Test
	public void theFirstAnswerJoinsTheQuestionThenIsSentAndSavedAfterItsHistory() {
		JSONObject old = new JSONObject();
		old.put("tId", "q-7");
		old.put("type", "0");
		old.put("classname", "RC:TxtMsg");
		old.put("content", "咳嗽两周了");
		old.put("fromUserId", "102");
		old.put("targetId", "1");
		old.put("dateTime", "1765000000000");
		server.list("chats").add(old);
		signInWithUsers("1");
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("oppositeId", "102");
		data.put("tId", "q-7");
		data.put("subjoinFromType", "1");
		// The activity reads the HashMap under "data"; oppositeId 102 is the sender of the seeded
		// message, whose name the history line is expected to show.
		Intent i = new Intent(app, OnlineDicussChatActivity.class).putExtra("data", data).putExtra("group", "yes");
		ConversationFragment f = conversation(open(OnlineDicussChatActivity.class, i));
		waitFor(() -> texts(f.getView()).contains("赵强: 咳嗽两周了"));

		say(f, "请做个胸片检查");
		// Two saved rows means the seeded history plus the new answer, so index 1 is the answer,
		// and the newest problemAnswers entry must carry the same tId.
		waitFor(() -> saved("q-7").size() == 2);
		assertEquals("q-7", server.list("problemAnswers").getJSONObject(server.list("problemAnswers").size() - 1).getString("tId"));
		assertEquals("请做个胸片检查", saved("q-7").get(1).getString("content"));
	}
}
