/*
 * Holds the version string, change text and update level of an available upgrade.
 */
package com.jalriza.doctortree.domain;

/**
 * Version info parsed from the upgrade-info response header.
 * updatelevel: 1 每天提示一次, 2 首页首次提示, 3 强制更新.
 */
public class ShsVersionInfo {

	private String version;
	private String detail;
	/**
	 * The int default 0 is none of the levels 1 to 3 listed above.
	 */
	private int updatelevel;

	public ShsVersionInfo() {
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public int getUpdatelevel() {
		return updatelevel;
	}

	public void setUpdatelevel(int updatelevel) {
		this.updatelevel = updatelevel;
	}
}
