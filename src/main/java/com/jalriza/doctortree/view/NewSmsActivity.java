/*
 * Lets the doctor write a new SMS template with a title and content, saves it to the server and
 * reports the outcome to the caller. The title bar's action checks the content, builds an
 * SmsModelBean and passes it to addSms. The response sets the "addstate" extra and finishes the
 * screen.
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
import com.jalriza.doctortree.domain.SmsModelBean;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.widget.CNavigationBar;

import java.util.HashMap;
import java.util.Map;

public class NewSmsActivity extends BaseActivity{
	private EditText sendText ;
	private EditText sendTitle ;
	private CNavigationBar titleBar;
	private String flag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_new_sms_model);
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private  void init(){
		titleBar = (CNavigationBar)findViewById(R.id.cnb_titlebar);
		sendText = (EditText)findViewById(R.id.send_text);
		sendTitle = (EditText)findViewById(R.id.send_text_title);
		// The trimmed content must pass MethodUtils.isStringNull and be at most 500 characters;
		// the title is not checked and may be empty. When the content is rejected, focus returns
		// to the content field.
		titleBar.setOnItemclickListner(4, 2, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String sendTitleStr = sendTitle.getText().toString().trim();
				String sendTextStr = sendText.getText().toString().trim();
				if(MethodUtils.isStringNull(sendTextStr)) {
					toast("消息内容不能为空,请重新输入");
					sendText.requestFocus();
				}else if(sendTextStr.length() > 500) {
					toast("消息内容不能超过500个字符,请重新输入");
					sendText.requestFocus();
				}else {
					SmsModelBean bean = new SmsModelBean();
					bean.setId(String.valueOf(2222));
					bean.setContent(sendTextStr);
					bean.setTitle(sendTitleStr);
					addSms(bean);
					
				}
			}
		});
	}
	
	/**
	 * 新加短信模板
	 * @param bean
	 */
	private void addSms(final SmsModelBean bean) {
		requestFactory.raiseRequest(this, new BaseDataTask() {
			@Override
			public String getUrl() {
				return ConstantsValue.SMS_MODEL_ADD_URL;
			}
			
			@Override
			public Map<String, ? extends Object> getParam() {
				Map<String, String> params = new HashMap<String, String>();
				// Only the content and the title are posted; the bean's id is not sent.
				params.put("template", bean.getContent());
				params.put("title", bean.getTitle());
				return params;
			}
			
			@Override
			public void onResponse(ShsResult shs) {
				Intent intent = new Intent();
				if(shs instanceof ShsResult){
					if(shs.isRet()){
						HashMap<String, Object> map = (HashMap<String, Object>) shs.getData();
						// The id the server returns replaces the bean's id. String.valueOf turns a
						// missing id into the text "null".
						Object obj = map.get("id");
						bean.setId(String.valueOf(obj));
						intent.putExtra("addstate", true);
						toast("保存成功");
					}else{
						intent.putExtra("addstate", false);
						toast("保存失败");
					}
					// RESULT_OK is set for both outcomes, so a caller has to read "addstate" to
					// tell success from failure.
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		},false);
	}
	
}
