// Stand-in for the Umeng feedback SDK (not served by any registry). There is no feedback service
// to open, so starting the feedback screen opens nothing.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void startFeedbackActivity() {
		Log.i("FeedbackAgent", "feedback screen not available in " + context.getPackageName());
	}
}
