/*
 * Shows the signed-in doctor's name, title, hospital, department, invite code and a QR code image
 * fetched from a URL built from the doctor id. It lets the user share an app link to three
 * platforms, or save the QR code to the system gallery with a long press. onCreate registers share
 * content for each platform with ShareUtils before the click listener can call directShare. It
 * then finds the views, fills them, attaches listeners and requests prompt text from the server,
 * which is reformatted into tvPrompt. onActivityResult hands results to whatever SSO handler the
 * Umeng service has for the request code.
 */
package com.jalriza.doctortree.view;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.CDoctor;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.FileUtils;
import com.jalriza.doctortree.utils.ImageUtils;
import com.jalriza.doctortree.utils.ShareUtils;
import com.jalriza.doctortree.widget.CNavigationBar;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.util.HashMap;

public class InviteDoctorActivity extends BaseActivity { 
	private ImageView ivQrCode;
	private LinearLayout llSharedToFriendsCircle, llSharedToWenXinFriends, llSharedToXinLangWeiBo;
	private TextView tvNameAndProfessionalTitle, tvHospital, tvDepartment, tvInviteCode,tvPrompt;
	private CNavigationBar titleBar;
	private ShareUtils shareUtils;
	private static final String SHARED_TEXT = "分享医生树内容";
	/**
	 * Maps the clicked row's id to a platform; an id outside the three rows leaves plat null, so
	 * nothing is shared.
	 */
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
			if(plat != null) {
				// directShare uses the title, text, url and image registered for this same
				// platform in onCreate.
				shareUtils.directShare(plat);
			}
		}
	};
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_doctor);	
		
		shareUtils = new ShareUtils(this);
		String title = getString(R.string.share_to_doctor_title);
		String content = getString(R.string.share_to_doctor_content);
		String url = ConstantsValue.SHARE_APK_TO_DOCTOR;
		shareUtils.addToShared(SHARE_MEDIA.WEIXIN, title, content, url, new UMImage(this, R.drawable.app_launcher));
		// For the circle entry, the content string is passed in the title position as well.
		shareUtils.addToShared(SHARE_MEDIA.WEIXIN_CIRCLE, content, content, url, new UMImage(this, R.drawable.app_launcher));
		// For SINA, the url is also appended to the text body itself.
		shareUtils.addToShared(SHARE_MEDIA.SINA, content, content + url, url, new UMImage(this, R.drawable.app_launcher));
		
		findViewsById();
		initViewData();
		addListeners();
		requestFactory.raiseRequest(this, new BaseDataTask(){
			@Override
			public void onResponse(ShsResult shs) {
				if(shs.isRet()){
					HashMap<String, String> hashMap = (HashMap<String, String>)shs.getData();
					String str = hashMap.get("value");
					// Drops everything up to and including the first '#', then turns each later
					// '#' into a newline and tab; e.g. "head#a#b" shows "a" then "\tb" on the next
					// line. With no '#', indexOf gives -1, so the whole string is kept.
					String sub_str = str.substring(str.indexOf("#")+1);
					tvPrompt.setText(sub_str.replace("#", "\n\t"));
				}				
			}
			
			@Override
			public String getUrl() {
				// This screen formats the prompt URL with "1"; the patient invite screen uses "0".
				return String.format(ConstantsValue.SHARE_APK_PROMPT_TEXT,"1");
			}
		});
	}
	

	private void addListeners() {
		llSharedToFriendsCircle.setOnClickListener(listener);
		llSharedToWenXinFriends.setOnClickListener(listener);
		llSharedToXinLangWeiBo.setOnClickListener(listener);
		ivQrCode.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				Drawable drawable = ivQrCode.getDrawable();
				// Only a BitmapDrawable can be saved; any other drawable makes the press do
				// nothing.
				if (drawable instanceof BitmapDrawable) {
					Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
					if (bmp != null) {
						String filedir = FileUtils.getImageFilesPath(InviteDoctorActivity.this);
						// A millisecond timestamp name gives each save its own file.
						String filename = System.currentTimeMillis() + ".jpg";
						String file = ImageUtils.savePhotoToSDCard(bmp, filedir, filename);
						addImageGallery(new File(file));// 登记到系统相册
						toast("二维码保存成功");
					}
				}
				// The long press is reported as handled even when nothing was saved.
				return true;
			}
		});
	}

	private void initViewData() {
		CDoctor doctor = getDoctor();
		tvNameAndProfessionalTitle.setText(doctor.getName() + " " + doctor.getProfessional());
		tvHospital.setText(doctor.getHospital());
		tvDepartment.setText(doctor.getDepartmentAllStr());
		// Doctor_code is a format template filled with the doctor id to form the QR image URL.
		ImageUtils.loadImage(ivQrCode, String.format(ConstantsValue.Doctor_code, doctor.getId()));
		tvInviteCode.setText(String.format(getString(R.string.invite_code), doctor.getId()));
	}

	private void findViewsById() {
		tvNameAndProfessionalTitle = (TextView) findViewById(R.id.tvNameAndProfessionalTitle);
		tvHospital = (TextView) findViewById(R.id.tvHospital);
		tvDepartment = (TextView) findViewById(R.id.tvDepartment);
		ivQrCode = (ImageView) findViewById(R.id.ivQrCode);
		llSharedToFriendsCircle = (LinearLayout) findViewById(R.id.llSharedToFriendsCircle);
		llSharedToWenXinFriends = (LinearLayout) findViewById(R.id.llSharedToWenXinFriends);
		llSharedToXinLangWeiBo = (LinearLayout) findViewById(R.id.llSharedToXinLangWeiBo);
		tvInviteCode=(TextView) findViewById(R.id.tvInviteCode);
		tvPrompt = (TextView) findViewById(R.id.tvPrompt);
	}

	/**
	 * Umeng social service, used here only to look up SSO handlers in onActivityResult.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No handler for this request code means the result is not forwarded.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if(ssoHandler != null){
        	ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
	
	/**
	 * 将保存的图片登记到系统媒体库，使其出现在相册中
	 * @param file
	 */
	private void addImageGallery(File file) {
		// Failures are printed and swallowed, so the file already written stays on disk even if
		// the gallery insert fails.
		try {
			ContentValues values = new ContentValues();
			// The DATA column holds the absolute file path, which the media store uses to locate
			// the image.
			values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Exception e){
			e.printStackTrace();
		}
	}
}
