/*
 * Opens the gallery picker, the camera or a crop screen from an Activity or a Fragment, and turns
 * the returned result into a local image file path. The request codes of the last gallery and
 * camera launch and the camera's output Uri live in static fields, so every instance shares them
 * and a later launch replaces what an earlier one stored. dealOnActivityResultGetImagePath must
 * therefore be called from onActivityResult with the codes chosePic or openCarcme were given. A
 * gallery pick is resolved to a file through the MediaStore DATA column and copied into the app
 * image folder; a camera shot is read back from the file assigned before launch.
 */
package com.jalriza.doctortree.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.jalriza.doctortree.view.ImageCropActivity;
import com.jalriza.widgets.DialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhotoImageUtils {
	
	public final static String tag="PhotoImageUtils";
	/**
	 * Used as Context, content resolver and launcher; when fragemt is set, launches go through the
	 * fragment instead so results reach the fragment's onActivityResult.
	 */
	Activity activity=null;
	Fragment fragemt=null;
	/**
	 * Static and shared by all instances: the file a camera result resolves to is always the one
	 * from the most recent openCarcme call.
	 */
	private static Uri cameraUri;//相机拍照生成的Uri
	public static final int REQ_CHOOSE=1001;//相册选择
	public static final int REQ_CAMERA=1002;//相机拍照
	public static final int REQ_CROP=1003;//裁剪
	
	public static final int REQ_CHOOSECARD=2001;//相册选择名片
	public static final int REQ_CAMERAECARD=2002;//相机拍名片
	public static final int REQ_CROPECARD=2003;//裁剪名片
	
	/**
	 * Codes of the last gallery and camera launch; dealOnActivityResultGetImagePath compares
	 * requestCode against them to pick a branch, defaulting to 1001 and 1002.
	 */
	private static int currentTK=REQ_CHOOSE;
	private static int currentXJ=REQ_CAMERA;
	
	/**
	 * Set by openCarcme and read by afterOpenCamera.
	 */
	private String photeImagePath=null;
	
	public PhotoImageUtils(Activity act) {
		this.activity=act;
	}
	
	public PhotoImageUtils(Fragment frag) {
		this.fragemt=frag;
		// The activity is taken once, here, so the fragment must already be attached when this
		// constructor runs, or activity stays null.
		activity=fragemt.getActivity();
	}
	
	public void showImageDialog(){
		showImageDialog(null, REQ_CHOOSE, REQ_CAMERA);
	}
	
	/**
	 * Shows a two-item single-choice dialog; selecting an item only records it, and the positive
	 * button launches the gallery (index 0) or camera (index 1) with the given codes. A null or
	 * empty photoImagePath makes openCarcme generate a file name.
	 */
	public void showImageDialog(final String photoImagePath,final int tuKuRequestCode,final int xiangJiRequestCode){
		List<String> items=new ArrayList<String>();
		items.add("相册");
		items.add("相机");
		
		DialogInterface.OnClickListener listen=new DialogInterface.OnClickListener() {
			// Starts at 0 to match the item preselected by the 0 passed to showSingleChoiceDialog,
			// so confirming without a selection opens the gallery.
			int currentIndex=0;
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_NEGATIVE:
				    dialog.dismiss();
				    break;
				case DialogInterface.BUTTON_POSITIVE:
					dialog.dismiss();
					if (currentIndex == 0) 
						chosePic(tuKuRequestCode);
					else
	                    openCarcme(photoImagePath,xiangJiRequestCode);
				    break;
				case 0://选中项
				case 1:
					currentIndex=which;
					break;
				default:
					break;
				}
			}
		};
		// One listener fills both callback slots; its switch separates item indexes 0 and 1 from
		// the BUTTON_ constants, which are negative in DialogInterface.
		DialogUtils.showSingleChoiceDialog(activity, "图片选择", items, 0, listen, listen);
	}
	
	/***
	 * 弹出选择图库界面
	 */
	public void chosePic() {
		chosePic(REQ_CHOOSE);
	}
	
	/***
	 * 弹出选择图库界面
	 */
	public void chosePic(int code) {
		try {
			// Stored before launching so the later result can be matched to this code.
			currentTK=code;
			Intent innerIntent = new Intent("android.intent.action.PICK", null);
			String IMAGE_UNSPECIFIED = "image/jpg;image/png";
			innerIntent.setType(IMAGE_UNSPECIFIED);
			// Wrapping the PICK intent in a chooser lets the user pick which app supplies the
			// image.
			Intent wrapperIntent = Intent.createChooser(innerIntent, null);
			if(fragemt!=null)
				fragemt.startActivityForResult(wrapperIntent, code);
			else
				activity.startActivityForResult(wrapperIntent, code);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/***
	 * 打开相机
	 * 
	 */
	public void openCarcme(String path) {
		openCarcme(path, REQ_CAMERA);
	}
	
	/***
	 * 打开相机
	 * 
	 */
	public void openCarcme(String path,int code) {
		try {
			// Recorded before launch so dealOnActivityResultGetImagePath can match the camera
			// result to this code.
			currentXJ=code;
			// 照相
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 下面这句指定调用相机拍照后的照片存储的路径
			if(path==null||"".equals(path))
				path=FileUtils.getImageFilesPath(activity) + System.currentTimeMillis()+ ".jpg";
			// Without a path, the file becomes the app image folder plus a millisecond timestamp
			// plus ".jpg".
			photeImagePath = path;
			File vFile = new File(path);
			// A missing file gets its parent folders created; an existing one is deleted so a
			// leftover file is not mistaken for the new shot.
			if (!vFile.exists()) {
				File vDirPath = vFile.getParentFile();
				vDirPath.mkdirs();
			} else {
				if (vFile.exists()) {
					vFile.delete();
				}
			}
			// Passed as EXTRA_OUTPUT so the camera writes the full image to this file; the result
			// branch later checks the same static Uri.
			cameraUri=Uri.fromFile(vFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,cameraUri);
			Log.e(tag, "open前cameraUri："+cameraUri);
			if(fragemt!=null)
				fragemt.startActivityForResult(intent, code);
			else
				activity.startActivityForResult(intent, code);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public String dealOnActivityResultGetImagePathAndCompress(int requestCode,int resultCode,Intent data){
		// Defaults the expected size to 1000 by 1000.
		return dealOnActivityResultGetImagePathAndCompress(requestCode, resultCode, data,1000,1000);
	}
	/**
	 * Returns "" instead of null when no file came back; otherwise the existing file is handed to
	 * ImageUtils.compressImageFile before its path is returned.
	 */
	public String dealOnActivityResultGetImagePathAndCompress(int requestCode,int resultCode,Intent data,int expectW,int expectH){
		String path=dealOnActivityResultGetImagePath(requestCode, resultCode, data);
		if(path!=null&&new File(path).exists()){
			ImageUtils.compressImageFile(path, expectW,expectH);
		}else{
			path="";
		}
		return path;
	}
	
	
	/***
	 * 同时实现拍照的路径统一，返回之后的照片路径统一
	 * @param resultCode
	 * @param data
	 * @return
	 */
	public String dealOnActivityResultGetImagePath(int requestCode,int resultCode,Intent data){
		// Stays "" on a cancelled result, an unmatched code, a missing file or any exception.
		String newImagePath="";
		try {
			// The camera branch is tested first, so if both stored codes are equal a result is
			// treated as a camera shot; with defaults, requestCode 1002 and RESULT_OK return the
			// camera file's path.
			if(requestCode==currentXJ&&resultCode==Activity.RESULT_OK){
				Log.e(tag, "open后cameraUri："+cameraUri);
				if(cameraUri!=null){
					File f1=new File(cameraUri.getPath());
					if(f1.exists()){
						newImagePath=cameraUri.getPath();
					}
				}
			}else if(requestCode==currentTK&&resultCode==Activity.RESULT_OK){
				Uri temUri = afterChosePic(data);
				if(temUri!=null){
					File f1=new File(temUri.getPath());
					if(f1.exists()){
						// The picked image is copied to a new timestamped file, so the caller gets
						// a file in the app folder rather than the gallery original.
						String copyPath= FileUtils.getImageFilesPath(activity) + System.currentTimeMillis()+ ".jpg";
						FileUtils.copyFile(temUri.getPath(),copyPath);
						File f2=new File(copyPath);
						if(f2.exists()){
							newImagePath=copyPath;//复制成功才返回新路径
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newImagePath;
	}
	
	/***
	 * 打开相机之后执行的方法，保存文件到本地相册中
	 */
	private void afterOpenCamera() {
		try {
			File f = new File(photeImagePath);
			addImageGallery(f);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**add to image gallery*/
	private void addImageGallery(File file) {
		try {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/***
	 * 选择图片后获取图片路径
	 * @param data
	 */
	private Uri afterChosePic(Intent data) {
		Uri uri=null;
		  try {
			  String[] proj = { MediaStore.Images.Media.DATA }; 
			  // Asks the content provider for the DATA column of the Uri the picker returned; a
			  // null cursor shows a toast saying only png or jpg is accepted.
			  Cursor cursor = activity.managedQuery(data.getData(), proj, null, null, null);
			  if (cursor==null) {
				   Toast.makeText(activity, "上传的图片仅支持png或jpg格式",Toast.LENGTH_SHORT).show();
				   uri=null;
			  }else{
				    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				    // Only the first row is read, since a single picked item is expected.
				    cursor.moveToFirst();
				    String path = cursor.getString(column_index);
				    File picFile=new File(path);
				    uri=Uri.fromFile(picFile);
			  }
		  } catch (Exception e) {
			  e.printStackTrace();
			  // Any failure, such as a null intent or a missing column, yields null, which the
			  // caller treats as no image.
			  uri=null;
		  }
		  return uri;
	}
	
	/**
	 * Launches the system crop action with a 1:1 aspect ratio, a w by h output, JPEG format and
	 * outPath as EXTRA_OUTPUT, reporting under requestCode.
	 */
	public void startPhotoZoomSystem(Uri uri,String outPath,int w,int h,int requestCode) {
		try {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			//aspectX ：aspectY是宽高的比例
			intent.putExtra("aspectX", 1); 
			intent.putExtra("aspectY", 1);
			// outputX：outputY是裁剪图片宽高像素点
			intent.putExtra("outputX", w);
			intent.putExtra("outputY", h); 
			intent.putExtra("return-data", true);
			// 裁剪后的图像保存到outPath
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outPath)));
			// 输出格式JPEG
			intent.putExtra("outputFormat","JPEG");
			if(fragemt!=null)
				fragemt.startActivityForResult(intent, requestCode);
			else
				activity.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**自定义*/
	public void startPhotoZoomCustom(Uri uri,String outPath,int w,int h,int requestCode) {
		try {
			// Launches ImageCropActivity with the input file path and a HashMap extra "data"
			// holding outCropImgPath, defW and defH; HashMap is Serializable, which is what lets
			// it go into the intent.
			Intent intent=new Intent(activity,ImageCropActivity.class);
			intent.putExtra("inPutImagePath", uri.getPath());
			HashMap<String, Object> data=new HashMap<String, Object>();
			data.put("outCropImgPath", outPath);
			data.put("defW", w);
			data.put("defH", h);
			intent.putExtra("data", data);
			if(fragemt!=null)
				fragemt.startActivityForResult(intent, requestCode);
			else
				activity.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Routes all cropping to the in-app ImageCropActivity rather than the system crop action.
	 */
	public void startPhotoZoom(Uri uri,String outPath,int w,int h,int requestCode) {
		startPhotoZoomCustom(uri, outPath, w, h, requestCode);
	}
	
	/***
	 * 传入需要裁剪的照片的路径，裁剪后输入的图片路径
	 * @param uri 需要裁剪的图片路径
	 * @param outPath 裁剪后输出的图片路径
	 * @param w 输出图片的宽
	 * @param h 输出图片的高
	 * 本方法会发送向intent为ImageCropActivity的页面发送裁剪请求，请在onActivityResult处进行处理，将data里面的outCropImgPath路径取出来
	 */
	public void startPhotoZoom(Uri uri,String outPath,int w,int h) {
		startPhotoZoom(uri, outPath, w, h, REQ_CROP);
	}


	/**add to image gallery*/
	public static void addImageGallery(File file, Context context) {
		try {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
