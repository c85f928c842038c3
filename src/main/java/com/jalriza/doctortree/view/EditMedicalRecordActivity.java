/*
 * Edits an existing medical record or creates a new one from the HashMap passed as the "data"
 * extra, and saves its content and attachments to the server. Voice and photo attachments can only
 * be uploaded against a caseId. When the record has none yet, it is saved first, and the caseId in
 * the response is stored in toMeData before the file upload runs. appendixList is the shared
 * state: it is built from the intent, grows on upload and shrinks on delete. It is redrawn by
 * updateAttachments and sent as comma-joined appendixIds on save. The SQLite table attach_sound
 * maps voice attachment ids to local files, so recorded or downloaded audio plays without a second
 * download.
 */
package com.jalriza.doctortree.view;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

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

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 修改,新建病例
 */
public class EditMedicalRecordActivity extends BaseActivity {

	private CNavigationBar cnb_titlebar;
	private TextView tvName;
	private TextView tvDate;
	private EditText etContent;
	private Button btnTape;
	private Button btnAddPic;
	private LinearLayout viewParent;
	private LinearLayout llSoundAttachments;
	private LinearLayout llPicAttachments;

	/**
	 * 语音的帮助类
	 */
	private VoiceHandleAmrUtils utils;
	/**
	 * Intent map; "caseId" is added to it after the first successful save, and its presence
	 * decides whether a recording uploads directly or saves the record first.
	 */
	private HashMap<String, Object> toMeData;
	/**
	 * 附件列表，hashmap的内容为{appendixId,filePath,second,type,location}
	 */
	private ArrayList<HashMap<String, Object>> appendixList = new ArrayList<HashMap<String, Object>>();

	//得到文件名的帮助类
	private HealthRecordSQLiteOpenHelper helper;
	
	private PhotoImageUtils photoUtils;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		toMeData = (HashMap<String, Object>) getIntent().getSerializableExtra(
				"data");
		
		// Without the extra there is nothing to show, and returning before setContentView keeps
		// the later init steps from dereferencing a null toMeData.
		if(toMeData != null){
			Log.i("sb", toMeData.toString());
		}else {
			finish();
			return;
		}
		
		setContentView(R.layout.activity_edit_medical_record_activity);
		findViews();
		initViewData();
		addListeners();
	}
	

	/**
	 * Must run after findViews, because the voice helper receives btnTape and viewParent and the
	 * listeners are set on views found there.
	 */
	private void addListeners() {
		//设置录音监听器，并在听完录音监听器内封装文件上传
		utils = new VoiceHandleAmrUtils(this, FileUtils.getVoiceFilesPath(this), btnTape, viewParent);
		utils.setVoiceListener(new VoiceHandleAmrUtils.VoiceListener() {
			
			@Override
			public void voiceCompleted(int len, Uri uri) {
				if(uri != null && uri.getPath() != null){
					String seconds = len+"";
					final String filePath = uri.getPath();
					// With a caseId the recording uploads at once; otherwise saveHealthRecords
					// runs first, and type "2" in data makes its response upload the voice file
					// with the new caseId.
					if(toMeData.containsKey("caseId")){
						//添加病例附件，据caseID,直接上传
						uploadVoiceFile(seconds, filePath);
					}else {
						HashMap<String, String> data = new HashMap<String, String>();
						data.put("type", "2");
						data.put("seconds", seconds);
						data.put("filePath", filePath);
						//保存病例，据语音提供的数据，更新病例列表
						saveHealthRecords(data);
					}
				}
			}
		});
		
		photoUtils = new PhotoImageUtils(this);
		
		btnAddPic.setOnClickListener(listener);
		// The title bar item shares listener, whose default branch calls saveHealthRecords(null),
		// which finishes the activity once the save succeeds.
		cnb_titlebar.setOnItemclickListner(4, 2, listener);

	}

	/**
	 * 上传语音文件，调用之前，病例id必须存在,文件的格式为amr
	 */
	private void uploadVoiceFile(final String seconds,final String filePath) {
		// On success the server returns the new appendixId as data. The id-to-path row lets
		// constructAppendixList prefer this local file later. Inserting at index 0 keeps the
		// newest attachment first.
		requestFactory.httpUpload(EditMedicalRecordActivity.this, true, new BaseDataTask() {

			@Override
			public void onResponse(ShsResult shs) {
				if(shs.isRet()){
					String appendixId = (String)shs.getData();
					HashMap<String, Object> oneAttach = new HashMap<String, Object>();
					oneAttach.put("filePath", filePath);
					oneAttach.put("second", seconds);
					oneAttach.put("type", "2");
					oneAttach.put("appendixId", appendixId);
					
					ContentValues contentValues = new ContentValues();
					contentValues.put("attach_id", appendixId);
					contentValues.put("local_file", filePath);
					insertDatabaseOneLocalAttach(contentValues);
					
					appendixList.add(0, oneAttach);
					updateAttachments();
				}
			}

			@Override
			public String getUrl() {
				return ConstantsValue.UPLOAD_HEALTH_RECORD_ATTACH;
			}

			@Override
			public java.util.Map<String, ? extends Object> getParam() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("caseId", (String)toMeData.get("caseId"));
				params.put("type", "2");
				params.put("second", seconds);
				// A fresh random UUID is generated on every call, so each upload request carries
				// its own clientid.
				params.put("clientid", UUID.randomUUID().toString());
				params.put("file", new File(filePath));
				return params;
			}
		});
	}
	
	/**
	 * 上传图片文件，调用之前，病例id必须存在
	 */
	private void uploadPicFile(final String localFilePath) {
		requestFactory.httpUpload(EditMedicalRecordActivity.this, 
				true, 
				new BaseDataTask() {

			@Override
			public void onResponse(ShsResult shs) {
				if(shs.isRet()){
					String appendixId = (String)shs.getData();
					HashMap<String, Object> oneAttach = new HashMap<String, Object>();
					oneAttach.put("filePath", localFilePath);
					// "local" makes updateAttachments load the image from a file Uri instead of a
					// server path; photo uploads are not recorded in attach_sound.
					oneAttach.put("location", "local");
					oneAttach.put("type", "1");
					oneAttach.put("appendixId", appendixId);
					appendixList.add(0, oneAttach);
					updateAttachments();
				}
			}

			@Override
			public String getUrl() {
				return ConstantsValue.UPLOAD_HEALTH_RECORD_ATTACH;
			}

			@Override
			public java.util.Map<String, ? extends Object> getParam() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("caseId", (String)toMeData.get("caseId"));
				params.put("type", "1");
				params.put("clientid", UUID.randomUUID().toString());
				params.put("file", new File(localFilePath));
				return params;
			}
		});
	}

	/**
	 * 保存病例
	 */
	private void saveHealthRecords(final HashMap<String, String> data) {

		// A null data means a plain save from the title bar and finishes on success. A non-null
		// data carries a pending attachment that needs the caseId from the response. Example: a
		// first 12-second recording on a new record passes {type "2", seconds "12", filePath}; the
		// response caseId is stored and uploadVoiceFile("12", filePath) follows.
		requestFactory.raiseRequest(EditMedicalRecordActivity.this,
				new BaseDataTask() {

					@Override
					public void onResponse(ShsResult shs) {
						if (shs.isRet()) {
							toast("保存病历成功");
							setResult(RESULT_OK);
							if(data == null){
								finish();
							}else {
								Log.i("sb", shs.getData().toString());
								String caseId = (String) shs.getData();
								// Once stored, later attachments upload directly and later saves
								// send this caseId.
								toMeData.put("caseId", caseId);
								if(data != null && data.get("type").equals("2")){
									//上传录音文件
									uploadVoiceFile(data.get("seconds"), data.get("filePath"));
								}else if(data != null && data.get("type").equals("1")){
									//上传照片文件
									uploadPicFile(data.get("localFilePath"));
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
						if (toMeData.containsKey("caseId")) {
							params.put("caseId", toMeData
									.get("caseId"));
						}
						if (toMeData.containsKey("dpid")) {
							params.put("dpid", toMeData.get("dpid"));
						}
						params.put("content", etContent.getText().toString());
						params.put("clientid", UUID.randomUUID().toString());
						// Ids are joined in list order, newest first: ids a and b give "a,b," and
						// the trailing comma is cut to "a,b". The size check matters because
						// deleteCharAt on an empty builder would throw.
						StringBuilder sb = new StringBuilder();
						for (HashMap<String, Object> map : appendixList) {
							sb.append((String) map.get("appendixId"))
									.append(",");
						}
						if (appendixList.size() != 0) {
							sb.deleteCharAt(sb.length() - 1);
						}
						params.put("appendixIds", sb.toString());
						return params;
					}
				});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null or empty path means no image came back, so nothing is saved.
		String localFilePath = photoUtils.dealOnActivityResultGetImagePathAndCompress(requestCode, resultCode, data);
		if(localFilePath == null || "".equals(localFilePath)){
			return;
		}

		HashMap<String, String> d = new HashMap<String, String>();
		d.put("localFilePath", localFilePath);
		d.put("type", "1");
		
		// Photos always go through a save first, even when a caseId already exists; the response
		// then uploads the file under the "localFilePath" key.
		saveHealthRecords(d);
	}
	
	/**
	 * 绑定控件
	 */
	private void findViews() {

		cnb_titlebar = (CNavigationBar) findViewById(R.id.cnb_titlebar);
		tvName = (TextView) findViewById(R.id.etName);
		tvDate = (TextView) findViewById(R.id.etDate);
		etContent = (EditText) findViewById(R.id.etContent);
		btnTape = (Button) findViewById(R.id.btnTape);
		btnAddPic = (Button)findViewById(R.id.btnAddPic);
		
		viewParent = (LinearLayout) findViewById(R.id.viewParent);
		
		llSoundAttachments = (LinearLayout) findViewById(R.id.llSoundAttachments);
		llPicAttachments = (LinearLayout) findViewById(R.id.llPicAttachments);

	}

	/**
	 * 设置控件数据
	 */
	private void initViewData() {
		// A "date" entry marks an existing record; otherwise today's date is shown as yyyy-MM-dd.
		tvName.setText((String) toMeData.get("name"));
		if (toMeData.containsKey("date")) {// 如果有数据表示是修改病例
			tvDate.setText((String) toMeData.get("date"));
		} else {// 如果没有数据，说明是新建病例，用当前时间
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd");
			tvDate.setText(simpleDateFormat.format(calendar.getTime()));
		}
		if (toMeData.containsKey("content")) {
			etContent.setText((String) toMeData.get("content"));
		}
		//添加附件
		helper = new HealthRecordSQLiteOpenHelper(this);
		// helper must exist before this call, since the voice entries query the database.
		constructAppendixList();
		updateAttachments();
	}
	
	/**
	 * 构造更新ui用的附件列表，音频文件本地有的话优先用本地文件
	 */
	private void constructAppendixList(){
		// Each server item is copied into a new map. For voice ("2"), a local file path from the
		// database is used when that file still exists, otherwise the server filePath. Pictures
		// ("1") are marked "net". Any other type keeps only type and appendixId, and
		// updateAttachments' switch skips it.
		appendixList.clear();
		if(toMeData.containsKey("appendixList")){
			ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) toMeData.get("appendixList");
			int listLength = list.size();
			for(int i = 0; i< listLength;i++){
				HashMap<String, Object> oneAttach = new HashMap<String, Object>();
				HashMap<String, Object> oneData = list.get(i);
				String type = (String) oneData.get("type");
				oneAttach.put("type", type);
				if(type.equals("2")){
					//如果本地有文件，就用本地文件，没有的话的，用网址即可
					String localFilePath = queryDatabaseForLocalFilePath((String) oneData.get("appendixId"));
					if(localFilePath == null){
						localFilePath = (String) oneData.get("filePath");
					}
					oneAttach.put("filePath",localFilePath);  
					oneAttach.put("second", (String) oneData.get("second"));
				}else if(type.equals("1")){
					oneAttach.put("filePath", (String) oneData.get("filePath")); 
					oneAttach.put("location", "net");
				}
				oneAttach.put("appendixId", (String) oneData.get("appendixId"));
				appendixList.add(oneAttach);
			}
		}
	}
	
	/**
	 * 查询数据库，得到本地地址,如果本地没有文件直接返回空
	 */
	private String queryDatabaseForLocalFilePath(String attachId) {
		// Takes the first matching row only. A row whose file has been deleted counts as missing,
		// so the caller falls back to the server path.
		String localFilePath = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("attach_sound", null,
				"attach_id=?", new String[] { attachId }, null, null, null);
		if (cursor.moveToFirst()) {
			localFilePath = cursor.getString(cursor
					.getColumnIndex("local_file"));
		}
		cursor.close();
		db.close();
		
		if(null != localFilePath && !(new File(localFilePath).exists())){
			localFilePath = null;
		}
		
		return localFilePath;
	}
	
	/**
	 * 插入数据库一条附件内容
	 */
	private boolean insertDatabaseOneLocalAttach(ContentValues contentValues){
		long insertCount=0;
		SQLiteDatabase database = helper.getWritableDatabase();
		// CONFLICT_REPLACE replaces a conflicting row instead of failing; the returned row id is
		// -1 on error, so the result is true only when a row was written.
		insertCount = database.insertWithOnConflict("attach_sound", null, contentValues,
				SQLiteDatabase.CONFLICT_REPLACE);
		database.close();
		
		return insertCount > 0;
	}
	
	/**
	 * 更新附件列表
	 */
	private void updateAttachments(){
		// Both containers are rebuilt from scratch. Each listener captures a copy of its
		// attachment map, so a later filePath change in appendixList reaches the views only after
		// the next rebuild.
		llPicAttachments.removeAllViews();
		llSoundAttachments.removeAllViews();
		for(HashMap<String, Object> attachment : appendixList){
			final HashMap<String, Object> data = new HashMap<String, Object>();
			data.putAll(attachment);
			// Types are stored as strings "1" (picture) and "2" (voice) and parsed here.
			switch(Integer.parseInt((String) data.get("type"))){
				case 1 ://图片
					View view = View.inflate(this, R.layout.activity_edit_medical_record_attachment_picture, null);
					ImageView iv = (ImageView)view.findViewById(R.id.ivAttach);
					if(((String)data.get("location")).equals("net")){
						//如果是net链接
						ImageUtils.loadImageOriginalShortPath(iv, (String)data.get("filePath"));
					}else if(((String)data.get("location")).equals("local")){
						ImageUtils.loadImageOriginal(iv, Uri.fromFile(new File((String)data.get("filePath"))).toString());
					}
					
					iv.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(EditMedicalRecordActivity.this,ImageShowerActivity.class);
							intent.putExtra("imgPath", (String)data.get("filePath"));
							intent.putExtra("location", (String)data.get("location"));
							startActivity(intent);
						}
					});
					
					ImageView ivDelAttach = (ImageView)view.findViewById(R.id.delAttach);
					ivDelAttach.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							delAttach((String)data.get("appendixId"));
						}
					});
					
					llPicAttachments.addView(view);
					break;
					
				case 2 ://声音
					View view_sound = View.inflate(this, R.layout.activity_edit_medical_record_attachment_sound, null);
					TextView tvDuration = (TextView)view_sound.findViewById(R.id.tvDuration);
					// Seconds are stored as a string, e.g. "75", which shows as 1'15".
					int second = Integer.parseInt((String)data.get("second"));
					tvDuration.setText(getDurationString(second));
					
					LinearLayout llPlayAttach = (LinearLayout)view_sound.findViewById(R.id.llPlayAttach);
					final ProgressBar pbDownload = (ProgressBar)view_sound.findViewById(R.id.pbDownload);
					llPlayAttach.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							downloadAndPlay(data,pbDownload);
						}
					});
					ivDelAttach = (ImageView)view_sound.findViewById(R.id.ivDelAttach);
					ivDelAttach.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							delAttach((String)data.get("appendixId"));
						}
					});
					llSoundAttachments.addView(view_sound);
					break;
			}
			
		}
		
	}
	
	/**
	 * Downloads a voice attachment in the background. execute expects the server URL, the save
	 * path and the appendixId, in that order. The constructor shows the progress bar, so the task
	 * must be created on the UI thread, as the click handler does.
	 */
	class DownLoadSoundFileTask extends AsyncTask<String , Integer, String>{

		ProgressBar pb;
		String appendixId;
		
		DownLoadSoundFileTask(ProgressBar pb){
			this.pb = pb;
			pb.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected String doInBackground(String... params) {
			String serverPath = params[0];
			String savedPath = params[1];
			appendixId = params[2];
			
			return downLoad(serverPath, savedPath);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pb.setVisibility(View.GONE);
			if(result != null){
				
				ContentValues contentValues = new ContentValues();
				contentValues.put("attach_id", appendixId);
				contentValues.put("local_file", result);
				
				insertDatabaseOneLocalAttach(contentValues);
				
				for(HashMap<String, Object> one : appendixList){
					if(((String)one.get("appendixId")).equals(appendixId)){
						one.put("filePath", result);
						break;
					}
				}
				
				updateAttachments();
				//根据地址播放声音
				utils.play(result);
			}else{
				toast("下载失败");
			}
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			pb.setProgress(values[0]);
		}
		
		/**
		 * 根据url下载
		 */
		private String downLoad(String serverPath, String savedPath) {
			HttpURLConnection conn = null;
			InputStream in = null;
			FileOutputStream out = null;
			try {
				Log.i("sb", "serverPath = "+serverPath);
				URL url = new URL(serverPath);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				// 设置连接超时时间
				conn.setConnectTimeout(5 * 1000);
				// Only HTTP 200 is saved; any other code falls through to the final return null.
				if(conn.getResponseCode()==200){
					//总共的长度
					int maxLength = conn.getContentLength();
					Log.i("sb", "length = "+conn.getContentLength());
					// 获取响应体中的流对象
					in = conn.getInputStream();
					// 实例化存储路径对象
					File file = new File(savedPath);
					
					if(!file.exists()){
						file.createNewFile();
					}
					// 实例化文件输出流对象(写到一个文件内)
					out = new FileOutputStream(file);
					
					byte[] buf = new byte[1024];
					int len = 0;
					int count = 0;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
						count +=len;
						if(maxLength > 0){
							// Percent of the declared length, e.g. 51200 of 102400 bytes gives 50.
							// An unknown length (-1) skips progress. The 20 ms sleep per chunk of
							// up to 1024 bytes makes a 100 KB file take at least about 2 s.
							int percent = (count*100)/maxLength; 
							publishProgress(percent);
						}
						Thread.sleep(20);
					}
					// 刷新数据到文件内
					out.flush();
					// 关闭输出流对象
					out.close();
					// 关闭输入流对象
					in.close();
					// 返回文件的保存路径
					return file.getPath();
				}
			} catch (Exception e) {
				// Any failure, including an unreachable host or a file write error, yields null,
				// and finally still closes the streams and connection.
				e.printStackTrace();
				return null;
			} finally {
				try {
					if(out != null){
						out.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if(in != null){
						in.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(conn != null){
					conn.disconnect();
				}
			}
			return null;
		}
	
	}

	/**
	 * Minutes get a ' suffix only when there is at least one; seconds always get ". 45 gives 45"
	 * and 125 gives 2'5".
	 */
	private String getDurationString(int duration) {
		StringBuilder sb = new StringBuilder();
		if((duration/60)!=0){
			sb.append((duration/60)).append("'");
		}
		sb.append((duration%60)).append("\"");
		return sb.toString();
	}
	
	/**
	 * 下载下来并播放
	 */
	private void downloadAndPlay(HashMap<String, Object> data,ProgressBar pb){
		String fileAddr = (String)data.get("filePath");
		// filePath is either a local path or a server path. If no file exists there, it is treated
		// as a server path.
		if(new File(fileAddr).exists()){
			//如果文件本地已存在，直接播放
			utils.play(fileAddr);
		}else{
			// Slashes are flattened into the file name: "a/b.amr" is saved as filesDir +
			// "/a_b.amr". The server path is appended to the URL unencoded.
			String savedPath = getFilesDir().getAbsolutePath()+"/"+fileAddr.replaceAll("/", "_");
			String serverPath = ConstantsValue.BASE_URL+"resource/getAttachment/2.json?attachmentPath="+fileAddr;
			DownLoadSoundFileTask downLoadSoundFileTask = new DownLoadSoundFileTask(pb);
			downLoadSoundFileTask.execute(serverPath,savedPath,(String)data.get("appendixId"));
		}
	}
	
	/**
	 * 删除附件
	 */
	private void delAttach(final String appendixId) {
		// The entry is removed only after the server confirms, and only the first matching id; the
		// local file and its attach_sound row stay.
		requestFactory.raiseRequest(this, new BaseDataTask() {
			
			@Override
			public void onResponse(ShsResult shs) {
				if(shs.isRet()){
					for(int i=0;i<appendixList.size();i++){
						HashMap<String, Object> one = appendixList.get(i);
						if(appendixId.equals(one.get("appendixId"))){
							appendixList.remove(i);
							break;
						}
					}
					updateAttachments();
				}
			}
			
			@Override
			public String getUrl() {
				return String.format(ConstantsValue.DEL_HEALTH_RECORD_BY_ID, appendixId);
			}
		});
	}

	/**
	 * Only btnAddPic is matched by id; every other view wired to this listener, namely the title
	 * bar item, saves the record.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnAddPic:
				photoUtils.showImageDialog();
				break;

			default:
				saveHealthRecords(null);
				break;
			}
		}
	};
}
