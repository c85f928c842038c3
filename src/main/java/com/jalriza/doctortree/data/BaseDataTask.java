package com.jalriza.doctortree.data;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.SharedPreferencesHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One request as RequestFactory drives it: url, method, params, headers and the callback.
 * Subclasses live inside screens, so this class declares no name a screen method could be
 * shadowed by; everything but the request contract is private.
 */
public abstract class BaseDataTask {

	/** 调试数据 / 缓存数据 / 网络请求 */
	public enum TaskType {
		DebugType, CacheType, WebType
	}

	/** 网络请求结果类型 */
	public enum WebType {
		StringType
	}

	/** Header names shared by every request after login. */
	private static final String HEADER_TOKEN = "shstoken";
	private static final String HEADER_CLIENT = "client";

	/**
	 * Shared request headers (shstoken, client). Read on the Volley and upload threads, so the
	 * map is synchronized. The live object is returned: clearLoginInfo clears it.
	 */
	private static final Map<String, String> sharedHeaders = Collections
			.synchronizedMap(new HashMap<String, String>());

	protected TaskType taskType = TaskType.WebType;
	private WebType mWebType = WebType.StringType;
	private boolean mShowWaitDialog = false;
	private boolean mShowErrMsg = true;
	private boolean mSaveCacheEnable = false;

	public BaseDataTask() {
		super();
	}

	public BaseDataTask(WebType type) {
		super();
		if (type != null) {
			this.mWebType = type;
		}
	}

	/** 请求地址 */
	public abstract String getUrl();

	/** 请求结果 */
	public abstract void onResponse(ShsResult shs);

	/** 请求参数, 默认无参数 */
	public Map<String, ? extends Object> getParam() {
		return new HashMap<String, Object>();
	}

	/** 请求方式, 默认POST */
	public int getMethod() {
		return Request.Method.POST;
	}

	/** 本请求自己的头信息, 在共享头信息之后加入 */
	public Map<String, String> getHeaders() {
		return new HashMap<String, String>();
	}

	/**
	 * 共享头信息. When the token is not in memory yet it is loaded, with the client id, from
	 * the stored preferences (saved there at login).
	 */
	public static Map<String, String> getHeaders(Context context) {
		if (context != null && TextUtils.isEmpty(sharedHeaders.get(HEADER_TOKEN))) {
			SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(context);
			String token = (String) prefs.get(HEADER_TOKEN, "");
			String client = (String) prefs.get(HEADER_CLIENT, "");
			if (!TextUtils.isEmpty(token)) {
				sharedHeaders.put(HEADER_TOKEN, token);
			}
			if (!TextUtils.isEmpty(client)) {
				sharedHeaders.put(HEADER_CLIENT, client);
			}
		}
		return sharedHeaders;
	}

	/** 设置共享头信息 (memory only; callers save them to preferences themselves) */
	public void setHeader(Map<String, String> headers) {
		if (headers != null) {
			sharedHeaders.putAll(headers);
		}
	}

	public TaskType getTaskType() {
		return taskType;
	}

	public void setTaskType(TaskType taskType) {
		this.taskType = taskType;
	}

	public WebType getWebType() {
		return mWebType;
	}

	public boolean isShowWaitDialog() {
		return mShowWaitDialog;
	}

	public void setShowWaitDialog(boolean showWaitDialog) {
		this.mShowWaitDialog = showWaitDialog;
	}

	public boolean isShowErrMsg() {
		return mShowErrMsg;
	}

	public void setShowErrMsg(boolean showErrMsg) {
		this.mShowErrMsg = showErrMsg;
	}

	public boolean isSaveCacheEnable() {
		return mSaveCacheEnable;
	}

	public void setSaveCacheEnable(boolean saveCacheEnable) {
		this.mSaveCacheEnable = saveCacheEnable;
	}

	/** 是否检查版本更新 */
	public boolean isCheckVerson() {
		return true;
	}

	/** 调试数据编号 (DebugHttpFactory) */
	public int getHttpId() {
		return 0;
	}

	/** 请求出错 */
	public void onError(VolleyError error) {
	}
}
