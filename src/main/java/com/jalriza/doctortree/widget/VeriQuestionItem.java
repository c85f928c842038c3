/*
 * Row built in code from the veri_question_item layout, a text label plus an image button, with
 * setText and setButtonOnClickListener writing straight to those two views.
 */
package com.jalriza.doctortree.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalriza.doctortree.R;

public class VeriQuestionItem extends LinearLayout {
	private TextView tv;
	private ImageButton ib;

	public VeriQuestionItem(Context context) {
		super(context);
		inflate(context, R.layout.veri_question_item, this);
		ib = (ImageButton) findViewById(R.id.ib);
		tv = (TextView) findViewById(R.id.tv);
	}

	public void setText(String str) {
		tv.setText(str);
	}

	public void setButtonOnClickListener(View.OnClickListener lis) {
		ib.setOnClickListener(lis);
	}
}
