package com.jalriza.doctortree.data;

/**
 * Answers a DebugType task locally without the network: an empty successful envelope, tagged
 * with the task's http id, goes straight to factory.response.
 */
public class DebugHttpFactory {

	public static void debugParams(BaseDataTask task, RequestFactory factory) {
		String result = "{\"ret\": true, \"errcode\": 0, \"errmsg\": \"debug " + task.getHttpId()
				+ "\", \"data\": {}}";
		factory.response(result, task);
	}
}
