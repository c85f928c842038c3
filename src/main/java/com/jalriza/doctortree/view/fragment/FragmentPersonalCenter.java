/*
 * Shows the signed-in doctor's profile header, with name, title, hospital, department, portrait
 * and certification badge, and opens other screens when the menu rows are tapped. onCreateView
 * inflates the layout and initView binds the views, attaches one shared click listener and fills
 * the header from BaseActivity.getDoctor. onStart fills the text and portrait again each time the
 * fragment starts. showCode opens a dialog with the doctor's QR code image, which a long press
 * saves to the gallery. shareListen records whether the share board is open, so onBackClicked can
 * close it and consume the back press.
 */
package com.jalriza.doctortree.view.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.domain.CDoctor;
import com.jalriza.doctortree.utils.FileUtils;
import com.jalriza.doctortree.utils.ImageUtils;
import com.jalriza.doctortree.utils.PhotoImageUtils;
import com.jalriza.doctortree.utils.ShareUtils;
import com.jalriza.doctortree.view.BaseActivity;
import com.jalriza.doctortree.view.CommonWebViewActivity;
import com.jalriza.doctortree.view.HomeActivity;
import com.jalriza.doctortree.view.InviteDoctorActivity;
import com.jalriza.doctortree.view.InvitePatientActivity;
import com.jalriza.doctortree.view.MyWatchlistActivity;
import com.jalriza.doctortree.view.PersonInfoActivity;
import com.jalriza.doctortree.view.RevenueSettlementActivity;
import com.jalriza.doctortree.view.ServiceSettingsActivity;
import com.jalriza.doctortree.view.SettingsActivity;
import com.jalriza.doctortree.view.ShareCardActivity;
import com.jalriza.doctortree.view.UserEvaluationActivity;
import com.jalriza.widgets.DialogUtils;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.io.File;
import java.util.HashMap;

/**
 * 个人中心 Fragment
 * 
 */

public class FragmentPersonalCenter extends BaseFragment implements HomeActivity.BackClicked {
	/**
	 * Menu rows kept as fields; initView gives each of them the same shared listener.
	 */
	private RelativeLayout rlMyaccount, rlInvitePatient, rlInviteDoctor, rlAttention, rlEvaluate, rlActivityReward,rlServiceSettings,rlShareCard;
	private Context mActivity;
	private static final String TAG = "FragmentPersonalCenter";
	/**
	 * Static, so it holds the portrait view from the most recent initView call until that view is
	 * destroyed, and stays reachable through getIvPortait from outside any instance.
	 */
	private static ImageView ivPortait;
	private ImageView ivCertification;
	private CDoctor doctor;

	// 姓名
	private TextView nameView;
	// 职称
	private TextView zhiCView;
	// 医院
	private TextView yiHView;
	// 科室
	private TextView keSView;
	private Dialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		
		super.onCreate(savedInstanceState);
	}

	/**
	 * One handler for the header, the QR icon and every menu row. Each branch either acts at once
	 * (the QR code) or builds an Intent. Only a non-null intent is started after the switch, so
	 * the QR branch and unknown ids start nothing. Any exception thrown while starting is printed
	 * and swallowed.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			try {
				switch (v.getId()) {
				case R.id.ivQrCode: // 邀请码分享
					showCode();
					break;

				case R.id.rl_setting: // 设置
					intent = new Intent();
					intent.setClass(mActivity, SettingsActivity.class);
					break;
				case R.id.rl_myaccount: // 账户结算
					intent = new Intent();
					intent.setClass(mActivity, RevenueSettlementActivity.class);

					break;
				case R.id.rl_evaluate: // 用户评价
					intent = new Intent();
					intent.setClass(mActivity, UserEvaluationActivity.class);
					break;
				case R.id.rl_attention: // 我的关注
					intent = new Intent();
					intent.setClass(mActivity, MyWatchlistActivity.class);
					break;
				case R.id.rlActivityReward: // 活动奖励
					// The extras travel as one serializable HashMap under the key "data", holding
					// the url, befrom and title entries, rather than as separate extras.
					intent = new Intent().setClass(getActivity(),
							CommonWebViewActivity.class);
					HashMap<String, Object> data = new HashMap<String, Object>();
					data.put("url", ConstantsValue.activity_url);
					data.put("befrom", "yes");
					data.put("title", getActivity().getString(R.string.activity_reward));
					intent.putExtra("data", data); // 活动奖励
					break;
				case R.id.rlInvitePatient: // 邀请患者注册
					intent = new Intent();
					intent.setClass(mActivity, InvitePatientActivity.class);
					break;
				case R.id.rlInviteDoctor: // 邀请医生注册
					intent = new Intent();
					intent.setClass(mActivity, InviteDoctorActivity.class);
					break;
				case R.id.rlServiceSettings: // 服务设置
					intent = new Intent();
					intent.setClass(mActivity, ServiceSettingsActivity.class);
					break; 
				case R.id.rlShareCard: // 名片分享
					intent = new Intent();
					intent.setClass(mActivity, ShareCardActivity.class);
					break;
				case R.id.person_info: //个人资料
					intent = new Intent();
					intent.setClass(mActivity, PersonInfoActivity.class);
					break;
				default:
					break;
				}
				if (intent != null) {
					startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Created in onCreateView; shareClickListener and onBackClicked use it.
	 */
	private ShareUtils shareUtils;
	
	
	@Override
	public void onStart() {
		// Reads the doctor again on every start, so the header shows what BaseActivity.getDoctor
		// returns now, not only the value read in initView.
		doctor = BaseActivity.getDoctor(getActivity()); 
		String name = doctor.getName();
		// Names longer than 7 characters keep their first 7 and gain "..."; for example, a
		// 10-character name shows 7 characters plus "...". A name of 7 or fewer characters is
		// shown unchanged.
		if (name.length() > 7) {
			name = name.substring(0, 7) + "...";
		}
		nameView.setText(name);  
		zhiCView.setText(doctor.getProfessional());
		yiHView.setText(doctor.getHospital());
		keSView.setText(doctor.getDepartmentAllStr());
		
		final String sex = doctor.getSex();
		// Sex "0" picks the female default head as the placeholder. Any other value, including
		// null, picks the male one.
		if (sex != null && sex.equals("0")) {
			ImageUtils.loadImageShortPath(doctor.getPortrait(), ivPortait,
					R.drawable.defalut_female_head);
		} else {
			ImageUtils.loadImageShortPath(doctor.getPortrait(), ivPortait,
					R.drawable.defalut_male_head);
		}
		super.onStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		// The layout is inflated with a null parent, so the root's layout_ attributes are not
		// applied against a container.
		View view = inflater.inflate(R.layout.fragment_personal_center, null);
		initView(view);
		shareUtils = new ShareUtils(getActivity());
		return view;

	}

	/**
	 * Binds the header views and attaches the shared listener to person_info, ivQrCode and every
	 * row. It then fills the header the same way onStart does and sets the certification badge.
	 */
	private void initView(View view) {
		ivPortait = (ImageView) view.findViewById(R.id.iv_portrait);
		ivCertification = (ImageView) view
				.findViewById(R.id.iv_certification);
		nameView = (TextView) view.findViewById(R.id.tvName);
		zhiCView = (TextView) view.findViewById(R.id.tvProfessionalTitle);
		yiHView = (TextView) view.findViewById(R.id.tvHospital);
		keSView = (TextView) view.findViewById(R.id.tvDepartment);
		
		LinearLayout person_info = (LinearLayout) view.findViewById(R.id.person_info);
		person_info.setOnClickListener(listener);
		view.findViewById(R.id.ivQrCode).setOnClickListener(listener);
		
		rlMyaccount = (RelativeLayout) view.findViewById(R.id.rl_myaccount);
		rlMyaccount.setOnClickListener(listener);
		rlEvaluate = (RelativeLayout) view.findViewById(R.id.rl_evaluate);
		rlEvaluate.setOnClickListener(listener);
		rlAttention = (RelativeLayout) view.findViewById(R.id.rl_attention);
		rlAttention.setOnClickListener(listener);
		rlActivityReward = (RelativeLayout) view
				.findViewById(R.id.rlActivityReward);
		rlActivityReward.setOnClickListener(listener);
		rlInvitePatient = (RelativeLayout) view
				.findViewById(R.id.rlInvitePatient);
		rlInvitePatient.setOnClickListener(listener);
		rlInviteDoctor = (RelativeLayout) view
				.findViewById(R.id.rlInviteDoctor);
		rlInviteDoctor.setOnClickListener(listener);
		rlServiceSettings = (RelativeLayout) view
				.findViewById(R.id.rlServiceSettings);
		rlServiceSettings.setOnClickListener(listener);
		RelativeLayout rlSetting = (RelativeLayout) view
				.findViewById(R.id.rl_setting);
		rlSetting.setOnClickListener(listener);
		
		rlShareCard = (RelativeLayout) view
				.findViewById(R.id.rlShareCard);
		rlShareCard.setOnClickListener(listener);
		
		// This first header fill runs during onCreateView, before onStart repeats it.
		doctor = BaseActivity.getDoctor(getActivity());  
		 
		final String sex = doctor.getSex();
		if (sex != null && sex.equals("0")) {
			ImageUtils.loadImageShortPath(doctor.getPortrait(), ivPortait,
					R.drawable.defalut_female_head);
		} else {
			ImageUtils.loadImageShortPath(doctor.getPortrait(), ivPortait,
					R.drawable.defalut_male_head);
		}
		String name = doctor.getName();
		if (name.length() > 7) {
			name = name.substring(0, 7) + "...";
		}
		nameView.setText(name);  
		zhiCView.setText(doctor.getProfessional());
		yiHView.setText(doctor.getHospital());
		keSView.setText(doctor.getDepartmentAllStr());

		// The badge is only set here, so a status change appears only after the view is recreated;
		// onStart does not refresh it.
		setDoctorStatus(doctor.getStatus());

	}

	/**
	 * Hides the badge first, then shows it only for status 1. Any other status leaves it hidden.
	 */
	private void setDoctorStatus(int status) {
		ivCertification.setVisibility(View.GONE);
		switch (status) {
		case 1:
			ivCertification.setVisibility(View.VISIBLE);
			break;
		}

	}

	/**
	 * Returns null before the first initView and after onDestroyView.
	 */
	public static ImageView getIvPortait() {
		return ivPortait;
	}
	
	/**
	 * 邀请码分享
	 */
	public void showCode() {
		// Builds a new dialog view on every call, so each QR dialog has its own ImageView and
		// long-press listener.
		View view = View.inflate(getActivity(), R.layout.item_yaoqm_doctor,
				null);
		final ImageView imageView = (ImageView) view
				.findViewById(R.id.code_view);
		imageView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// A save happens only when the drawable is a BitmapDrawable with a non-null
				// bitmap. The file is named after the current milliseconds plus ".jpg", so
				// repeated saves get distinct names. The file is then added to the gallery and a
				// toast confirms it.
				Drawable drawable = imageView.getDrawable();
					if (drawable instanceof BitmapDrawable) {
						Bitmap bitD = ((BitmapDrawable) drawable).getBitmap();
						if (bitD != null) {
							String filedir = FileUtils.getImageFilesPath(getActivity());
							String paramFilename = System.currentTimeMillis() + ".jpg";
							String file = ImageUtils.savePhotoToSDCard(bitD, filedir, paramFilename); 
							PhotoImageUtils.addImageGallery(new File(file), getActivity()); 
							toast(getActivity().getString(R.string.person_info_two_code));
						}
					}
				// Returning false reports the long press as not consumed.
				return false;
			} 
		});
		// The QR image address is Doctor_code formatted with the current doctor's id.
		ImageUtils.loadImageOriginal(imageView,String.format(ConstantsValue.Doctor_code, BaseActivity.getDoctor(getActivity()).getId()));
		DialogUtils.showDialog(getActivity(), "", view, "", "", null);
	}

	/**
	 * True between the share board's onShow and onDismiss callbacks; onBackClicked reads it.
	 */
	private boolean shareIsShow = false;

	SocializeListeners.UMShareBoardListener shareListen = new SocializeListeners.UMShareBoardListener() {

		@Override
		public void onShow() {
			shareIsShow = true;
		}

		@Override
		public void onDismiss() {
			shareIsShow = false;
		}
	};
	/**
	 * Both buttons do the same thing: close the dialog if one is set, then open a share of the
	 * doctor-card address (Doctor_Card_Shared formatted with the doctor id), using the launcher
	 * icon and shareListen.
	 */
	private View.OnClickListener shareClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sharedToDoctor://分享给医生
				if(dialog != null){
					dialog.dismiss();
				}
				shareUtils.initShared("", 
						getString(R.string.shared_context), 
						String.format(ConstantsValue.Doctor_Card_Shared, doctor.
										getId()),
						R.drawable.app_launcher,
						shareListen); 	
				shareUtils.openShare();
				break;
			case R.id.sharedToPatient://分享给患者
				if(dialog != null){
					dialog.dismiss();
				}
				shareUtils.initShared("", 
						getString(R.string.shared_context), 
						String.format(ConstantsValue.Doctor_Card_Shared, doctor.
										getId()),
						R.drawable.app_launcher,
						shareListen); 	
				shareUtils.openShare();
				break;
			default:
				break;
			}
		}
	};
	
	

	@Override
	public void onPause() { 
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// Clears the static reference when the view goes away, so it no longer holds the destroyed
		// view. getIvPortait returns null from then on.
		ivPortait = null;
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onBackClicked() {
		try {
			if (shareIsShow) {
				shareIsShow = false;
				shareUtils.getmController().dismissShareBoard();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
