/*
 * Adds or edits a verification question and its answer. An optional "question" extra map fills
 * both fields and supplies an id. The id switches the request to the edit URL and is sent as a
 * parameter. Without it, the add URL is used. Confirm checks that neither field is empty before
 * sending. On success the activity returns RESULT_OK and closes.
 */
package com.jalriza.doctortree.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;

import java.util.HashMap;
import java.util.Map;

public class EditQuestionActivity extends BaseActivity {
	
	private EditText etQuestion;
	private EditText etAnswer;
	private Button btnConfirm;
	
	private String questionId;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		@SuppressWarnings("unchecked")
		HashMap<String, String> questionAndAnswer = (HashMap<String, String>)getIntent().getSerializableExtra("question");
		setContentView(R.layout.edit_question);
		findViews();
		// Without the extra, questionId stays null and the screen works in add mode.
		if(questionAndAnswer != null){
			questionId = questionAndAnswer.get("id");
			initViewData(questionAndAnswer.get("question"), questionAndAnswer.get("answer"));
		}
		addListener();
	}
	
	private void initViewData(String question,String answer){
		etQuestion.setText(question);
		etAnswer.setText(answer);
	}
	
	private void addListener() {
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String question = etQuestion.getText().toString();
				String answer = etAnswer.getText().toString();
				if(TextUtils.isEmpty(question)){
					toast("您还没有填写验证问题");
					return;
				}
				
				if(TextUtils.isEmpty(answer)){
					toast("验证问题答案不能为空");
					return;
				}
				
				updateVeriQuestion(question,answer);
			}
		});
	}

	private void findViews(){
		etQuestion = (EditText)findViewById(R.id.etQuestion);
		etAnswer = (EditText)findViewById(R.id.etAnswer);
		btnConfirm = (Button)findViewById(R.id.btnConfirm);
	}
	
	private void updateVeriQuestion(final String question,final String answer){
		requestFactory.raiseRequest(this, new BaseDataTask() {
			
			@Override
			public void onResponse(ShsResult shs) {
				// instanceof is false for a null response, so a null result is ignored rather than
				// throwing.
				if(shs instanceof ShsResult){
					if(shs.isRet()){
						setResult(RESULT_OK);
						finish();
					}
				}
			}
			
			@Override
			public String getUrl() {
				// A null or empty questionId selects the add URL; any other value selects the edit
				// URL.
				return (TextUtils.isEmpty(questionId))?ConstantsValue.ADD_VERI_QUESTION:ConstantsValue.EDIT_VERI_QUESTION;
			}
			
			@Override
			public Map<String, ? extends Object> getParam() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("question", question);
				params.put("answer", answer);
				if(!TextUtils.isEmpty(questionId)){
					params.put("id", questionId);
				}
				return  params;
			}
		});
	}
	
	
	
}
