package com.jalriza.doctortree.utils;

import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.data.HttpRequestUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Blocking single-file upload (field "file") with the shared login headers.
 */
public class UploadUtils {

	private static final String FAILURE = "0";

	/**
	 * @return the server path from the response data, or "0" on failure
	 */
	public static String uploadFile(File file, String url) {
		if (file == null || !file.isFile()) {
			return FAILURE;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("file", file);
		Map<String, String> headers = BaseDataTask.getHeaders(null);
		String result = HttpRequestUtils.sendPostUpload(url, params, headers);
		if (result == null) {
			return FAILURE;
		}
		HashMap<String, Object> map = JsonParser.getMapFromJson(result);
		Object ret = map.get("ret");
		Object data = map.get("data");
		if (Boolean.TRUE.equals(ret) && data instanceof String && ((String) data).length() > 0) {
			return (String) data;
		}
		return FAILURE;
	}
}
