/*
 * Edits one weekday's morning and afternoon slots. The "week" extra picks the title, with 1 giving
 * "周一" and 7 giving "周日", and the "weekam" and "weekpm" maps fill the two dropdown rows. Leaving
 * the screen copies both rows into the string fields and posts them as "am" and "pm". The screen
 * finishes once the reply arrives, whatever its result.
 */
package com.jalriza.doctortree.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.widget.CNavigationBar;
import com.jalriza.doctortree.widget.CustomTwoDropDown;

import java.util.HashMap;
import java.util.Map;

/** Type组件详情*/
public class SettingOutPatientDetailActivity extends BaseAbsListViewActivity {
	String[] weeks = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
	String[] timePerid = { "上午", "下午" };
	public static final String TAG = "SettingOutPatientActivity";

	// 数据传入
	private int week;
	private HashMap<String, Object> am;
	private HashMap<String, Object> pm;
	private String countInfoAm = "";
	private String typeInfoAm = "";
	private String stateInfoAm = "";
	private String weekInfoAm = "";
	private String countInfoPm = "";
	private String typeInfoPm = "";
	private String stateInfoPm = "";
	private String weekInfoPm = "";

	// 界面声明
	private CustomTwoDropDown cam;
	private CustomTwoDropDown cpm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_setting_outpatient_detail);
			// 数据传送
			week = getIntent().getExtras().getInt("week");

			// 设置标题
			CNavigationBar mTitleBar = (CNavigationBar) findViewById(R.id.cnb_titlebar);
			// Example: week 3 selects weeks[2], "周三"; a week outside 1 to 7 throws, and the catch
			// below skips the rest of setup.
			mTitleBar.setCenterText(weeks[week - 1]);
			// 采用强制转换的方式调用CustomTwoDropDown
			LinearLayout llContainer = (LinearLayout) findViewById(R.id.ll_container);
			for (int i = 0; i < llContainer.getChildCount(); i++) {
				View childView = llContainer.getChildAt(i);
				if (childView instanceof CustomTwoDropDown) {
					CustomTwoDropDown ctdd = (CustomTwoDropDown) childView;
					// i counts every child, so the dropdown rows must be the first two children
					// for the "上午" and "下午" labels to line up; a dropdown at index 2 or later
					// would throw.
					ctdd.setFocusLis(mActivity, timePerid[i]);
				}
			}
			// 控件寻找
			cam = (CustomTwoDropDown) findViewById(R.id.cam);
			cpm = (CustomTwoDropDown) findViewById(R.id.cpm);
			init();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void init() {
		am = (HashMap<String, Object>) getIntent().getSerializableExtra(
				"weekam");
		pm = (HashMap<String, Object>) getIntent().getSerializableExtra(
				"weekpm");
		if (am != null) {
			String markClose = MethodUtils.getValueFormMap("markClose", "0", am);
			// Only markClose "1" checks the row, and a missing key defaults to "0", leaving it
			// unchecked; a missing map leaves the row at its layout defaults.
			cam.setChecked("1".equals(markClose));
			String countStr = MethodUtils.getValueFormMap("count", "0", am);
			String type = MethodUtils.getValueFormMap("type", "0", am);
			cam.setEtOne(countStr); // 数量
			cam.setEtSecond(type); // 分类
		}
		if (pm != null) {
			String markClose = MethodUtils.getValueFormMap("markClose", "0", pm);
			cpm.setChecked("1".equals(markClose));
			String countStr = MethodUtils.getValueFormMap("count", "0", pm);
			String type = MethodUtils.getValueFormMap("type", "0", pm);
			cpm.setEtOne(countStr); // 数量
			cpm.setEtSecond(type); // 分类
		}

	}

	@Override
	public void onReturn() {
		countInfoAm = cam.getCountStr();
		typeInfoAm = cam.getType();
		// The state goes back as "1" or "0", the same values init reads.
		stateInfoAm = cam.isChecked() ? "1" : "0";
		weekInfoAm = week + "";

		countInfoPm = cpm.getCountStr();
		typeInfoPm = cpm.getType();
		stateInfoPm = cpm.isChecked() ? "1" : "0";
		weekInfoPm = week + "";
		commit2Net();
	}

	private void commit2Net() {
		requestFactory.raiseRequest(this, new BaseDataTask() {

			@Override
			public void onResponse(ShsResult shs) {
				finish();

			}

			@Override
			public String getUrl() {
				return ConstantsValue.UPDATA_SERVICE_ADDPHONE;
			}

			@Override
			public Map<String, ? extends Object> getParam() {
				Map<String, Object> addmap = new HashMap<String, Object>();
				// Each slot is sent as one underscore-joined string. Example: week 3, count "5",
				// type "2", checked gives "3_5_2_1".
				addmap.put("am", weekInfoAm + "_" + countInfoAm + "_"
						+ typeInfoAm + "_" + stateInfoAm);
				addmap.put("pm", weekInfoPm + "_" + countInfoPm + "_"
						+ typeInfoPm + "_" + stateInfoPm);
				return addmap;
			}
		});
	}

	@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Back is consumed and turned into the upload; finish() comes later from the
				// response callback.
				onReturn();
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
}
