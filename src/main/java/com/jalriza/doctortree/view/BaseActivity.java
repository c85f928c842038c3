/*
 * Base class for the app's screens. On creation it hides the title bar, locks portrait
 * orientation, creates a RequestFactory and a preferences helper, and registers itself with
 * AppEngine. onResume and onPause report page start and end to MobclickAgent. The logged-in doctor
 * lives in a static field shared by all screens and is mirrored as JSON under the preferences key
 * userInfo: getDoctor reloads it lazily, and setDoctor writes both, which LoadDoctorInfoTask and
 * clearLoginInfo rely on. It also routes the back key and the title-bar back button to onReturn,
 * hides the keyboard on taps outside a focused EditText, and connects to Rong IM with a token.
 */
package com.jalriza.doctortree.view;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.controller.AppEngine;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.data.RequestFactory;
import com.jalriza.doctortree.domain.CDoctor;
import com.jalriza.doctortree.domain.RongPushMessage;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.domain.ShsVersionInfo;
import com.jalriza.doctortree.utils.ProgressDialogUtils;
import com.jalriza.doctortree.utils.SharedPreferencesHelper;
import com.jalriza.doctortree.widget.CNavigationBar;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class BaseActivity  extends FragmentActivity {
	
	/**
	 * Set to this in onCreate; LoadDoctorInfoTask uses it to reach preferences, so it is null if
	 * used before onCreate.
	 */
	protected Activity mActivity;
	public static int authfailinfo=0;
	/**
	 * Written only at the end of a successful LoadDoctorInfoTask response, after the callback has
	 * run, so an exception from parsing or from the callback leaves it unchanged; nothing in this
	 * class sets it back to false.
	 */
	public boolean flag = false;  ///记录doctor数据是否已成功更新
	/**
	 * Static, so one value is shared by every activity in the process; null means it has not been
	 * loaded yet or setDoctor(null) was called.
	 */
	private static CDoctor mDoctor;  ///记录登录后返回doctor数据
	/**
	 * Written from the connect callbacks in loginRongY and read through getRongYLoginStatus.
	 */
	private static int rongYLoginStatus = -9; // 融云连接状态，-9为默认状态，0 已连接，-1 连接失败
	/**
	 * Cache for getVersionName. It stays empty when the package lookup fails, so the next call
	 * tries again.
	 */
	public static String versionName = "";

	/** 服务器手机版本信息 **/
	public static ShsVersionInfo versionInfo = null;

	/**
	 * Assigned in onCreate; loginRongY writes the Rong token through it.
	 */
	public SharedPreferencesHelper shared = null;

	/**
	 * Created in onCreate, so subclasses may raise requests only after calling super.onCreate.
	 */
	protected RequestFactory requestFactory;

	/**
	 * @Fields LoadDoctorInfoTask : 更新doctor.
	 */
	public class LoadDoctorInfoTask extends BaseDataTask {

		/**
		 * Optional; a null callback simply skips the notification step.
		 */
		private UserCallBack back = null;

		public LoadDoctorInfoTask(UserCallBack back) {
			super();
			this.back = back;
		}

		@Override
		public String getUrl() {
			return ConstantsValue.GET_DOCTOR;
		}

		@Override
		public void onResponse(ShsResult shs) {
			try {
				// Handles the reply to the GET_DOCTOR request. getData is turned back into JSON
				// and parsed as CDoctor, because fastjson delivers it as a generic object.
				// setDoctor runs before the callback, so a callback that calls getDoctor already
				// sees the new doctor. Any exception, including a null result, is caught and
				// printed, which leaves the previous doctor in place.
				if (shs.isRet() && shs.getData() != null) {
					// 获取doctor详细信息
					String resultJson = JSON.toJSONString(shs.getData());
					CDoctor doctor = JSON.parseObject(resultJson,
							CDoctor.class);
					// 更新上下文的doctor，并存入本地
					setDoctor(doctor,getApplicationContext());
					//将doctor里面的头像单独保存
					SharedPreferencesHelper.getInstance(mActivity).put("photo", doctor.getPortrait());
					// 进行更新回调
					if (back != null) {
						back.callBack();
					}
					// Always true at this point, since the enclosing check already required isRet.
					flag = shs.isRet();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Implemented by callers of loadAndUpdateDocInfo to react once the doctor has been refreshed
	 * and saved.
	 */
	public interface UserCallBack {
		public void callBack();
	}

	/**
	 * (non-Javadoc)
	 *
	 * @param savedInstanceState
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before any content is set; subclasses call setContentView
		// after super.onCreate, which keeps that order. Failures in this setup are caught and
		// printed rather than thrown.
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉Activity上面的标题栏
			mActivity = this;
			requestFactory = new RequestFactory();
			shared = SharedPreferencesHelper.getInstance(this);

			// 设置竖屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			AppEngine.addActivity(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		try {
			super.onResume();
			// 友盟统计
			MobclickAgent.onPageStart(getClass().getName());
			MobclickAgent.onResume(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		try {
			super.onPause();
			// 友盟统计
			MobclickAgent.onPageEnd(getClass().getName());
			MobclickAgent.onPause(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * (non-Javadoc)
	 *
	 * @param layoutResID
	 * @see android.app.Activity#setContentView(int)
	 */
	
	@Override
	public void setContentView(int layoutResID) {
		// After inflating, it looks for a CNavigationBar with id cnb_titlebar and wires its back
		// item to onReturn. Layouts without that view are left as they are.
		super.setContentView(layoutResID);
		View view = findViewById(R.id.cnb_titlebar);
		if (view != null && view instanceof CNavigationBar) {
			CNavigationBar cnb = (CNavigationBar) view;
			// 3：返回按钮
			cnb.setOnItemclickListner(3, 0,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							onReturn();
						}
					});
		}
	}

	/**
	 * 返回
	 */
	public void onReturn() {
		// Both the back key and the title-bar back button end here, so a subclass can override
		// this one method to change both.
		finish();
	}

	/**
	 * (non-Javadoc)
	 *
	 * @param keyCode
	 * @param event
	 * @return
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default back handling does not also run;
		// all other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.onReturn();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 汉字提示
	 *
	 * @param ob
	 */
	public void toast(Object ob) {
		toast(ob, this);
	}

	/**
	 *
	 * @param ob
	 * @param context
	 */
	public static final void toast(Object ob, Context context) {
		// Nothing is shown for null or for an object whose toString is empty. For example,
		// toast("") does nothing, while toast(5) shows "5".
		if (ob != null && !TextUtils.isEmpty(ob.toString()))
			Toast.makeText(context, ob.toString(), Toast.LENGTH_SHORT).show();
	}

	/**
	 * 获取当前登录用户的信息
	 *
	 * @return
	 */
	public CDoctor getDoctor() {
		return getDoctor(this);
	}

	/**
	 * 获取当前登录用户的信息
	 *
	 * @param context
	 * @return
	 */
	public static CDoctor getDoctor(Context context) {
		try {
			// 如果内存中没有doctor的信息，则试着从本地文件读取
			if (BaseActivity.mDoctor == null) {
				String json = (String) SharedPreferencesHelper.getInstance(
						context).get("userInfo", "");
				if (json != null && !json.equals("")) {
					//把json转换为CDoctor对象
					BaseActivity.mDoctor = JSON
							.parseObject(json, CDoctor.class);
			    }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns the static value even if reading or parsing threw, in which case it is whatever
		// was there before.
		return BaseActivity.mDoctor;
	}

	/**
	 * 设置当前登录用户的信息
	 *
	 * @param doctor
	 * @param context
	 */
	public static void setDoctor(CDoctor doctor, Context context) {
		try{
			// Memory is updated before the JSON write, so if serialization or saving throws, the
			// in-memory doctor has still changed.
			BaseActivity.mDoctor = doctor;
			// 同步保存到本地
			String json = JSON.toJSONString(doctor);
			SharedPreferencesHelper.getInstance(context).put("userInfo", json);
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	/**
	 * 点击输入框外部时隐藏软键盘（聊天页面除外）.(non-Javadoc)
	 *
	 * @see android.app.Activity#dispatchTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try{
			// Acts only on ACTION_DOWN. The class check is exact equality, so only
			// OnlineChatActivity itself is exempt. super.dispatchTouchEvent always runs, so the
			// touch still reaches its target.
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				View v = getCurrentFocus();
				if (!this.getClass().equals(OnlineChatActivity.class) && isShouldHideInput(v, ev)) {
		        	hideSoftInput(v.getWindowToken());
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 判断当前焦点是EditText且点击位置在其区域之外。
	 *
	 * @param v
	 * @param event
	 * @return
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		// Builds the focused EditText's box from its window location and size. For example, at
		// (20,100) with size 200x50 the box is x 20..220 and y 100..150: a touch at (30,120)
		// returns false and one at (30,200) returns true. The bounds are strict, so a touch
		// exactly on an edge counts as outside. A null or non-EditText view returns false.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 点击EidtText外部，键盘消失。
	 *
	 * @param token
	 */
	private void hideSoftInput(IBinder token) {
		// A null token means the view is not attached to a window, and then there is nothing to
		// hide.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 加载并且更新doc
	 */
	public void loadAndUpdateDocInfo() {
		// Refreshes the doctor silently, with no progress dialog and no callback.
		loadAndUpdateDocInfo(false,null);
	}

	/**
	 * 加载并且更新doc
	 *
	 * @param showDialog
	 * @param back
	 *            加载后回调
	 */
	public void loadAndUpdateDocInfo(boolean showDialog, UserCallBack back) {
		// The request's reply is handled by LoadDoctorInfoTask.onResponse, which saves the doctor
		// and then calls back.
		requestFactory.raiseRequest(this, new LoadDoctorInfoTask(back),
				showDialog);
	}

	/**
	 * 获取融云登陆状态
	 * @return
	 */
	public int getRongYLoginStatus() {
		return rongYLoginStatus;
	}

	/**
	 * Assigned in loginRongY whenever a non-empty token is given.
	 */
	private NotificationManager notificationManager;
	/**
	 * 连接融云
	 *
	 * @param result
	 *            融云token
	 */
	public void loginRongY(final String result) {
		try {
			// A null or empty token does nothing: no token is saved, no dialog is shown and the
			// status is unchanged.
			if (result != null && !result.equals("")) {
				//聊天通知栏
				notificationManager = (NotificationManager) getSystemService(Activity.NOTIFICATION_SERVICE);
				//sharedPreferencesHelper 本地保存
				shared.put("rongToken", result);// 保存 本地
				//请求连接rong
				ProgressDialogUtils.showProgressDialog(this);
				// The progress dialog shown just before this is dismissed in both callbacks. The
				// token is saved to preferences before connecting, whatever the outcome.
				RongIM.connect(result, new RongIMClient.ConnectCallback() {
					@Override
					public void onSuccess(String s) {  //连接成功
						// The receive listener is installed only after a successful connection.
						rongYLoginStatus = 0;
						ProgressDialogUtils.dismissProgressDialog();
						//定义接收监听
						RongIM.getInstance().setReceiveMessageListener(
								new RongIM.OnReceiveMessageListener() {

									@Override
									public void onReceived(
											RongIMClient.Message message, int i) {
										try {
											Log.d("Receive:",
													message.getObjectName());
											boolean isPushMessage = message.getContent() instanceof RongPushMessage;
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
						Log.e("rong", "Login successfully.");
					}
					@Override
					public void onError(RongIMClient.ConnectCallback.ErrorCode errorCode) { //连接错误
						Log.e("rong", "Login failed.");
						// A failed connect records -1, which getRongYLoginStatus then reports.
						rongYLoginStatus = -1;
					    ProgressDialogUtils.dismissProgressDialog();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the version name once and keeps it in the static cache; later calls return the cached
	 * string.
	 */
	public static String getVersionName(Context context) {
		if (!TextUtils.isEmpty(versionName))
			return versionName;
		try {
			// 获取Packagemanager的实例
			PackageManager packageManager = context.getPackageManager();
			// 得到PackageInfo对象
			PackageInfo packInfo;
			packInfo = packageManager.getPackageInfo(context.getPackageName(),
					0);
			versionName = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 向系统发送消息通知
	 *
	 * @param flag
	 * @param mNotificationManager
	 * @param context
	 * @param icon
	 * @param tx
	 * @param title
	 * @param pi
	 */
	public void sendNotification(int flag,
			NotificationManager mNotificationManager, Context context,
			int icon, String tx, String title, PendingIntent pi) {

		// Builds a notification with the given icon, the current time as its timestamp and a sound
		// from a resource URI inside this package.
		Notification notify = new Notification();
		notify.icon = icon;
		notify.when = System.currentTimeMillis();
		Uri uri = Uri.parse("android.resource://" + getPackageName()
				+ "/2131034112");
		notify.sound = uri;
		// FLAG_AUTO_CANCEL removes the notification when the user taps it.
		notify.flags |= Notification.FLAG_AUTO_CANCEL;
		notify.setLatestEventInfo(context, title, tx, pi);
		// flag is used as the notification id, so a later call with the same flag replaces the
		// earlier notification.
		mNotificationManager.notify(flag, notify);
	}

	/**
	 * 清除用户登录信息
	 *
	 * @param mActivity
	 */
	public static void clearLoginInfo(Context mActivity) {
		//断开融云连接
		if (RongIM.getInstance() != null)
			RongIM.getInstance().disconnect(false);
		// 清除用户信息
		setDoctor(null,mActivity);
		// 清除头信息
		BaseDataTask.getHeaders(mActivity).clear();
		//清除token
		SharedPreferencesHelper.getInstance(mActivity).put("shstoken", "");
		//清除good好友  update_red_group_data
		SharedPreferencesHelper.getInstance(mActivity).put("update_red_group_data", 0);
		//清除优秀导师 update_red_data
		SharedPreferencesHelper.getInstance(mActivity).put("update_red_data", 0);
		//清除关注问诊订单
		SharedPreferencesHelper.getInstance(mActivity).put("uread_watch_count", 0);
		//清除一键沟通
        SharedPreferencesHelper.getInstance(mActivity).put("unpdate_home_call_us_red_data", 0);
        //清除系统消息
        SharedPreferencesHelper.getInstance(mActivity).put("sys_un_rade_sys_msg", 0);

	}

	/**
	 * 获得软件版本号
	 */
	public int getVersionCode() {
		// Stays 0 when the package lookup throws, so callers receive 0 instead of an exception.
		int versionCode = 0;
		try {
			// 获取Packagemanager的实例
			PackageManager packageManager = getPackageManager();
			// 得到PackageInfo对象
			PackageInfo packInfo;
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}
}
