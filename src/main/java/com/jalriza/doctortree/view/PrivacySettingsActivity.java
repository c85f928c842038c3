/*
 * Shows and changes the harassment-verification mode, with one toggle per mode. onCreate fetches
 * the current mode from the server before attaching the row listeners. A tapped row that differs
 * from currentWay sends an update, and a successful update fetches the mode again, which redraws
 * the toggles through updateView. Returning from another activity also refetches the mode,
 * whatever the result code.
 */
package com.jalriza.doctortree.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.widgets.DialogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 隐私设置页面
 */
public class PrivacySettingsActivity extends BaseActivity {
	private RelativeLayout rlWayAll;
	private ToggleButton cbWayAll;
	private RelativeLayout rlWayVeriByMe;
	private ToggleButton cbWayVeriByMe;

	/**
	 * Stays -1 until the first fetch parses an answer, so before then a click on either row sends
	 * an update.
	 */
	private int currentWay = -1;
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rlWayAll:
				// Tapping the mode already in force does nothing, so no redundant request is sent.
				if (currentWay != ConstantsValue.WAY_ALL) {
					updateAwayHarassmentWay(ConstantsValue.WAY_ALL);
				}
				break;
			case R.id.rlWayVeriByMe:
				if (currentWay != ConstantsValue.WAY_NEED_VERI) {
					updateAwayHarassmentWay(ConstantsValue.WAY_NEED_VERI);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_settings);
		findViews();
		getCurrentAwayHarassmentWay();// 第一次上来获取当前的答话形式
		addListener();
	}

	private void findViews() {
		rlWayAll = (RelativeLayout) findViewById(R.id.rlWayAll);
		cbWayAll = (ToggleButton) findViewById(R.id.tbWayAll);
		rlWayVeriByMe = (RelativeLayout) findViewById(R.id.rlWayVeriByMe);
		cbWayVeriByMe = (ToggleButton) findViewById(R.id.tbWayVeriByMe);
	}

	private void addListener() {
		rlWayAll.setOnClickListener(listener);
		rlWayVeriByMe.setOnClickListener(listener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The mode is refetched for any request and result code, so the toggles match the server
		// after returning.
		getCurrentAwayHarassmentWay();
	}

	/**
	 * 根据类型更新选中状态
	 * 
	 * @param way
	 */
	private void updateView(int way) {
		// WAY_ANSWER_QUESTION unchecks both toggles because neither row stands for it; -1 or any
		// other value leaves them as they are.
		switch (way) {
		case ConstantsValue.WAY_ALL:
			cbWayAll.setChecked(true);
			cbWayVeriByMe.setChecked(false);
			break;
		case ConstantsValue.WAY_ANSWER_QUESTION:
			cbWayAll.setChecked(false);
			cbWayVeriByMe.setChecked(false);
			break;
		case ConstantsValue.WAY_NEED_VERI:
			cbWayAll.setChecked(false);
			cbWayVeriByMe.setChecked(true);
			break;
		}
	}

	/**
	 * 获取当前的骚扰验证形式
	 */
	private void getCurrentAwayHarassmentWay() {
		requestFactory.raiseRequest(this, new BaseDataTask() {

			@Override
			public String getUrl() {
				return ConstantsValue.GET_AWAY_HARASSMENT_SETTING;
			}

			@Override
			public void onResponse(ShsResult shs) {
				if (shs.isRet()) {
					HashMap<String, String> map = (HashMap<String, String>) shs
							.getData();
					try {
						// A missing or non-numeric answer throws NumberFormatException, which is
						// caught; currentWay keeps its previous value and updateView still runs
						// with it.
						currentWay = Integer.parseInt(map.get("answer"));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					updateView(currentWay);
				}
			}
		});
	}

	/**
	 * 修改远离骚扰的应答形式
	 */
	private void updateAwayHarassmentWay(final int way) {
		requestFactory.raiseRequest(this, new BaseDataTask() {

			@Override
			public String getUrl() {
				// The chosen mode is formatted into the URL template.
				return String.format(ConstantsValue.UPDATE_AWAY_HARASSMENT_SETTING, way);
			}

			@Override
			public void onResponse(ShsResult shs) {
				if (shs.isRet()) {
					// The toggles are never changed locally; they move only after this refetch
					// reports the new mode, so a failed update leaves them as they were.
					getCurrentAwayHarassmentWay();
				} else {
					Toast.makeText(PrivacySettingsActivity.this, "设置验证方式失败，请重试", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 获取验证问题数目
	 */
	private void requestQuestionNum() {
		requestFactory.raiseRequest(this, new BaseDataTask() {

			@Override
			public void onResponse(ShsResult shs) {
				if (shs.isRet()) {
					HashMap<String, String> map = (HashMap<String, String>) shs.getData();
					int questionCount = Integer.parseInt(map.get("count"));
					if (questionCount > 0) {
						updateAwayHarassmentWay(ConstantsValue.WAY_ANSWER_QUESTION);
					} else {
						DialogUtils.showDialog(PrivacySettingsActivity.this, "提示", "您还没有设置任何验证问题", "确定", null, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}, null);
					}

				}
			}

			@Override
			public String getUrl() {
				return String.format(ConstantsValue.GET_VERI_QUESTION_LIST, new Object[] { 1, 3 });
			}

			@Override
			public Map<String, ? extends Object> getParam() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("pageNum", "1");
				params.put("pageSize", "3");
				return params;
			}
		});
	}

}
