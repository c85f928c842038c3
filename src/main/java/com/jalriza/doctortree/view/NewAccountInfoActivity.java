/*
 * Hosts the account-info fragment and passes the title bar's save tap on to whatever listener was
 * registered through setSaveCallBackListener. The fragment goes into fg_content through one
 * transaction, begun in fillData and committed in showContent.
 */
package com.jalriza.doctortree.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.jalriza.doctortree.R;
import com.jalriza.doctortree.view.fragment.FgNewAccountInfoRecommend;
import com.jalriza.doctortree.widget.CNavigationBar;

public class NewAccountInfoActivity extends BaseActivity{

	private CNavigationBar cNavigationBar;
	private FragmentTransaction transaction;
	private SaveCallBackListener saveCallBackListener;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_account_info);
		
		setUpView();
		setListener();
		fillData();
	}

	/**
	 * 初始化组件
	 */
	private void setUpView() {
		cNavigationBar = (CNavigationBar)findViewById(R.id.cnb_titlebar);
	}
	/**
	 * 初始化监听器
	 */
	private void setListener() {
		// Item 4,2 of the navigation bar acts as the save action. The null check makes the tap do
		// nothing when no listener is registered.
		cNavigationBar.setOnItemclickListner(4, 2, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(saveCallBackListener!=null){
					saveCallBackListener.save();
				}
			}
		});
	}
	
	private void fillData() {
		FragmentManager mManager = getSupportFragmentManager();
		transaction = mManager.beginTransaction();
		
		FgNewAccountInfoRecommend fgRecommend =new FgNewAccountInfoRecommend(); 
		showContent(fgRecommend);
	}
	
	
	/**
	 * Commits the transaction begun in fillData. A transaction can be committed only once, so
	 * calling this a second time needs a fresh beginTransaction.
	 */
	private void showContent(Fragment fragment) {
		transaction.replace(R.id.fg_content, fragment);
		transaction.commit();
	}
	
	public void setSaveCallBackListener(SaveCallBackListener saveCallBackListener) {
		this.saveCallBackListener = saveCallBackListener;
	}


	/**
	 * Implemented by the screen's content to do its own saving when the title bar's save item is
	 * tapped.
	 */
	public interface SaveCallBackListener{
		public void save();
	}
}
