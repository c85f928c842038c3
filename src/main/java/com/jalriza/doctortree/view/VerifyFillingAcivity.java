/*
 * Collects a doctor's verification details (name, department phone, sex, province and city,
 * hospital, department and sub-department, title) into one CVerifyInfo and passes it to
 * PicActivity. The name and phone come from text fields and are read only when the next button is
 * pressed. The other values are set as the user picks them. Hospital comes back from
 * SelectHosipital through onActivityResult. Sex and title come from single-list popups. City and
 * department each use a chain of two requests: the first loads the left column, the second loads
 * the right column for the first left entry and then opens a two-list popup. Later left-column
 * clicks refill a shared list and refresh the right adapter in place.
 */
package com.jalriza.doctortree.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.CCity;
import com.jalriza.doctortree.domain.CHospital;
import com.jalriza.doctortree.domain.CIdName;
import com.jalriza.doctortree.domain.CProvince;
import com.jalriza.doctortree.domain.CVerifyInfo;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.RegularUtils;
import com.jalriza.doctortree.utils.ViewUtils;
import com.jalriza.doctortree.widget.CustomVerifyTwoText;
import com.jalriza.widgets.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VerifyFillingAcivity extends BaseActivity implements View.OnClickListener {
	public final static String TAG = "VerifyFillingAcivity";
	/**
	 * Maximum name length in characters, checked both while typing and on submit.
	 */
	private static final int LIMITNUM = 15;
	private CustomVerifyTwoText cvttHospital, cvttDepartment, cvttPosition, cvttCity, cvttSex;
	private EditText etName, etTel;
	private TextView tvTel;
	private PopupWindow popupWindow, popupWindowSex;
	/**
	 * Provinces from the last ProvinceTask; left-click and right-click handlers in the city popup
	 * index into it by position.
	 */
	private ArrayList<CProvince> requestList;
	/**
	 * Cities of the currently selected province, replaced by each CityTask response; right-click
	 * positions index into it.
	 */
	private ArrayList<CCity> requestListCity;
	@SuppressWarnings("unused")
	private PopupListAdapter provinceAdapter, hospitalAdapter, cityAdapter;
	String[] numbers = { "1", "2", "3", "4" };
	@SuppressWarnings("unused")
	private ArrayList<String> hospitalList = new ArrayList<String>();
	/**
	 * Shared with innerAdapter by reference, so tasks clear and refill this same instance rather
	 * than reassigning it, and the popup sees the new rows after notifyDataSetChanged.
	 */
	private ArrayList<CIdName> innerDepartmenList = new ArrayList<CIdName>();
	/**
	 * Same shared-instance rule as innerDepartmenList, but for cityAdapter's city names.
	 */
	private ArrayList<String> cityList = new ArrayList<String>();
	// 保存信息
	private CVerifyInfo cVerifyInfo;
	// 职称
	private ArrayList<String> listPosition;
	/**
	 * Holds the two sex labels; the click handler maps them back to the codes stored in
	 * CVerifyInfo.
	 */
	private ArrayList<String> listPositionSex, listA;
	/**
	 * Kept as fields so that InnerDepartmentTask can refresh innerAdapter after the department
	 * popup is open.
	 */
	private IdNamePopupAdapter outerAdapter;
	private IdNamePopupAdapter innerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_filling);

		// 选择控件-按钮
		cvttHospital = (CustomVerifyTwoText) findViewById(R.id.cvtt_hospital);
		cvttDepartment = (CustomVerifyTwoText) findViewById(R.id.cvtt_department);
		cvttPosition = (CustomVerifyTwoText) findViewById(R.id.cvtt_position);
		cvttCity = (CustomVerifyTwoText) findViewById(R.id.cvtt_city);
		cvttSex = (CustomVerifyTwoText) findViewById(R.id.cvtt_sex);

		// 控件-填写
		etName = (EditText) findViewById(R.id.layout_name).findViewById(R.id.et_second_text);
		etTel = (EditText) findViewById(R.id.layout_department_tel).findViewById(R.id.et_second_text);
		tvTel = (TextView) findViewById(R.id.layout_department_tel).findViewById(R.id.tv_first_text);
		tvTel.setText("科室电话");
		// 完成按钮
		Button btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setOnClickListener(this);

		cvttHospital.setOnClickListener(this);
		cvttDepartment.setOnClickListener(this);
		cvttPosition.setOnClickListener(this);
		cvttCity.setOnClickListener(this);
		cvttSex.setOnClickListener(this);

		// 信息收集
		cVerifyInfo = new CVerifyInfo();
		// The label order here decides the row positions in the sex popup.
		listPositionSex = new ArrayList<String>();
		listPositionSex.add("男");
		listPositionSex.add("女");

		// These checks only warn with a toast and never block input; the button handler repeats
		// both checks before moving on.
		etName.addTextChangedListener(new TextWatcher() {
			// 文本改变事件
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty text is skipped, so clearing the field does not raise a warning.
				if (!TextUtils.isEmpty(s.toString())) {
					if (!RegularUtils.checkStrIsChese(s.toString())) {
						toast(getResources().getString(R.string.verify_filling_namelimit));
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Fires after every edit, so each keystroke past 15 characters shows the toast
				// again.
				String strName = s.toString();
				if (!TextUtils.isEmpty(strName)) {
					if (strName.length() > LIMITNUM) {
						toast(getResources().getString(R.string.verify_filling_namelimit));
					}
				}
			}
		});
	}

	/**
	 * 页面跳转传反值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles every result the same way, whatever the request code or result code; it acts
		// only when the returned intent has a non-empty hospitalName.
		if (data != null) {
			String hospitalName = data.getStringExtra("hospitalName");
			// With an empty or missing name, neither the label nor the saved hospital and
			// hospital_sn change.
			if (TextUtils.isEmpty(hospitalName) == false) {
				cvttHospital.setRightText(hospitalName);
				cVerifyInfo.setHospital(hospitalName);
				cVerifyInfo.setHospitalSn(data.getStringExtra("hospital_sn"));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 选择性别
		case R.id.cvtt_sex:
			// The returned window is stored before any click can happen, so the listener can
			// dismiss it.
			popupWindowSex = DialogUtils.showBottomPopupWindowWithTitle(mActivity, listPositionSex,
					new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

							popupWindowSex.dismiss();

							// Male is stored as "1" and female as "0"; any other label would leave
							// the sex unset but would still show on the label.
							String gender = listPositionSex.get(position);
							if ("男".equals(gender)) {
								cVerifyInfo.setSex("1");
							} else if ("女".equals(gender)) {
								cVerifyInfo.setSex("0");
							}

							cvttSex.setRightText(listPositionSex.get(position));
						};
					}, cvttHospital, "性别");
			break;
		// 选择省市
		case R.id.cvtt_city:
			// Passing false makes the province response chain into CityTask, not HospitalTask.
			requestFactory.raiseRequest(mActivity, new ProvinceTask(false));
			break;
		// 选择医院
		case R.id.cvtt_hospital:
			// The choice comes back in onActivityResult under "hospitalName" and "hospital_sn".
			Intent selectHospital = new Intent(this, SelectHosipital.class);
			startActivityForResult(selectHospital, 11);
			break;
		// 选择科室
		case R.id.cvtt_department:
			// Loads the top-level departments; the popup opens only after the follow-up
			// InnerDepartmentTask returns.
			requestFactory.raiseRequest(mActivity, new OuterDepartmentTask());
			break;
		// 弹出职位列表
		case R.id.cvtt_position:
			selectDuty();
			break;
		case R.id.btn_next:
			Intent intent = new Intent(mActivity, PicActivity.class);// 第一个参数上下文,第二个参数目标Activity
			Bundle bundle = new Bundle();
			// 赋值前再查
			String name = etName.getText().toString().trim();
			String tel = etTel.getText().toString().trim();
			// Name and phone are copied in before isAllFinished, so the completeness check sees
			// the current text.
			cVerifyInfo.setName(name);
			cVerifyInfo.setTel(tel);
			// 都填写完成
			if (cVerifyInfo.isAllFinished() == true) {
				if (RegularUtils.checkStrIsChese(name) == false) {
					toast(getResources().getString(R.string.verify_filling_namelimit));
				} else if (name.length() > LIMITNUM) {
					toast(getResources().getString(R.string.verify_filling_namelimit));
				} else {
					bundle.putSerializable("verifyInfo", cVerifyInfo);
					intent.putExtras(bundle);// 传递信息
					startActivity(intent);
				}
			} else {
				toast("请填写完!");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Requests the title list every time and opens a popup only once a list exists.
	 */
	private void selectDuty() {
		requestFactory.raiseRequest(mActivity, new BaseDataTask() {
			@Override
			public void onResponse(final ShsResult shs) {
				// 请求到数据
				if (shs.isRet()) {
					// The response value is one comma-separated string; for example, "A,B,C" gives
					// three rows: A, B and C.
					String duty = (String) ((HashMap<String, Object>) shs.getData()).get("value");
					String[] dutyInfoArr = duty.split(",");
					listPosition = new ArrayList<String>();
					for (int i = 0; i < dutyInfoArr.length; i++) {
						listPosition.add(dutyInfoArr[i]);
					}
				}

				// If the request fails, a list from an earlier successful call is still shown; on
				// a first failure nothing opens.
				if (listPosition != null) {
					popupWindow = DialogUtils.showBottomPopupWindowWithTitle(mActivity, listPosition,
							new AdapterView.OnItemClickListener() {

								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									popupWindow.dismiss();

									cvttPosition.setRightText(listPosition.get(position));
									cVerifyInfo.setProfessional(listPosition.get(position));

								}
							}, cvttHospital, "职称");
				}
			}

			@Override
			public String getUrl() {
				return ConstantsValue.UPDATE_DUTY_REGISET;
			}
		});
	}

	/**
	 * 弹出科室窗口
	 * 
	 * @param requestListDepartment
	 */
	public void showDepartmentPopwindow(final ArrayList<CIdName> requestListDepartment) {
		// The outer adapter wraps the passed list, and the inner adapter wraps the shared
		// innerDepartmenList, which already holds the first department's children.
		outerAdapter = new IdNamePopupAdapter(requestListDepartment, mActivity);
		innerAdapter = new IdNamePopupAdapter(innerDepartmenList, mActivity);
		// A left click only starts a reload; the right column changes when InnerDepartmentTask
		// calls notifyDataSetChanged on innerAdapter.
		ViewUtils.showBottomPopupWindowTwoList(mActivity, outerAdapter, innerAdapter, new ViewUtils.OnLeftItemClickLis() {
			@Override
			public void onLeftItemClicked(int position, ListView mLv) {
				CIdName pid = outerAdapter.getItem(position);
				requestFactory.raiseRequest(mActivity,
						new InnerDepartmentTask(requestListDepartment.get(position).getId()));
			}

		}, cvttHospital, "科室", new ViewUtils.OnRightItemClick() {

			@Override
			public void onRightItemClick(int leftPos, int rightPos) {

				// The label shows both names joined by "-", while CVerifyInfo stores the two ids.
				cvttDepartment.setRightText(requestListDepartment.get(leftPos).getName() + "-"
						+ innerDepartmenList.get(rightPos).getName());

				cVerifyInfo.setDepartment(requestListDepartment.get(leftPos).getId());
				cVerifyInfo.setDepartmentDetail(innerDepartmenList.get(rightPos).getId());
				// Clears the field once a choice is made; a new popup creates a fresh adapter.
				outerAdapter = null;
			}
		});
	}

	/**
	 * 弹出医院窗口
	 * 
	 * @param clist
	 */
	public void showHospitalPopwindow(final ArrayList<String> clist) {
		// The left column shows province names, and the right column wraps the shared
		// hospitalList.
		provinceAdapter = new PopupListAdapter(clist, mActivity);
		hospitalAdapter = new PopupListAdapter(hospitalList, mActivity);
		ViewUtils.showBottomPopupWindowTwoList(mActivity, provinceAdapter, hospitalAdapter, new ViewUtils.OnLeftItemClickLis() {
			@Override
			public void onLeftItemClicked(int position, ListView mLv) {
				String pid = provinceAdapter.getItem(position);
				// Hospitals are looked up by province name, not by id.
				requestFactory.raiseRequest(mActivity, new HospitalTask(clist.get(position)));
			}

		}, cvttHospital, "省-医院", new ViewUtils.OnRightItemClick() {

			@Override
			public void onRightItemClick(int leftPos, int rightPos) {

				// Only the hospital name is stored on this path; hospital_sn is not set here.
				cVerifyInfo.setHospital(hospitalList.get(rightPos) + "");
				cvttHospital.setRightText(hospitalList.get(rightPos) + "");

				hospitalAdapter = null;
			}
		});
	}

	/**
	 * 弹出省市窗口
	 * 
	 * @param clist
	 */
	public void showCityPopwindow(final ArrayList<String> clist) {
		// The left column shows the province names built in ProvinceTask, and the right column
		// wraps the shared cityList.
		provinceAdapter = new PopupListAdapter(clist, mActivity);
		cityAdapter = new PopupListAdapter(cityList, mActivity);
		ViewUtils.showBottomPopupWindowTwoList(mActivity, provinceAdapter, cityAdapter, new ViewUtils.OnLeftItemClickLis() {
			@Override
			public void onLeftItemClicked(int position, ListView mLv) {
				String pid = provinceAdapter.getItem(position);
				// The left position indexes requestList, which works because clist was built from
				// requestList in the same order.
				requestFactory.raiseRequest(mActivity, new CityTask(requestList.get(position).getId()));
			}

		}, cvttCity, "省-市", new ViewUtils.OnRightItemClick() {

			@Override
			public void onRightItemClick(int leftPos, int rightPos) {

				// Stores ids, not names; the province id is turned into a string.
				cVerifyInfo.setProvience(requestList.get(leftPos).getId() + "");
				cVerifyInfo.setCity(requestListCity.get(rightPos).getId());
				cvttCity.setRightText(requestList.get(leftPos).getName() + "-" + requestListCity.get(rightPos).getName());

				cityAdapter = null;
			}
		});
	}

	/**
	 * Shows the name of each CIdName in a popup list; getItem returns the object so callers can
	 * read its id.
	 */
	public class IdNamePopupAdapter extends BaseAdapter {
		private ArrayList<CIdName> list;
		private Context context;

		public IdNamePopupAdapter(ArrayList<CIdName> list, Context context) {
			this.list = list;
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public CIdName getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call instead of reusing convertView, and returns the
			// inner TextView rather than the inflated root.
			View inflate = View.inflate(context, R.layout.popup_list_item, null);
			TextView tv = (TextView) inflate.findViewById(R.id.tv_item);
			tv.setText(list.get(position).getName());
			return tv;
		}

	}

	/**
	 * Same as IdNamePopupAdapter, but for plain strings.
	 */
	public class PopupListAdapter extends BaseAdapter {
		private ArrayList<String> list;
		private Context context;

		public PopupListAdapter(ArrayList<String> list, Context context) {
			this.list = list;
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public String getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View inflate = View.inflate(context, R.layout.popup_list_item, null);
			TextView tv = (TextView) inflate.findViewById(R.id.tv_item);
			tv.setText(list.get(position));
			return tv;
		}
	}

	// 内科室任务
	public class InnerDepartmentTask extends BaseDataTask {
		/**
		 * Id of the parent department, put into the request URL.
		 */
		String pid;
		private boolean show;
		private ArrayList<CIdName> outList;

		/**
		 * Used for left-column clicks while the popup is open: the response refreshes innerAdapter
		 * and opens no popup.
		 */
		public InnerDepartmentTask(String pid) {
			this.pid = pid;
			show = false;
		}

		/**
		 * Used for the first load: the response opens the popup with outList as the left column.
		 */
		public InnerDepartmentTask(ArrayList<CIdName> outList, String pid) {
			this.pid = pid;
			this.outList = outList;
			show = true;
		}

		@Override
		public String getUrl() {
			// The URL template's "{pid}" placeholder is replaced by the parent department id.
			return ConstantsValue.VERIFY_DEPARTMENT_INNER.replace("{pid}", pid);
		}

		@Override
		public void onResponse(ShsResult shs) {
			// 请求到数据
			if (shs.isRet()) {
				Object data = shs.getData();
				if (data instanceof List<?>) {
					List<?> list = (List<?>) data;
					String json = JSON.toJSONString(list);

					// The list is cleared and refilled in place because both adapters built in
					// showDepartmentPopwindow hold this same instance.
					innerDepartmenList.clear();
					ArrayList<CIdName> tempList = (ArrayList<CIdName>) JSON.parseArray(json, CIdName.class);
					for (CIdName cIdName : tempList) {
						innerDepartmenList.add(cIdName);
					}

					// The non-show path needs innerAdapter, so it may only run after
					// showDepartmentPopwindow has been called.
					if (show) {
						showDepartmentPopwindow(outList);
					} else {
						innerAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	// 科室任务
	public class OuterDepartmentTask extends BaseDataTask {
		private ArrayList<CIdName> outList;

		@Override
		public String getUrl() {
			return ConstantsValue.VERIFY_DEPARTMENT_OUTER;
		}

		@Override
		public void onResponse(ShsResult shs) {
			// 请求到数据
			if (shs.isRet()) {
				// 获取数据
				Object data = shs.getData();
				if (data instanceof List<?>) {
					List<?> list = (List<?>) data;
					String json = JSON.toJSONString(list);
					// Maps are turned back into JSON and parsed into typed CIdName objects.
					outList = (ArrayList<CIdName>) JSON.parseArray(json, CIdName.class);
					// 用第一个科室加载子科室，然后弹出窗口
					requestFactory.raiseRequest(mActivity, new InnerDepartmentTask(outList, outList.get(0).getId()));
					Log.i(TAG, outList.toString());
				}
			}
		}
	}

	/**
	 * Loads the province list and then chains into either a hospital or a city lookup for the
	 * first province.
	 */
	public class ProvinceTask extends BaseDataTask {
		private boolean flag;

		/**
		 * When true, hospitals are loaded next; when false, cities are.
		 */
		private ProvinceTask(boolean flag) {
			this.flag = flag;
		}

		@Override
		public String getUrl() {
			return ConstantsValue.VERIFY_PROVINCE;
		}

		@Override
		public void onResponse(ShsResult shs) {

			if (shs.isRet()) {

				// 获取数据
				Object data = shs.getData();

				if (data instanceof List<?>) {
					requestList = new ArrayList<>();
					List<?> list = (List<?>) data;
					String json = JSON.toJSONString(list);
					requestList = (ArrayList<CProvince>) JSON.parseArray(json, CProvince.class);

					ArrayList<String> clist = new ArrayList<>();
					for (CProvince province : requestList) {
						clist.add(province.getName());
					}
					// true 加载医院，false 加载城市
					if (flag) {
						// The hospital lookup uses the province name, while the city lookup below
						// uses the province id; both use element 0, so an empty response would
						// throw.
						requestFactory.raiseRequest(mActivity, new HospitalTask(clist,
								requestList.get(0).getName()));
					} else {
						requestFactory.raiseRequest(mActivity, new CityTask(clist, requestList.get(0).getId()));
					}
					Log.i(TAG, requestList.toString());
				}
			}
		}
	}

	/**
	 * Loads the hospitals of one province into hospitalList, then either opens the
	 * province-hospital popup or refreshes it.
	 */
	public class HospitalTask extends BaseDataTask {

		private boolean show;
		private ArrayList<String> provinceList;
		private String province;
		/**
		 * Shadows the activity's province list, so inside this class requestList means the
		 * hospitals.
		 */
		private ArrayList<CHospital> requestList;

		/**
		 * First load: the response opens the popup with clist as the left column.
		 */
		public HospitalTask(ArrayList<String> clist, String fir) {
			province = fir;
			provinceList = clist;
			show = true;
		}

		/**
		 * Left-click reload: the response only refreshes hospitalAdapter.
		 */
		public HospitalTask(String fir) {
			province = fir;
			show = false;
		}

		@Override
		public String getUrl() {
			return ConstantsValue.VERIFY_HOSPITAL;
		}

		@Override
		public Map<String, ? extends Object> getParam() {
			Map<String, String> params = new HashMap<String, String>();
			// Sent as the "province" request parameter, and it holds a province name.
			params.put("province", province);
			return params;
		}

		@Override
		public void onResponse(ShsResult shs) {
			if (shs.isRet()) {

				// 获取数据
				Object data = shs.getData();

				if (data instanceof List<?>) {
					requestList = new ArrayList<>();
					List<?> list = (List<?>) data;
					String json = JSON.toJSONString(list);
					requestList = (ArrayList<CHospital>) JSON.parseArray(json, CHospital.class);
					// Refilled in place because hospitalAdapter holds this same list instance.
					hospitalList.clear();
					for (CHospital hospital : requestList) {
						hospitalList.add(hospital.getName());
					}
					// The non-show path needs hospitalAdapter to already exist.
					if (show) {
						showHospitalPopwindow(provinceList);
					} else {
						hospitalAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * Loads the cities of one province into cityList and requestListCity, then opens or refreshes
	 * the province-city popup.
	 */
	public class CityTask extends BaseDataTask {

		private boolean show;
		private ArrayList<String> provinceList;
		private String province;

		public CityTask(ArrayList<String> clist, String fir) {
			province = fir;
			provinceList = clist;
			show = true;
		}

		/**
		 * Left-click reload: the response only calls notifyDataSetChanged on cityAdapter.
		 */
		public CityTask(String fir) {
			province = fir;
			show = false;
		}

		@Override
		public String getUrl() {
			// The province id appears both as a path segment and as the "pid" parameter; for
			// example, id "11" gives the base URL followed by "/11.json".
			return ConstantsValue.UPDATE_CITY_REGISET + "/" + province + ".json";
		}

		@Override
		public Map<String, ? extends Object> getParam() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("pid", province);
			return params;
		}

		@Override
		public void onResponse(ShsResult shs) {
			if (shs.isRet()) {

				// 获取数据
				Object data = shs.getData();

				if (data instanceof List<?>) {
					requestListCity = new ArrayList<>();
					List<?> list = (List<?>) data;
					String json = JSON.toJSONString(list);
					requestListCity = (ArrayList<CCity>) JSON.parseArray(json, CCity.class);
					// Cleared and refilled in place so that cityAdapter, which wraps this list,
					// shows the new cities.
					cityList.clear();
					for (CCity city : requestListCity) {
						cityList.add(city.getName());
					}
					// The first load opens the popup, and later left clicks only refresh it.
					if (show) {
						// 弹出下拉框
						showCityPopwindow(provinceList);
					} else {
						cityAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

}
