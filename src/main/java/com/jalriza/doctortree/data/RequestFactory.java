/*
 * Runs data requests described by BaseDataTask objects, taking each reply from a debug source, a
 * local cache or the network, and handing it back as a parsed ShsResult. The public raiseRequest
 * overloads store the caller's context in mContext and set the task's dialog and error flags, then
 * the private raiseRequest shows a progress dialog and dispatches on the task type. Network tasks
 * go through requestNet and volleyRequest, whose callbacks end in response or onErrResponse. Both
 * end points call task.onResponse and dismiss the dialog in finally blocks. mContext is shared by
 * all later callbacks, so each new call changes the context that pending replies use.
 */
package com.jalriza.doctortree.data;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalriza.doctortree.controller.AppEngine;
import com.jalriza.doctortree.controller.MyVolley;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.domain.ShsVersionInfo;
import com.jalriza.doctortree.utils.DLog;
import com.jalriza.doctortree.utils.Dealer;
import com.jalriza.doctortree.utils.JsonParser;
import com.jalriza.doctortree.utils.ProgressDialogUtils;
import com.jalriza.doctortree.view.BaseActivity;
import com.jalriza.doctortree.view.LoginActivity;
import com.jalriza.widgets.DialogUtils;

import io.rong.imkit.RongIM;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestFactory {

	private static final String TAG = "RequestFactory";
	/**
	 * Overwritten by every public entry point and read when callbacks run, not when the request is
	 * made.
	 */
	private Context mContext;

	/**
	 * Used as the errcode of the reply built when the device is offline; response checks for it to
	 * show the network-specific toast.
	 */
	public static final int ERROR_CODE_NoNet = -100;
	/**
	 * Used as the errcode of the result passed to onResponse for every Volley failure, whatever
	 * the failure kind.
	 */
	public static final int ERROR_CODE_SERVER = -200;
	/**
	 * 重复登陆
	 */
	public static final int ERROR_CODE_REPETITION_LOGIN = -300;
	/**
	 * Filled by parseHeaders from the upgrade-info header and read by response for tasks that ask
	 * for a version check; being static, it is shared by all instances.
	 */
	private static ShsVersionInfo versionInfo = null;

	/**
	 * A single worker thread, so uploads from httpUpload run one at a time in submission order.
	 */
	private static ExecutorService threads = Executors.newFixedThreadPool(1);

	/**
	 * 请求处理
	 * 
	 * @param cContext
	 * @param isShowWaitDialog
	 * @param isShowErrMsg
	 * @param cTask
	 */
	public void raiseRequest(Context cContext, boolean isShowWaitDialog, boolean isShowErrMsg, BaseDataTask cTask) {
		this.mContext = cContext;
		cTask.setShowErrMsg(isShowErrMsg);
		cTask.setShowWaitDialog(isShowWaitDialog);
		raiseRequest(cTask);
	}

	/**
	 * 请求
	 * 
	 * @param cActivity
	 * @param cTask
	 * @param isShowWaitDialog
	 */
	public void raiseRequest(Activity cActivity, BaseDataTask cTask, boolean isShowWaitDialog) {
		this.mContext = cActivity;
		cTask.setShowWaitDialog(isShowWaitDialog);
		// The error-message flag here mirrors the wait-dialog flag, so false turns off both the
		// dialog and the error toasts.
		cTask.setShowErrMsg(isShowWaitDialog);
		raiseRequest(cTask);
	}

	public void raiseRequest(boolean bSaveToQueue, Activity cActivity, BaseDataTask cTask) {
		this.mContext = cActivity;
		// bSaveToQueue only controls the wait dialog; error messages are always on for this
		// overload.
		cTask.setShowWaitDialog(bSaveToQueue);
		cTask.setShowErrMsg(true);
		raiseRequest(cTask);
	}

	/**
	 * 先缓存 再网络
	 * 
	 * @param cContext
	 * @param cTask
	 * @param isShowWaitDialog
	 */
	public void raiseRequestCacheThenNet(Context cContext, BaseDataTask cTask, boolean isShowWaitDialog) {
		try {
			this.mContext = cContext;
			cTask.setShowWaitDialog(isShowWaitDialog);

			// The same task object is dispatched twice, first against the cache and then against
			// the network, with its flags changed between the two dispatches.
			cTask.setTaskType(BaseDataTask.TaskType.CacheType);
			raiseRequest(cTask);

			cTask.setShowErrMsg(true);
			// Caching is enabled only for the network pass, so a successful reply refreshes the
			// cache through updateCache.
			cTask.setSaveCacheEnable(true);
			cTask.setTaskType(BaseDataTask.TaskType.WebType);
			raiseRequest(cTask);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 先缓存 再网络
	 * 
	 * @param cActivity
	 * @param cTask
	 * @param isShowWaitDialog
	 */
	public void raiseRequestCacheThenNet(Activity cActivity, BaseDataTask cTask, boolean isShowWaitDialog) {
		// A null activity skips both passes, so the task never gets a callback.
		if (cActivity != null) {
			raiseRequestCacheThenNet((Context) cActivity, cTask, isShowWaitDialog);
		}
	}

	/**
	 * 页面请求
	 * 
	 * @param cActivity
	 * @param cTask
	 */
	public void raiseRequest(Activity cActivity, BaseDataTask cTask) {
		this.mContext = cActivity;
		raiseRequest(cTask);
	}

	/**
	 * 任务处理
	 * 
	 * @param cTask
	 */
	private void raiseRequest(BaseDataTask cTask) {
		try {
			if (mContext != null) {
				if (cTask.isShowWaitDialog()) {
					// The dialog needs an Activity; a plain Context still dispatches the task
					// without one.
					if (mContext instanceof Activity) {
						ProgressDialogUtils.showProgressDialog((Activity) mContext);
					}
				}
			}
			switch (cTask.getTaskType()) {
			case DebugType:
				DebugHttpFactory.debugParams(cTask, this);
				break;
			case CacheType:
				// Without a context the cache lookup is skipped and no response reaches the task.
				if (mContext != null) {
					CacheFactory.getCache(cTask, this, mContext);
				}
				break;
			case WebType:
				requestNet(cTask);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 网络请求
	 * 
	 * @param cTask
	 */
	private void requestNet(BaseDataTask cTask) {

		// Records the most recent network task in a global static field.
		AppEngine.currentTask = cTask;
		if (!isNetworkConnected(mContext)) {

			// The offline reply goes through response like a real reply, so the caller still gets
			// onResponse; its errcode -100 matches ERROR_CODE_NoNet, and with ret false
			// updateCache will not store it.
			String result = "{'errcode': -100,'errmsg': '', 'data': {},'ret': false}";
			response(result, cTask);

		} else {
			volleyRequest(cTask);
		}
	}

	/**
	 * Android-Volley方式请求
	 * 
	 * @param cTask
	 */
	private void volleyRequest(final BaseDataTask cTask) {

		RequestQueue queue = MyVolley.getRequestQueue();
		String url = cTask.getUrl();
		int method = cTask.getMethod();
		Request<String> request = null;

		// 60,000 ms. With one retry and a backoff multiplier of 1.0, Volley adds timeout times
		// multiplier on each retry, so the second attempt gets 120,000 ms.
		int socketTimeout = 1 * 60 * 1000;// 超过1分钟，请求没结果，则主动停止请求
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
		// Only StringType builds a request.
		switch (cTask.getWebType()) {
		case StringType:
			request = new StringRequest(method, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String result) {
					response(result, cTask);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					onErrResponse(error, cTask);
				}
			}) {
				// 请求参数
				@SuppressWarnings("unchecked")
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					// The task's parameter object is cast unchecked; Volley form-encodes this map
					// as the body for methods that send one.
					return (Map<String, String>) cTask.getParam();
				}

				// 请求头
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					if (mContext != null) {
						params.putAll(BaseDataTask.getHeaders(mContext));
					}
					// Task headers are added after the shared ones, so a task value replaces a
					// shared value with the same key.
					params.putAll(cTask.getHeaders());
					return params;
				}

				// 解析响应头
				@Override
				protected Response<String> parseNetworkResponse(NetworkResponse response) {
					// Runs on Volley's network thread before delivery to the main thread, so
					// versionInfo is updated before response reads it.
					parseHeaders(cTask, response);
					return super.parseNetworkResponse(response);
				}

			};
			break;
		default:
			break;
		}
		// 设置重试策略
		request.setRetryPolicy(policy);
		queue.add(request);
	}

	/**
	 * 处理响应结果
	 * 
	 * @param result
	 * @param cTask
	 */
	public ShsResult response(String result, BaseDataTask cTask) {
		ShsResult shs = new ShsResult();
		try {

			if (result == null) {
				if (cTask.isShowWaitDialog()) {
					ProgressDialogUtils.dismissProgressDialog();
				}
				// This return still passes through finally, so the task receives an empty
				// ShsResult.
				return shs;
			}

			switch (cTask.getTaskType()) {
			case DebugType:
				DLog.i(TAG, "测试数据:url=" + cTask.getUrl() + ",method=" + cTask.getMethod() + ",params:"
						+ cTask.getParam() + ",header:" + cTask.getHeaders() + ",result=" + result);
				break;
			case CacheType:
				DLog.i(TAG, "缓存数据:url=" + cTask.getUrl() + ",method=" + cTask.getMethod() + ",params:"
						+ cTask.getParam() + ",header:" + cTask.getHeaders() + ",result=" + result);
				break;
			case WebType:
				DLog.i(TAG, "网络请求信息:url=" + cTask.getUrl() + ",method=" + cTask.getMethod() + ",params:"
						+ cTask.getParam() + ",header:" + cTask.getHeaders() + ",result=" + result);
				break;
			default:
				break;
			}

			try {
				if (cTask.isSaveCacheEnable()) {
					// Only network replies are written; a reply that came from the cache is not
					// written back.
					if (cTask.getTaskType().equals(BaseDataTask.TaskType.WebType)) {
						updateCache(result, cTask);
					}
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}

			try {
				// A bare body of 2 means the account logged in elsewhere. The dialog is skipped on
				// LoginActivity itself, and parsing is skipped, but finally still delivers an
				// empty ShsResult.
				if ("2".equals(result)) {

					if (mContext instanceof Activity) {
						Activity mActivity = (Activity) mContext;
						if (mActivity != null && mActivity.getClass() != LoginActivity.class) {
							DialogUtils.showDialog(mActivity, "提示", "此账号在其他终端登录(重新登录后，其他终端将下线)", "重新登录", "",
									new LogoutWithoutNetRequestLis(), null, false);
						}
					}
					return shs;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			shs = formatShsResult(result);

			try {
				if (mContext instanceof Activity) {
					if (cTask.isCheckVerson()) {
						// Uses whatever version info the most recent response header supplied.
						Dealer.checkVersion(versionInfo, (Activity) mContext);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (!shs.isRet()) {
				if (mContext != null) {
					// The no-network toast is shown even when isShowErrMsg is false; other
					// failures show errmsg only when that flag is set and the message is
					// non-empty.
					if (shs.getErrcode() == RequestFactory.ERROR_CODE_NoNet) {
						Toast.makeText(mContext, "网络信号不给力,建议检查网络", Toast.LENGTH_SHORT).show();
					} else {

						if (cTask.isShowErrMsg()) {
							String errormsg = shs.getErrmsg();
							if (!TextUtils.isEmpty(errormsg)) {
								Toast.makeText(mContext, errormsg, Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each step has its own catch, so an exception thrown by the task's callback still
			// lets the dialog be dismissed.
			try {
				cTask.onResponse(shs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (cTask.isShowWaitDialog()) {
					ProgressDialogUtils.dismissProgressDialog();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return shs;
	}

	/**
	 * 格式化返回结果
	 * 
	 * @param result
	 */
	private ShsResult formatShsResult(String result) {
		ShsResult shs = new ShsResult();
		try {
			// A null or empty body returns a default ShsResult.
			if (result != null && !result.equals("")) {

				HashMap<String, Object> map = JsonParser.getMapFromJson(result);

				Object returnValue = map.get("ret");
				// ret must be a real Boolean; a string such as "true" gives false.
				if (returnValue != null && returnValue instanceof Boolean) {
					shs.setRet((Boolean) returnValue);
				} else {
					shs.setRet(false);
				}
				Object erroCode = map.get("errcode");
				if (erroCode != null) {
					// Converted through its string form, so 0 and "0" both give 0. A non-numeric
					// value throws and is caught, leaving ret set but errcode, errmsg and data at
					// their defaults.
					shs.setErrcode(Integer.valueOf("" + erroCode));
				} else {
					shs.setErrcode(-1);
				}
				Object errorMsg = map.get("errmsg");
				if (errorMsg != null) {
					shs.setErrmsg(errorMsg.toString());
				} else {
					shs.setErrmsg(null);
				}

				Object data = map.get("data");

				shs.setData(data);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return shs;
	}

	/**
	 * 出错处理
	 * 
	 * @param error
	 * @param cTask
	 */
	private void onErrResponse(final VolleyError error, final BaseDataTask cTask) {
		try {

			if (error instanceof VolleyError) {
				error.printStackTrace();
				DLog.i(TAG, error.toString());

				if (mContext != null) {
					if (cTask.isShowErrMsg()) {
						// Server, auth and parse errors show no toast. NoConnectionError is tested
						// before NetworkError because Volley makes it a subclass of NetworkError.
						if (!(error instanceof ServerError) && !(error instanceof AuthFailureError)
								&& !(error instanceof ParseError)) {
							if (error instanceof NoConnectionError) {
								Toast.makeText(mContext, "连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
							} else if (error instanceof TimeoutError) {
								Toast.makeText(mContext, "连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
							} else if (error instanceof NetworkError) {
								Toast.makeText(mContext, "当前网络环境不稳定，请稍后再试", Toast.LENGTH_SHORT).show();
							}
						}

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			try {
				ShsResult shs = new ShsResult(ERROR_CODE_SERVER, "", "", false);
				cTask.onResponse(shs);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			// Not wrapped in its own catch, unlike in response.
			if (cTask.isShowWaitDialog()) {
				ProgressDialogUtils.dismissProgressDialog();
			}
		}
	}

	/**
	 * 解析请求头
	 * 
	 * @param iTask
	 * @param response
	 */
	private void parseHeaders(BaseDataTask iTask, NetworkResponse response) {
		try {
			Map<String, String> headers = response.headers;
			String info = headers.get("upgrade-info");
			String authfailinfo = headers.get("authfailinfo");
			// A non-numeric value throws here and is caught, which also skips the upgrade-info
			// parsing below.
			if (authfailinfo != null) {
				BaseActivity.authfailinfo = Integer.parseInt(authfailinfo);
			}

			if (info != null) {
				ShsVersionInfo vInfo = JSON.parseObject(info, ShsVersionInfo.class);
				BaseActivity.versionInfo = vInfo;
				// BaseActivity and this class end up holding the same parsed object.
				versionInfo = BaseActivity.versionInfo;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses the body a second time and stores it only when ret is true, so error replies never
	 * overwrite cached data.
	 */
	public void updateCache(Object result, BaseDataTask task) {
		try {
			if (result instanceof String) {

				if (mContext != null) {
					ShsResult shsValue = formatShsResult((String) result);
					if (shsValue != null && shsValue.isRet()) {
						CacheFactory.putCache(task, mContext, (String) result);
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isNetworkConnected(Context context) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		// No active network gives false.
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}
		return false;
	}

	/**
	 * Sends the task's parameters in a POST through HttpRequestUtils on the worker thread instead
	 * of Volley, ignoring the task type, then posts the result back to the UI thread so response
	 * can show toasts and dialogs.
	 */
	public void httpUpload(final Activity activity, boolean isdeal, final BaseDataTask task) {
		try {
			this.mContext = activity;
			task.setShowWaitDialog(isdeal);
			task.setShowErrMsg(isdeal);

			if (!isNetworkConnected(mContext)) {
				// Same offline reply as requestNet, written with double quotes.
				String result = "{\"errcode\": -100,\"errmsg\":\"\", \"data\": {},\"ret\": false}";
				response(result, task);
			} else {

				if (task.isShowWaitDialog()) {
					ProgressDialogUtils.showProgressDialog((Activity) mContext);
				}
				threads.execute(new Runnable() {

					@SuppressWarnings({ "unchecked", "rawtypes" })
					@Override
					public void run() {

						Map<String, String> header = new HashMap<String, String>();
						// Reads the shared mContext field when the job runs; only the shared
						// headers are sent, not cTask.getHeaders().
						header.putAll(BaseDataTask.getHeaders(mContext));
						final String result = HttpRequestUtils.sendPostUpload(task.getUrl(), (HashMap) task.getParam(), header);

						try {
							// Delivery depends on the activity passed in, not on mContext.
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									response(result, task);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Closes the activities held by AppEngine, clears stored login data, opens LoginActivity from
	 * the current mContext and disconnects the RongIM client when one exists.
	 */
	public class LogoutWithoutNetRequestLis implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			AppEngine.destroyActivity();
			BaseActivity.clearLoginInfo(mContext);
			Intent intent = new Intent(mContext, LoginActivity.class);
			mContext.startActivity(intent);
			

			if (RongIM.getInstance() != null) {
				RongIM.getInstance().disconnect(false);
			}

		}
	}
}
