/*
 * Keeps an in-process contact directory for the RongIM chat kit: a list of UserInfo entries and a
 * list of raw maps, both static and shared by all the static helpers. On creation it restores the
 * list saved in shared preferences and registers providers that answer RongIM friend and user
 * lookups from that list. Each start command reloads the patient list from the server and rebuilds
 * both lists with the logged-in doctor first. onDestroy writes the maps back to preferences for
 * the next run.
 */
package com.jalriza.doctortree.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.data.RequestFactory;
import com.jalriza.doctortree.domain.CDoctor;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.ImageUtils;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.utils.SharedPreferencesHelper;
import com.jalriza.doctortree.view.BaseActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RongYDataService extends Service {
	public static final String ServiceAction = "com.jalriza.doctortree.service.RongYDataService";
	/**
	 * Static, so the contacts outlive a single service instance and can be reached from addFriend
	 * and the lookups without a service reference.
	 */
	private static ArrayList<UserInfo> mUserInfos = new ArrayList<UserInfo>();
	private static ArrayList<HashMap<String, Object>> mUserMaps = new ArrayList<HashMap<String, Object>>();
	private RequestFactory factory = null;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			this.factory = new RequestFactory();
			// The saved list is restored before the providers are registered, so the first RongIM
			// lookups already see the cached contacts.
			setUserList();
			initData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private static ArrayList<HashMap<String, Object>> getmUserMaps() {
		return mUserMaps;
	}
	private void initData() {
		RongIM.setGetFriendsProvider(new RongIM.GetFriendsProvider() {
			@Override
			public List<UserInfo> getFriends() {
				// Returns the live list itself, so later rebuilds show up here without registering
				// the provider again.
				return mUserInfos;
			}
		});

		RongIM.setGetUserInfoProvider(new RongIM.GetUserInfoProvider() {
			@Override
			public UserInfo getUserInfo(String userId) {
				return RongYDataService.getUserInfoById(userId);
			}
		}, true);
	}

	/**
	 * A portrait is normalized through getImgUrl, then an entry with the same id is updated in
	 * place or else appended; the map list is kept in step under the patientId, name and portrait
	 * keys, so a repeated id never adds a duplicate.
	 */
	public static void addFriend(UserInfo userInfo) {
		if (userInfo != null) {
			// 加到用户列表中
			userInfo.setPortraitUri(ImageUtils.getImgUrl(userInfo
					.getPortraitUri()));
			String id = userInfo.getUserId();
			UserInfo tem = getUserInfoById(id);
			if (tem != null) {
				tem.setName(userInfo.getName());
				tem.setPortraitUri(userInfo.getPortraitUri());
			} else {
				mUserInfos.add(userInfo);
			}

			// 加到Map中
			HashMap<String, Object> map = getUserMapById(id);
			if (map == null) {
				map = new HashMap<String, Object>();
				mUserMaps.add(map);
			}
			map.put("patientId", id);
			map.put("name", userInfo.getName());
			map.put("portrait", userInfo.getPortraitUri());
		}
	}

	public void setFriends() {
		factory.raiseRequestCacheThenNet(this, new BaseDataTask() {

			@Override
			public boolean isCheckVerson() {
				return false;
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(ShsResult result) {
				if (result.isRet()) {
					if (result.getData() instanceof HashMap<?, ?>) {
						Object obj = ((HashMap<String, Object>) result
								.getData()).get("list");
						// 清空列表
						mUserInfos.clear();
						mUserMaps.clear();

						try {
							// 添加自己
							CDoctor doc = BaseActivity
									.getDoctor(RongYDataService.this
											.getApplicationContext());
							String dId = doc.getId();
							String dName = doc.getName();
							String dPortrait = ImageUtils.getImgUrl(doc
									.getPortrait());
							// The doctor goes into mUserInfos only and not into mUserMaps, so the
							// doctor is neither saved nor restored with the list.
							UserInfo user = new UserInfo(dId, dName, dPortrait);
							mUserInfos.add(user);
						} catch (Exception e1) {
							e1.printStackTrace();
						}

						try {
							if (obj instanceof ArrayList<?>) {
								ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) obj;
								setUserInfos(list);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			@Override
			public String getUrl() {
				return String.format(ConstantsValue.PATIENTS, 0, 0);
			}

		}, false);
	}

	/**
	 * Appends and never clears, so callers clear both lists first. Each entry has its own try, so
	 * one bad map is skipped while the rest are still added. A name "A" with doctorHospital "B"
	 * becomes "A-B".
	 */
	public void setUserInfos(ArrayList<HashMap<String, Object>> list) {
		try {
			if (list != null && list.size() > 0) {
				mUserMaps.addAll(list);
				for (int i = 0; i < list.size(); i++) {
					try {
						HashMap<String, Object> map = list.get(i);
						String dId = MethodUtils.getValueFormMap("patientId",
								"", map);
						String dName = MethodUtils.getValueFormMap("name", "",
								map);
						String doctorHospital = MethodUtils.getValueFormMap(
								"doctorHospital", "", map);
						if (doctorHospital.length() > 0) {
							dName += "-" + doctorHospital;
						}
						String dPortrait = ImageUtils
								.getImgUrl(MethodUtils.getValueFormMap(
										"portrait", "", map));
						UserInfo user = new UserInfo(dId, dName, dPortrait);
						mUserInfos.add(user);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setUserList() {
		try {
			// Reads the same userListJSON key that saveUserList writes; an empty string means
			// nothing has been saved yet and both lists are left as they are.
			String userListJSON = (String) SharedPreferencesHelper.getInstance(
					this).get("userListJSON", "");
			if (!TextUtils.isEmpty(userListJSON)) {
				ArrayList tem = (ArrayList) JSON
						.parseArray(userListJSON, HashMap.class);
				mUserInfos.clear();
				mUserMaps.clear();
				setUserInfos(tem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void saveUserList(Context context) {
		try {
			if (mUserMaps != null || mUserInfos.size() > 0) {
				// Only the raw maps are written, since setUserList rebuilds the UserInfo entries
				// from them.
				String userListJSON = JSON.toJSONString(mUserMaps);
				SharedPreferencesHelper.getInstance(context).put(
						"userListJSON", userListJSON);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A linear scan that returns the first match as the shared object, not a copy, and rewrites
	 * its portrait through getImgUrl on every hit. An empty id or no match gives null.
	 */
	public static UserInfo getUserInfoById(String userId) {
		UserInfo userInfoReturn = null;
		if (!TextUtils.isEmpty(userId) && mUserInfos != null) {
			for (UserInfo userInfo : mUserInfos) {
				if (userId.equals(userInfo.getUserId())) {
					userInfoReturn = userInfo;
					userInfoReturn
							.setPortraitUri(ImageUtils
									.getImgUrl(userInfoReturn.getPortraitUri()));
					break;
				}
			}
		}
		return userInfoReturn;
	}

	/**
	 * Matches on the patientId value, read with an empty-string default, so maps without that key
	 * never match.
	 */
	public static HashMap<String, Object> getUserMapById(String userId) {
		if (!TextUtils.isEmpty(userId) && mUserMaps != null) {
			for (HashMap<String, Object> userInfo : mUserMaps) {
				String id = MethodUtils.getValueFormMap("patientId", "",
						userInfo);
				if (userId.equals(id)) {
					return userInfo;
				}
			}
		}
		return null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service cannot be bound; it runs only through start commands.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// Every start refreshes from the server, so starting the service again is the way to
			// reload contacts.
			setFriends();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Saves the list so the next onCreate can restore it through setUserList.
		saveUserList(this);
	}
}
