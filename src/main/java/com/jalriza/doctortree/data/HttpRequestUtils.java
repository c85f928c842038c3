/*
 * Sends blocking form POSTs, multipart uploads and GETs over HttpURLConnection, and returns the
 * reply as a String or, for GET, as a buffered HttpEntity. Each public method builds its request,
 * opens the connection through openConnection (method, timeouts, no caching, caller headers),
 * writes any body, reads the reply and disconnects in a finally block. Any exception is printed
 * and turned into a null return, so null stands for both a transport failure and a non-success
 * status. No state is kept between calls apart from the constants.
 */
package com.jalriza.doctortree.data;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Blocking HTTP calls over HttpURLConnection, for code that runs off the UI thread.
 */
public class HttpRequestUtils {

	/**
	 * Used to encode parameters and body text and to decode String replies; the charset the server
	 * declares is not consulted.
	 */
	private static final String CHARSET = "UTF-8";
	/**
	 * Timeouts in milliseconds: a stalled call can block its thread for up to 30 s while
	 * connecting and 60 s for each read.
	 */
	private static final int CONNECT_TIMEOUT = 30 * 1000;
	private static final int READ_TIMEOUT = 60 * 1000;
	/**
	 * Multipart headers and delimiter lines need CRLF line ends.
	 */
	private static final String LINE_END = "\r\n";

	/**
	 * 表单POST
	 * 
	 * @return 响应内容, 失败返回null
	 */
	public static String sendPost(String url, Map<String, String> params, Map<String, String> headers) {
		HttpURLConnection conn = null;
		try {
			// The body is encoded before the connection opens so that its exact byte length is
			// known for fixed-length streaming; params {a: "1 2"} give a=1+2, which is 5 bytes.
			byte[] body = encodeParams(params).getBytes(CHARSET);
			conn = openConnection(url, "POST", headers);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			// Fixed-length mode sends Content-Length and streams without buffering, so exactly
			// body.length bytes must be written or the request fails.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.flush();
			out.close();
			// readBody reads the whole reply before the finally block disconnects, so the returned
			// String is complete.
			return readBody(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * multipart上传: File值作为文件, 其他值作为文本
	 * 
	 * @return 响应内容, 失败返回null
	 */
	public static String sendPostUpload(String url, HashMap<String, Object> params, Map<String, String> headers) {
		HttpURLConnection conn = null;
		try {
			// A new boundary for each request: four dashes followed by the 32 hex digits of a
			// random UUID with its hyphens removed.
			String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
			conn = openConnection(url, "POST", headers);
			conn.setDoOutput(true);
			// Chunked mode is used because the total size, which includes the file contents, is
			// not computed in advance; 8192 is the chunk length.
			conn.setChunkedStreamingMode(8192);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			// The parts must be fully written before readBody, because asking for the response
			// code ends the request body.
			writeMultipart(out, boundary, params);
			out.flush();
			out.close();
			return readBody(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * GET, 参数拼在地址后
	 * 
	 * @return HTTP 200时的响应实体, 否则null
	 */
	public static HttpEntity sendGetEntity(String url, Map<String, String> params, Map<String, String> headers) {
		HttpURLConnection conn = null;
		try {
			String query = encodeParams(params);
			String fullUrl = url;
			if (query.length() > 0) {
				// Joins with & when the URL already has a query and with ? otherwise; a null or
				// empty params map leaves the URL unchanged.
				fullUrl += (url.contains("?") ? "&" : "?") + query;
			}
			conn = openConnection(fullUrl, "GET", headers);
			// Only exactly 200 counts here, unlike readBody, which accepts any 2xx; a 204 or 206
			// reply yields null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			// The whole body is buffered in memory so that the entity stays readable after the
			// finally block disconnects.
			byte[] bytes = readAll(in);
			ByteArrayEntity entity = new ByteArrayEntity(bytes);
			entity.setContentType(conn.getContentType());
			return entity;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Writes each non-null entry as one part, then the closing delimiter. File values become
	 * octet-stream file parts copied in 8 KB blocks, and any other value becomes String.valueOf
	 * text. Null values produce no part, and a null or empty map still yields a body made of only
	 * the closing line.
	 */
	static void writeMultipart(OutputStream out, String boundary, Map<String, Object> params) throws IOException {
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				Object value = entry.getValue();
				if (value == null) {
					continue;
				}
				out.write(("--" + boundary + LINE_END).getBytes(CHARSET));
				if (value instanceof File) {
					File file = (File) value;
					out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
							+ file.getName() + "\"" + LINE_END).getBytes(CHARSET));
					out.write(("Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes(CHARSET));
					InputStream in = new FileInputStream(file);
					try {
						byte[] buf = new byte[8192];
						int len;
						while ((len = in.read(buf)) != -1) {
							out.write(buf, 0, len);
						}
					} finally {
						// Closing in finally releases the file even when a read or write throws
						// partway through the copy.
						in.close();
					}
				} else {
					out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END)
							.getBytes(CHARSET));
					out.write(("Content-Type: text/plain; charset=" + CHARSET + LINE_END + LINE_END).getBytes(CHARSET));
					out.write(String.valueOf(value).getBytes(CHARSET));
				}
				// The CRLF that ends each part's content, required before the next delimiter line.
				out.write(LINE_END.getBytes(CHARSET));
			}
		}
		out.write(("--" + boundary + "--" + LINE_END).getBytes(CHARSET));
	}

	static HttpURLConnection openConnection(String url, String method, Map<String, String> headers)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		conn.setDoInput(true);
		if (headers != null) {
			// Iteration locks on the map itself, so code that changes a shared headers map on
			// another thread must synchronize on the same object.
			synchronized (headers) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					// Entries with a null key or a null value are skipped instead of being sent.
					if (header.getKey() != null && header.getValue() != null) {
						conn.setRequestProperty(header.getKey(), header.getValue());
					}
				}
			}
		}
		return conn;
	}

	/** 响应码为2xx时返回内容, 否则null */
	static String readBody(HttpURLConnection conn) throws IOException {
		// getResponseCode sends the request if it has not been sent yet and may throw; the
		// exception reaches the public caller, which returns null.
		int code = conn.getResponseCode();
		if (code < 200 || code >= 300) {
			return null;
		}
		return new String(readAll(conn.getInputStream()), CHARSET);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * Joins the non-null pairs as URL-encoded key=value separated by &, in the map's iteration
	 * order; {a: "x y", b: null, c: "&"} gives a=x+y and c=%26 joined by &, and b is dropped.
	 */
	private static String encodeParams(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getKey() == null || entry.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
						.append(URLEncoder.encode(entry.getValue(), CHARSET));
			}
		}
		return sb.toString();
	}
}
