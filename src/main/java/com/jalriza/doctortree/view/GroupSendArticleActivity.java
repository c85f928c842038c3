/*
 * Composes an image-and-text message and uploads it to Group_Send_Chat. onCreate reads the sendId,
 * mark and num extras before init, because init displays num and the upload uses mark and sendId.
 * onActivityResult gets the chosen image from PhotoImageUtils and stores its path in
 * currentImgPath. That file is deleted when a new image replaces it, after a successful send, and
 * on return. The right title-bar button checks the input and then disables itself until the
 * request answers.
 */
package com.jalriza.doctortree.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.FileUtils;
import com.jalriza.doctortree.utils.ImageUtils;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.utils.PhotoImageUtils;
import com.jalriza.doctortree.widget.CNavigationBar;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 发文章
 */
public class GroupSendArticleActivity extends BaseAbsListViewActivity implements View.OnClickListener {

	private CNavigationBar titleBar;
	private LinearLayout selectPerson;
	private LinearLayout addImage;
	private ImageView imageShow;
	private EditText title, context;
	private CheckBox check;
	private TextView send_persons;
	private PhotoImageUtils imageUtils;
	/**
	 * Path of the compressed image picked on this screen; it is the only file this activity
	 * deletes.
	 */
	private String currentImgPath = "";
	private String mSendId, mType;
	private String mNumPeople;
	protected int currentPage = 1;
	protected int totalCount;
	private int FromType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception during setup is printed and swallowed, leaving later fields unset.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_group_send_msg_article);
			if (getIntent().hasExtra("sendId")) {
				mSendId = getIntent().getStringExtra("sendId");
			}
			if (getIntent().hasExtra("mark")) {
				mType = getIntent().getStringExtra("mark");
			}
			if (getIntent().hasExtra("num")) {
				mNumPeople = getIntent().getStringExtra("num");
			}
			imageUtils = new PhotoImageUtils(GroupSendArticleActivity.this);
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init() {
		titleBar = (CNavigationBar) findViewById(R.id.cnb_titlebar);
		selectPerson = (LinearLayout) findViewById(R.id.group_send_person);
		addImage = (LinearLayout) findViewById(R.id.add_image);
		imageShow = (ImageView) findViewById(R.id.image_show);
		title = (EditText) findViewById(R.id.send_title);
		context = (EditText) findViewById(R.id.send_context);
		send_persons = (TextView) findViewById(R.id.send_persons);
		send_persons.setText(mNumPeople);
		titleBar.getTvRight().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String sendTitle = title.getText().toString();

				if (MethodUtils.isStringNull(sendTitle)) {
					toast("消息标题不能为空,请重新输入");
					title.requestFocus();
				} else {
					final String sendContext = context.getText().toString();
					if (MethodUtils.isStringNull(sendContext)) {
						toast("消息内容不能为空,请重新输入");
						context.requestFocus();
					} else if (imageShow.getDrawable() == null) {
						toast("无图片,请选择图片");
					} else if (sendContext.length() > 1000
							|| sendContext.length() < 10) {
						toast("请输入10-1000字...");
						context.requestFocus();
					} else {
						// Disabled so repeated taps cannot send twice; both onResponse and onError
						// enable it again.
						titleBar.getTvRight().setEnabled(false);
						requestFactory.httpUpload(GroupSendArticleActivity.this, true, new BaseDataTask() {

							@Override
							public void onError(VolleyError vollyError) {
								titleBar.getTvRight().setEnabled(true);
								super.onError(vollyError);
							}

							@Override
							public void onResponse(ShsResult shs) {
								titleBar.getTvRight().setEnabled(true);
								// When ret is false the screen stays open with the button enabled,
								// so the user can retry.
								if (shs.isRet()) {
									// The local image is removed only after the upload succeeds.
									FileUtils.delFile(currentImgPath);
									toast("发送成功");

									setResult(RESULT_OK);
									finish();
								}
							}

							@Override
							public Map<String, ? extends Object> getParam() {
								HashMap<String, Object> pa = new HashMap<String, Object>();
								pa.put("title", sendTitle);
								pa.put("content", sendContext);
								pa.put("classname", "RC:ImgTextMsg");
								pa.put("type", "1");
								// The image is attached only when the file at the path exists.
								if (currentImgPath != null) {
									File file = new File(currentImgPath);
									if (file.exists()) {
										pa.put("imgFile", file);
									}
								}
								// 根据标记判断向所有人发送消息还是向部分群组发送消息
								if (mType.equals("0")) {
									pa.put("mark", mType);
								} else {
									pa.put("mark", mType);
									pa.put("id", mSendId);
								}
								return pa;
							}

							@Override
							public String getUrl() {
								return ConstantsValue.Group_Send_Chat;
							}
						});
					}
				}
			}
		});
		addImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_image:
			// 显示拍照、本地、取消的选择对话框
			imageUtils.showImageDialog();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The helper handles the camera and gallery results and returns the compressed image's
		// path.
		String imagePath = imageUtils.dealOnActivityResultGetImagePathAndCompress(requestCode, resultCode, data);
		Log.e("PhotoImageUtils", "最后获取的路径：" + imagePath);
		if (imagePath != null && !imagePath.equals("")) {
			// 将以前选择的图片清空
			if (!imagePath.equals(currentImgPath)) {
				FileUtils.delFile(currentImgPath);
			}
			this.currentImgPath = imagePath;
			// 压缩ImageView的大小
			int w_h = getResources().getDimensionPixelSize(R.dimen.group_send_image_h_w);
			imageShow.setImageBitmap(ImageUtils.getResizedBitmap(imagePath, w_h, w_h));
		}
	}

	@Override
	public void onReturn() {
		// Deletes the unsent image before the base class handles leaving the screen.
		FileUtils.delFile(currentImgPath);
		super.onReturn();
	}

}
