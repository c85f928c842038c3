package com.jalriza.doctortree.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.CDoctor;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.service.RongYDataService;
import com.jalriza.doctortree.utils.ImageUtils;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.view.BaseActivity;
import com.jalriza.doctortree.view.CustomerServiceActivity;
import com.jalriza.doctortree.view.GroupSendMsgActivity;
import com.jalriza.doctortree.view.OnlineChatActivity;
import com.jalriza.doctortree.view.OutPatientListActivity;
import com.jalriza.doctortree.view.PersonInfoActivity;
import com.jalriza.doctortree.view.PhonePatientListActivity;
import com.jalriza.doctortree.view.QuickVerifyAcivity;
import com.jalriza.doctortree.view.RevenueSettlementActivity;
import com.jalriza.doctortree.view.SystemNotificationsActivity;
import com.jalriza.doctortree.widget.BannerView;
import com.jalriza.doctortree.widget.HomeBanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imkit.RCloudContext;
import io.rong.imlib.RongIMClient;

/**
 * 工作平台（首页第一个 tab）：医生信息横幅、广告轮播、各业务入口（带未读红点）和最近会话
 */
public class FragmentMsgReminder extends BaseFragment {

	/** 客服（医生树）医生 id，逗号分隔 */
	public static final String TREE_id = "tree_id";
	/** 是否显示首页认证浮层 */
	public static final String IS_OPEN_INFO = "is_open_info";

	/** 各红点计数的 pref key */
	private static final String RED_PRIVATE = "update_red_data";
	private static final String RED_GROUP = "update_red_group_data";
	private static final String RED_CLINIC = "unpdate_home_clinic_red_data";
	private static final String RED_TEL = "unpdate_home_tel_red_data";
	private static final String RED_DOC_CENTER = "unpdate_home_doc_center_red_data";
	private static final String RED_CALL_US = "unpdate_home_call_us_red_data";
	private static final String RED_SYS = "sys_un_rade_sys_msg";

	private View view;
	private HomeBanner homeBanner;
	private BannerView bvAdvert;
	private View vClinicRed, vTelRed, vSysRed, vCallUsRed, vGroupRed;
	private TextView tvChatUnread;
	private LinearLayout llChatList;
	private TextView tvChatEmpty;
	private BroadcastReceiver unreadReceiver;
	private ArrayList<HashMap<String, Object>> chatList = new ArrayList<HashMap<String, Object>>();

	public FragmentMsgReminder() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_msg_reminder, container, false);
		homeBanner = (HomeBanner) view.findViewById(R.id.home_banner);
		bvAdvert = (BannerView) view.findViewById(R.id.bv_advert);
		vClinicRed = view.findViewById(R.id.v_clinic_red);
		vTelRed = view.findViewById(R.id.v_tel_red);
		vSysRed = view.findViewById(R.id.v_sys_red);
		vCallUsRed = view.findViewById(R.id.v_call_us_red);
		vGroupRed = view.findViewById(R.id.v_group_red);
		tvChatUnread = (TextView) view.findViewById(R.id.tv_chat_unread);
		llChatList = (LinearLayout) view.findViewById(R.id.ll_chat_list);
		tvChatEmpty = (TextView) view.findViewById(R.id.tv_chat_empty);

		view.findViewById(R.id.rl_clinic).setOnClickListener(entryLis);
		view.findViewById(R.id.rl_tel).setOnClickListener(entryLis);
		view.findViewById(R.id.rl_sys).setOnClickListener(entryLis);
		view.findViewById(R.id.rl_call_us).setOnClickListener(entryLis);
		view.findViewById(R.id.rl_group).setOnClickListener(entryLis);
		setBannerListener();

		registerUnreadReceiver();
		loadAdverts();
		loadTreeIds();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		showDoctor();
		showRedDots();
		loadBannerCount();
		loadUnreadRed();
		loadChatCount();
		loadChatList();
		if (bvAdvert.getVisibility() == View.VISIBLE) {
			bvAdvert.resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		bvAdvert.pause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (unreadReceiver != null) {
			getActivity().unregisterReceiver(unreadReceiver);
			unreadReceiver = null;
		}
	}

	/**
	 * 会话页回到前台时发出的未读数广播
	 */
	private void registerUnreadReceiver() {
		unreadReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("Group_UnReadCount_Action".equals(intent.getAction())) {
					loadGroupChatCount();
				} else {
					loadPrivateChatCount();
					loadChatList();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("Private_UnReadCount_Action");
		filter.addAction("Group_UnReadCount_Action");
		getActivity().registerReceiver(unreadReceiver, filter);
	}

	private View.OnClickListener entryLis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.rl_clinic:
				intent.setClass(getActivity(), OutPatientListActivity.class);
				break;
			case R.id.rl_tel:
				intent.setClass(getActivity(), PhonePatientListActivity.class);
				break;
			case R.id.rl_sys:
				intent.setClass(getActivity(), SystemNotificationsActivity.class);
				break;
			case R.id.rl_call_us:
				// 客服页不清除这个计数，进入时在这里清除
				shared.put(RED_CALL_US, 0);
				notifyHomeRed();
				intent.setClass(getActivity(), CustomerServiceActivity.class);
				break;
			case R.id.rl_group:
				intent.setClass(getActivity(), GroupSendMsgActivity.class);
				break;
			default:
				return;
			}
			startActivity(intent);
		}
	};

	private void setBannerListener() {
		homeBanner.setMyPatientsLis(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 切到"我的患者"tab（首页会改掉 TabHost 的 id，所以按类型查找）
				TabHost tabHost = findTabHost(getActivity().getWindow().getDecorView());
				if (tabHost != null) {
					tabHost.setCurrentTab(1);
				}
			}
		});
		homeBanner.setIncomeLis(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), RevenueSettlementActivity.class));
			}
		});
		homeBanner.setPortraitLis(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), PersonInfoActivity.class));
			}
		});
		homeBanner.setVerifyLis(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CDoctor doctor = BaseActivity.getDoctor(getActivity());
				// 未认证、认证失败时去认证；其他状态查看个人信息
				if (doctor != null && (doctor.getStatus() == 3 || doctor.getStatus() == 2)) {
					startActivity(new Intent(getActivity(), QuickVerifyAcivity.class));
				} else {
					startActivity(new Intent(getActivity(), PersonInfoActivity.class));
				}
			}
		});
	}

	private static TabHost findTabHost(View v) {
		if (v instanceof TabHost) {
			return (TabHost) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				TabHost tabHost = findTabHost(group.getChildAt(i));
				if (tabHost != null) {
					return tabHost;
				}
			}
		}
		return null;
	}

	private void showDoctor() {
		CDoctor doctor = BaseActivity.getDoctor(getActivity());
		if (doctor == null) {
			return;
		}
		homeBanner.setDoctorName(doctor.getName());
		homeBanner.setVerifyStatus(doctor.getStatus());
		ImageUtils.loadImageShortPath(doctor.getPortrait(), homeBanner.getIvPortrait());
	}

	private int getCount(String key) {
		return (Integer) shared.get(key, 0);
	}

	private void showRedDots() {
		vClinicRed.setVisibility(getCount(RED_CLINIC) > 0 ? View.VISIBLE : View.GONE);
		vTelRed.setVisibility(getCount(RED_TEL) > 0 ? View.VISIBLE : View.GONE);
		vSysRed.setVisibility(getCount(RED_SYS) > 0 ? View.VISIBLE : View.GONE);
		vCallUsRed.setVisibility(getCount(RED_CALL_US) > 0 ? View.VISIBLE : View.GONE);
		vGroupRed.setVisibility(getCount(RED_GROUP) > 0 ? View.VISIBLE : View.GONE);
		int privateCount = getCount(RED_PRIVATE);
		if (privateCount > 0) {
			tvChatUnread.setVisibility(View.VISIBLE);
			tvChatUnread.setText(privateCount > 99 ? "99+" : String.valueOf(privateCount));
		} else {
			tvChatUnread.setVisibility(View.GONE);
		}
	}

	/** 计数变化后刷新本页红点，并通知首页刷新 tab 红点 */
	private void notifyHomeRed() {
		if (getActivity() == null) {
			return;
		}
		showRedDots();
		getActivity().sendBroadcast(new Intent("unpdate_home_red_data"));
	}

	private static int toInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	@SuppressWarnings("unchecked")
	private static List<HashMap<String, Object>> getRows(Object data) {
		if (data instanceof Map) {
			data = ((Map<String, Object>) data).get("list");
		}
		if (data instanceof List) {
			return (List<HashMap<String, Object>>) data;
		}
		return new ArrayList<HashMap<String, Object>>();
	}

	/**
	 * 广告轮播
	 */
	private void loadAdverts() {
		requestFactory.raiseRequest(getActivity(), false, false, new BaseDataTask() {
			@Override
			public String getUrl() {
				return ConstantsValue.VIEWPAGER;
			}

			@Override
			public void onResponse(ShsResult shs) {
				if (shs.isRet() && getActivity() != null) {
					List<HashMap<String, Object>> rows = getRows(shs.getData());
					ArrayList<String> imgs = new ArrayList<String>();
					for (HashMap<String, Object> row : rows) {
						String picture = MethodUtils.getValueFormMap("picture", "", row);
						if (!TextUtils.isEmpty(picture)) {
							imgs.add(picture);
						}
					}
					if (imgs.size() > 0) {
						bvAdvert.setVisibility(View.VISIBLE);
						bvAdvert.setData(imgs.toArray(new String[imgs.size()]));
					}
				}
			}
		});
	}

	/**
	 * 医生横幅上的患者数和收入
	 */
	private void loadBannerCount() {
		requestFactory.raiseRequest(getActivity(), false, false, new BaseDataTask() {
			@Override
			public String getUrl() {
				return ConstantsValue.VERIFY_INCOME_PATIENTS;
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(ShsResult shs) {
				if (shs.isRet() && shs.getData() instanceof HashMap && getActivity() != null) {
					HashMap<String, Object> map = (HashMap<String, Object>) shs.getData();
					homeBanner.setMyPatientsCount(MethodUtils.getValueFormMap("patientsNum", "0", map));
					homeBanner.setIncome(MethodUtils.getValueFormMap("income", "0", map));
				}
			}
		});
	}

	/**
	 * 客服（医生树）id，存为逗号分隔的 TREE_id
	 */
	private void loadTreeIds() {
		requestFactory.raiseRequest(getActivity(), false, false, new BaseDataTask() {
			@Override
			public String getUrl() {
				return ConstantsValue.GET_DOCTORTREE_ID;
			}

			@Override
			public void onResponse(ShsResult shs) {
				if (!shs.isRet() || getActivity() == null) {
					return;
				}
				Object data = shs.getData();
				String ids;
				if (data instanceof String) {
					ids = (String) data;
				} else {
					StringBuilder sb = new StringBuilder();
					Object list = data instanceof Map ? ((Map<?, ?>) data).get("list") : data;
					if (list instanceof List) {
						for (Object item : (List<?>) list) {
							String id = item instanceof Map ? String.valueOf(((Map<?, ?>) item).get("id"))
									: String.valueOf(item);
							if (sb.length() > 0) {
								sb.append(",");
							}
							sb.append(id);
						}
					}
					ids = sb.toString();
				}
				shared.put(TREE_id, ids);
			}
		});
	}

	/**
	 * 门诊、电话、医生圈的新消息数（type 1/2/3，与 HOME_SET_READ_RED 对应）
	 */
	private void loadUnreadRed() {
		requestFactory.raiseRequest(getActivity(), false, false, new BaseDataTask() {
			@Override
			public String getUrl() {
				return ConstantsValue.HOME_GET_UNREAD_RED;
			}

			@Override
			public void onResponse(ShsResult shs) {
				if (!shs.isRet() || getActivity() == null) {
					return;
				}
				for (HashMap<String, Object> row : getRows(shs.getData())) {
					String type = MethodUtils.getValueFormMap("type", "", row);
					int count = toInt(MethodUtils.getValueFormMap("count", "0", row));
					if ("1".equals(type)) {
						shared.put(RED_CLINIC, count);
					} else if ("2".equals(type)) {
						shared.put(RED_TEL, count);
					} else if ("3".equals(type)) {
						shared.put(RED_DOC_CENTER, count);
					}
				}
				notifyHomeRed();
			}
		});
	}

	private void loadChatCount() {
		loadPrivateChatCount();
		loadGroupChatCount();
		// 系统通知的未读数在融云 SYSTEM 会话 "-1" 中，系统通知页会清除
		try {
			int sysCount = RCloudContext.getInstance().getRongIMClient()
					.getUnreadCount(RongIMClient.ConversationType.SYSTEM, "-1");
			shared.put(RED_SYS, sysCount);
			notifyHomeRed();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 私聊未读数
	 */
	private void loadPrivateChatCount() {
		requestFactory.raiseRequest(getActivity(), false, false, new BaseDataTask() {
			@Override
			public String getUrl() {
				return ConstantsValue.Get_ChatInfo;
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(ShsResult shs) {
				if (shs.isRet() && shs.getData() instanceof HashMap && getActivity() != null) {
					HashMap<String, Object> map = (HashMap<String, Object>) shs.getData();
					shared.put(RED_PRIVATE, toInt(MethodUtils.getValueFormMap("count", "0", map)));
					notifyHomeRed();
				}
			}
		});
	}

	/**
	 * 群聊（分诊）未读数
	 */
	private void loadGroupChatCount() {
		requestFactory.raiseRequest(getActivity(), false, false, new BaseDataTask() {
			@Override
			public String getUrl() {
				return ConstantsValue.Get_Group_ChatInfo;
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(ShsResult shs) {
				if (shs.isRet() && shs.getData() instanceof HashMap && getActivity() != null) {
					HashMap<String, Object> map = (HashMap<String, Object>) shs.getData();
					shared.put(RED_GROUP, toInt(MethodUtils.getValueFormMap("count", "0", map)));
					notifyHomeRed();
				}
			}
		});
	}

	/**
	 * 最近会话
	 */
	private void loadChatList() {
		requestFactory.raiseRequest(getActivity(), false, false, new BaseDataTask() {
			@Override
			public String getUrl() {
				return ConstantsValue.Get_Rong_Private_ChatList;
			}

			@Override
			public Map<String, ? extends Object> getParam() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("pageNum", "1");
				params.put("pageSize", "20");
				return params;
			}

			@Override
			public void onResponse(ShsResult shs) {
				if (shs.isRet() && getActivity() != null) {
					chatList.clear();
					chatList.addAll(getRows(shs.getData()));
					showChatList();
				}
			}
		});
	}

	private boolean isTreeId(String id) {
		String treeIds = (String) shared.get(TREE_id, "");
		if (TextUtils.isEmpty(treeIds) || TextUtils.isEmpty(id)) {
			return false;
		}
		for (String treeId : treeIds.split(",")) {
			if (id.equals(treeId.trim())) {
				return true;
			}
		}
		return false;
	}

	private void showChatList() {
		llChatList.removeAllViews();
		tvChatEmpty.setVisibility(chatList.isEmpty() ? View.VISIBLE : View.GONE);
		int callUsCount = 0;
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		for (final HashMap<String, Object> row : chatList) {
			View item = inflater.inflate(R.layout.online_already_buy_service_list_item, llChatList, false);
			ImageView ivPortrait = (ImageView) item.findViewById(R.id.iv_chat_portrait);
			TextView tvName = (TextView) item.findViewById(R.id.tv_chat_name);
			TextView tvTime = (TextView) item.findViewById(R.id.tv_chat_time);
			TextView tvContent = (TextView) item.findViewById(R.id.tv_chat_content);
			TextView tvCount = (TextView) item.findViewById(R.id.tv_chat_count);

			final String oppositeId = MethodUtils.getValueFormMap("oppositeId", "", row);
			final String name = MethodUtils.getValueFormMap("name", "", row);
			final String portrait = MethodUtils.getValueFormMap("portrait", "", row);
			int count = toInt(MethodUtils.getValueFormMap("count", "0", row));
			final boolean isCustomerService = isTreeId(oppositeId);
			if (isCustomerService) {
				callUsCount += count;
			}

			ImageUtils.loadImageShortPath(portrait, ivPortrait);
			tvName.setText(name);
			tvTime.setText(MethodUtils.getValueFormMap("time", "", row));
			tvContent.setText(MethodUtils.getValueFormMap("content", "", row));
			if (count > 0) {
				tvCount.setVisibility(View.VISIBLE);
				tvCount.setText(count > 99 ? "99+" : String.valueOf(count));
			} else {
				tvCount.setVisibility(View.GONE);
			}
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RongYDataService.addFriend(new RongIMClient.UserInfo(oppositeId, name,
							ImageUtils.getImgUrl(portrait)));
					HashMap<String, Object> data = new HashMap<String, Object>(row);
					data.put("oppositeId", oppositeId);
					Intent intent = new Intent(getActivity(), OnlineChatActivity.class);
					if (isCustomerService) {
						// 与客服页打开客服会话的方式相同
						data.put("FromType", 4);
						intent.putExtra("isDocChat", true);
					}
					intent.putExtra("data", data);
					startActivity(intent);
				}
			});
			llChatList.addView(item);
		}
		shared.put(RED_CALL_US, callUsCount);
		notifyHomeRed();
	}
}
