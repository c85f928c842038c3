/*
 * Menu screen whose four rows each open MyCircleDetail configured by extras, and whose navigation
 * bar icon opens MessageDetail. findViews must run before addLis, because the listeners attach to
 * the views it looks up. The shared onClick maps each row's id to an isRelease flag, a type string
 * and a title resource. A view id with no matching case leaves the intent null, and nothing
 * starts.
 */
package com.jalriza.doctortree.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.widget.CNavigationBar;

/**
 * 我的圈子 我发布的 我加入的
 */
public class MyCirclle extends BaseActivity implements View.OnClickListener {

	/** 我发布的话题 */
	private RelativeLayout releaseDicuss;
	/** 我发布的名片 */
	private RelativeLayout releaseCard;
	/** 我加入的话题 */
	private RelativeLayout joinDicuss;
	/** 我加入的名片 */
	private RelativeLayout joinCard;
	private CNavigationBar title;
	private PullToRefreshListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_circle);
		findViews();
		addLis();
		initData();
	}

	private void initData() {
		

	}

	private void addLis() {
		releaseDicuss.setOnClickListener(this);
		releaseCard.setOnClickListener(this);
		joinDicuss.setOnClickListener(this);
		joinCard.setOnClickListener(this);
		// The bar's right-hand icon gets its own listener rather than going through the shared
		// onClick used by the four rows.
		title.getIvRight().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MyCirclle.this,MessageDetail.class);
				startActivity(intent);
			}
		});

	}

	private void findViews() {
		releaseDicuss = (RelativeLayout)findViewById(R.id.ll_release_dicuss);
		releaseCard = (RelativeLayout)findViewById(R.id.ll_release_card);
		joinDicuss = (RelativeLayout)findViewById(R.id.ll_join_dicuss);
		joinCard = (RelativeLayout)findViewById(R.id.ll_join_card);
		title = (CNavigationBar) findViewById(R.id.cnb_titlebar);

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// isRelease selects the released or joined endpoint in MyCircleDetail. Going by the field
		// comments, type "0" selects topics and "1" selects cards. For example, ll_join_card sends
		// false and "1".
		switch (v.getId()) {
		case R.id.ll_release_dicuss:
			intent = new Intent(mActivity, MyCircleDetail.class);
			intent.putExtra("isRelease", true);
			intent.putExtra("type", "0");
			// The title is resolved from resources here and passed as plain text, which the detail
			// screen puts straight into its bar.
			intent.putExtra("title", getResources().getString(R.string.my_circle_release_dicuss));
			break;
		case R.id.ll_release_card:
			intent = new Intent(mActivity, MyCircleDetail.class);
			intent.putExtra("isRelease", true);
			intent.putExtra("type", "1");
			intent.putExtra("title", getResources().getString(R.string.my_circle_release_card));
			break;
		case R.id.ll_join_dicuss:
			intent = new Intent(mActivity, MyCircleDetail.class);
			intent.putExtra("isRelease", false);
			intent.putExtra("type", "0");
			intent.putExtra("title", getResources().getString(R.string.my_circle_join_dicuss));
			break;
		case R.id.ll_join_card:
			intent = new Intent(mActivity, MyCircleDetail.class);
			intent.putExtra("isRelease", false);
			intent.putExtra("type", "1");
			intent.putExtra("title", getResources().getString(R.string.my_circle_join_card));
			break;
		default:
			break;
		}
		// Only a matched row id produces an intent, so clicks from other views do nothing.
		if(intent!=null){
			startActivity(intent);
		}

	}
}
