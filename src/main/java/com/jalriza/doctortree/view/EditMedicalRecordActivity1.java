/*
 * Builds the screen for creating or editing one patient medical record: text content, a date, a
 * visibility checkbox, picture attachments and one voice attachment. The incoming serialized
 * "data" map (toMeData) drives everything, and the screen closes at once without it. Attachments
 * already on the server live in appendixList and are drawn by updateAttachments, while files
 * picked before the record has a caseId wait in imgPathList and are drawn by setImg. Saving posts
 * the record, stores the returned caseId in toMeData, then uploads any waiting files against it.
 * Voice attachments are tied to local files through the attach_sound SQLite table, and missing
 * ones are downloaded by an AsyncTask before playing.
 */
package com.jalriza.doctortree.view;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalriza.doctortree.utils.WindowHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.FileUtils;
import com.jalriza.doctortree.utils.HealthRecordSQLiteOpenHelper;
import com.jalriza.doctortree.utils.ImageUtils;
import com.jalriza.doctortree.utils.PhotoImageUtils;
import com.jalriza.doctortree.utils.VoiceHandleAmrUtils;
import com.jalriza.doctortree.widget.CNavigationBar;
import com.jalriza.widgets.DialogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Also serves as the click listener for the date row and the add-picture button, which onClick
 * tells apart by view ID.
 */
public class EditMedicalRecordActivity1 extends BaseActivity implements View.OnClickListener{
	private LinearLayout viewParent;
	private CNavigationBar titleBar;
	private TextView tvPatientName;
	private TextView tvPatientTime;
	private EditText etpatientContent;
	private LinearLayout llPatientPic;
	private LinearLayout llPatientSound;
	private Button btnAddPic;
	private Button btnAddSound;
	private LinearLayout llPatientNext;
	private CheckBox cbMayLook;

	
	private VoiceHandleAmrUtils utils;
	private HealthRecordSQLiteOpenHelper helper;
	private PhotoImageUtils photoUtils;
	private LinearLayout llButtonGroup ;
	private String localFilePath1;
	private BitmapDrawable currentBit;
	private Date time;
	private ImageView ivNullIv;
	private LinearLayout llSelectDate ;
	/**
	 * picCount and soundCount are not kept incrementally; setImg and updateAttachments zero them
	 * and recount the views they draw, and the add limits read them.
	 */
	private int picCount = 0;	// 病历截图数量
	private int soundCount = 0;	// 声音附件数量
	/**
	 * Counts successful uploads after saveHealthRecordsFirst; upLoadOver compares it with
	 * imgPathList.size() to decide when to finish.
	 */
	private int appenedCount = 0;
	private HashMap<String, Object> toMeData;	// 来自上一个页面的数据
	/**
	 * Sent as caseType with every save and upload; the checkbox listener sets "0" when checked and
	 * "1" when unchecked, while an incoming "2" in toMeData is what makes the record read-only.
	 */
	private String caseType = "0";
	
	/**
	 * Each entry holds type, filePath and appendixId, plus second for voice (type "2") or location
	 * "net"/"local" for pictures (type "1"); the appendixId values become the comma list sent on
	 * save.
	 */
	private ArrayList<HashMap<String, Object>> appendixList = new ArrayList<HashMap<String, Object>>();	// 系统附件
	/**
	 * Each entry holds type "1" with localFilePath, or type "2" with seconds and filePath; entries
	 * go here only while uploads must wait for a caseId.
	 */
	private ArrayList<HashMap<String, String>> imgPathList= new ArrayList<HashMap<String, String>>();		// 本地附件
	/**
	 * Assigned only in initViewData, so it keeps its value even after a caseId is later stored in
	 * toMeData, which is what routes upload replies to upLoadOver.
	 */
	private Boolean isFirstBui = false;	// 如果booleanIsFirstBui为true说明是第一次创建。上次走接口，之后进入这个页面需要上传附件时是没有病历ID的。所以uploadPicFile里要从上个页面获取病历ID
	/**
	 * Request code that separates the date picker result from photo results in onActivityResult.
	 */
	private int SELECT_DATE = 111;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every later step reads toMeData, so the screen finishes and returns before inflating the
		// layout when the extra is missing.
		toMeData = (HashMap<String, Object>) getIntent().getSerializableExtra("data");
		if(toMeData!=null){
			Log.i("sb", toMeData.toString());
		}else {
			finish();
			return;
		}
		setContentView(R.layout.activity_patient_record_submit);
		// findViews must run first because initViewData and addListeners dereference the view
		// fields it fills.
		findViews();
		initViewData();
		addListeners();
	}
	
	private void addListeners() {
		// Changes caseType only when the user toggles; the setChecked call in initViewData runs
		// before this listener is attached, so it does not touch caseType.
		cbMayLook.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked){
					caseType = "0";
				}else{
					caseType = "1";
				}
			}
		});
		
		// The voice helper receives the voice-file directory, the record button and the root
		// layout; its callback reports the recording length in seconds and the file URI.
		utils = new VoiceHandleAmrUtils(this, FileUtils.getVoiceFilesPath(this), btnAddSound, viewParent);
		utils.setVoiceListener(new VoiceHandleAmrUtils.VoiceListener()  {
			
			@Override
			public void voiceCompleted(int len,Uri uri) {
				if(uri==null||uri.getPath()==null) {
					return;
				}
				String seconds = len+"";
				String filePath = uri.getPath();
				if(toMeData.containsKey("caseId")){// 已有病历ID，直接上传声音
					if(soundCount<1)
						uploadVoiceFile(seconds,filePath,(String) toMeData.get("caseId"));
					else
						toast("只能上传一个声音附件吆~");
				}else if(soundCount<1){	// 还没有病历ID，先暂存到本地附件列表
					HashMap<String, String> data = new HashMap<String,String>();
					data.put("type","2");
					data.put("seconds",seconds);
					data.put("filePath", filePath);
					imgPathList.add(data);
					setImg();
				}else{
					toast("只能上传一个声音附件吆~");
				}
			}
		});
		btnAddPic.setOnClickListener(this);
		llSelectDate.setOnClickListener(this);
	}
	/**
	 * 保存病历
	 */
	protected void saveHealthRecordsFirst(final ArrayList<HashMap<String, String>> imgPathListFirst) {
		requestFactory.raiseRequest(this, new BaseDataTask() {
			@Override
			public void onResponse(ShsResult shs) {
				if (shs.isRet()) {
					String caseId = (String) shs.getData();
					// Stored so that later uploads and saves send this caseId instead of creating
					// another record.
					toMeData.put("caseId", caseId);
					// Reset before the uploads start so upLoadOver counts only this batch.
					appenedCount = 0;
					if(imgPathListFirst!=null){
					for(int i=0;i<imgPathListFirst.size();i++){
						HashMap<String, String> one = new HashMap<String, String>();
						 one = imgPathListFirst.get(i);
						if(one!=null&&one.get("type").equals("2")){
							uploadVoiceFile(one.get("seconds"), one.get("filePath"), caseId);
						}else if(one!=null&&one.get("type").equals("1")){
							uploadPicFile(one.get("localFilePath"), caseId);
						}
						
					}
					}
				}
			}
			
			@Override
			public String getUrl() {
				return ConstantsValue.SAVE_HEALTH_RECORD;
			}

			@Override
			public Map<String, ? extends Object> getParam() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				if(toMeData.containsKey("caseId")) {
					params.put("caseId", toMeData.get("caseId"));	// 获取上一个页面的病历ID
				}
				if(toMeData.containsKey("dpid")) {
					params.put("dpid", toMeData.get("dpid"));
				}
				if(toMeData.containsKey("patientId")) {
					params.put("pid", toMeData.get("patientId"));
				}
				params.put("content", etpatientContent.getText().toString());
				params.put("caseDate", tvPatientTime.getText().toString());
				params.put("clientid", UUID.randomUUID().toString());
				// appendix_ids字符串，用逗号分隔开
				StringBuilder sb = new StringBuilder();
				for (HashMap<String, Object> one : appendixList) {
					sb.append((String) one.get("appendixId")).append(",");
				}
				// Removes the trailing comma left by the loop: IDs a and b give "a,b," which
				// becomes "a,b"; an empty list sends an empty string.
				if(appendixList.size()!=0)
				sb.deleteCharAt(sb.length()-1);
				params.put("appendixIds",sb.toString());
				params.put("caseType",caseType);
				return params;
			}
		});
	}

	private void initViewData() {
		// True when the caller supplied no caseId, meaning the record does not exist on the server
		// yet.
		isFirstBui = !toMeData.containsKey("caseId") ;
		photoUtils = new PhotoImageUtils(mActivity);
		tvPatientName.setText("姓名:"+(String)toMeData.get("name"));
		// The date shown comes from caseDate, or from ctime when caseDate is empty, tried first as
		// yyyy-MM-dd HH:mm:ss and then as yyyy-MM-dd; without caseDate today's date is shown.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		if(toMeData.containsKey("caseDate")) {
			String timeData = (String) toMeData.get("caseDate");
			if(TextUtils.isEmpty(timeData) && toMeData.containsKey("ctime")) {
				timeData = (String) toMeData.get("ctime");
			}
			SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				time = df1.parse(timeData);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (time == null) {
				// The ParsePosition overload returns null instead of throwing, so a value holding
				// only a day part is accepted here, and a value matching neither pattern falls
				// back to the current date below.
				time = df.parse(timeData, new ParsePosition(0));
			}
			timeData = df.format(time != null ? time : Calendar.getInstance().getTime());
			tvPatientTime.setText(timeData);
		} else {
			Calendar calendar = Calendar.getInstance();
			tvPatientTime.setText(df.format(calendar.getTime()));
		}
		if(toMeData.containsKey("content")){
			etpatientContent.setText((String)toMeData.get("content"));
		}
		// A caseType of "2" locks the content, date row and right title button, and this branch
		// never makes the button group or checkbox visible.
		if("2".equals(toMeData.get("caseType"))){
			etpatientContent.setEnabled(false);
			etpatientContent.setFocusable(false);
			llSelectDate.setEnabled(false);
			llSelectDate.setFocusable(false);
			titleBar.setRightDisable();
		}else{
		titleBar.setRightText("完成");
		llButtonGroup.setVisibility(View.VISIBLE);
		cbMayLook.setVisibility(View.VISIBLE);
		// The checkbox starts checked and is cleared only when the incoming caseType is present
		// and not "0".
		boolean checked = true;
		if(toMeData.get("caseType")!=null){
			if("0".equals(toMeData.get("caseType"))){
				checked = true;
			}else{
				checked = false;
			}
		}
		cbMayLook.setChecked(checked);
		// For a new record, empty content is rejected; queued files go through
		// saveHealthRecordsFirst, and with nothing queued saveHealthRecords(null) saves and
		// finishes. An existing record always takes the saveHealthRecords(null) path.
		titleBar.getLlRight().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFirstBui) {
					if(!toMeData.containsKey("caseId") &&  TextUtils.isEmpty(etpatientContent.getText().toString())) {
						toast("病历描述不能为空");
						return;
					}
					if(imgPathList.size()!=0){
					saveHealthRecordsFirst(imgPathList);
					}
					else{
						saveHealthRecords(null);
					}
				} else {
					saveHealthRecords(null);
				}
			}
		});
		}
		// Created before constructAppendixList because voice entries look up their local file in
		// this database.
		helper = new HealthRecordSQLiteOpenHelper(this);
		constructAppendixList();
		updateAttachments();
		// isFromCom means the screen was opened with an image to attach: a local path is queued
		// directly, otherwise the intentUri image is loaded into ivNullIv so the loader stores it
		// in its disk cache, and the cached file is queued.
		if(toMeData.containsKey("isFromCom") && (Boolean)toMeData.get("isFromCom")) {
			localFilePath1 = (String)toMeData.get("localFilePath");
			if (TextUtils.isEmpty(localFilePath1)) {
				final String imagNetPatn =  (String)toMeData.get("intentUri");
				if (imagNetPatn.equals("")) {
					finish();
				}
				final ImageLoader imageLoader11 = ImageLoader.getInstance();
				imageLoader11.clearMemoryCache();
				ImageUtils.loadImage(ivNullIv, imagNetPatn, R.drawable.imageloading_def,
						new ImageUtils.AnimateFirstDisplayListener() {
						
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							try {
								// Looks up the disk cache with the same URI string that was
								// loaded, giving the file path to queue; the entry's type is
								// copied from toMeData.
								File imgFile = imageLoader11.getDiskCache().get(imagNetPatn);
								if (imgFile != null ) {
									localFilePath1 = imgFile.getPath();
									HashMap<String, String> data =  new HashMap<String, String>();
									data.put("localFilePath", localFilePath1);
									data.put("type", (String)toMeData.get("type"));
									imgPathList.add(data);
									setImg();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
				});
			} else {
				HashMap<String, String> data =  new HashMap<String, String>();
				data.put("localFilePath", (String)toMeData.get("localFilePath"));
				data.put("type", (String)toMeData.get("type"));
				imgPathList.add(data);
				setImg();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SELECT_DATE) {
			if (resultCode == RESULT_OK) {
				// The picker's "selectDate" text is shown as-is and later sent as caseDate.
				String str = data.getStringExtra("selectDate");
				tvPatientTime.setText(str);
			}
		} else {
			// Every other request code is treated as a photo result; the resolved path is passed
			// to compressImage, then an existing record saves first and uploads the picture
			// through saveHealthRecords(map), while a new record only queues it.
			String localFilePath = photoUtils.dealOnActivityResultGetImagePath(requestCode, resultCode, data);
			ImageUtils.compressImage(localFilePath);
			HashMap<String, String> map = new HashMap<String, String>();
			if(!TextUtils.isEmpty(localFilePath)){
				map.put("localFilePath", localFilePath);
				map.put("type", "1");
			if(isFirstBui){
				//将该图片放到一个array里面
					imgPathList.add(map);
				setImg();
			}else{
				saveHealthRecords(map);
			}
			}
		}
	}
	/**
	 * Redraws waiting attachments from imgPathList after clearing both containers;
	 * updateAttachments clears the same containers, so whichever of the two runs last decides what
	 * is on screen.
	 */
	private void setImg()
	{
		llPatientPic.removeAllViews();
		llPatientSound.removeAllViews();
		picCount = 0;
		soundCount = 0;
		for(int i=0;i<imgPathList.size();i++)
		{
			final HashMap<String, String> data = imgPathList.get(i);
			// The type string is parsed as an int; types other than 1 and 2 produce no view and
			// are not counted.
			switch (Integer.parseInt(data.get("type"))) {
			case 2:
				View view = View.inflate(EditMedicalRecordActivity1.this,	R.layout.activity_edit_medical_record_attachment_sound1, null);
				// 显示时长
				TextView tvDuration = (TextView) view.findViewById(R.id.tvDuration);
				tvDuration	.setText(getDurationString(Integer.parseInt(data.get("seconds"))));
				// 播放声音附件
				LinearLayout llPlayAttach = (LinearLayout) view	.findViewById(R.id.llPlayAttach);
				final ProgressBar pbDownload = (ProgressBar) view.findViewById(R.id.pbDownload);
				llPlayAttach.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Waiting recordings are played only when their local file exists; nothing
						// is downloaded for them.
						downloadAndPlay1(data,pbDownload);
					}
				});
				// 删除声音附件
					ImageView ivDelAttach = (ImageView) view.findViewById(R.id.ivDelAttach);
					ivDelAttach.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Deletion removes matching entries from imgPathList by filePath and
							// redraws; no server request is made because these files were never
							// uploaded.
							final String path = data.get("filePath");
							DialogUtils.showDialogWithDialog(mActivity, "提示", "是否要删除该附件", "确定", "取消",new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											for(int ii = 0 ;ii<imgPathList.size();ii++)
											{
												if(path!=null&&path.equals(imgPathList.get(ii).get("filePath")))
													imgPathList.remove(ii);
											}
											soundCount--;
											setImg();
										}
									}, null);
						}
					});
				llPatientSound.addView(view);
				soundCount++;
			break;
			case 1:	
				View viewImg = View.inflate(EditMedicalRecordActivity1.this,R.layout.activity_edit_medical_record_attachment_picture1, null);
					ImageView iv = (ImageView) viewImg.findViewById(R.id.ivAttach);
					 // A file that exists with nonzero length is decoded through getDrawable; any
					 // other value is handed to ImageUtils.loadImage as an image address.
					 String imageUrl = data.get("localFilePath").toString();
				 viewImg.setVisibility(View.VISIBLE);
				 if(new File(imageUrl).exists()&&new File(imageUrl).length()>0){
					 iv.setImageDrawable(getDrawable(imageUrl));
				 }else{
					 ImageUtils.loadImage(iv, imageUrl, R.drawable.imageloading_def);
				 }
					iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(EditMedicalRecordActivity1.this,ImageShowActivity.class);
							intent.putExtra("imgPath", data.get("localFilePath"));
							startActivity(intent);
						}
					});
					// A long press asks for confirmation, then removes entries whose localFilePath
					// matches and redraws.
					iv.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							final String path = data.get("localFilePath");
							DialogUtils.showDialogWithDialog(mActivity, "提示", "是否要删除该附件", "确定", "取消",new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											for(int ii = 0 ;ii<imgPathList.size();ii++)
											{
												if(path!=null&&path.equals(imgPathList.get(ii).get("localFilePath")))
													imgPathList.remove(ii);
											}
											setImg();
										}
									}, null);
							return true;
						}
					});
					llPatientPic.addView(viewImg);
					picCount++;
					break;
			default:
				break;
			}
		}
	}
	/**
	 * Decodes the file scaled to the window's width and height into currentBit; if decoding
	 * throws, the previous currentBit is returned, which is null if none was made before.
	 */
	public Drawable getDrawable(String outPath) {
		Bitmap bitmap;
		try {
			bitmap = ImageUtils.getBitmapFile(outPath,
					WindowHelper.getInstance(getApplicationContext())
							.getWindowWidth(), WindowHelper
							.getInstance(getApplicationContext())
							.getWindowHeight());
			currentBit = new BitmapDrawable(getResources(), bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return currentBit;
	}
	private void findViews() {
		viewParent = (LinearLayout) findViewById(R.id.ll_parent);
		titleBar = (CNavigationBar) findViewById(R.id.cnb_titlebar);
		tvPatientName = (TextView) findViewById(R.id.tv_record_patient_name);
		tvPatientTime = (TextView) findViewById(R.id.tv_record_patient_time);
		etpatientContent = (EditText) findViewById(R.id.et_record_patient_content);
		llPatientPic = (LinearLayout) findViewById(R.id.ll_record_patient_pci);
		llPatientSound = (LinearLayout) findViewById(R.id.ll_record_patient_sound);
		btnAddPic = (Button) findViewById(R.id.btn_record_pic);
		btnAddSound = (Button) findViewById(R.id.btn_record_sound);
		llPatientNext = (LinearLayout) findViewById(R.id.ll_record_line);
		cbMayLook = (CheckBox) findViewById(R.id.cb_may_look);
		llButtonGroup = (LinearLayout) findViewById(R.id.ll_button_group);
		ivNullIv = (ImageView) findViewById(R.id.iv_null_iv);
		llSelectDate = (LinearLayout) findViewById(R.id.ll_select_date);
	}

	/**
	 * 把从其他界面传过来的和上阶段保存在数据库的所有附件信息，转成appendixList的格式
	 * 以便更新视图
	 */
	private void constructAppendixList() {
		
		appendixList.clear();
			
		if (toMeData.containsKey("appendixList")) {
			ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) toMeData.get("appendixList");
			int listLength = list.size();
			for (int i = 0; i < listLength; i++) {
				HashMap<String, Object> oneAttach = new HashMap<String, Object>();						
				HashMap<String, Object> oneData = list.get(i);
				String type = (String) oneData.get("type");
				oneAttach.put("type", type);
				if (type.equals("2")) {
					String localFilePath = queryDatabaseForLocalFilePath((String) oneData.get("appendixId"));
					if (localFilePath == null) {
						localFilePath = (String) oneData.get("filePath");
					}
					oneAttach.put("filePath", localFilePath);
					oneAttach.put("second", (String) oneData.get("second"));
				} else if (type.equals("1")) {
					oneAttach.put("filePath", (String) oneData.get("filePath"));
					oneAttach.put("location", "net");
				}
			oneAttach.put("appendixId", (String) oneData.get("appendixId"));
				appendixList.add(oneAttach);
			}
		}
	}

	/**
	 * 首先检查这个附件id是否在数据库有声音地址，有就返回。
	 * 没有返回null
	 * @param attachId
	 * @return 四种情况：1、数据库没有该声音id。2、数据有id但是查不到声音地址。3、有声音地址但是文件不存在。4、查到文件，并且文件存在
	 */
	private String queryDatabaseForLocalFilePath(String attachId) {
		String localFilePath = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("attach_sound", null,"attach_id=?", new String[] { attachId }, null, null, null);
		if (cursor.moveToFirst()) {
			localFilePath = cursor.getString(cursor.getColumnIndex("local_file"));
		}
		cursor.close();
		db.close();

		if (localFilePath != null) {
			File file = new File(localFilePath);
			if (!file.exists()) {
			localFilePath = null;	
			}
		}
		return localFilePath;
	}
	
	/**
	 * 更新所有附件视图
	 */
	private void updateAttachments() {
		picCount = 0;
		soundCount = 0;
		llPatientPic.removeAllViews();
		llPatientSound.removeAllViews();
		
		for (HashMap<String, Object> attachment : appendixList) {
			final HashMap<String, Object> data = new HashMap<String, Object>();
			data.putAll(attachment);
			View view;
			switch (Integer.parseInt((String) data.get("type"))) {
			case 2:
				view = View.inflate(EditMedicalRecordActivity1.this,
						R.layout.activity_edit_medical_record_attachment_sound1,
						null);
				
				// 显示时长
				TextView tvDuration = (TextView) view.findViewById(R.id.tvDuration);
				tvDuration	.setText(getDurationString(Integer.parseInt((String) data.get("second"))));
				// 播放声音附件
				LinearLayout llPlayAttach = (LinearLayout) view.findViewById(R.id.llPlayAttach);
				
				final ProgressBar pbDownload = (ProgressBar) view.findViewById(R.id.pbDownload);
				// 如果本地有对应的文件就直接播放，没有就下载后再播放
				llPlayAttach.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						downloadAndPlay(data,pbDownload);
					}
				});
				
				// 删除声音附件
				ImageView ivDelAttach = (ImageView) view.findViewById(R.id.ivDelAttach);
				ivDelAttach.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Voice deletion for a caseType "2" record only shows a notice; otherwise
						// delAttach runs at once, without the confirmation that pictures get.
						if("2".equals(toMeData.get("caseType"))){
							DialogUtils.showDialog(mActivity, "提示", "你不能修改患者的病历", "确定", "取消",	
									null, null);
							return;
						}
						delAttach((String) data.get("appendixId"));
					}
				});
				llPatientSound.addView(view);
				soundCount++;
				break;
			case 1:
				view = View.inflate(EditMedicalRecordActivity1.this, R	.layout.activity_edit_medical_record_attachment_picture1,	null);
				ImageView iv = (ImageView) view.findViewById(R.id.ivAttach);
				// Server pictures load through the short-path loader, while uploaded local
				// pictures load from a file URI.
				if(data.get("location").equals("net")){
					ImageUtils.loadImageOriginalShortPath(iv, (String)data.get("filePath"));
				} else if (data.get("location").equals("local")) {
					String imageUrl = Uri.fromFile(new File((String) data.get("filePath"))).toString();
					ImageUtils.loadImageOriginal(iv, imageUrl);
				}
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(EditMedicalRecordActivity1.this,ImageShowActivity.class);
						// The viewer gets a full URL from getImgUrl for server pictures and the
						// raw path for local ones, plus the location so it can tell them apart.
						if ("net".equals(data.get("location"))) {
							intent.putExtra("imgPath", ImageUtils.getImgUrl((String) data.get("filePath")));
						} else {
							intent.putExtra("imgPath",(String) data.get("filePath"));	
						}
						intent.putExtra("location", (String) data.get("location"));
						startActivity(intent);
					}
				});
			iv.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
						if("2".equals(toMeData.get("caseType"))){
							DialogUtils.showDialog(mActivity, "提示", "患者上传的病历不能修改", "确定", "取消",	
									null, null);
						}else{
						DialogUtils.showDialog(mActivity, "提示", "是否删除选中的附件", "确定", "取消",	
							new android.content.DialogInterface.OnClickListener() {
					
										@Override
										public void onClick(DialogInterface dialog, int which) {
											 
											delAttach((String) data.get("appendixId"));
										}
									}, null);
						}
					return true;
				}
			});
					llPatientPic.addView(view);
					picCount++;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 把当前的附件上传到服务器
	 */
	private void saveHealthRecords(final HashMap<String, String> data) {
		requestFactory.raiseRequest(this, new BaseDataTask() {
			@Override
			public void onResponse(ShsResult shs) {
				if (shs.isRet()) {
					setResult(RESULT_OK);
					if(data==null){
						finish();	
					}else{
						Log.i("sb", shs.getData().toString());
						String caseId = (String)shs.getData();
						toMeData.put("caseId", caseId);	// 由于这个地方改变了，上传文件时要直接用
						if(data!=null&&data.get("type").equals("2")){
							uploadVoiceFile(data.get("seconds"),data.get("filePath"),caseId);
						}else if(data!=null&&data.get("type").equals("1")){
							uploadPicFile(data.get("localFilePath"),caseId);
						}
					}
				}
			}
			@Override
			public String getUrl() {
				return ConstantsValue.SAVE_HEALTH_RECORD;
			}

			@Override
			public Map<String, ? extends Object> getParam() {
				HashMap<String, Object> params = new HashMap<String,Object>();
				if(toMeData.containsKey("caseId")) {
					params.put("caseId",
							toMeData.get("caseId"));	// 获取上一个页面的病历ID
				}
				if(toMeData.containsKey("dpid")) {
					params.put("dpid",
							toMeData.get("dpid"));
				}
				if(toMeData.containsKey("patientId")) {
					params.put("pid",
							toMeData.get("patientId"));
				}
				params.put("content",etpatientContent.getText().toString());
				params.put("caseDate",tvPatientTime.getText().toString());
				params.put("clientid", UUID.randomUUID().toString());
				// appendix_ids字符串，用逗号分隔开
				StringBuilder sb = new StringBuilder();
				for (HashMap<String, Object> one : appendixList) {
					sb.append((String) one.get("appendixId")).append(",");
				}
				if(appendixList.size()!=0)
					sb.deleteCharAt(sb.length()-1);
				params.put("appendixIds",sb.toString());
				params.put("caseType",
						caseType);
				return params;
			}
		});

	}

	/**
	 * 把声音文件上传到服务器
	 * @param filePath 
	 * @param seconds 
	 */
	private void uploadVoiceFile(final String seconds, final String filePath, final String caseId) {
		requestFactory.httpUpload(this, true,  new BaseDataTask() {
			@Override
			public void onResponse(ShsResult shs) {
				if (shs.isRet()) {
					if (isFirstBui) {
						upLoadOver();
					} else {
						toast("附件保存成功");
						String appendixId = (String) shs.getData();
						HashMap<String, Object> oneAttach = new HashMap<String, Object>();
						oneAttach.put("filePath", filePath);
						oneAttach.put("second", seconds);
						oneAttach.put("type", "2");
						oneAttach.put("appendixId", appendixId);
						// 把附件id和本地地址存到数据库，下次就可以知道appendixId对应的文件是在本地哪个地址
						ContentValues contentValues = new ContentValues();
						contentValues.put("attach_id", appendixId);
						contentValues.put("local_file", filePath);
						insertDatabaseOneLocalAttach(contentValues);
						appendixList.add(oneAttach);
						updateAttachments();
					}
				}
			}

			@Override
			public String getUrl() {
				return ConstantsValue.UPLOAD_HEALTH_RECORD_ATTACH;
			}

			@Override
			public Map<String, ? extends Object> getParam() {
				HashMap<String, Object> params = new HashMap<String,Object>();
				
				// 获取病历ID，如果booleanIsFirstBui为true说明是第一次创建。上次走接口，之后进入这个页面需要上传附件时是没有病历ID的。所以这里要从上个页面获取病历ID
				String caseId2 = TextUtils.isEmpty((String) toMeData.get("caseId")) ? caseId : (String) toMeData.get("caseId");
				params.put("caseId",caseId2);
				params.put("type", "2");
				params.put("second",seconds);
				params.put("clientid",UUID.randomUUID().toString());
				// 附件数据
				params.put("file",new File(filePath));
				params.put("caseType", caseType);
				return params;
			}
		});				
	}
	/**
	 * 把图片上传到服务器 
	 * @param localFilePath 
	 */
	private void uploadPicFile(final String localFilePath, final String caseId) {
		requestFactory.httpUpload(this, true,  new BaseDataTask() {
			@Override
			public void onResponse(ShsResult shs) {
				if (shs.isRet()) {
					if (isFirstBui) {
						upLoadOver();
					} else {
						toast("附件保存成功");
						String appendixId = (String) shs.getData();
						HashMap<String, Object> oneAttach = new HashMap<String, Object>();
						oneAttach.put("filePath", localFilePath);
						oneAttach.put("location", "local");
						oneAttach.put("type", "1");
						oneAttach.put("appendixId", appendixId);
						
						appendixList.add(oneAttach);
						updateAttachments();
					        	
					}
				}
			}

			@Override
			public String getUrl() {
				return ConstantsValue.UPLOAD_HEALTH_RECORD_ATTACH;
			}

			@Override
			public Map<String, ? extends Object> getParam() {
				HashMap<String, Object> params = new HashMap<String,Object>();
				// 获取病历ID，如果booleanIsFirstBui为true说明是第一次创建。上次走接口，之后进入这个页面需要上传附件时是没有病历ID的。所以这里要从上个页面获取病历ID
				String caseId2 = TextUtils.isEmpty((String) toMeData.get("caseId")) ? caseId : (String) toMeData.get("caseId");
				params.put("caseId",caseId2);
				params.put("type", "1");
				params.put("clientid",	UUID.randomUUID().toString());
				// 附件数据
				File file= new File(localFilePath);
				params.put("file",file);
				params.put("caseType", caseType);
				return params;
			}
		});
	}
	
	/**
	 * Finishes once the number of successful uploads equals the number of queued entries; a failed
	 * upload never calls this.
	 */
	private void upLoadOver() {
		appenedCount++;
		if (appenedCount == imgPathList.size()) {// 如果当前上传的个数等于总共上传的个数，说明上面的临时变量都走完了			
			toast("上传完毕");
			finish();
		}
	}	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_select_date:
			Intent intent = new Intent(this, MediaSelectDate.class);
			startActivityForResult(intent, SELECT_DATE);
			break;
		case R.id.btn_record_pic:
			// picCount reflects whichever view list was drawn last, so the picker opens only while
			// fewer than three pictures are shown.
			if(picCount< 3) {
				//启动选择图片界面
				photoUtils.showImageDialog();
			}else {
				toast("只能上传三张图片附件吆~");
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Minutes are written only when nonzero: 75 gives 1'15" and 42 gives 42".
	 */
	private String getDurationString(int duration) {
		StringBuilder sb = new StringBuilder();
		if(duration/60!=0){
			sb.append(duration/60+"'");
		}
		sb.append(duration%60+"\"");
		return sb.toString();
	}

	/**
	 * filePath is either a local file or a server path; when no such local file exists the server
	 * path is fetched from the attachment endpoint and saved in the app files directory with
	 * slashes turned into underscores, so "x/y" becomes files/x_y.
	 */
	private void downloadAndPlay(HashMap<String, Object> data, ProgressBar pb) {
		String fileAddr = (String) data.get("filePath");
		//如果本地有着对应的录音文件就直接播放，没有就走下载操作
		if (new File(fileAddr).exists()) {
			utils.play(fileAddr);
		} else {
			String filePath = getFilesDir().getAbsolutePath()+ "/"+ fileAddr.replaceAll("/", "_");
			String fileUrl = ConstantsValue.BASE_URL+ "resource/getAttachment/2.json?attachmentPath=" + fileAddr;
			DownLoadSoundFileTask task = new DownLoadSoundFileTask(pb);
			task.execute(fileUrl, filePath, (String) data.get("appendixId"));		
		}
	}
	
	/**
	 * 把声音路径插入数据库
	 * @return 
	 */
	private boolean insertDatabaseOneLocalAttach(ContentValues contentValues) {
		SQLiteDatabase database = helper.getWritableDatabase();
		long status = database.insertWithOnConflict("attach_sound", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
		database.close();
		return status>0;
	}
	
	/**
	 * The constructor runs on the calling thread and shows the progress bar before execution;
	 * execute must pass the URL, target path and appendixId in that order.
	 */
	class DownLoadSoundFileTask extends AsyncTask<String, Integer, String>{
		String appendixId;
		ProgressBar pb;
		
		/**
		 * 构造方法<br />
		 * 初始化一个进度条
		 * @param pb
		 */
		DownLoadSoundFileTask(ProgressBar pb) {
			super();
			this.pb = pb;
			pb.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			String fileUrl = params[0];
			String filePath = params[1];
			appendixId=params[2];
			return downLoad(fileUrl, filePath);
		}
		
		@Override
		protected void onPostExecute(String localFilePath) {
			super.onPostExecute(localFilePath);
			// On success the bar is hidden, the new path is recorded in attach_sound and in the
			// matching appendixList entry, the views are redrawn and the file is played.
			if (localFilePath != null) {
				pb.setVisibility(View.GONE);
				// 声音即使更新，数据库也要更新成成新的地址
				ContentValues contentValues = new ContentValues();
				contentValues.put("attach_id", appendixId);
				contentValues.put("local_file", localFilePath);
				insertDatabaseOneLocalAttach(contentValues);
				
				for (HashMap<String, Object> one : appendixList) {
					if (((String) one.get("appendixId")).equals(appendixId)) {
						one.put("filePath", localFilePath);
						break;
					}
				}
				updateAttachments();
				utils.play(localFilePath);
			}
		}
	}
	
	
	/**
	 * 下载文件
	 * @param serverPath
	 * @param savedPath
	 * @return savedPath
	 */
	private String downLoad(String serverPath,String savedPath) {
		HttpURLConnection connection = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			Log.i("sb", "serverPath = "+serverPath);
			URL url = new URL(serverPath);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(5000);
			if (connection.getResponseCode()==200) {
				int length1 = connection.getContentLength();
				Log.i("sb", "length = "+connection.getContentLength());
				is = connection.getInputStream();
				File file = new File(savedPath);
				if (!file.exists()) {
					file.createNewFile();
				}
				fos = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int len ;
				int total=0;
				while((len=is.read(buffer))!=-1) {
					fos.write(buffer, 0, len);
					total+=len;
					// Percent of the declared length: with 2048 bytes declared, the first
					// 1024-byte chunk gives 50; setProgress here is the enclosing activity's
					// method.
					final int curProgress = total*100/length1;
					setProgress(curProgress);
					Thread.sleep(20);
				}
				fos.flush();
				fos.close();
				is.close();
				return file.getPath();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (is != null) is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (connection != null) connection.disconnect();
		}
		return null;
	}
	
	/**
	 * 删除声音或图片
	 * @param appendixId 附件ID
	 */
	private void delAttach(final String appendixId) {
		requestFactory.raiseRequest(this, new BaseDataTask() {
			@Override
			public void onResponse(ShsResult shs) {
				if (shs.isRet()) {
					for (int i=0;i<appendixList.size();i++) {
						HashMap<String, Object> one = appendixList.get(i);
						if (appendixId.equals((String)one.get("appendixId"))) {
							appendixList.remove(i);
							break;
						}
					}
					updateAttachments();
				}
			}
			
			@Override
			public String getUrl() {
				return String.format(
						ConstantsValue.DEL_HEALTH_RECORD_BY_ID, appendixId);
			}
		});
	}
	/**
	 * Plays a waiting recording only when its file exists; unlike downloadAndPlay it never
	 * downloads.
	 */
	private void downloadAndPlay1(HashMap<String, String> data, ProgressBar pb) {
		String fileAddr = data.get("filePath");
		//如果本地有着对应的录音文件就直接播放
		if (new File(fileAddr).exists()) {
			utils.play(fileAddr);
		} 
	}
}
