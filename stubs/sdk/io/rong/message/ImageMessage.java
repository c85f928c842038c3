// Stand-in for the Rong IM SDK (not served by any registry): the image message body (a
// thumbnail Uri and the remote full-size Uri).
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.RongIMClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class ImageMessage extends RongIMClient.MessageContent {
	private final Uri thumUri;
	private final Uri remoteUri;
	private String extra;

	private ImageMessage(Uri thumUri, Uri remoteUri) {
		this.thumUri = thumUri;
		this.remoteUri = remoteUri;
	}

	public static ImageMessage obtain(Uri thumUri, Uri remoteUri) {
		return new ImageMessage(thumUri, remoteUri);
	}

	public Uri getThumUri() {
		return thumUri;
	}

	public Uri getRemoteUri() {
		return remoteUri;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	@Override
	public byte[] encode() {
		JSONObject json = new JSONObject();
		try {
			json.put("thumUri", thumUri == null ? null : thumUri.toString());
			json.put("imageUri", remoteUri == null ? null : remoteUri.toString());
			json.put("extra", extra);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}
}
