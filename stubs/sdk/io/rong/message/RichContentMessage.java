// Stand-in for the Rong IM SDK (not served by any registry): the image-and-text message body.
// Its encoded form (also its push content) is the JSON {title, content, imageUri, extra}.
package io.rong.message;

import io.rong.imlib.RongIMClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class RichContentMessage extends RongIMClient.MessageContent {
	private final String title;
	private final String content;
	private final String imageUrl;
	private String extra;

	public RichContentMessage(String title, String content, String imageUrl) {
		this.title = title;
		this.content = content;
		this.imageUrl = imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	@Override
	public byte[] encode() {
		JSONObject json = new JSONObject();
		try {
			json.put("title", title);
			json.put("content", content);
			json.put("imageUri", imageUrl);
			json.put("extra", extra);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}
}
