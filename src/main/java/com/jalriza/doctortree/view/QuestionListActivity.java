/*
 * Lists the user's verification questions, at most three, and lets them be added, edited or
 * deleted. onCreate requests page 1 with a page size of 3; the reply replaces
 * questionAndAnswerList, and updateList rebuilds one VeriQuestionItem per entry. Adding and
 * editing both open EditQuestionActivity, and any RESULT_OK return reloads the list. A confirmed
 * delete reloads the list once the server reports success.
 */
package com.jalriza.doctortree.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.widget.VeriQuestionItem;
import com.jalriza.widgets.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 问题列表页面
 */
public class QuestionListActivity extends BaseActivity {
	private LinearLayout llQuestions;
	private Button btnAddQuestion;
	/**
	 * Holds the maps from the last successful reply; onCreate creates it before the listener and
	 * requestQuestionList can read it.
	 */
	private ArrayList<HashMap<String, String>> questionAndAnswerList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		questionAndAnswerList = new ArrayList<HashMap<String, String>>();
		setContentView(R.layout.question_list);
		findViews();
		addListener();
		requestQuestionList();
	}

	/**
	 * 设置添加问题的监听
	 */
	private void addListener() {
		btnAddQuestion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The three-question cap is checked against the last loaded list, matching the
				// page size of 3 used when fetching.
				if (questionAndAnswerList.size() < 3) {
					Intent intent = new Intent(QuestionListActivity.this,
							EditQuestionActivity.class);
					// onActivityResult ignores the request code and reloads on any RESULT_OK.
					startActivityForResult(intent, ConstantsValue.REQ_ADD_VERI_QUESTION);
				} else {
					toast("抱歉,最多只能设置3个验证问题");
				}
			}
		});
	}

	private void findViews() {
		llQuestions = (LinearLayout) findViewById(R.id.llQuestions);
		btnAddQuestion = (Button) findViewById(R.id.btnAddQuestion);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			requestQuestionList();
		}

	}

	/**
	 * 获取验证问题列表
	 */
	private void requestQuestionList() {
		requestFactory.raiseRequest(this, new BaseDataTask() {

			@Override
			public void onResponse(ShsResult shs) {
				if (shs.isRet()) {
					HashMap<String, Object> map = (HashMap<String, Object>) shs.getData();
					int questionCount = Integer.parseInt((String) map.get("count"));
					// Cleared before filling so a reload replaces rows; with a count of 0 the list
					// stays empty and updateList removes every row.
					questionAndAnswerList.clear();
					if (questionCount > 0) {
						// The list entry is read only when count is positive, so an empty reply
						// needs no list.
						ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) map.get("list");
						questionAndAnswerList.addAll(list);
					}
					updateList();
				}
			}

			@Override
			public String getUrl() {
				return String.format(ConstantsValue.GET_VERI_QUESTION_LIST, new Object[] { 1, 3 });
			}

			@Override
			public Map<String, ? extends Object> getParam() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("pageNum", "1");
				params.put("pageSize", "3");
				return params;
			}
		});
	}

	/**
	 * 更新问题列表
	 */
	private void updateList() {
		// Every row is rebuilt from scratch on each update rather than patched.
		llQuestions.removeAllViews();
		int size = questionAndAnswerList.size();
		for (int i = 0; i < size; i++) {
			final VeriQuestionItem item = new VeriQuestionItem(this);
			// Each row's listeners capture that row's own map, so delete uses its id and edit
			// passes the whole map as the question extra.
			final HashMap<String, String> map = questionAndAnswerList.get(i);
			item.setText(map.get("question"));
			item.setButtonOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DialogUtils.showDialog(mActivity, "提示", "确定删除该问题吗？", "确定", "取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Deletion runs only from the positive button; the negative handler
							// does nothing.
							deleteVeriQuestion(map.get("id"));
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
				}
			});

			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(QuestionListActivity.this, EditQuestionActivity.class);
					intent.putExtra("question", map);
					startActivityForResult(intent, ConstantsValue.REQ_EDIT_VERI_QUESTION);
				}
			});
			llQuestions.addView(item);
		}
	}

	/**
	 * 删除问题
	 * @param id
	 */
	private void deleteVeriQuestion(final String id) {
		requestFactory.raiseRequest(this, new BaseDataTask() {

			@Override
			public void onResponse(ShsResult shs) {
				// instanceof is false for null, so a null reply is ignored; the list reloads only
				// when the server reports success.
				if (shs instanceof ShsResult) {
					if (shs.isRet()) {
						requestQuestionList();
					}
				}

			}

			@Override
			public String getUrl() {
				// The question id is formatted into the delete URL template.
				return String.format(ConstantsValue.DELETE_VERI_QUESTION, new Object[] { id });
			}
		});
	}
}
