/*
 * Edits the online consultation settings: two prices and an on/off switch that also shows or hides
 * the price area. Initial values come from the map passed as the "data" extra. Each switch click
 * uploads the stored prices with the switch's current state. The return action uploads the typed
 * prices and leaves only after the server replies. Both uploads go through commitDataToServer,
 * whose isOnReturn flag picks where the prices come from and whether the reply restores the switch
 * or exits the screen.
 */
package com.jalriza.doctortree.view;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.CStatus;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.widget.CustomSwitch;
import com.jalriza.doctortree.widget.CustomTwoTextEdit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** 网络咨询设置页面 ——（1） */
public class SettingOnlineServiceActivity extends BaseAbsListViewActivity {

	public static final String TAG = "SettingOutPatientActivity";
	public Object popupWindow;

	// 侦听
	private CustomSwitch csSwitch;

	private LinearLayout llContainer;// 可变区域

	protected int currentPage = 1;
	protected int status = -1;
	protected int totalCount;
	public ArrayList<CStatus> statusList = new ArrayList<CStatus>();
	protected static final int REQUESTCODE_INFO = 0;

	private CustomTwoTextEdit cttePrice;
	private CustomTwoTextEdit vip_price;

	/**
	 * Map taken from the "data" extra; it supplies the initial field values, the prices a switch
	 * click re-sends and the "did" sent as the request id.
	 */
	private HashMap<String, Object> onlineServiceInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		onlineServiceInfo = (HashMap<String, Object>) getIntent()
				.getSerializableExtra("data");
		setContentView(R.layout.activity_setting_remote_service);

		findViewsById();
		// The views must be found before initViewData fills them, and the click listener is added
		// only after the initial switch state has been applied.
		initViewData();
		addSwitchChangeListener();

	}

	/** 数据初始化 */
	private void initViewData() {
		cttePrice.getEtPrice().setText(
				MethodUtils.getValueFormMap("price", "0", onlineServiceInfo));
		vip_price.getEtPrice().setText(
				MethodUtils.getValueFormMap("vipPrice", "0", onlineServiceInfo));
		String markDetailData = MethodUtils.getValueFormMap("markClose", "0",
				onlineServiceInfo);

		// A missing, "0" or "1" markClose leaves the service off; any other value, such as "2",
		// turns it on and shows the price area.
		if ((markDetailData.equals("0") || markDetailData
				.equals("1"))) {
			setSwitchStatus(false);
		} else {
			setSwitchStatus(true);
		}

	}

	/**
	 * 设置 开关 组件的状态
	 * 
	 * @param on
	 *            true-开
	 */
	private void setSwitchStatus(boolean on) {
		if (on) {
			csSwitch.setSwichStatus(true);
			llContainer.setVisibility(View.VISIBLE);
		} else {
			csSwitch.setSwichStatus(false);
			// INVISIBLE hides the area but keeps its space in the layout.
			llContainer.setVisibility(View.INVISIBLE);
		}
	}

	/** 添加 开关组件的侦听 */
	private void addSwitchChangeListener() {
		csSwitch.setOnSwichLis(new CustomSwitch.OnSwitchListner() {
			@Override
			public void OnSwitchClicked(boolean isOpen) {
				// isOpen is ignored; getParam reads csSwitch.isShow() instead, and the prices come
				// from onlineServiceInfo, not from the edit fields.
				commitDataToServer(false);
			}
		});
	}

	private void findViewsById() {
		csSwitch = (CustomSwitch) findViewById(R.id.cs_switch);
		llContainer = (LinearLayout) findViewById(R.id.ll_variable);
		cttePrice = (CustomTwoTextEdit) findViewById(R.id.ctte_price);
		vip_price = (CustomTwoTextEdit) findViewById(R.id.vip_price);

	}

	/** 提交数据更新 */
	@Override
	public void onReturn() {
		// The screen is left only in the response callback, after the upload has answered, whether
		// it succeeded or not.
		commitDataToServer(true);
	}

	/** 调用onReturn的父类方法，避免死循环 */
	private void callSuperOnReturn() {
		// A plain onReturn() called from the response callback would dispatch back to the override
		// above and start another upload.
		super.onReturn();
	}

	/** 将界面上的设置的值更新到服务器 */
	private void commitDataToServer(final boolean isOnReturn) {
		requestFactory.raiseRequest(this, new BaseDataTask() {

			@Override
			public void onResponse(ShsResult shs) {
				// On success the current switch state is applied again so the container visibility
				// matches it; on failure the switch is flipped back, undoing a click the server
				// rejected.
				if (shs.isRet()) {
					if (!isOnReturn)
						setSwitchStatus(csSwitch.isShow());
				} else {
					toast(shs.getErrmsg());
					if (!isOnReturn)
						setSwitchStatus(!csSwitch.isShow());
				}
				if (isOnReturn) {
					callSuperOnReturn();
				}
			}

			@Override
			public String getUrl() {
				return ConstantsValue.UPDATE_SERVICE_ONLINE;
			}

			@Override
			public Map<String, ? extends Object> getParam() {
				// 输入值
				String priceInEt = cttePrice.getEtPrice().getText().toString()
						.trim();
				String vipPriceInEt = vip_price.getEtPrice().getText()
						.toString().trim();

				Map<String, String> param = new HashMap<String, String>();

				// 更新数据时，读取界面中的数据
				if (isOnReturn) {
					param.put("price", priceInEt);
					param.put("vipPrice", vipPriceInEt);
				} else {
					// 读取服务器返回的数据
					param.put("price", MethodUtils.getValueFormMap("price",
							"0", onlineServiceInfo));
					param.put("vipPrice", MethodUtils.getValueFormMap(
							"vipPrice", "0", onlineServiceInfo));

				}
				if (csSwitch.isShow())// 关闭为1，开启为2
					param.put("markClosed", "2");
				else
					param.put("markClosed", "1");
				param.put("type", "2");// 2代表网络咨询，1表示电话咨询
				// id应该取个人信息中的 did
				param.put("id", MethodUtils.getValueFormMap("did", "",
						onlineServiceInfo));
				return param;
			}
		});
	}

}
