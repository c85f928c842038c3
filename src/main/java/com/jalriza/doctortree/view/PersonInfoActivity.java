/*
 * Shows the signed-in doctor's profile for editing and sends the edited profile back to the
 * server. loadData fills the views and copies profile values into fields. Popups, child activities
 * and onActivityResult then change those fields and labels, and background uploads store the
 * returned server paths in webPath and webPathCard. submitInfo checks the required labels, and
 * commit2Net posts every field. On success it reloads the profile and calls loadData again.
 * Department and hospital pickers chain two requests each, and they refill shared lists in place
 * so the adapters built over those lists can be refreshed.
 */
package com.jalriza.doctortree.view;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.CDoctor;
import com.jalriza.doctortree.domain.CHospital;
import com.jalriza.doctortree.domain.CIdName;
import com.jalriza.doctortree.domain.CProvince;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.FileUtils;
import com.jalriza.doctortree.utils.ImageUtils;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.utils.PhotoImageUtils;
import com.jalriza.doctortree.utils.ProgressDialogUtils;
import com.jalriza.doctortree.utils.UploadUtils;
import com.jalriza.doctortree.utils.ViewUtils;
import com.jalriza.doctortree.widget.CNavigationBar;
import com.jalriza.widgets.DialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes for the skill and introduction editor activities: 0x66 is 102, so
	 * INTRO_ReqCode is 103. onActivityResult tells these results apart from CHOOSE_HOSPITAL and
	 * the PhotoImageUtils codes by these values.
	 */
	public static final int TC_ReqCode = 0x66;
	public static final int INTRO_ReqCode = TC_ReqCode + 1;

	private TextView textSex; // 修改后性别
	private CNavigationBar titleBar;
	private EditText telPhone;
	private TextView tvDoctorCard;
	private EditText text1;// 修改后名字
	private ImageView person_headImage;
	private ImageView cPersonalCard;
	private LinearLayout llPersonCard;
	private LinearLayout llPersonSex;
	PhotoImageUtils photoUtils = null;
	private Button submit;
	private boolean commitFlag = true;
	private TextView text2;
	private TextView tvIntro;
	private TextView text4;
	private TextView text5;
	private TextView text6;
	private TextView text7;
	private TextView text8;
	private ImageView personalName;
	private ImageView personalDepartment;
	private ImageView personalHospital;
	private ImageView personalDuty;
	private ImageView personalCard;
	private LinearLayout selectSex;
	private LinearLayout selectDepartmet;
	private LinearLayout selectHospital;
	private LinearLayout selectDuty;
	private TextView personHeadImageTv;

	private String dataSpecialty; // 技能具体信息
	private String strIntro;// 简介具体信息
	/**
	 * Department ids posted as "department" and "departmentDetail". onCreate fills them from the
	 * stored doctor, and a pick in the department popup replaces them. They stay "" when
	 * getDoctor() returns null.
	 */
	public String bigDid = "";
	public String smallDid = "";
	CDoctor docInfo = getUser_2();
	private String province;  //省份
	private String city;  // 城市
	private String email; 
	private String proved;  //资格证
	private String age;
	private String hospital_sn;
	private TextView tipId;
	private String sex; // 性别
	private String birthday;
	/**
	 * outPath is static, so all instances of this activity share it. Both upload threads read it,
	 * and each holds the local path of the image picked most recently.
	 */
	private String path = null;
	private static String outPath = "";
	/**
	 * Server paths posted as "portrait" and "proved". loadData sets them to the stored paths, so
	 * an image that was not changed is resubmitted with its existing path. A completed upload
	 * overwrites them.
	 */
	private String webPath = "";
	private String webPathCard = "";
	private int certification_w_h = 400;
	private List<HashMap<String, Object>> data;
	private int w_h;
	/**
	 * Request code for the SelectHosipital activity, which returns "hospitalName" and
	 * "hospital_sn".
	 */
	private static final int CHOOSE_HOSPITAL = 0;
	/**
	 * These lists back the right-hand popup adapters. The tasks clear and refill them in place
	 * rather than replacing them, so an adapter built over the same list shows the new rows after
	 * notifyDataSetChanged.
	 */
	private ArrayList<String> hospitalList = new ArrayList<String>();
	private ArrayList<CIdName> innerDepartmenList = new ArrayList<CIdName>();
	private IdNamePopupAdapter outerAdapter;
	private IdNamePopupAdapter innerAdapter;
	private PopupListAdapter provinceAdapter;
	private PopupListAdapter hospitalAdapter;
	private PopupWindow popupWindow;
	private PopupWindow popupWindowSex;
	/**
	 * Title options, rebuilt from the server's comma-separated value each time the title row is
	 * tapped.
	 */
	private ArrayList<String> listPosition; // 职称
	private ArrayList<String> sexList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_info);
		photoUtils = new PhotoImageUtils(this);
		initView();
		// loadData has already run inside initView by this point. This step only seeds the
		// department ids, and it is skipped when no doctor is stored.
		if (getDoctor() != null) {
			bigDid = getDoctor().getDepartmentId();
			smallDid = getDoctor().getDepartmentDetailId();
		}

	}

	@Override
	protected void onStart() {
		// The skill and intro labels are always re-filled from these two fields when the activity
		// starts. onActivityResult runs after this and re-fills them itself with the values it
		// stores.
		text8.setText(dataSpecialty);
		tvIntro.setText(strIntro);
		super.onStart();
	}

	public void initView() {
		tipId = (TextView) findViewById(R.id.tipId);
		person_headImage = (ImageView) findViewById(R.id.person_headImage);
		person_headImage.setOnClickListener(this);
		personHeadImageTv = (TextView) findViewById(R.id.person_head);
		personHeadImageTv.setOnClickListener(this);
		tvDoctorCard = (TextView) findViewById(R.id.tv_doctor_card);
		titleBar = (CNavigationBar) findViewById(R.id.cnb_titlebar);
		submit = (Button) findViewById(R.id.person_info_submit);
		submit.setOnClickListener(this);
		tvDoctorCard.setOnClickListener(this);
		text1 = (EditText) findViewById(R.id.et_text1);
		text2 = (TextView) findViewById(R.id.text2);
		text4 = (TextView) findViewById(R.id.text4);
		text5 = (TextView) findViewById(R.id.text5);
		text6 = (TextView) findViewById(R.id.text6);
		text7 = (TextView) findViewById(R.id.text7);
		text8 = (TextView) findViewById(R.id.text8);
		telPhone = (EditText) findViewById(R.id.et_text_phone);
		textSex = (TextView) findViewById(R.id.text_sex);

		personalName = (ImageView) findViewById(R.id.iv_personal_image_name);
		personalDepartment = (ImageView) findViewById(R.id.iv_personal_image_department);
		personalHospital = (ImageView) findViewById(R.id.iv_personal_image_hospital);
		personalDuty = (ImageView) findViewById(R.id.iv_personal_image_duty);
		personalCard = (ImageView) findViewById(R.id.iv_personal_image_card);

		llPersonSex = (LinearLayout) findViewById(R.id.ll_select_sex);
		llPersonSex.setOnClickListener(this);
		llPersonCard = (LinearLayout) findViewById(R.id.ll_person_card);
		cPersonalCard = (ImageView) findViewById(R.id.person_card);
		cPersonalCard.setOnClickListener(this);

		selectSex = (LinearLayout) findViewById(R.id.ll_select_sex);
		selectSex.setOnClickListener(this);
		selectDepartmet = (LinearLayout) findViewById(R.id.ll_select_department);
		selectHospital = (LinearLayout) findViewById(R.id.ll_select_hospital);
		selectDuty = (LinearLayout) findViewById(R.id.ll_select_duty);
		tvIntro = (TextView) findViewById(R.id.tvintro);
		// Must stay last: loadData writes into every view found above and attaches listeners to
		// several of them.
		loadData();
	}

	/**
	 * 数据填充
	 */
	private void loadData() {
		String sex = getUser_2().getSex();
		// A sex of "0" picks the female placeholder. Every other value, including null, picks the
		// male one.
		if (sex != null && sex.equals("0")) { // 按性别选择默认头像
			ImageUtils.loadImageShortPath(getUser_2().getPortrait(), person_headImage, R.drawable.defalut_female_head);
		} else {
			ImageUtils.loadImageShortPath(getUser_2().getPortrait(), person_headImage, R.drawable.defalut_male_head);
		}
		ImageUtils.loadImage(person_headImage,
				ImageUtils.getImgUrl(getUser_2().getPortrait()));
		ImageUtils.loadImage(cPersonalCard,
				ImageUtils.getImgUrl(getUser_2().getProved()),
				R.drawable.yishizigezheng2x);
		text1.setText(getUser_2().getName());
		text2.setText(getUser_2().getId());
		text4.setText(getUser_2().getStatusStr());
		String departmentInfo = getUser_2().getDepartmentAllStr();
		// A bare "_" is the joined department text with both names empty. It is shown as an empty
		// label so that submitInfo's department check rejects it.
		if ("_".equals(departmentInfo)) {
			text5.setText("");
		} else {
			text5.setText(departmentInfo);
		}
		text6.setText(getUser_2().getHospital());
		this.hospital_sn = getUser_2().getHospitalSn();
		text7.setText(getUser_2().getProfessional());
		telPhone.setText(getUser_2().getTel());
		// Skill and introduction are kept in fields because onStart and onActivityResult write
		// them back into text8 and tvIntro.
		this.dataSpecialty = this.getDoctor().getSpeciality();
		this.strIntro = this.getDoctor().getIntroduction();

		String gender = getUser_2().getSex();
		// Only "1" and "0" set the sex label. Any other value leaves the label empty, and
		// submitInfo then asks the user to choose.
		if ("1".equals(gender)) {
			textSex.setText(getResources().getString(R.string.male));
		} else if ("0".equals(gender)) {
			textSex.setText(getResources().getString(R.string.female));
		}

		// Status 1 locks the name, department, hospital and title and hides their edit icons.
		// Disabled views ignore clicks, so the listeners attached below do nothing on them.
		// onClick also uses status 1 to show the certificate instead of letting the user replace
		// it.
		if (getUser_2().getStatus() == 1) {
			text1.setEnabled(false);
			selectDepartmet.setEnabled(false);
			selectHospital.setEnabled(false);
			selectDuty.setEnabled(false);

			text5.setEnabled(false);
			text6.setEnabled(false);
			text7.setEnabled(false);

			personalName.setVisibility(View.GONE);
			personalDepartment.setVisibility(View.GONE);
			personalHospital.setVisibility(View.GONE);
			personalDuty.setVisibility(View.GONE);

			personalCard.setVisibility(View.GONE);
		}
		// 保存原图片上传的原地址
		webPath = getUser_2().getPortrait();
		webPathCard = getUser_2().getProved();
		this.province = getUser_2().getProvinceId();
		this.city = getUser_2().getCityId();
		this.email = getUser_2().getEmail();
		getUser_2().getSex();
		this.age = getUser_2().getAge();
		this.birthday = getUser_2().getBirthday();
		this.proved = getUser_2().getProved();
		text8.setOnClickListener(this);
		selectDepartmet.setOnClickListener(this);
		selectHospital.setOnClickListener(this);
		selectDuty.setOnClickListener(this);
		tvIntro.setOnClickListener(this);
		// The order male, then female, matches the popup positions used by the sex picker's click
		// handler.
		sexList = new ArrayList<String>();
		sexList.add(getResources().getString(R.string.male));
		sexList.add(getResources().getString(R.string.female));

	}

	/**
	 * 获取用户信息
	 */
	public CDoctor getUser_2() {
		return getDoctor(this);
	}

	/**
	 * Inserts a MediaStore row that points at the saved file as a JPEG so the system gallery lists
	 * it. Any exception is printed and ignored.
	 */
	private void addImageGallery(File file) {
		try {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens a dialog with a QR image whose URL is ConstantsValue.Doctor_code formatted with the
	 * doctor's id. A long press saves that image to local storage.
	 */
	public void showCode() {
		View view = View.inflate(this, R.layout.item_yaoqm_doctor, null);
		final ImageView imageView = (ImageView) view
				.findViewById(R.id.code_view);
		imageView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Drawable drawable = imageView.getDrawable();
				// Saving only happens when the image has finished loading as a BitmapDrawable with
				// a bitmap. Otherwise the long press does nothing. Returning false leaves the
				// event unconsumed.
				if (drawable instanceof BitmapDrawable) {
					Bitmap bitD = ((BitmapDrawable) drawable).getBitmap();
					if (bitD != null) {
						// 保存二维码到本地
						String filedir = FileUtils
								.getImageFilesPath(PersonInfoActivity.this);
						// The file name is the current time in milliseconds plus ".jpg", so each
						// save creates a new file instead of overwriting an earlier one.
						String paramFilename = System.currentTimeMillis()
								+ ".jpg";
						String file = ImageUtils.savePhotoToSDCard(bitD,
								filedir, paramFilename);
						// 并且刷新系统相册
						addImageGallery(new File(file));
						toast(getResources().getString(
								R.string.person_info_two_code));
					}
				}
				return false;
			}
		});
		ImageUtils.loadImageOriginal(imageView,
				String.format(ConstantsValue.Doctor_code,
						getUser_2().getId()));
		DialogUtils.showDialog(this, "", view, "", "", null);
	}

	@Override
	public void onClick(View v) {
		int startFlag = 0;
		Intent intent = null;
		switch (v.getId()) {
		// Both the portrait and its label open the picker with its default request codes. The
		// portrait branch of onActivityResult handles results under REQ_CHOOSE and REQ_CAMERA.
		case R.id.person_head:
		case R.id.person_headImage:
			photoUtils.showImageDialog();
			break;
		// 性别
		case R.id.ll_select_sex:
			// The chosen text is only shown here. submitInfo later maps it to the "1" or "0" code
			// that gets posted.
			popupWindowSex = DialogUtils.showBottomPopupWindowWithTitle(
					mActivity, sexList, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							popupWindowSex.dismiss();
							textSex.setText(sexList.get(position));
						}
					}, textSex,
					getResources().getString(R.string.person_info_sex));
			break;
		// 科室
		case R.id.ll_select_department:
			/** 请求No1:获取大科室 */
			requestFactory.raiseRequest(mActivity, new OuterDepartmentTask());
			break;
		// The hospital name and its serial number come back through onActivityResult under
		// CHOOSE_HOSPITAL.
		case R.id.ll_select_hospital:
			// 选择医院
			Intent selectHospital = new Intent(this, SelectHosipital.class);
			startActivityForResult(selectHospital, CHOOSE_HOSPITAL);
			break;
		case R.id.ll_select_duty:
			selectDuty();
			break;
		// Passes the stored speciality as "content". The editor's result arrives under TC_ReqCode
		// in the "dataSpecialty" extra.
		case R.id.text8: // 技能
			Intent in = new Intent(this, SubmitContextActivity.class);
			in.putExtra("content", getDoctor(this).getSpeciality());
			startActivityForResult(in, TC_ReqCode);
			break;

		// Nothing is passed in. The result arrives under INTRO_ReqCode in the "intro" extra, and
		// an empty result falls back to the stored introduction.
		case R.id.tvintro: // 简介
			final Intent introIntent = new Intent(PersonInfoActivity.this,
					SubmitIntro.class);
			startActivityForResult(introIntent, INTRO_ReqCode);
			break;

		case R.id.tv_doctor_card:
		case R.id.person_card: // 认证图片
			// When status is not 1, the chooser is opened with the card request codes, which
			// onActivityResult routes to the certificate upload. When status is 1, the stored
			// certificate is only shown.
			if (getDoctor().getStatus() != 1) {
				photoUtils.showImageDialog(null, PhotoImageUtils.REQ_CHOOSECARD, PhotoImageUtils.REQ_CAMERAECARD);
			} else {
				showCard();
			}

			break;
		case R.id.person_info_submit:
			submitInfo();
			break;
		default:
			break;
		}
		if (startFlag != 0) {
			startActivity(intent);
		}
	}

	/**
	 * Checks the name, department, hospital, title, certificate path and sex in that order. It
	 * stops at the first check that fails and shows that field's message, so at most one message
	 * appears per tap.
	 */
	private void submitInfo() {
		if ("".equals(text1.getText().toString())) {
			toast(getResources().getString(R.string.person_info_null_name));
		} else if ("".equals(text5.getText())) {
			toast(getResources().getString(R.string.person_info_null_department));
		} else if ("".equals(text6.getText())) {
			toast(getResources().getString(R.string.person_info_null_hospital));
		} else if ("".equals(text7.getText())) {
			toast(getResources().getString(R.string.person_info_null_duty));
		} else if (TextUtils.isEmpty(webPathCard)) {
			toast(getResources().getString(R.string.person_info_null_card));
		} else {
			String gender = textSex.getText().toString().trim();
			if (TextUtils.isEmpty(gender)) {
				toast(getResources().getString(R.string.person_info_null_sex));
			} else {
				// Maps the shown label to the posted code: "男" gives "1" and "女" gives "0". Any
				// other text leaves the previous value of sex in place.
				if ("男".equals(gender)) {
					sex = "1";
				} else if ("女".equals(gender)) {
					sex = "0";
				}
				commit2Net();
			}

		}
	}

	/**
	 * 职称列表
	 * 
	 */
	private void selectDuty() {
		// The server returns a map whose "value" is a comma-separated string. For example, "A,B,C"
		// becomes a three-item list in that order.
		requestFactory.raiseRequest(mActivity, new BaseDataTask() {
			@Override
			public void onResponse(ShsResult shs) {
				if (shs.isRet()) {
					@SuppressWarnings("unchecked")
					HashMap<String, String> dutyMap = (HashMap<String, String>) shs
							.getData();
					String dutyInfo = dutyMap.get("value");
					String[] dutyInfoArr = dutyInfo.split(",");
					listPosition = new ArrayList<String>();
					for (int i = 0; i < dutyInfoArr.length; i++) {
						listPosition.add(dutyInfoArr[i]);
					}
				}
				// If the request fails, a list from an earlier successful fetch is still shown. If
				// no fetch has ever succeeded, no popup opens.
				if (listPosition != null) {
					popupWindow = DialogUtils.showBottomPopupWindowWithTitle(
							mActivity, listPosition, new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									popupWindow.dismiss();
									text7.setText(listPosition.get(position));
								}
							}, text7,
							getResources().getString(R.string.person_info_duty));
				}
			}

			@Override
			public String getUrl() {
				return ConstantsValue.UPDATE_DUTY_REGISET;
			}
		});
	}

	/**
	 * 查看照片
	 */
	private void showCard() {
		View view = View.inflate(this, R.layout.item_card_doctor, null);
		final ImageView ivDoctorCard = (ImageView) view
				.findViewById(R.id.iv_doctor_card);
		// Shows the certificate stored in the profile, not one uploaded during this session. This
		// branch is only reached for status 1.
		String imagePath = ImageUtils.getImgUrl(getDoctor().getProved());
		ImageUtils.loadImage(ivDoctorCard, ImageUtils.getImgUrl(imagePath),
				R.drawable.yishizigezheng2x);
		DialogUtils.showDialog(this, "", view, "", "", null);
	}

	/**
	 * 提交资料
	 */
	private void commit2Net() {
		requestFactory.raiseRequest(this, new BaseDataTask() {

			@Override
			public void onResponse(ShsResult shs) {
				// On success the profile is fetched again, and loadData refills every view and
				// field from it, replacing local edits with what the server stored.
				if (shs.isRet()) {
					toast(getResources().getString(
							R.string.person_info_submit_after));
					// 更新本地Doctor信息 则loaddata
					loadAndUpdateDocInfo(true, new UserCallBack() {

						@Override
						public void callBack() {
							loadData();
						}
					});
				}
			}

			@Override
			public Map<String, ? extends Object> getParam() {
				// String.valueOf turns a null field into the four-character text "null". The
				// department ids, hospitalSn and introduction are put as they are and may be null.
				HashMap<String, Object> pa = new HashMap<String, Object>();
				pa.put("portrait", new StringBuilder(String.valueOf(webPath)).toString()); // 用户头像
				pa.put("province", new StringBuilder(String.valueOf(province)).toString()); // 省份
				pa.put("city", new StringBuilder(String.valueOf(city)).toString()); // 城市
				pa.put("email", new StringBuilder(String.valueOf(email)).toString()); // 邮箱
				pa.put("name", new StringBuilder(String.valueOf(text1.getText().toString()))
						.toString()); // 姓名
				pa.put("sex", new StringBuilder(String.valueOf(sex)).toString()); // 性别
				pa.put("age", new StringBuilder(String.valueOf(age)).toString()); // 年龄
				pa.put("proved", new StringBuilder(String.valueOf(webPathCard)).toString()); // 资格证
				pa.put("departmentDetail", smallDid);
				pa.put("department", bigDid);
				pa.put("professional",
						new StringBuilder(String.valueOf(text7.getText().toString())).toString()); // 职称
				pa.put("hospital",
						new StringBuilder(String.valueOf(text6.getText().toString())).toString()); // 医院名
				pa.put("hospitalSn", hospital_sn);
				pa.put("birthday", new StringBuilder(String.valueOf(birthday)).toString()); // 出生日期
				pa.put("speciality",
						new StringBuilder(String.valueOf(dataSpecialty)).toString()); // 技能信息
				pa.put("tel", telPhone.getText().toString().trim());
				pa.put("introduction",strIntro);
				return pa;
			}

			@Override
			public String getUrl() {
				return ConstantsValue.VERIFY_INFO_SUBMITTWO;
			}
		});
	}

	/**
	 * 返回字符对应的索引
	 */
	public int getIndex(List<String> list, String s) {
		// Returns the index of the first element equal to s. A null list, a null s or no match all
		// return 0. For example, with list [男, 女], "女" gives 1 and "x" gives 0, the same result as
		// a match on "男".
		if (list == null || s == null) {
			return 0;
		}
		for (int i = 0; i < list.size(); i++) {
			if (s.equals(list.get(i))) {
				return i;
			}
		}
		return 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 选择医院返回
		if (requestCode == CHOOSE_HOSPITAL && resultCode == RESULT_OK) {
			// This is a separate if and not part of the chain below. With request code 0 it still
			// falls through to the final else, and the photo branches there do not match it.
			String hospitalName = data.getStringExtra("hospitalName");
			hospital_sn = data.getStringExtra("hospital_sn");
			text6.setText(hospitalName);
		}
		// For REQ_CROP the picked file's existence is only checked. Nothing is uploaded.
		if (requestCode == PhotoImageUtils.REQ_CROP && resultCode == RESULT_OK) {
			// A missing or absent file returns at once, which also skips the label refresh and the
			// super call at the end.
			if (MethodUtils.isStringNull(outPath)
					|| !new File(outPath).exists()) {
				toast(getResources().getString(
						R.string.person_info_reSubmit_head));
				return;
			} else
				Log.e("my", outPath);
		} else if (TC_ReqCode == requestCode && resultCode == RESULT_OK) {
			dataSpecialty = data.getStringExtra("dataSpecialty");
			if (dataSpecialty == null) {
				dataSpecialty = getUser_2().getSpeciality(); 
			 
			}
		} else if (INTRO_ReqCode == requestCode && resultCode == RESULT_OK) {
			// An empty or missing "intro" extra falls back to the stored introduction.
			strIntro = data.getStringExtra("intro");
			if (TextUtils.isEmpty(strIntro)){
				strIntro  = getUser_2().getIntroduction();
			}
		} else if (requestCode == PhotoImageUtils.REQ_CROPECARD && resultCode == RESULT_OK) {
		} else {
			// REQ_CROPECARD is matched above with an empty branch only so that it does not reach
			// this else. This portrait branch passes resultCode on to photoUtils instead of
			// checking it here.
			if (requestCode == PhotoImageUtils.REQ_CHOOSE || requestCode == PhotoImageUtils.REQ_CAMERA) { // 头像
				path = photoUtils.dealOnActivityResultGetImagePath(requestCode, resultCode, data);
				outPath = path;
				ProgressDialogUtils.showProgressDialog(this);
				// The upload blocks, so it runs off the UI thread while a progress dialog is
				// shown. failed and webPath are written here and read afterwards in the runnable
				// posted to the UI thread.
				new Thread() {
					boolean failed;
					public void run() {
						try {
							webPath = UploadUtils.uploadFile(new File(outPath),
									ConstantsValue.UPLOAD_IMAGE);
						} catch (Exception e) {
							e.printStackTrace();
							failed = true;
						} finally {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ProgressDialogUtils.dismissProgressDialogNow();
									// "0" from uploadFile, or an exception, is treated as a failed
									// upload. Any other value is kept as the new portrait path, and
									// the preview is loaded from the local file rather than from the server.
									if (failed || "0".equals(webPath)) {
										// 图片上传失败
										toast(getResources()
												.getString(
														R.string.person_info_reSubmit_image));
									} else {
										ImageUtils.loadImage(person_headImage, Uri.fromFile(new File(outPath)).toString());
									}
								}
							});
						}
					};
				}.start();
			} else if (requestCode == PhotoImageUtils.REQ_CHOOSECARD || requestCode == PhotoImageUtils.REQ_CAMERAECARD) { // 图片
				// Unlike the portrait branch, this one checks that the picked file exists before
				// it shows progress or starts the upload.
				path = photoUtils.dealOnActivityResultGetImagePath(requestCode, resultCode, data);
				outPath = path;
				if (MethodUtils.isStringNull(outPath)
						|| !new File(outPath).exists()) {
					toast(getResources().getString(
							R.string.person_info_reChose));
					return;
				} else {
					ProgressDialogUtils.showProgressDialog(this);
					new Thread() {
						boolean failed;
						public void run() {
							try {
								webPathCard = UploadUtils.uploadFile(new File(outPath), ConstantsValue.UPLOAD_IMAGE);
							} catch (Exception e) {
								e.printStackTrace();
								failed = true;
							} finally {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ProgressDialogUtils.dismissProgressDialogNow();
										// Same rule as the portrait: "0" or an exception means a
										// failed upload. Otherwise webPathCard holds the new server
										// path that submitInfo requires.
										if (failed || "0".equals(webPathCard)) {
											// 图片上传失败
											toast(getResources().getString(R.string.person_info_reSubmit_image));
										} else {
											ImageUtils.loadImage(cPersonalCard, Uri.fromFile(new File(outPath)).toString());
										}
									}
								});
							}
						};
					}.start();
				}
			}
		}
		// Every result that did not return early refreshes both labels, so a new skill or
		// introduction appears at once.
		text8.setText(dataSpecialty);
		tvIntro.setText(strIntro);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 省份医院列表
	 * 
	 * @param provinceList
	 */
	public void showHospitalPopwindow(final ArrayList<String> provinceList) {

		// Both adapters wrap the lists by reference. hospitalList is shared with HospitalTask,
		// which refills it for each province tapped on the left.
		provinceAdapter = new PopupListAdapter(provinceList, mActivity);
		hospitalAdapter = new PopupListAdapter(hospitalList, mActivity);
		ViewUtils.showBottomPopupWindowTwoList(mActivity,
				provinceAdapter,
				hospitalAdapter, new ViewUtils.OnLeftItemClickLis() {

					@Override
					public void onLeftItemClicked(int position,
							ListView hospitalLv) {
						provinceAdapter.getItem(position); // 获取医院列表
						// A HospitalTask built with only a province does not open a new popup. It
						// refills hospitalList and notifies hospitalAdapter, which updates the
						// right-hand list in place.
						requestFactory.raiseRequest(mActivity,
								new HospitalTask(provinceList
										.get(position)));
					}
				}, findViewById(R.id.main),
				getResources().getString(R.string.person_info_province_hos),
				new ViewUtils.OnRightItemClick() {

					@Override
					public void onRightItemClick(int leftPos, int rightPos) {
						// Only the hospital name is written to the label. hospital_sn is set by
						// the SelectHosipital result instead.
						text6.setText(new StringBuilder(String.valueOf(
								hospitalList.get(rightPos))).toString());
						hospitalAdapter = null;
					}
				});
	}

	/**
	 * 显示科室
	 * 
	 * @param outerDepatmentList
	 */
	public void showDepartmentPopwindow(
			final ArrayList<CIdName> outerDepatmentList) {
		// The left adapter holds the top-level departments, and the right adapter wraps the shared
		// innerDepartmenList that InnerDepartmentTask refills.
		outerAdapter = new IdNamePopupAdapter(outerDepatmentList, mActivity);
		innerAdapter = new IdNamePopupAdapter(innerDepartmenList, mActivity);
		ViewUtils.showBottomPopupWindowTwoList(mActivity,
				outerAdapter, innerAdapter,
				new ViewUtils.OnLeftItemClickLis() {
					@Override
					public void onLeftItemClicked(int position,
							ListView rightLv) {
						outerAdapter.getItem(position);
						// Fetches the sub-departments of the tapped top-level entry. The
						// single-argument constructor only refreshes innerAdapter.
						requestFactory.raiseRequest(mActivity,
								new InnerDepartmentTask(
										outerDepatmentList.get(position)
												.getId()));
					}
				}, text5,
				getResources().getString(R.string.person_info_department),
				new ViewUtils.OnRightItemClick() {
					@Override
					public void onRightItemClick(int leftPos, int rightPos) {
						// Both ids are taken from the same click, so department and
						// departmentDetail stay a matching pair.
						bigDid = outerDepatmentList.get(leftPos).getId();
						smallDid = innerDepartmenList.get(rightPos).getId();
						// The label joins the names with "_". For example, "Surgery" and
						// "Orthopedics" give "Surgery_Orthopedics", while two empty names give the
						// bare "_" that loadData clears.
						text5.setText(new StringBuilder(String.valueOf(outerDepatmentList
								.get(leftPos).getName()))
								.append("_")
								.append(innerDepartmenList.get(rightPos)
										.getName()).toString());
						outerAdapter = null;
					}
				});
	}

	public class HospitalTask extends BaseDataTask {
		/**
		 * Province name posted as "province". show decides whether a response opens the popup or
		 * only refreshes the existing hospital adapter.
		 */
		private String province;
		private boolean show;
		private ArrayList<CHospital> requestList;
		private ArrayList<String> provinceList;

		/**
		 * Used for the first load: show is true, so the response opens the two-list popup with
		 * provinceList on the left.
		 */
		public HospitalTask(ArrayList<String> provinceList, String province) {
			this.province = province;
			this.provinceList = provinceList;
			show = true;
		}

		/**
		 * Used for taps inside an open popup: show is false, so hospitalAdapter must already
		 * exist.
		 */
		public HospitalTask(String province) {
			this.province = province;
			show = false;
		}

		@Override
		public String getUrl() {
			return ConstantsValue.VERIFY_HOSPITAL;
		}

		@Override
		public Map<String, ? extends Object> getParam() {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("province", province);
			return params;
		}

		@Override
		public void onResponse(ShsResult shs) {
			if (shs.isRet()) {
				final Object obj = shs.getData();
				if (obj instanceof List<?>) {
					requestList = new ArrayList<CHospital>();
					List<?> list = (List<?>) obj;
					// The generic list from the response is written back to JSON and parsed again
					// with fastjson to get typed CHospital objects.
					String jsonString = JSON.toJSONString(list);
					requestList = (ArrayList<CHospital>) JSON.parseArray(
							jsonString, CHospital.class);
					// Cleared and refilled in place instead of replaced, so the adapter that wraps
					// hospitalList sees the new names.
					hospitalList.clear();
					for (CHospital cHospital : requestList) {
						hospitalList.add(cHospital.getName());
					}
					if (show)
						showHospitalPopwindow(provinceList);
					else
						hospitalAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * 科室请求任务
	 * 
	 */
	public class InnerDepartmentTask extends BaseDataTask {
		/**
		 * outList is only set by the two-argument constructor, which also sets show to true and so
		 * opens the popup with it.
		 */
		private ArrayList<CIdName> outList;
		private boolean show;
		String pid;

		public InnerDepartmentTask(String pid) {
			this.pid = pid;
			show = false;
		}

		public InnerDepartmentTask(ArrayList<CIdName> outList, String pid) {
			this.pid = pid;
			this.outList = outList;
			show = true;
		}

		@Override
		public String getUrl() {
			// The parent id fills the "{pid}" placeholder in the URL template. The request carries
			// no extra parameters.
			return ConstantsValue.VERIFY_DEPARTMENT_INNER.replace("{pid}", pid);
		}

		@Override
		public void onResponse(ShsResult shs) {
			if (shs.isRet()) {
				final Object obj = shs.getData();
				if (obj instanceof List<?>) {
					List<?> list = (List<?>) obj;
					String jsonString = JSON.toJSONString(list);
					// Refilled in place for the same reason as hospitalList: innerAdapter wraps
					// this exact list.
					innerDepartmenList.clear();
					ArrayList<CIdName> tempList = (ArrayList<CIdName>) JSON
							.parseArray(jsonString, CIdName.class);
					for (CIdName cIdName : tempList) {
						innerDepartmenList.add(cIdName);
					}
					if (show) {
						showDepartmentPopwindow(outList);
					} else
						innerAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * 获取省份任务
	 * 
	 */
	public class ProvinceTask extends BaseDataTask {

		/**
		 * Fetches the provinces and then, for the first province, starts a HospitalTask that opens
		 * the popup.
		 */
		private ArrayList<CProvince> requestList;

		@Override
		public String getUrl() {
			return ConstantsValue.VERIFY_PROVINCE;
		}

		@Override
		public void onResponse(ShsResult shs) {
			if (shs.isRet()) {
				final Object obj = shs.getData();
				if (obj instanceof List<?>) {
					requestList = new ArrayList<CProvince>();
					List<?> list = (List<?>) obj;
					String jsonString = JSON.toJSONString(list);
					requestList = (ArrayList<CProvince>) JSON.parseArray(
							jsonString, CProvince.class);
					ArrayList<String> provinceList = new ArrayList<String>();
					for (CProvince cProvince : requestList) {
						provinceList.add(cProvince.getName());
					}
					// The first province is loaded by default. An empty province list makes get(0)
					// throw.
					requestFactory.raiseRequest(mActivity, new HospitalTask(
							provinceList, requestList.get(0).getName()));
				}
			}
		}
	}

	/**
	 * 获取大科室任务
	 * 
	 */
	public class OuterDepartmentTask extends BaseDataTask {
		/**
		 * The department tap starts here. This task fetches the top-level list, then starts an
		 * InnerDepartmentTask for the first entry, and that task's response opens the popup.
		 */
		private ArrayList<CIdName> outList;

		@Override
		public String getUrl() {
			return ConstantsValue.VERIFY_DEPARTMENT_OUTER;
		}

		@Override
		public void onResponse(ShsResult shs) {
			if (shs.isRet()) {
				final Object obj = shs.getData();
				if (obj instanceof List<?>) {
					outList = new ArrayList<CIdName>();
					List<?> list = (List<?>) obj;
					String jsonString = JSON.toJSONString(list);
					outList = (ArrayList<CIdName>) JSON.parseArray(jsonString,
							CIdName.class);
					// The first department's sub-list is loaded so the right-hand column is filled
					// when the popup opens. An empty top-level list makes get(0) throw.
					requestFactory.raiseRequest(mActivity,
							new InnerDepartmentTask(outList, outList.get(0)
									.getId()));
				}
			}
		}
	}

	/**
	 * 适配器
	 */
	public class IdNamePopupAdapter extends BaseAdapter {
		/**
		 * Holds the caller's list by reference, so changes made in place appear after
		 * notifyDataSetChanged.
		 */
		private ArrayList<CIdName> list;
		private Context context;

		public IdNamePopupAdapter(ArrayList<CIdName> list, Context context) {
			super();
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is never reused. The row's
			// TextView is returned instead of the inflated root.
			convertView = View.inflate(context, R.layout.popup_list_item, null);
			TextView tviItem = (TextView) convertView.findViewById(R.id.tv_item);
			tviItem.setText(list.get(position).getName());
			return tviItem;
		}
	}

	/**
	 * 适配器
	 * 
	 */
	public class PopupListAdapter extends BaseAdapter {
		/**
		 * Same scheme as IdNamePopupAdapter, but for plain strings: the list is held by reference
		 * and the item id is the position.
		 */
		private ArrayList<String> list;
		private Context context;

		public PopupListAdapter(ArrayList<String> list, Context context) {
			super();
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
			// Inflates a fresh row for each position and returns its TextView, just as
			// IdNamePopupAdapter does.
			convertView = View.inflate(context, R.layout.popup_list_item, null);
			TextView tviItem = (TextView) convertView
					.findViewById(R.id.tv_item);
			tviItem.setText(list.get(position));
			return tviItem;
		}
	}
}
