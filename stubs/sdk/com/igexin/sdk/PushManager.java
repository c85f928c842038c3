// Stand-in for the Getui push SDK (not served by any registry). There is no push service: the
// pushes themselves are the broadcasts the app's PushReceiver gets ("action" 10001 with
// "payload", "taskid", "messageid"). Each feedback the app sends back is recorded in FEEDBACK,
// which tests may read.
package com.igexin.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PushManager {
	private static final PushManager instance = new PushManager();

	/** Every sendFeedbackMessage call, in order. */
	public static final List<Feedback> FEEDBACK = Collections.synchronizedList(new ArrayList<Feedback>());

	private Context context;

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		this.context = context.getApplicationContext();
	}

	public boolean isInitialized() {
		return context != null;
	}

	public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
		FEEDBACK.add(new Feedback(taskId, messageId, actionId));
		return true;
	}

	public static class Feedback {
		public final String taskId;
		public final String messageId;
		public final int actionId;

		public Feedback(String taskId, String messageId, int actionId) {
			this.taskId = taskId;
			this.messageId = messageId;
			this.actionId = actionId;
		}

		@Override
		public String toString() {
			return "Feedback[" + taskId + ", " + messageId + ", " + actionId + "]";
		}
	}
}
