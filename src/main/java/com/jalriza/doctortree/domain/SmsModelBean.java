/*
 * Holds one SMS template's id, title and body text as a Serializable bean.
 */
package com.jalriza.doctortree.domain;

import java.io.Serializable;

/**
 * SMS template row; travels in an Intent as Serializable.
 */
public class SmsModelBean implements Serializable {

	/**
	 * Fixed explicitly so that serialization does not compute an id from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String content;

	public SmsModelBean() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
