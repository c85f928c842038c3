// Stand-in for the Umeng update SDK (not served by any registry). There is no update service, so
// every check answers "no update" to the registered listener.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	private static final int STATUS_NO_UPDATE = 1;
	private static UmengUpdateListener listener;

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void forceUpdate(Context context) {
		UmengUpdateListener l = listener;
		if (l != null)
			l.onUpdateReturned(STATUS_NO_UPDATE, new UpdateResponse(false));
	}
}
