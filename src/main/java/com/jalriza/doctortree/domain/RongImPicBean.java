package com.jalriza.doctortree.domain;

import java.io.Serializable;

/**
 * A picture of a chat (chat/imageList.json); the list travels in an Intent as Serializable.
 */
public class RongImPicBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String imageBigUrl;

	public String getImageBigUrl() {
		return imageBigUrl;
	}

	public void setImageBigUrl(String imageBigUrl) {
		this.imageBigUrl = imageBigUrl;
	}
}
