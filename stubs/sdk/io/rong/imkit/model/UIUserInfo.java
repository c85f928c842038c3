// Stand-in for the Rong IM SDK (not served by any registry): the kit's view of a user.
package io.rong.imkit.model;

import io.rong.imlib.RongIMClient;

public class UIUserInfo extends RongIMClient.UserInfo {

	public UIUserInfo(RongIMClient.UserInfo info) {
		super(info.getUserId(), info.getName(), info.getPortraitUri());
	}
}
