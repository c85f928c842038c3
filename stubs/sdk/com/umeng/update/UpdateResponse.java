// Stand-in for the Umeng update SDK (not served by any registry): the result of an update check.
package com.umeng.update;

public class UpdateResponse {
	public final boolean hasUpdate;

	public UpdateResponse(boolean hasUpdate) {
		this.hasUpdate = hasUpdate;
	}
}
