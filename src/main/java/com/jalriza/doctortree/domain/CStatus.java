/*
 * Holds one status code together with its descriptive text, set through the constructor or the
 * setters; it is serializable so it can be passed or stored as an object.
 */
package com.jalriza.doctortree.domain;

import java.io.Serializable;

/**
 * 状态值与描述的对应关系
 * 
 */
public class CStatus implements Serializable {
	private int status;
	private String staStr;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStaStr() {
		return staStr;
	}

	public void setStaStr(String staStr) {
		this.staStr = staStr;
	}

	public CStatus(int status, String staStr) {
		super();
		this.status = status;
		this.staStr = staStr;
	}
}
