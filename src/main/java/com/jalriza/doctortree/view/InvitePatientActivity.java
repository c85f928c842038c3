/*
 * Shows the doctor's details and QR code on a screen for inviting patients, with share rows for
 * three platforms. onCreate caches the doctor, fills the views, requests prompt text and a share
 * URL, then registers the two WEIXIN entries. Those entries use a locally formatted URL carrying
 * the doctor's name, hospital, department and title. The SINA entry is registered only when the
 * share-URL response arrives with a server-built shareUrl. Until then, or if that request fails,
 * SINA has no share content of its own. onActivityResult forwards results to the Umeng SSO handler
 * for the request code.
 */
package com.jalriza.doctortree.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.CDoctor;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.ImageUtils;
import com.jalriza.doctortree.utils.ShareUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

public class InvitePatientActivity extends BaseActivity {  
	private ImageView ivQrCode;
	private LinearLayout llSharedToFriendsCircle, llSharedToWenXinFriends, llSharedToXinLangWeiBo;
	private TextView tvNameAndProfessionalTitle, tvHospital, tvDepartment,tvPrompt;
	private ShareUtils shareUtils;
	/**
	 * Read once in onCreate so that getParam and initShareToWeixinData use the same doctor
	 * snapshot.
	 */
	private CDoctor doctor;
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SHARE_MEDIA plat = null;
			switch (v.getId()) {
			case R.id.llSharedToFriendsCircle:
				plat = SHARE_MEDIA.WEIXIN_CIRCLE;
				break;
			case R.id.llSharedToWenXinFriends:
				plat = SHARE_MEDIA.WEIXIN;
				break;
			case R.id.llSharedToXinLangWeiBo:
				plat = SHARE_MEDIA.SINA;
				break;
			}
			if (plat != null) {
				shareUtils.directShare(plat);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_patient);
		shareUtils = new ShareUtils(this);
		doctor = getDoctor();
		

		findViewsById();
		initViewData();
		addListeners();
		// Prompt text and share URL are two independent requests; WEIXIN content is registered
		// right away without waiting for either.
		getPromptText();
		// 分享消息
		getShareUrl();
		initShareToWeixinData();

	}

	private void getShareUrl() {
		requestFactory.raiseRequest(this, new BaseDataTask() {

			@Override
			public void onResponse(ShsResult shs) {
				// Only a successful response registers SINA content, with the "shareUrl" value
				// from the returned map.
				if (shs.isRet()) {
					@SuppressWarnings("unchecked")
					HashMap<String, String> result = (HashMap<String, String>) shs.getData();
					String shareUrl = result.get("shareUrl");
					initShareToSinaData(shareUrl);
				}
			}

			@Override
			public String getUrl() {
				return ConstantsValue.SHARE_APK_URL_WITH_INFO;
			}
			
			// type "2" plus the doctor's four descriptive fields, which the server uses to build
			// the share link.
			@Override
			public Map<String, ? extends Object> getParam() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("type", "2");
				params.put("dName", doctor.getName());
				params.put("hospital", doctor.getHospital());
				params.put("department", doctor.getDepartmentAllStr());
				params.put("professional", doctor.getProfessional());
				return params;
			}
		});
	}

	private void initShareToWeixinData() {
		String title = String.format(getString(R.string.share_to_patient_title), getDoctor().getName());
		String content = getString(R.string.share_to_patient_content);
		// The format fills name, hospital, department and title into the URL in that order.
		String url = String.format(ConstantsValue.SHARE_APK_TO_PATIENT, doctor.getName(),
				doctor.getHospital(), doctor.getDepartmentAllStr(), doctor.getProfessional());
		
		shareUtils.addToShared(SHARE_MEDIA.WEIXIN, title, content, url, new UMImage(this, R.drawable.app_share_to_people));
		// For the circle entry, the title and content are joined with a comma into the title slot.
		shareUtils.addToShared(SHARE_MEDIA.WEIXIN_CIRCLE, title + "," + content, content, url, new UMImage(this, R.drawable.app_share_to_people));
	}

	private void initShareToSinaData(String shareUrl) {
		String title = String.format(getString(R.string.share_to_patient_title), getDoctor().getName());
		String content = getString(R.string.share_to_patient_content);
		// The SINA text is the title, a comma, the content and then the share URL, all run
		// together.
		shareUtils.addToShared(SHARE_MEDIA.SINA, title, title + "," + content + shareUrl, shareUrl, new UMImage(this, R.drawable.app_share_to_people));
	}

	private void getPromptText() {
		requestFactory.raiseRequest(this, new BaseDataTask() {

			@Override
			public void onResponse(ShsResult shs) {
				if (shs.isRet()) {
					@SuppressWarnings("unchecked")
					HashMap<String, String> result = (HashMap<String, String>) shs.getData();
					String str = result.get("value");
					// Keeps the text after the first '#' and turns later '#' marks into newline
					// plus tab; with no '#', the whole string remains.
					String sub_str = str.substring(str.indexOf("#") + 1);
					tvPrompt.setText(sub_str.replace("#", "\n\t"));
				}
			}

			@Override
			public String getUrl() {
				// "0" selects this screen's prompt; the doctor invite screen passes "1".
				return String.format(ConstantsValue.SHARE_APK_PROMPT_TEXT, "0");
			}
		});
	}

	private void addListeners() {
		llSharedToFriendsCircle.setOnClickListener(listener);
		llSharedToWenXinFriends.setOnClickListener(listener);
		llSharedToXinLangWeiBo.setOnClickListener(listener);
	}

	private void initViewData() {
		CDoctor doctor = getDoctor();
		tvNameAndProfessionalTitle.setText(doctor.getName() + " " + doctor.getProfessional());
		tvHospital.setText(doctor.getHospital());
		tvDepartment.setText(doctor.getDepartmentAllStr());
		ImageUtils.loadImage(ivQrCode, String.format(ConstantsValue.Doctor_code, doctor.getId()));
	}

	private void findViewsById() {
		tvNameAndProfessionalTitle = (TextView) findViewById(R.id.tvNameAndProfessionalTitle);
		tvHospital = (TextView) findViewById(R.id.tvHospital);
		tvDepartment = (TextView) findViewById(R.id.tvDepartment);
		ivQrCode = (ImageView) findViewById(R.id.ivQrCode);
		llSharedToFriendsCircle = (LinearLayout) findViewById(R.id.llSharedToFriendsCircle);
		llSharedToWenXinFriends = (LinearLayout) findViewById(R.id.llSharedToWenXinFriends);
		llSharedToXinLangWeiBo = (LinearLayout) findViewById(R.id.llSharedToXinLangWeiBo);
		tvPrompt = (TextView) findViewById(R.id.tvPrompt);
	}

	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null handler for this request code means the result is ignored.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
