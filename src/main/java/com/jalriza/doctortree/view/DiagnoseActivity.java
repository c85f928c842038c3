/*
 * Builds its layout in code: a vertical LinearLayout holding a navigation bar titled 诊断. The bar's
 * left image button calls onReturn. The static USERID is not read or written here.
 */
package com.jalriza.doctortree.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalriza.doctortree.widget.CNavigationBar;

/**
 * 诊断界面（目前仅有标题栏）。USERID 为当前诊断的用户，进入讨论会话时被清空。
 */
public class DiagnoseActivity extends BaseActivity {

	public static String USERID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		// The bar is created with null attributes because no layout XML is inflated, and its title
		// is set in code instead.
		CNavigationBar cnbTitle = new CNavigationBar(this, null);
		cnbTitle.setCenterText("诊断");
		root.addView(cnbTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);
		cnbTitle.setOnItemclickListner(CNavigationBar.IMAGE, CNavigationBar.LEFT, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onReturn();
			}
		});
	}
}
