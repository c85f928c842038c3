/*
 * Drives the privacy screens as doctor 1 against the test store: the add-way toggle on the privacy
 * settings screen, and the list of verification questions with its editor. addQuestion seeds
 * questions straight into the store's "questions" list before signing in, so the list screen shows
 * them when opened. edit carries the editor that the list started through a save and hands an OK
 * result back to the list. Each test then checks the list through its shown texts, or the store
 * record by id.
 */
package com.jalriza.doctortree.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.view.EditQuestionActivity;
import com.jalriza.doctortree.view.PrivacySettingsActivity;
import com.jalriza.doctortree.view.QuestionListActivity;
import com.jalriza.doctortree.widget.VeriQuestionItem;

import org.junit.Test;

public class PrivacyTest extends ProfileBase {

	@Test
	public void whoMayAddMeIsSavedAndShown() {
		signIn("1");
		PrivacySettingsActivity a = open(PrivacySettingsActivity.class);
		// The all-way toggle starts checked for doctor 1, so the click below has a state to move
		// away from.
		assertTrue(((ToggleButton) a.findViewById(R.id.tbWayAll)).isChecked());
		a.findViewById(R.id.rlWayVeriByMe).performClick();
		// waitFor polls, so the check holds whether the toggle flips at once or after the request
		// returns; only then is the store read for addWay "2".
		waitFor(() -> ((ToggleButton) a.findViewById(R.id.tbWayVeriByMe)).isChecked());
		assertEquals("2", server.byId("doctors", "1").getString("addWay"));
	}

	/**
	 * Seeds a question owned by doctor 1; call it before signIn and open so the list finds it when
	 * it loads.
	 */
	private void addQuestion(String id, String q, String answer) {
		JSONObject j = new JSONObject();
		j.put("id", id);
		j.put("doctorId", "1");
		j.put("question", q);
		j.put("answer", answer);
		server.list("questions").add(j);
	}

	/** Fills and confirms the editor the list started, then hands its result back to the list. */
	private void edit(QuestionListActivity list, String q, String answer) {
		// Takes the intent the list started for a result; if the tap before started nothing, this
		// call fails here.
		Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
		EditQuestionActivity e = open(EditQuestionActivity.class, started);
		((EditText) e.findViewById(R.id.etQuestion)).setText(q);
		((EditText) e.findViewById(R.id.etAnswer)).setText(answer);
		e.findViewById(R.id.btnConfirm).performClick();
		// Waiting for the editor to finish keeps the list from getting the result before the
		// editor's confirm has been handled.
		waitFor(e::isFinishing);
		// Robolectric does not pass the child's result on by itself; receiveResult delivers
		// RESULT_OK for the same intent, and settle lets the list redraw.
		shadowOf(list).receiveResult(started, Activity.RESULT_OK, null);
		settle();
	}

	@Test
	public void anAddedQuestionIsListed() {
		signIn("1");
		QuestionListActivity list = open(QuestionListActivity.class);
		list.findViewById(R.id.btnAddQuestion).performClick();
		edit(list, "我的科室是？", "心内科");
		// texts wraps each shown text in brackets, so a single question gives a single bracketed
		// item.
		assertEquals("[我的科室是？]", texts(list.findViewById(R.id.llQuestions)));
	}

	@Test
	public void aTappedQuestionIsEdited() {
		addQuestion("1", "我的科室是？", "心内科");
		signIn("1");
		QuestionListActivity list = open(QuestionListActivity.class);
		((android.view.ViewGroup) list.findViewById(R.id.llQuestions)).getChildAt(0).performClick();
		// Tapping the first row edits question 1 in place: the list shows the new text and the
		// store's answer under id 1 changes.
		edit(list, "我的医院是？", "市第一人民医院");
		assertEquals("[我的医院是？]", texts(list.findViewById(R.id.llQuestions)));
		assertEquals("市第一人民医院", server.byId("questions", "1").getString("answer"));
	}

	@Test
	public void aDeletedQuestionLeavesTheList() {
		addQuestion("1", "我的科室是？", "心内科");
		addQuestion("2", "我的医院是？", "市第一人民医院");
		signIn("1");
		QuestionListActivity list = open(QuestionListActivity.class);
		((VeriQuestionItem) ((android.view.ViewGroup) list.findViewById(R.id.llQuestions)).getChildAt(0)).findViewById(R.id.ib).performClick();
		// The row's delete button asks in a dialog; confirming removes the first question and
		// leaves the second.
		clickInDialog("确定");
		assertEquals("[我的医院是？]", texts(list.findViewById(R.id.llQuestions)));
	}

	@Test
	public void aFourthQuestionIsRefused() {
		// Three seeded questions are the limit, so the add button is refused with a toast.
		addQuestion("1", "问题一", "1");
		addQuestion("2", "问题二", "2");
		addQuestion("3", "问题三", "3");
		signIn("1");
		QuestionListActivity list = open(QuestionListActivity.class);
		list.findViewById(R.id.btnAddQuestion).performClick();
		assertEquals("抱歉,最多只能设置3个验证问题", lastToast());
	}

	@Test
	public void anEmptyQuestionOrAnswerIsRefused() {
		signIn("1");
		EditQuestionActivity e = open(EditQuestionActivity.class);
		// With both fields empty the missing question is reported; with only the question filled,
		// the missing answer is reported, so the question is checked first.
		e.findViewById(R.id.btnConfirm).performClick();
		assertEquals("您还没有填写验证问题", lastToast());
		((EditText) e.findViewById(R.id.etQuestion)).setText("我的科室是？");
		e.findViewById(R.id.btnConfirm).performClick();
		assertEquals("验证问题答案不能为空", lastToast());
	}
}
