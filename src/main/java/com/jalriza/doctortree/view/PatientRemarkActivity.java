/*
 * Edits a patient's remark and saves it to the server. The patient id and the current remark come
 * in as intent extras, and the remark prefills the input. The title-bar button checks the trimmed
 * text and then posts it. A response closes the screen with RESULT_OK and carries the new remark
 * back only on success.
 */
package com.jalriza.doctortree.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.widget.CNavigationBar;

import java.util.HashMap;
import java.util.Map;

/**
 * @function : 添加备注
 */
public class PatientRemarkActivity extends BaseActivity {
	private CNavigationBar mTitleBar;
	private EditText mInputText;
	private String pId;
	private String remark;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient_remark);
		pId = getIntent().getStringExtra("pId");
		remark = getIntent().getStringExtra("remark");
		inDateView();
	}
	
	private void inDateView(){
		mTitleBar = (CNavigationBar) findViewById(R.id.cnb_titlebar);
		mInputText = (EditText) findViewById(R.id.content);
		mInputText.setText(remark);
		mTitleBar.setOnItemclickListner(4, 2, new View.OnClickListener() {

			public void onClick(View v) {
				String sendTextStr = mInputText.getText().toString().trim();
				// Whitespace-only input fails here, since the text is trimmed first.
				if(MethodUtils.isStringNull(sendTextStr)) {
					toast("消息内容不能为空,请重新输入");
					mInputText.requestFocus();
					return;
				}
				// Text longer than 500 characters is rejected; the length is measured on the
				// trimmed text.
				if(MethodUtils.isStringNull(sendTextStr) || sendTextStr.length() > 500){
					toast("描述字数请介于10~500字之间");
					mInputText.requestFocus();
					return;
				}		
				addRemark();
			}
		});
	}
	
	//添加备注
	private void addRemark(){
		requestFactory.raiseRequest(PatientRemarkActivity.this, new BaseDataTask() {
			@Override
			public String getUrl() {
				return ConstantsValue.UPDATE_PATIENT_REMARK_INFO;
			}
			
			@Override
			public Map<String, ? extends Object> getParam() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("dpid", pId);
				// Sends the untrimmed input, so leading or trailing spaces around text that passed
				// the check are kept.
				params.put("remark", mInputText.getText().toString());
				return params;
			}
			
			@Override
			public void onResponse(ShsResult shs) {
				Intent intent = new Intent();
				// RESULT_OK is set on failure too, so a caller tells the cases apart by whether
				// the remark extra is present.
				if (shs instanceof ShsResult) {
					if (shs.isRet()) {
						toast("保存成功");
						intent.putExtra("remark", mInputText.getText().toString());
					} else {
						toast("保存失败");
					}
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		},false);
	}
}
