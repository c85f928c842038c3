/*
 * Shows the details of one add-on appointment request and lets the user accept it or refuse it.
 * onCreate reads the intent extras first, then binds the views, attaches the listeners and finally
 * calls fillData. fillData requests the appointment by trade number, and showData writes the
 * returned map into the views. The refuse and agree buttons each build a confirmation dialog. The
 * refuse dialog's three rows share refuseType and the ivFirst to ivThird check icons. Confirming
 * either dialog sends a request keyed by aId, and the activity closes only when the server reports
 * success.
 */
package com.jalriza.doctortree.view;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.ImageUtils;
import com.jalriza.doctortree.utils.MethodUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 加号详情
 *
 */
public class PlusDetailsActivity extends BaseAbsListViewActivity implements
		OnClickListener {

	// 门诊类型：1普通门诊；2专家门诊；3特需门诊；4专科门诊；5国际门诊；
	public static enum OuPatType {
		/** 普通门诊 */
		NORMAL("普通"),
		/** 专科门诊 */
		JUNIOR("专科"),
		/** 特需门诊 */
		SPECIAL("特需"),
		/** 专家门诊 */
		EXPERT("专家"),
		/** 国际门诊 */
		INTERNATIONAL("国际");

		/**
		 * Label shown in the outpatient-type field. Declaration order differs from the server
		 * codes (EXPERT is code 2, JUNIOR code 4), so ordinal() cannot stand in for a code;
		 * getOutPatType maps each code explicitly.
		 */
		private String type;

		private OuPatType(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}
	}

	// 预约状态：0 加号成功 1 已取消 2已拒绝 3已完成 4待加号
	public static enum AppStatus {
		/**
		 * Here the declaration order happens to match the status codes 0 to 4, but getAppStatus
		 * still maps each code explicitly.
		 */
		app_success("加号成功"),cancel("已取消"), app_fail("已拒绝"),trade_sucess("已完成"), checking("待加号"); 

		private String status;

		private AppStatus(String status) {
			this.status = status;
		}

		public String getStatus() {
			return status;
		}
	}

	public ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Intent extra keys that launching screens must use. TRADENO doubles as the request parameter
	 * name in fillData.
	 */
	public static final String TRADENO = "tradeNo";
	// 加号 aId
	public static final String A_ID = "aId";
	// 邀约免费
	public static final String IS_FREE = "isInitiativeFree";
	// 是否隐藏加号和拒绝按钮 
	public static final String IS_HIDE_BOTTOM_BT = "isHideButtonBt";

	private ImageView ivHead;
	private TextView tvName, tvRealName, tvAgent, tvAge, tvIllnessDes,
			tvSerPrice, tvAppTime, tvOutPatType, tvAdd, tvAppStatus;
	private Button btRefuse, btAgree;
	private LinearLayout llRefuseAnConfirm;

	/**
	 * tradeNo selects the record to load, while aId goes into the refuse and confirm URL paths.
	 * pId is filled only by showData, so it stays null until the response arrives.
	 */
	public String tradeNo,aId;
	private String pId;
	public boolean isHideButtonBt;

	private AlertDialog agreeDialog;
	private AlertDialog refuseDialog;
	/**
	 * Check icons of the refuse dialog. They are reassigned every time that dialog is inflated, so
	 * resetIcon always acts on the dialog most recently shown.
	 */
	private ImageView ivFirst,ivSecond,ivThird;

	// 拒绝下标
	private String refuseType = "1";

	/**
	 * Indexed by the server's week value minus one, Monday first. For example, week "3" gives
	 * weeks[2].
	 */
	private String[] weeks = new String[] { "星期一", "星期二", "星期三", "星期四", "星期五",
			"星期六", "星期日" };
	// 是否免费
	private String isFreeStr = "";

	/**
	 * doBefore must run before setUpView, because the bottom bar's visibility reads
	 * isHideButtonBt. setListener needs the views that setUpView bound.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plus_detail);
		doBefore();
		setUpView();
		setListener();
		fillData();
	}

	private void setUpView() {
		ivHead = (ImageView) findViewById(R.id.iv_portrait);
		tvName = (TextView) findViewById(R.id.tvName);
		tvRealName = (TextView) findViewById(R.id.tvRealName);
		tvAgent = (TextView) findViewById(R.id.tvAgent);
		tvAge = (TextView) findViewById(R.id.tvAge);
		tvIllnessDes = (TextView) findViewById(R.id.condition_description_content);
		tvSerPrice = (TextView) findViewById(R.id.tv_service_price);
		tvAppTime = (TextView) findViewById(R.id.tv_appoint_time);
		tvOutPatType = (TextView) findViewById(R.id.tv_outpatient_type);
		tvAdd = (TextView) findViewById(R.id.tv_outpatient_address);
		tvAppStatus = (TextView) findViewById(R.id.tv_appoint_status);
		btRefuse = (Button) findViewById(R.id.btn_refuse);
		btAgree = (Button) findViewById(R.id.btn_agree);
		llRefuseAnConfirm = (LinearLayout) findViewById(R.id.ll_refuseAnConfirm);
		// Launchers pass IS_HIDE_BOTTOM_BT to show the record read-only, with no accept or refuse
		// actions.
		if(isHideButtonBt){
			llRefuseAnConfirm.setVisibility(View.GONE);
		}else{
			llRefuseAnConfirm.setVisibility(View.VISIBLE);
		}
	}

	private void setListener() {
		btRefuse.setOnClickListener(this);
		btAgree.setOnClickListener(this);
		ivHead.setOnClickListener(this);
	}

	private void doBefore() {
		Intent intent = getIntent();
		this.tradeNo = intent.getStringExtra(TRADENO);
		this.aId=intent.getStringExtra(A_ID);
		// A missing flag defaults to false, so the buttons show. A missing IS_FREE leaves
		// isFreeStr at its initial empty value.
		this.isHideButtonBt=intent.getBooleanExtra(IS_HIDE_BOTTOM_BT, false);
		if(intent.hasExtra(IS_FREE)){
			this.isFreeStr=intent.getStringExtra(IS_FREE);
		}
	}

	@SuppressWarnings("unchecked")
	private void fillData() {

		// The response is used only when ret is true and data is a Map. Otherwise the views keep
		// their layout defaults and nothing is reported.
		this.requestFactory.raiseRequest(this, true, false, new BaseDataTask() {

			@Override
			public void onResponse(ShsResult result) {
				if (result.isRet() && (result.getData() instanceof Map)) {
					HashMap<String, Object> data = (HashMap<String, Object>) result
							.getData();
					showData(data);
				}
			}

			@Override
			public String getUrl() {
				return ConstantsValue.APPOIMENTINFO;
			}

			@Override
			public Map<String, ? extends Object> getParam() {
				HashMap<String, Object> param = new HashMap<String, Object>();
				// The server receives the trade number under "tradeNo" and the free flag under
				// "isFree".
				param.put(TRADENO, tradeNo);
				param.put("isFree", isFreeStr);
				return param;
			}
		});
	}

	private void showData(HashMap<String, Object> map) {
		// Any exception stops filling at that point. For example, an empty or non-numeric week
		// fails parseInt, so the time, type, address and status views stay unset while the earlier
		// fields are already shown.
		try {
			// Each lookup falls back to an empty string when its key is absent.
			String pPortrait = MethodUtils.getValueFormMap("pPortrait", "", map);
			this.pId = MethodUtils.getValueFormMap("pId", "", map);
			String pName = MethodUtils.getValueFormMap("pName", "", map);
			String name = MethodUtils.getValueFormMap("name", "", map);
			MethodUtils.getValueFormMap("aId", "", map);
			String mtdate = MethodUtils.getValueFormMap("mtDate", "", map);
			MethodUtils.getValueFormMap("aTime", "", map);
			String age = MethodUtils.getValueFormMap("age", "", map);
			// Only "0" shows as female; any other value, including a missing one, shows as male.
			String gender = MethodUtils.getValueFormMap("gender", "", map);
			String period = MethodUtils.getValueFormMap("period", "", map);
			String disDes = MethodUtils.getValueFormMap("diseaseDesc", "", map);
			String week = MethodUtils.getValueFormMap("week","", map);
			MethodUtils.getValueFormMap("isVip", "", map);
			String price = MethodUtils.getValueFormMap("price", "", map);
			String status = MethodUtils.getValueFormMap("status", "", map);
			// The "type" field holds the outpatient type code that getOutPatType translates.
			String outadd = MethodUtils.getValueFormMap("type", "", map);
			String hospital = MethodUtils.getValueFormMap("hospital", "", map);
			// 头像
			ImageUtils.loadImage(ivHead, ImageUtils.getImgUrl(pPortrait),R.drawable.huan_zhe_head);
			// 昵称
			tvName.setText(pName);
			// 姓名
			tvRealName.setText(name);
			// 年龄
			tvAge.setText(age + "岁");
			// 性别
			tvAgent.setText("0".equals(gender) ? "女" : "男");
			// 疾病描述
			tvIllnessDes.setText(disDes);
			// 服务费
			tvSerPrice.setText(price);
			// 加号时间
			tvAppTime.setText(mtdate+" "+weeks[Integer.parseInt(week)-1]+" "+period);
			// 门诊类型
			if(isFreeStr.equals("1")){
				// When the launcher marked the request free with "1", this label replaces the
				// outpatient type.
				tvOutPatType.setText("免费");
			}else{
				tvOutPatType.setText(getOutPatType(outadd));
			}
			// 门诊地址
			tvAdd.setText(hospital);
			// 加号状态
			tvAppStatus.setText(getAppStatus(status));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Chained equality tests map codes to labels. For example, "4" yields JUNIOR's "专科", while an
	 * unknown, empty or null code yields "".
	 */
	private String getOutPatType(String orignalType) {
		return "1".equals(orignalType) ? OuPatType.NORMAL.getType() : "2"
				.equals(orignalType) ? OuPatType.EXPERT.getType() : "3"
				.equals(orignalType) ? OuPatType.SPECIAL.getType() : "4"
				.equals(orignalType) ? OuPatType.JUNIOR.getType() : "5"
				.equals(orignalType) ? OuPatType.INTERNATIONAL.getType() : "";
	}

	/**
	 * Works the same way for statuses: "0" gives "加号成功", "4" gives "待加号", and anything else gives
	 * "".
	 */
	private String getAppStatus(String orignalStatus) {
		return "1".equals(orignalStatus) ? AppStatus.cancel.getStatus() : "2"
				.equals(orignalStatus) ? AppStatus.app_fail.getStatus() : "3"
				.equals(orignalStatus) ? AppStatus.trade_sucess.getStatus()
				: "4".equals(orignalStatus) ? AppStatus.checking.getStatus()
						: "0".equals(orignalStatus) ? AppStatus.app_success
								.getStatus() : "";

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_portrait:
			// 查看我的患者详情
			Intent intent=new Intent(this, MyPatientDetailsActivity.class);
			// Passes the pId from the last successful load; a tap before the data arrives sends
			// null.
			intent.putExtra("pId", this.pId);
			startActivity(intent);
			break;
		// 拒绝
		case R.id.btn_refuse:
			// The dialog is rebuilt on every tap, so its listeners and icon fields always refer to
			// the dialog currently shown.
			View refuseView = LayoutInflater.from(this).inflate(
					R.layout.plus_refuse_multiselect_dialogview, null);
			RelativeLayout rlFirst = (RelativeLayout) refuseView
					.findViewById(R.id.rl_first);
			RelativeLayout rlSecond = (RelativeLayout) refuseView
					.findViewById(R.id.rl_second);
			RelativeLayout rlThird = (RelativeLayout) refuseView
					.findViewById(R.id.rl_third);
			 ivFirst = (ImageView) refuseView.findViewById(R.id.iv_first);
			 ivSecond = (ImageView) refuseView.findViewById(R.id.iv_second);
			ivThird = (ImageView) refuseView.findViewById(R.id.iv_third);
			TextView tvRefuseConfirm = (TextView) refuseView
					.findViewById(R.id.tv_confirm);
			TextView tvRefuseCancel = (TextView) refuseView.findViewById(R.id.tv_cancle);
			resetIcon();
			// Preselects the reason chosen earlier, because refuseType persists across openings
			// and starts at "1". Any value other than "1" or "2" marks the third row.
			if("1".equals(refuseType)){
				ivFirst.setVisibility(View.VISIBLE);
			}else if("2".equals(refuseType)){
				ivSecond.setVisibility(View.VISIBLE);
			}else{
				ivThird.setVisibility(View.VISIBLE);
			}
			// The rows behave as a single choice: clear all icons, record the code, then mark the
			// tapped row.
			rlFirst.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					resetIcon();
					refuseType="1";
					ivFirst.setVisibility(View.VISIBLE);
				}
			});
			rlSecond.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					resetIcon();
					refuseType="2";
					ivSecond.setVisibility(View.VISIBLE);
				}
			});
			rlThird.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					resetIcon();
					refuseType="3";
					ivThird.setVisibility(View.VISIBLE);
				}
			});
			tvRefuseConfirm.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (refuseDialog != null) {
						refuseDialog.cancel();
					}
					// Sends the reason code "1", "2" or "3" with the appointment id.
					declineOutPatient(aId,refuseType);
				}
			});
			tvRefuseCancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (refuseDialog != null) {
						refuseDialog.cancel();
					}
				}
			});
			Builder refuseBuidler=new Builder(this);
			refuseBuidler.setView(refuseView);
			// show() returns the dialog that the confirm and cancel listeners close. They read
			// this field at click time, after it has been assigned.
			refuseDialog=refuseBuidler.show();
			break;
		// 加号
		case R.id.btn_agree:
			View argeeView = LayoutInflater.from(this).inflate(
					R.layout.plus_refuse_singleselect_dialogview, null);
			TextView tvConfirm = (TextView) argeeView
					.findViewById(R.id.tv_confirm);
			TextView tvCancle = (TextView) argeeView.findViewById(R.id.tv_cancle);
			tvConfirm.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (agreeDialog != null) {
						agreeDialog.cancel();
					}
					confirmOutPatient(aId);
				}
			});
			tvCancle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (agreeDialog != null) {
						agreeDialog.cancel();
					}
				}
			});
			Builder agreeBuilder = new Builder(this);
			agreeBuilder.setView(argeeView);
			agreeDialog = agreeBuilder.show();
			break;
		}
	}

	/**
	 * Valid only after the refuse dialog has been inflated, since the icon fields are null before
	 * that.
	 */
	private void resetIcon() {
		ivFirst.setVisibility(View.GONE);
		ivSecond.setVisibility(View.GONE);
		ivThird.setVisibility(View.GONE);
	}

	/**
	 * The id and reason are formatted into the path. For example, id "12" and reason "2" give
	 * BASE_URL + "appointment/diagnosis/v2/refuse/12/2.json". On success the activity finishes; on
	 * failure it stays open for a retry.
	 */
	private void declineOutPatient(final String id,final String reason) {
		this.requestFactory.raiseRequest(this, new BaseDataTask() {

			@Override
			public String getUrl() {
				String urlTeml = ConstantsValue.BASE_URL
						+ "appointment/diagnosis/v2/refuse/%s/%s.json";
				return String.format(urlTeml, id, reason);
			}

			@Override
			public void onResponse(ShsResult result) {
				// The instanceof test is also false for a null result, so a null response produces
				// no toast.
				if (result instanceof ShsResult) {
					if (result.isRet()) {
						toast("拒绝成功");
						finish();
					} else {
						toast("失败");
					}
				}
			}
		}, false);
	}

	/**
	 * Same flow as declineOutPatient with no reason segment. For example, id "12" gives
	 * ".../confirm/12.json".
	 */
	private void confirmOutPatient(final String id) {
		this.requestFactory.raiseRequest(this, new BaseDataTask() {

			@Override
			public String getUrl() {
				String urlTeml = ConstantsValue.BASE_URL
						+ "appointment/diagnosis/v2/confirm/%s.json";
				return String.format(urlTeml, id);
			}

			@Override
			public void onResponse(ShsResult result) {
				if (result instanceof ShsResult) {
					if (result.isRet()) {
						toast("加号成功");
						finish();
					} else {
						toast("失败");
					}
				}
			}
		}, false);
	}
}
