// Stand-in for the Umeng share SDK (not served by any registry): what a finished share reports.
package com.umeng.socialize.bean;

public class SocializeEntity {
	private final String descriptor;
	private final SHARE_MEDIA platform;

	public SocializeEntity(String descriptor, SHARE_MEDIA platform) {
		this.descriptor = descriptor;
		this.platform = platform;
	}

	public String getDescriptor() {
		return descriptor;
	}

	public SHARE_MEDIA getPlatform() {
		return platform;
	}

	@Override
	public String toString() {
		return "SocializeEntity[" + descriptor + ", " + platform + "]";
	}
}
