/*
 * Shows the doctor's Alipay account and bank card for withdrawals and lets the doctor pick which
 * one is the default. Each onResume fetches the account data again, parseData copies it into
 * fields, and showData switches each row between its "have" and "without" layout. Tapping a row
 * opens the matching add or edit screen, passing the stored values and whether that screen must
 * also set the default. The set-default link turns on an edit mode with radio buttons. The title
 * bar's save item then sends the choice through setDefaultAccout, which keeps type in step with
 * the server.
 */
package com.jalriza.doctortree.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.widget.CNavigationBar;

import java.util.HashMap;

/**
 * 显示银行卡列表
 */
public class NewAccountInfoBankcardListActivity extends BaseActivity {

	private CNavigationBar cNavigationBar;
	private LinearLayout llWithoutAlipay;
	private LinearLayout llHaveAlipay;
	private LinearLayout llWithoutBankcard;
	private LinearLayout llHaveBankcard;
	private RadioButton rbBank;
	private RadioButton rbAli;
	private ImageView ivBankNext;
	private ImageView ivAliNext;
	private TextView tvAlipayAccount;
	private TextView tvBankCode;
	private TextView tvBank;
	private TextView tvSetDefAcc;
	private TextView tvDot;
	private LinearLayout ll_content;
	
	private String id;
	private String openBank;
	private String alipay;
	private String bankname;
	private String doctorId;
	private String identityCard;
	private String subBankName;
	private String bankcard;
	/**
	 * Current default withdrawal method, read from "chooseAdvance". "1" means Alipay and "2" means
	 * bank card, as setDefaultAccout shows.
	 */
	private String type;
	public static final String OPENBANK="openBank";
	public static final String ALIPAY_ACCOUNT="alipay_account";
	public static final String IDENTITYCARD="identityCard";
	public static final String BANKCARD="bankcard";
	/**
	 * Extra names shared with the add screens, which read them back from the intent.
	 */
	public static final String IS_SET_DEF_ACCOUNT="isSetDefAccount";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_account_info_bankcard_list);
		setUpView();
		setListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing here, and not only in onCreate, shows accounts added on the screens this one
		// opens once the user comes back.
		fillData();
	}

	/**
	 * 初始化组件
	 */
	private void setUpView() {
		// 设置导航栏
		cNavigationBar = (CNavigationBar)findViewById(R.id.cnb_titlebar);
		ll_content=(LinearLayout) findViewById(R.id.ll_content);
		//本用户没有支付宝
		llWithoutAlipay=(LinearLayout) findViewById(R.id.llWithoutAlipay);
		llHaveAlipay=(LinearLayout) findViewById(R.id.llHaveAlipay);
		llWithoutBankcard=(LinearLayout) findViewById(R.id.llWithoutBankcard);
		llHaveBankcard=(LinearLayout) findViewById(R.id.llHaveBankcard);
		tvAlipayAccount=(TextView) findViewById(R.id.tv_alipay_account);
		ivAliNext=(ImageView) findViewById(R.id.ivAliNext);
		rbAli=(RadioButton) findViewById(R.id.rbAli);
		ivBankNext=(ImageView) findViewById(R.id.ivBankNext);
		rbBank=(RadioButton) findViewById(R.id.rbBank);
		tvBank=(TextView) findViewById(R.id.tv_bank);
		tvBankCode=(TextView) findViewById(R.id.tv_bankCode);
		tvSetDefAcc=(TextView) findViewById(R.id.tvSetDefAcc);
		tvDot=(TextView) findViewById(R.id.tvDot);
	}
	
	
	/***
	 * 获取数据并展示数据
	 */
	private void fillData() {
		getBankList();
	}

	/**
	 * 设置监听器
	 */
	private void setListener() {
		cNavigationBar.setOnItemclickListner(4, 2, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setDefaultAccout();
			}
		});
		
		llWithoutAlipay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoAddAlipay();
			}
		});
		
		llHaveAlipay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoAddAlipay();
			}
		});
		rbAli.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Keeps the two radio buttons mutually exclusive. The reverse listener below then
				// sets this button to the state it already has, which fires no further change, so
				// the pair does not loop.
				rbBank.setChecked(!isChecked);
			}
		});
		
		llWithoutBankcard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoAddBankcard();
			}
		});
		
		llHaveBankcard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoAddBankcard();
			}
		});
		
		rbBank.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				rbAli.setChecked(!isChecked);
			}
		});
		// Enters edit mode. The link is only shown when both accounts exist, because showData
		// hides it otherwise.
		tvSetDefAcc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSetDefAccount(true);
			}
		});
	}
	
	/**
	 * 保存默认提现方式
	 */
	private void setDefaultAccout() {
		//如果是编辑模式，且没有改变，不上传服务器，直接退出编辑模式
		if(rbAli.isChecked()&&"1".equals(type)){
			showSetDefAccount(false);
			return;
		}
		if(rbBank.isChecked()&&"2".equals(type)){
			showSetDefAccount(false);
			return;
		}
		requestFactory.raiseRequest(this,true,false, new BaseDataTask() {
			
			@Override
			public void onResponse(ShsResult shs) {
				// On failure the error message is shown and edit mode stays on, so the user can
				// retry. On success, type is updated before showSetDefAccount re-checks the radio
				// buttons from it.
				if(shs.isRet()){
					toast("保存成功");
					if(rbAli.isChecked()){
						type="1";
					}else{
						type="2";
					}
					showSetDefAccount(false);
				}else{
					toast(shs.getErrmsg());
				}
			}
			
			@Override
			public String getUrl() {
				// This local hides the field of the same name. "0" is sent only when neither
				// button is checked.
				String type="0";
				if(rbAli.isChecked()){
					type="1";
				}else if(rbBank.isChecked()){
					type="2";
				}
				return String.format(ConstantsValue.Change_Bank,type);
			}
		});
	}

	/**
	 * 跳转到添加支付宝界面
	 */
	private void gotoAddAlipay(){
		// A visible radio button means edit mode is on, and in that mode row taps do not navigate.
		if(rbAli.getVisibility()==View.VISIBLE){
			return;
		}

		Intent intent=new Intent(this, NewAccountInfoActivity.class);
		intent.putExtra(ALIPAY_ACCOUNT, alipay);
		intent.putExtra(IDENTITYCARD,identityCard);
		//当前提现方式不是支付宝且已有银行卡时，标记需要设置默认提现方式
		if(!"1".equals(type)&&llHaveBankcard.getVisibility()==View.VISIBLE){
			intent.putExtra(IS_SET_DEF_ACCOUNT, true);
		}else{
			intent.putExtra(IS_SET_DEF_ACCOUNT, false);
		}

		startActivity(intent);
	}

	/**
	 * 跳转到添加银行卡界面
	 */
	private void gotoAddBankcard() {
		if(rbBank.getVisibility()==View.VISIBLE){
			return;
		}
		
		Intent intent=new Intent(this, NewAccountInfoBankcardActivity.class);
		intent.putExtra(OPENBANK, openBank);
		intent.putExtra(BANKCARD,bankcard);
		intent.putExtra(IDENTITYCARD,identityCard);
		// Example: with no default yet (type "") and no Alipay row shown, adding the first bank
		// card also asks NewAccountInfoBankcardActivity to make the bank card the default.
		if(!"2".equals(type)&&llHaveAlipay.getVisibility()!=View.VISIBLE){
			intent.putExtra(IS_SET_DEF_ACCOUNT, true);
		}else{
			intent.putExtra(IS_SET_DEF_ACCOUNT, false);
		}
		startActivity(intent);
	}
	
	
	/**
	 * 获取银行卡列表
	 */
	private void getBankList() {
		requestFactory.raiseRequest(this,true,false, new BaseDataTask() {
			
			@Override
			public void onResponse(ShsResult shs) {
				// When the call fails or the data is not a map, nothing on screen changes and
				// ll_content keeps its current visibility.
				if(shs.isRet()){
					Object obj=shs.getData();
					if(obj instanceof HashMap<?, ?>){
						ll_content.setVisibility(View.VISIBLE);
						HashMap<String,Object> dataMap=(HashMap<String, Object>) obj;
						parseData(dataMap);
						showData();
					}
				}
			}
			
			@Override
			public String getUrl() {
				return ConstantsValue.GET_BANK_LIST;
			}
		});
	}
	
	private void parseData(HashMap<String,Object> dataMap) {
		id= MethodUtils.getValueFormMap("id","", dataMap);
		openBank=MethodUtils.getValueFormMap("openBank", "", dataMap);
		alipay=MethodUtils.getValueFormMap("alipay", "", dataMap);
		bankname=MethodUtils.getValueFormMap("bankname", "", dataMap);
		doctorId=MethodUtils.getValueFormMap("doctorId", "", dataMap);
		identityCard=MethodUtils.getValueFormMap("identityCard", "", dataMap);
		subBankName=MethodUtils.getValueFormMap("subBankName", "", dataMap);
		bankcard=MethodUtils.getValueFormMap("bankcard", "", dataMap);
		type=MethodUtils.getValueFormMap("chooseAdvance", "", dataMap);
	}


	private void showData() {
		
		showAlipayItem(!TextUtils.isEmpty(alipay));
		showBankItem(!TextUtils.isEmpty(bankcard));
		// The set-default link appears only when both the Alipay and bank card rows are in their
		// "have" state, since only then is there a choice.
		showTvSetDefAcc(llHaveAlipay.getVisibility()==View.VISIBLE&&llHaveBankcard.getVisibility()==View.VISIBLE);
	}

	private void showAlipayItem(boolean flag){
		if(flag){
			llHaveAlipay.setVisibility(View.VISIBLE);
			llWithoutAlipay.setVisibility(View.GONE);
		}else{
			llHaveAlipay.setVisibility(View.GONE);
			llWithoutAlipay.setVisibility(View.VISIBLE);
		}
		fillAlipayInfo(flag);
	}

	/**
	 * When called from showData, flag is true only for a non-empty alipay, so the fallback branch
	 * does not run there. If it did run, showAlipayItem(false) would switch the rows, and its
	 * nested fillAlipayInfo(false) does nothing, which ends the recursion.
	 */
	private void fillAlipayInfo(boolean flag) {
		if(flag){
			if(TextUtils.isEmpty(alipay)){
				alipay=getString(R.string.no_account_info);
				showAlipayItem(false);
			}
			tvAlipayAccount.setText(alipay);
		}
	}
	
	
	private void showBankItem(boolean flag){
		if(flag){
			llHaveBankcard.setVisibility(View.VISIBLE);
			llWithoutBankcard.setVisibility(View.GONE);
		}else{
			llHaveBankcard.setVisibility(View.GONE);
			llWithoutBankcard.setVisibility(View.VISIBLE);
		}
		showBankInfo(flag);
	}

	private void showBankInfo(boolean flag) {
		if(flag){
			if(TextUtils.isEmpty(openBank)){
				// The field itself is overwritten, so this fallback text is also what
				// gotoAddBankcard later passes as OPENBANK.
				openBank=getString(R.string.bankcard_account);
			}
			tvBank.setText(openBank);
			
			if(TextUtils.isEmpty(bankcard)){
				bankcard=getString(R.string.no_account_info);
			}
			
			tvBankCode.setText(bankcard);
		}
	}
	/**
	 * 是否设置默认提现方式
	 * @param flag
	 */
	private void showSetDefAccount(boolean flag) {
		// Edit mode swaps each row's arrow for a radio button and labels the title bar's save
		// item. Leaving edit mode clears that label.
		if(flag){
			rbAli.setVisibility(View.VISIBLE);
			ivAliNext.setVisibility(View.GONE);
			rbBank.setVisibility(View.VISIBLE);
			ivBankNext.setVisibility(View.GONE);
			cNavigationBar.setRightText(getString(R.string.save));
			
		}else{
			rbAli.setVisibility(View.GONE);
			ivAliNext.setVisibility(View.VISIBLE);
			rbBank.setVisibility(View.GONE);
			ivBankNext.setVisibility(View.VISIBLE);
			cNavigationBar.setRightText("");
		}
		setDefaultRb(flag);
	}

	/**
	 * 设置默认的单选按钮的状态
	 * @param flag
	 */
	private void setDefaultRb(boolean flag) {
		// Any type other than "1", including an empty one, checks the bank card button, so with no
		// default set the bank card is preselected.
		if("1".equals(type)){
			rbAli.setChecked(true);
		}else{
			rbBank.setChecked(true);
		}
	}

	private void showTvSetDefAcc(boolean flag) {
		tvSetDefAcc.setVisibility(flag?View.VISIBLE:View.GONE);
		tvDot.setVisibility(flag?View.VISIBLE:View.GONE);
	}
	
	
}
