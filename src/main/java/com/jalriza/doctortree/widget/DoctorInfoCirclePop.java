/*
 * A full-screen popup menu whose rows either open a screen or close the menu, with animations on
 * the inner panel. Opening through showAsDropDown plays the entry animation. Every row tap plays
 * the exit animation, and the window closes only after that animation ends. dismiss,
 * onAnimationEnd and the handler coordinate through the dismissAnimationEnd flag: a first dismiss
 * while showing only starts the exit animation, the end of that animation sets the flag and posts
 * a message, and the handler's second dismiss closes the window. The type value is forwarded to
 * the department settings screen.
 */
package com.jalriza.doctortree.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalriza.doctortree.R;
import com.jalriza.doctortree.view.EssenceActivity;
import com.jalriza.doctortree.view.MessageDetail;
import com.jalriza.doctortree.view.MyCircleDetail;
import com.jalriza.doctortree.view.SettingFollowDepartmentsActivity;

public class DoctorInfoCirclePop extends PopupWindow implements
		View.OnClickListener, Animation.AnimationListener {
	private Context mContext;
	private LinearLayout mMain;
	/**
	 * True only between the end of the exit animation and the next dismiss call, which resets it.
	 */
	private boolean dismissAnimationEnd = false;

	private RelativeLayout rlElite;
	private RelativeLayout rlMyReleaseTopic;
	private RelativeLayout rlMyReleaseDiscussion;
	private RelativeLayout rlMyParticipationTopic;
	private RelativeLayout rlMyParticipationDiscussion;
	private RelativeLayout rlMessageCenter;
	private RelativeLayout rlSettingDivision;
	private RelativeLayout rlDiss;
	private RelativeLayout rlPopDiss;

	private TextView tvSettingDivision;

	private ImageView ivMessageCenter;
	private ImageView ivElite;

	private LinearLayout llPopMain;

	private Animation mIn_PopupwindAnimation;
	private Animation mOut_PopupwindAnimation;
	/**
	 * Empty unless set by the three-argument constructor or by setType. It is sent under
	 * CIRCLE_TYPE.
	 */
	private String type = "";
	private CircleOnItemClickListener mCircleOnItemClickListener;
	private String settingDivision;
	private String unReadMsg;
	/**
	 * Extra key under which type is sent to SettingFollowDepartmentsActivity.
	 */
	public static String CIRCLE_TYPE = "circle_type";

	/**
	 * Fills the parent and takes focus so the window receives key and touch input. The animations
	 * are loaded before setListener runs, because setListener attaches this popup to the exit
	 * animation.
	 */
	public DoctorInfoCirclePop(Context context, String setting) {
		super(context);
		mContext = context;
		settingDivision = setting;
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(false);
		mIn_PopupwindAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.doc_center_pop_show);
		mOut_PopupwindAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.doc_center_pop_dis);
		initView();
		setListener();
	}

	/**
	 * Runs the two-argument constructor first, so the views and listeners exist before type is
	 * stored.
	 */
	public DoctorInfoCirclePop(Context context, String setting, String type) {
		this(context, setting);
		this.type = type;
	}

	/**
	 * The popup handles clicks on all nine rows itself. Listening on the exit animation is what
	 * lets dismissal finish after that animation.
	 */
	private void setListener() {
		rlElite.setOnClickListener(this);
		rlMyReleaseTopic.setOnClickListener(this);
		rlMyReleaseDiscussion.setOnClickListener(this);
		rlMyParticipationTopic.setOnClickListener(this);
		rlMyParticipationDiscussion.setOnClickListener(this);
		rlMessageCenter.setOnClickListener(this);
		rlSettingDivision.setOnClickListener(this);
		rlDiss.setOnClickListener(this);
		rlPopDiss.setOnClickListener(this);
		this.mOut_PopupwindAnimation.setAnimationListener(this);

	}

	/**
	 * findView must run first, because setContentView needs the inflated root.
	 */
	private void initView() {
		findView();
		setContentView(mMain);
	}

	private void findView() {
		mMain = (LinearLayout) LayoutInflater.from(mContext).inflate(
				R.layout.view_pop_doc_center_menu, null);
		rlElite = (RelativeLayout) mMain.findViewById(R.id.rl_elite);
		rlMyReleaseTopic = (RelativeLayout) mMain
				.findViewById(R.id.rl_my_release_topic);
		rlMyReleaseDiscussion = (RelativeLayout) mMain
				.findViewById(R.id.rl_release_discussion);
		rlMyParticipationTopic = (RelativeLayout) mMain
				.findViewById(R.id.rl_participation_topic);
		rlMyParticipationDiscussion = (RelativeLayout) mMain
				.findViewById(R.id.rl_participation_discussion);
		rlMessageCenter = (RelativeLayout) mMain
				.findViewById(R.id.rl_pop_message_center);
		rlSettingDivision = (RelativeLayout) mMain
				.findViewById(R.id.rl_setting_division);
		ivElite = (ImageView) mMain.findViewById(R.id.iv_elite);
		ivMessageCenter = (ImageView) mMain
				.findViewById(R.id.iv_message_center);
		tvSettingDivision = (TextView) mMain
				.findViewById(R.id.tv_setting_division);
		llPopMain = (LinearLayout) mMain.findViewById(R.id.ll_pop_main);
		rlDiss = (RelativeLayout) mMain.findViewById(R.id.select_checkin_cancel);
		rlPopDiss = (RelativeLayout) mMain
				.findViewById(R.id.select_checkin_cancel1);
	}

	public TextView getTextView() {
		return tvSettingDivision;
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;

		// Every case starts the exit animation. The two cancel rows leave intent null, so nothing
		// is launched.
		switch (v.getId()) {

		case R.id.select_checkin_cancel1:
		case R.id.select_checkin_cancel:
			dismissAnimation();
			break;
		case R.id.rl_elite:
			intent = new Intent(mContext, EssenceActivity.class);

			dismissAnimation();
			break;
		case R.id.rl_my_release_topic:

			intent = new Intent(mContext, MyCircleDetail.class);
			// Release rows send isRelease true and participation rows send false. Topic rows send
			// type "0" and discussion rows send "1", each with its own title string.
			intent.putExtra("isRelease", true);
			intent.putExtra("type", "0");

			intent.putExtra("title", mContext.getResources().getString(

			R.string.my_circle_release_dicuss));
			dismissAnimation();
			break;
		case R.id.rl_release_discussion:

			intent = new Intent(mContext, MyCircleDetail.class);
			intent.putExtra("isRelease", true);
			intent.putExtra("type", "1");
			intent.putExtra("title", mContext.getResources().getString(

			R.string.my_circle_release_card));

			dismissAnimation();

			break;
		case R.id.rl_participation_topic:

			intent = new Intent(mContext, MyCircleDetail.class);
			intent.putExtra("isRelease", false);
			intent.putExtra("type", "0");
			intent.putExtra("title", mContext.getResources().getString(

			R.string.my_circle_join_dicuss));

			dismissAnimation();

			break;
		case R.id.rl_participation_discussion:
			intent = new Intent(mContext, MyCircleDetail.class);
			intent.putExtra("isRelease", false);
			intent.putExtra("type", "1");
			intent.putExtra("title", mContext.getResources().getString(
					R.string.my_circle_join_card));

			dismissAnimation();

			break;

		case R.id.rl_pop_message_center:

			intent = new Intent(mContext, MessageDetail.class);
			dismissAnimation();

			break;

		case R.id.rl_setting_division:

			intent = new Intent(mContext, SettingFollowDepartmentsActivity.class);
			intent.putExtra(CIRCLE_TYPE, type);
			dismissAnimation();

			break;
		}

		// The activity starts right away, while the exit animation is still running over the menu.
		if (intent != null) {
			mContext.startActivity(intent);
		}
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		super.showAsDropDown(anchor, xoff, yoff);
		// Animates the inner panel rather than the window, so the window appears at once and the
		// panel animates inside it.
		llPopMain.startAnimation(mIn_PopupwindAnimation);

	}

	/**
	 * Only starts the animation. The window stays shown until onAnimationEnd triggers the second
	 * dismiss.
	 */
	public void dismissAnimation() {
		llPopMain.startAnimation(mOut_PopupwindAnimation);
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	/**
	 * For example, while showing, the first call sees the flag false and starts the exit
	 * animation. When that ends, the flag is true, the handler calls dismiss again, and
	 * super.dismiss closes the window. When not showing, the window is dismissed directly. The
	 * flag is reset at the end of every call, including the one that only started the animation.
	 */
	@Override
	public void dismiss() {
		if (isShowing()) {
			if (dismissAnimationEnd)
				super.dismiss();
			else
				dismissAnimation();
		} else {
			super.dismiss();
		}

		dismissAnimationEnd = false;
	}

	/**
	 * Posting a message makes the final dismiss run in a later pass of the message loop, after the
	 * animation callback has returned, not inside it.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismiss();
		}
	};

	@Override
	public void onAnimationEnd(Animation animation) {
		dismissAnimationEnd = true;
		mHandler.sendEmptyMessage(0);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	/**
	 * Only delegates, so showing the popup this way skips the entry animation.
	 */
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
	}

	public interface CircleOnItemClickListener {
		void setCircleOnItemClick(String type);
	}

	public void setCircleOnItemClickListener(CircleOnItemClickListener l) {
		this.mCircleOnItemClickListener = l;
	}

	public void setType(String string) {
		this.type = string;
	}
}
