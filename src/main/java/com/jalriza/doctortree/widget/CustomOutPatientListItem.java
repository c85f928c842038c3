/*
 * Renders one weekday row of a doctor's outpatient schedule, with a morning and an afternoon slot,
 * and lets the user open, edit or close each slot. setViewData files an incoming row map as amData
 * or pmData, and setViewStyle paints that slot as open or closed. Tapping a slot either asks
 * whether to close or modify it (open slots) or goes straight to the edit dialog built lazily by
 * initDialog. commit2Net sends a "week_count_type_status_hospital" string to the server, and on
 * success it writes the new values back into the slot map and repaints. The static typeMap and
 * defMap are shared by every instance, so the last saved settings prefill the edit dialog of any
 * row.
 */
package com.jalriza.doctortree.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.iman.demotime.CustomAlertDialog;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.data.RequestFactory;
import com.jalriza.doctortree.domain.CDoctor;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.DensityUtil;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.view.BaseActivity;
import com.jalriza.doctortree.view.SettingOutPatientActivity;
import com.jalriza.widgets.DialogUtils;

import java.util.HashMap;
import java.util.Map;

public class CustomOutPatientListItem extends LinearLayout {
	/**
	 * Optional; commit2Net notifies it only when set, and only after a successful open or modify.
	 */
	private UpdateRemarksListener updateRemarksListener;
	private LinearLayout morningId;
	private LinearLayout afternoonId;
	private TextView tvWeek;
	private ImageView aOpenStatus, pOpenStatus;
	private TextView pText, aText, pStatusText, aStatusText, pCountAndType, aCountAndType, pHistory, aHistory;
	/**
	 * Format for the count line, e.g. count "5" becomes "加号数量：5".
	 */
	private final String countAndTypeStr = "加号数量：%s";
	private final String historyStr = "出诊医院：%s";
	private LinearLayout llSettingLeft, llSettingRight;
	private RequestFactory requestFactory;
	private CustomAlertDialog dialog;
	private TextView ok, cancel, history;
	private TextView countView, mainHistroy;
	private EditText etRemarks;
	private CDoctor doctor;
	/**
	 * Current morning data; replaced by setViewData and updated in place by commit2Net after a
	 * successful request.
	 */
	private HashMap<String, Object> amData = new HashMap<String, Object>();
	private HashMap<String, Object> pmData = new HashMap<String, Object>();
	/**
	 * Weekday 1..7 from the layout attribute; used as the first field of the request string.
	 */
	private int week;
	private RadioGroup radiaGroup;
	private RadioButton radio1;
	private RadioButton radio2;
	private RadioButton radio3;
	private RadioButton radio4;
	private RadioButton radio5;

	public final int openTextColor = Color.parseColor("#2da1f8");
	public final int closeTextColor = Color.parseColor("#bfbfbf");
	/**
	 * Type code "1".."5" to display label; refilled by every instance's initView with the same
	 * keys.
	 */
	public static final HashMap<String, String> typeMap = new HashMap<String, String>();
	/**
	 * Last settings saved by any instance (remark, count, checkIndex); used as the fallback when a
	 * row lacks them.
	 */
	public static final HashMap<String, Object> defMap = new HashMap<String, Object>();
	/**
	 * Id of the selected type radio; commit2Net maps it to the type code, and the value -1 falls
	 * back to radio1.
	 */
	private int checedId = R.id.radio1;

	public CustomOutPatientListItem(Context context) {
		super(context);
		initView(context);
	}

	public CustomOutPatientListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		// initView must run first because the weekday label below is written into tvWeek, which
		// initView looks up.
		initView(context);

		try {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomOutPatientListItem);
			week = a.getInteger(0, 1);
			a.recycle();
			// Folds any integer into 1..7: 7 gives 0, then 7 (Sun); 8 gives 1 (Mon); 14 gives 7. A
			// negative attribute stays negative and falls to the default case, leaving the Mon
			// label.
			week = week % 7;
			if (week == 0) {
				week = 7;
			}
			String weekStr = context.getString(R.string.Mon);
			switch (week) {
			case 1:
				weekStr = context.getString(R.string.Mon);
				break;
			case 2:
				weekStr = context.getString(R.string.Tue);
				break;
			case 3:
				weekStr = context.getString(R.string.Wed);
				break;
			case 4:
				weekStr = context.getString(R.string.Thur);
				break;
			case 5:
				weekStr = context.getString(R.string.Fri);
				break;
			case 6:
				weekStr = context.getString(R.string.Sat);
				break;
			case 7:
				weekStr = context.getString(R.string.Sun);
				break;
			default:
				break;
			}
			tvWeek.setText(weekStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView(Context context) {
		requestFactory = new RequestFactory();
		typeMap.put("1", context.getString(R.string.common));
		typeMap.put("2", context.getString(R.string.expert));
		typeMap.put("3", context.getString(R.string.special));
		typeMap.put("4", context.getString(R.string.major));
		typeMap.put("5", context.getString(R.string.international));
		View.inflate(context, R.layout.custom_outpatient_list_item, this);
		llSettingLeft = (LinearLayout) findViewById(R.id.ll_setting_left);
		llSettingRight = (LinearLayout) findViewById(R.id.ll_setting_right);
		morningId = (LinearLayout) findViewById(R.id.morningId);
		tvWeek = (TextView) findViewById(R.id.tv_week);
		aOpenStatus = (ImageView) findViewById(R.id.status);
		aText = (TextView) findViewById(R.id.text0);
		aStatusText = (TextView) findViewById(R.id.text1);
		aCountAndType = (TextView) findViewById(R.id.text2);
		aHistory = (TextView) findViewById(R.id.text3);

		afternoonId = (LinearLayout) findViewById(R.id.afternoon);
		pOpenStatus = (ImageView) findViewById(R.id.status2);
		pText = (TextView) findViewById(R.id.text02);
		pStatusText = (TextView) findViewById(R.id.text12);
		pCountAndType = (TextView) findViewById(R.id.text22);
		pHistory = (TextView) findViewById(R.id.text32);

		morningId.setOnClickListener(new MyOnClickListener(true));
		afternoonId.setOnClickListener(new MyOnClickListener(false));

		// The doctor is read once at construction; its hospital is the fallback remark in the
		// dialog and in commit2Net.
		doctor = BaseActivity.getDoctor(getContext());
	}

	/**
	 * Fills the edit dialog from row, falling back to defMap and then to fixed defaults; a null
	 * row shows nothing.
	 */
	public void showDialog(final HashMap<String, Object> row, final boolean isAm) {
		if (row != null) {
			initDialog();
			if (dialog != null) {
				// The listener is rebuilt on each call so that ok commits with the isAm of the
				// slot that opened the dialog.
				OnClickListener listen = new OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.ok:
							commit2Net(isAm, "1");
							break;
						case R.id.cancel:
							dialog.dismiss();
							break;
						case R.id.mainHistroy:
							// Replaces the typed hospital with the doctor's own hospital.
							history.setText(doctor.getHospital());
							break;
						default:
							break;
						}
					}
				};
				mainHistroy.setOnClickListener(listen);
				ok.setOnClickListener(listen);
				cancel.setOnClickListener(listen);

				String countStr = MethodUtils.getValueFormMap("count", "0", row);
				// A missing or zero count is treated as unset and taken from defMap, or "10" if
				// defMap has none.
				if ("0".equals(countStr)) {
					countStr = MethodUtils.getValueFormMap("count", "10", defMap);
				}
				countView.setText(countStr);
				// Remark precedence: row, then defMap, then the doctor's hospital.
				history.setText(MethodUtils.getValueFormMap("remark", MethodUtils.getValueFormMap("remark", doctor.getHospital(), defMap), row));
				etRemarks.setText(SettingOutPatientActivity.remarks);
				// All radios are cleared first so only the preselected one stays checked; a
				// non-numeric checkIndex is caught below and leaves none checked, with checedId
				// keeping its previous value.
				resetRadioBt();
				String valueFormMap = MethodUtils.getValueFormMap("checkIndex", MethodUtils.getValueFormMap("checkIndex", "1", defMap), row);
				try {
					// setChecked here does not fire the radios' OnClickListeners, so checedId
					// is set with each preselection for commit2Net.
					switch (Integer.valueOf(valueFormMap)) {
					case 1:
						radio1.setChecked(true);
						checedId = R.id.radio1;
						break;
					case 2:
						radio2.setChecked(true);
						checedId = R.id.radio2;
						break;
					case 3:
						radio3.setChecked(true);
						checedId = R.id.radio3;
						break;
					case 4:
						radio4.setChecked(true);
						checedId = R.id.radio4;
						break;
					case 5:
						radio5.setChecked(true);
						checedId = R.id.radio5;
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				dialog.show();
			}
		}
	}

	/**
	 * Builds the dialog once and caches its widgets in fields; commit2Net with status "1" reads
	 * those fields, so it relies on this having run.
	 */
	public void initDialog() {
		if (dialog == null) {
			View view = View.inflate(getContext(), R.layout.item_chuzsj_update_layout, null);
			history = (TextView) view.findViewById(R.id.history);
			mainHistroy = (TextView) view.findViewById(R.id.mainHistroy);
			countView = (TextView) view.findViewById(R.id.count);
			etRemarks = (EditText) view.findViewById(R.id.et_remarks);
			initRadioBt(view);
			cancel = (TextView) view.findViewById(R.id.cancel);
			ok = (TextView) view.findViewById(R.id.ok);
			CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(getContext());
			dialog = builder.create();
			// 为了让Dialog的大小固定
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			// Fixes the dialog at 80% of the window in each direction, e.g. a 1080-pixel width
			// gives 864.
			lp.width = DensityUtil.getWindowWidth(getContext()) * 4 / 5;
			lp.height = DensityUtil.getWindowHeight(getContext()) * 4 / 5;
			dialog.getWindow().setAttributes(lp);
			dialog.setContentView(view);
		}
	}

	private void initRadioBt(View view) {
		radio1 = (RadioButton) view.findViewById(R.id.radio1);
		radio2 = (RadioButton) view.findViewById(R.id.radio2);
		radio3 = (RadioButton) view.findViewById(R.id.radio3);
		radio4 = (RadioButton) view.findViewById(R.id.radio4);
		radio5 = (RadioButton) view.findViewById(R.id.radio5);

		// Each radio listener clears all five buttons and then checks its own, so exactly one
		// stays checked, and records its id in checedId.
		radio1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				resetRadioBt();
				radio1.setChecked(true);
				checedId = R.id.radio1;

			}
		});
		radio2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				resetRadioBt();
				radio2.setChecked(true);
				checedId = R.id.radio2;

			}
		});
		radio3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				resetRadioBt();
				radio3.setChecked(true);
				checedId = R.id.radio3;

			}
		});
		radio4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				resetRadioBt();
				radio4.setChecked(true);
				checedId = R.id.radio4;

			}
		});
		radio5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				resetRadioBt();
				radio5.setChecked(true);
				checedId = R.id.radio5;

			}
		});
	}

	private void resetRadioBt() {
		radio1.setChecked(false);
		radio2.setChecked(false);
		radio3.setChecked(false);
		radio4.setChecked(false);
		radio5.setChecked(false);

	}

	/**
	 * Empty or null rows are ignored; period "1" selects the morning slot and any other value the
	 * afternoon.
	 */
	public void setViewData(HashMap<String, Object> row) {
		if (row != null && row.size() > 0) {
			String markInfo = MethodUtils.getValueFormMap("markClose", "0", row);
			String periodInfo = MethodUtils.getValueFormMap("period", "1", row);
			if ("1".equals(periodInfo)) {
				amData = row;
				// markClose "1" renders the slot as open.
				setViewStyle("1".equals(markInfo) ? true : false, true, row);
			} else {
				pmData = row;
				setViewStyle("1".equals(markInfo) ? true : false, false, row);
			}
		}
	}

	/**
	 * The open style shows the detail lines in the open color and hides the setting panel; the
	 * closed style hides them, clears the label and background, and shows the panel. The texts are
	 * filled in either case, so reopening shows the latest values.
	 */
	public void setViewStyle(boolean isOpen, boolean isMorning, HashMap<String, Object> row) {
		if (isMorning) {
			int color = closeTextColor;
			int bgId;
			if (isOpen) {
				color = openTextColor;
				bgId = R.drawable.cz_open;
				aStatusText.setVisibility(View.VISIBLE);
				aCountAndType.setVisibility(View.VISIBLE);
				aHistory.setVisibility(View.VISIBLE);
				aText.setText(getResources().getString(R.string.out_call));
				aOpenStatus.setBackgroundResource(bgId);
				llSettingLeft.setVisibility(View.GONE);
			} else {
				aStatusText.setVisibility(View.GONE);
				aCountAndType.setVisibility(View.GONE);
				aHistory.setVisibility(View.GONE);
				aText.setText("");
				aOpenStatus.setBackgroundResource(0);
				llSettingLeft.setVisibility(View.VISIBLE);
			}
			// Colors are applied after the branch so both states set all four texts.
			aText.setTextColor(color);
			aStatusText.setTextColor(color);
			aCountAndType.setTextColor(color);
			aHistory.setTextColor(color);
			if (row != null) {
				String count = MethodUtils.getValueFormMap("count", "", row);
				String type = MethodUtils.getValueFormMap("type", "", row);
				String remark = MethodUtils.getValueFormMap("remark", "", row);
				aStatusText.setText(type);
				aCountAndType.setText(String.format(countAndTypeStr, count));
				aHistory.setText(String.format(historyStr, remark));
			}
		} else {
			int color = closeTextColor;
			int bgId;
			if (isOpen) {
				color = openTextColor;
				bgId = R.drawable.cz_open;
				pStatusText.setVisibility(View.VISIBLE);
				pCountAndType.setVisibility(View.VISIBLE);
				pHistory.setVisibility(View.VISIBLE);
				pText.setText(R.string.out_call);
				pOpenStatus.setBackgroundResource(bgId);
				llSettingRight.setVisibility(View.GONE);
			} else {
				pStatusText.setVisibility(View.GONE);
				pCountAndType.setVisibility(View.GONE);
				pHistory.setVisibility(View.GONE);
				pText.setText("");
				pOpenStatus.setBackgroundResource(0);
				llSettingRight.setVisibility(View.VISIBLE);
			}
			pText.setTextColor(color);
			pStatusText.setTextColor(color);
			pCountAndType.setTextColor(color);
			pHistory.setTextColor(color);
			if (row != null) {
				String count = MethodUtils.getValueFormMap("count", "", row);
				String type = MethodUtils.getValueFormMap("type", "", row);
				String remark = MethodUtils.getValueFormMap("remark", "", row);
				pStatusText.setText(type);
				pCountAndType.setText(String.format(countAndTypeStr, count));
				pHistory.setText(String.format(historyStr, remark));
			}
		}
	}

	/**
	 * Routes a tap on a slot: an open slot (markClose "1") first asks whether to close it or
	 * modify it, and any other slot opens the edit dialog directly.
	 */
	class MyOnClickListener implements OnClickListener {
		public boolean isAm;

		public MyOnClickListener(boolean isAm) {
			this.isAm = isAm;
		}

		@Override
		public void onClick(View v) {
			Log.e("my", "isAm:" + isAm);
			if (isAm) {
				if (amData != null) {
					String markInfo = MethodUtils.getValueFormMap("markClose", "0", amData);
					if ("1".equals(markInfo)) {
						DialogInterface.OnClickListener listen = new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The positive button closes the slot by sending status "0"; any
								// other button opens the edit dialog.
								if (which == DialogInterface.BUTTON_POSITIVE) {
									commit2Net(isAm, "0");
								} else {
									showDialog(amData, isAm);
								}
							}
						};
						DialogUtils.showDialog(getContext(), "", getResources().getString(R.string.close_or_modify_service), getResources()
								.getString(R.string.shutdown), getResources().getString(R.string.modify), listen, listen, true);
					} else {
						showDialog(amData, isAm);
					}
				}
			} else if (pmData != null) {
				String markInfo = MethodUtils.getValueFormMap("markClose", "0", pmData);
				if ("1".equals(markInfo)) {
					DialogInterface.OnClickListener listen = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								commit2Net(isAm, "0");
							} else {
								showDialog(pmData, isAm);
							}
						}
					};
					DialogUtils.showDialog(getContext(), "", getResources().getString(R.string.close_or_modify_service), getResources()
							.getString(R.string.shutdown), getResources().getString(R.string.modify), listen, listen, true);
				} else {
					showDialog(pmData, isAm);
				}
			}
		}
	}

	/**
	 * status "1" opens or updates the slot with the dialog values; status "0" closes it with count
	 * "0" and type "1".
	 */
	private void commit2Net(final boolean isAm, final String status) {
		String countStr = "0";
		String hospital = "";
		String typeStr = "1";
		if ("1".equals(status)) {
			countStr = countView.getText().toString().trim();
			hospital = history.getText().toString().trim();
			// An empty count is sent as "0".
			if ("".equals(countStr)) {
				countStr = "0";
			}
			int id = checedId;
			if (id == -1) {
				id = R.id.radio1;
			}

			switch (id) {
			case R.id.radio1:
				typeStr = "1";
				break;
			case R.id.radio2:
				typeStr = "2";
				break;
			case R.id.radio3:
				typeStr = "3";
				break;
			case R.id.radio4:
				typeStr = "4";
				break;
			case R.id.radio5:
				typeStr = "5";
				break;
			default:
				break;
			}

			// Stores this choice in the shared defMap so later dialogs in any row start from it.
			defMap.put("remark", hospital);
			defMap.put("count", countStr);
			defMap.put("checkIndex", typeStr);
		}
		// Applies to both statuses, so a close request also carries the doctor's hospital.
		if (MethodUtils.isStringNull(hospital)) {
			hospital = doctor.getHospital();
		}
		final String count = countStr;
		final String hospitalStr = hospital;
		final String type = typeStr;
		// Example: week 3, count "10", radio2, status "1", hospital H gives "3_10_2_1_H".
		final String tem = new StringBuilder(String.valueOf(week)).append("_").append(countStr).append("_").append(typeStr).append("_").append(status)
				.append("_").append(hospital).toString();
		requestFactory.raiseRequest(getContext(), true, true, new BaseDataTask() {

			@Override
			public void onResponse(ShsResult shs) {
				// Local state changes only when the server reports success; on failure the dialog
				// stays open and the slot is untouched.
				if (shs.isRet()) {
					if (dialog != null) {
						dialog.dismiss();
					}
					if ("1".equals(status)) {
						BaseActivity.toast(getResources().getString(R.string.setting_success), getContext());
						if (updateRemarksListener != null) {
							// The trimmed remarks are pushed to the shared static and the listener
							// only when a listener is registered.
							SettingOutPatientActivity.remarks = etRemarks.getText().toString().trim();
							updateRemarksListener.UpdateRemarks(etRemarks.getText().toString().trim());
						}

					}
					if (isAm) {
						amData.put("count", count);
						// Stores the label that typeMap gives for the code, passing the label of
						// "1" as the fallback, so the slot shows text rather than the code.
						amData.put("type", MethodUtils.getValueFormMap(typeMap, type, typeMap.get("1")));
						amData.put("markClose", status);
						amData.put("remark", hospitalStr);
						// Repaints the slot as open for status "1" and as closed for status "0".
						setViewStyle("1".equals(status) ? true : false, isAm, amData);
					} else {
						pmData.put("count", count);
						pmData.put("type", MethodUtils.getValueFormMap(typeMap, type, typeMap.get("1")));
						pmData.put("markClose", status);
						pmData.put("remark", hospitalStr);
						setViewStyle("1".equals(status) ? true : false, isAm, pmData);
					}
				}
			}

			@Override
			public String getUrl() {
				return ConstantsValue.UPDATA_SERVICE_ADDPHONE;
			}

			@Override
			public Map<String, ? extends Object> getParam() {
				Map<String, Object> addmap = new HashMap<String, Object>();
				// The key tells the server which half-day the string applies to.
				if (isAm) {
					addmap.put("am", tem);
				} else {
					addmap.put("pm", tem);
				}
				return addmap;
			}

		});

	}

	public void setUpdateRemarksListener(UpdateRemarksListener updateRemarksListener) {
		this.updateRemarksListener = updateRemarksListener;
	}

	public interface UpdateRemarksListener {

		public void UpdateRemarks(String remarks);

	}
}
