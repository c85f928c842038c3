/*
 * Holds one half-day slot's state and its date in both stored and displayed form.
 */
package com.jalriza.doctortree.domain;

import java.io.Serializable;

/**
 * One half-day slot of a schedule day.
 */
public class StoppingAdmissionBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as "-1", the placeholder state, so a slot stays a placeholder until a state is set;
	 * states are Strings and are compared with equals.
	 */
	private String state = "-1"; // -1占位 2可选 3停诊
	private String time; // 日期
	private String showTime; // 显示的日期

	public StoppingAdmissionBean() {
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getShowTime() {
		return showTime;
	}

	public void setShowTime(String showTime) {
		this.showTime = showTime;
	}

}
