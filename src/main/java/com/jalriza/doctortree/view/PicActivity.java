/*
 * Lets the user choose a gallery or camera photo, crop it in PhotoCropActivityYing, preview it,
 * and submit it as verification proof. TakePic opens a bottom popup and starts the crop screen.
 * onActivityResult then stores the returned path in cropSquareFile and shows the image. The title
 * bar's submit item runs SubmitVerifyInfo, which compresses and uploads the file. Only after a
 * successful upload does it chain SubmitVerifyTask, which posts the verification fields.
 * cVerifyInfo comes from the launching intent's "verifyInfo" extra and is written to and read
 * during submission.
 */
package com.jalriza.doctortree.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.controller.AppEngine;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.CVerifyInfo;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.ImageUtils;
import com.jalriza.doctortree.widget.CNavigationBar;
import com.jalriza.widgets.DialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PicActivity extends BaseActivity {
	/**
	 * Both popup choices use this one request code, so onActivityResult cannot tell gallery from
	 * camera results.
	 */
	public final static int INTENT_REQUEST_CROP_SQUARE = 500;
	
	/**
	 * Intent extra key sent to HomeActivity, with value 0, when the dialog's confirm button is
	 * pressed.
	 */
	public final static String OPEN_PERSONAL_CENTER = "open_personal_center";
	private PopupWindow popupWindow;
	
	private ImageView iv;
	private CVerifyInfo cVerifyInfo;
	private CNavigationBar titleBar;
	/**
	 * Path of the cropped image. It is null until a crop returns RESULT_OK, and the submit handler
	 * checks it before uploading.
	 */
	private String cropSquareFile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic);
		
		LinearLayout llPic=(LinearLayout) findViewById(R.id.ll_pick);
		iv=(ImageView) findViewById(R.id.iv);
		// SubmitVerifyInfo and SubmitVerifyTask dereference this object, so the launching intent
		// must supply a "verifyInfo" extra.
		cVerifyInfo=(CVerifyInfo) getIntent().getSerializableExtra("verifyInfo");
		titleBar=(CNavigationBar) findViewById(R.id.cnb_titlebar);

		llPic.setOnClickListener(new TakePic());
		titleBar.setOnItemclickListner(0x04, 0x02,new SubmitVerifyInfo());
		
	}
	
	public class SubmitVerifyInfo implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Submission is blocked with a toast until a cropped photo exists.
			if(cropSquareFile==null){
				toast("请上传胸牌或工作自拍");
			} else{
				// Compression runs before the upload task reads the file at this same path.
				ImageUtils.compressImage(cropSquareFile);
				requestFactory.httpUpload(mActivity, true, new BaseDataTask(){
					@Override
					public void onResponse(ShsResult shs) {
						// The upload's data is stored as a string in the proved field, which
						// SubmitVerifyTask then sends. When ret is false nothing happens, so the
						// user sees no message.
						if(shs.isRet()){
							cVerifyInfo.setProved(""+shs.getData());
							requestFactory.raiseRequest(mActivity, new SubmitVerifyTask());
						}
					}

					@Override
					public Map<String, ? extends Object> getParam() {
						HashMap<String, Object> pa = new HashMap<String, Object>();
						// If the file no longer exists, the "file" entry is omitted and an empty
						// map is returned.
						if (cropSquareFile != null) {
							File file = new File(cropSquareFile);
							if (file.exists()) {
								pa.put("file", file);
							}
						}
						return pa;
					}

					@Override
					public String getUrl() {
						return ConstantsValue.VERIFY_PROVED_PIC;
					}

				});
			}

		}
		
	}
	
	public class  TakePic implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				final ArrayList<String> list = new ArrayList<String>();
				list.add("相册");
				list.add("相机");
				// The list order fixes the positions, so 0 opens the gallery and 1 opens the
				// camera. The popup is kept in a field so the item handler can dismiss it.
				popupWindow = DialogUtils.showBottomPopupWindow(mActivity,
						list, new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								try {
									if ("相册".equals(list.get(position))) {
										Intent intent = new Intent(mActivity,
												PhotoCropActivityYing.class);
										// The "mode" extra tells the crop activity which source to
										// use, "picture" or "camera".
										intent.putExtra("mode", "picture");
										startActivityForResult(intent,
												INTENT_REQUEST_CROP_SQUARE);
									}
									if ("相机".equals(list.get(position))) {
										Intent intent = new Intent(mActivity,
												PhotoCropActivityYing.class);
										intent.putExtra("mode", "camera");
										startActivityForResult(intent,
												INTENT_REQUEST_CROP_SQUARE);
									}

									// The popup is dismissed after either choice has launched the
									// crop screen.
									popupWindow.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, iv);
				
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public class SubmitVerifyTask extends BaseDataTask{

		@Override
		public String getUrl() {
			return ConstantsValue.VERIFY_INFO_SUBMITTWO;
		}

		@Override
		public Map<String, ? extends Object> getParam() {
			HashMap<String, Object> params = new HashMap<String, Object>();
			// Every field is read from cVerifyInfo, including proved, which the preceding upload
			// set.
			params.put("name", cVerifyInfo.getName());
			params.put("tel",cVerifyInfo.getTel());
			params.put("hospital", cVerifyInfo.getHospital());
			params.put("hospitalSn", cVerifyInfo.getHospitalSn());
			params.put("departmentDetail", cVerifyInfo.getDepartmentDetail());
			params.put("department", cVerifyInfo.getDepartment());
			params.put("professional", cVerifyInfo.getProfessional());
			params.put("proved", cVerifyInfo.getProved());
			cVerifyInfo.getCity();
			params.put("city", cVerifyInfo.getCity());
			params.put("province", cVerifyInfo.getProvience());
			params.put("sex", cVerifyInfo.getSex());
			return	params;
		}

		@Override
		public void onResponse(ShsResult shs) {
			if(shs.isRet()){
			 	// The doctor info is reloaded first, and the dialog appears only in the callback.
			 	loadAndUpdateDocInfo(true, new UserCallBack(){

					@Override
					public void callBack() {
						// Both buttons open HomeActivity and then destroy every other activity.
						// Only the confirm button adds the extra to open the personal center.
						DialogUtils.showDialog(PicActivity.this, "通知", "您的认证资料已提交，客服同学正在快马加鞭审核中。您可在个人中心通过设置服务价格、邀请患者、邀请医生等功能开启移动医疗之旅", 
							"确定",	"关闭", new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog,	int which) {
									Intent intent = new Intent(PicActivity.this, HomeActivity.class);
									intent.putExtra(OPEN_PERSONAL_CENTER, 0x00);
									startActivity(intent);
									AppEngine.destroyAcivitiesButHomeActivity();
								}
							}, 
							new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog,	int which) {
									Intent intent = new Intent(PicActivity.this, HomeActivity.class);
									startActivity(intent);
									AppEngine.destroyAcivitiesButHomeActivity();
								}
							},false);
					}
					
				});
			}
		
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a cancelled crop, leave the previous path and
		// preview unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == INTENT_REQUEST_CROP_SQUARE) {
				// When the result is RESULT_OK, data is assumed to be non-null and to carry the
				// cropped file's path.
				cropSquareFile = data.getStringExtra("cropSquareFile");
				Bitmap bitMap = BitmapFactory.decodeFile(cropSquareFile);
				iv.setImageBitmap(bitMap);
			}
		}
	}
}
