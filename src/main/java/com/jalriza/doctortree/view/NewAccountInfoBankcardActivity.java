/*
 * Lets the doctor add or edit the bank card used for withdrawals. onResume fills the form from
 * intent extras set by the bank card list screen. save checks that every field has text, and
 * updateInfo sends the four values to the bank info endpoint. When the list screen asked for it
 * through IS_SET_DEF_ACCOUNT, a second request then makes the bank card the default withdrawal
 * method before the screen closes. Otherwise the screen closes right after the first response.
 */
package com.jalriza.doctortree.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加或修改银行卡
 */
public class NewAccountInfoBankcardActivity extends BaseActivity {

	private TextView tvBank;
	private TextView tvAccount;
	private TextView tvBankCard;
	private TextView tvCertificateCode;
	private TextView btSave;
	/**
	 * Read from IS_SET_DEF_ACCOUNT, false when absent. Decides whether a save is followed by
	 * setDefaultAccout.
	 */
	private boolean isSetDefAccount;
	private String bankname;
	private String bankcard;
	private String identityCard;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_account_info_bankcard);
		setUpView();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reading the extras here refills the form every time the screen returns to the front,
		// which replaces anything typed before leaving. A missing extra is null, which leaves its
		// field empty.
		Intent intent=getIntent();
		isSetDefAccount=intent.getBooleanExtra(NewAccountInfoBankcardListActivity.IS_SET_DEF_ACCOUNT,false);
		bankname=intent.getStringExtra(NewAccountInfoBankcardListActivity.OPENBANK);
		bankcard=intent.getStringExtra(NewAccountInfoBankcardListActivity.BANKCARD);
		identityCard=intent.getStringExtra(NewAccountInfoBankcardListActivity.IDENTITYCARD);
		
		tvBank.setText(bankname);
		tvBankCard.setText(bankcard);
		tvCertificateCode.setText(identityCard);
		
		tvAccount.setText(getDoctor().getName()+" (不可更改)");
	}
	/**
	 * 初始化组件
	 */
	private void setUpView() {
		tvBank=(TextView) findViewById(R.id.tv_open_account);
		tvAccount=(TextView) findViewById(R.id.tv_account);
		tvBankCard=(TextView) findViewById(R.id.tv_bank_card);
		tvCertificateCode=(TextView) findViewById(R.id.tv_certificate_code);
		btSave=(TextView) findViewById(R.id.btSave);
	}

	/**
	 *设置监听器
	 */
	private void setListener() {
		btSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}
	
	public void save(){
		String strBank=tvBank.getText().toString().trim();
		//显示的账户名带有“不可更改”提示，提交时使用原始姓名
		String strAccount=String.valueOf(getDoctor().getName()).trim();
		String strBankCard=tvBankCard.getText().toString().trim();
		String strCertificateCode=tvCertificateCode.getText().toString().trim();
		if(TextUtils.isEmpty(strBank)
				||TextUtils.isEmpty(strAccount)
				||TextUtils.isEmpty(strBankCard)
				||TextUtils.isEmpty(strCertificateCode)){
			// Shown when any trimmed field is empty; no request is sent in that case.
			toast(getString(R.string.about_bankinfo_not_null));
			return;
		}
		updateInfo(strBank,strAccount,strBankCard,strCertificateCode);
	}

	
	private void updateInfo(final String strBank, final String strAccount,final String strBankCard, final String strCertificateCode) {
		requestFactory.raiseRequest(this,true,false, new BaseDataTask() {
			
			@Override
			public void onResponse(ShsResult shs) {
				// Chains the default-account request, so the screen finishes only after that
				// request answers.
				if(isSetDefAccount){
					setDefaultAccout();
				}else{
					finish();
				}
			}
			
			@Override
			public String getUrl() {
				return ConstantsValue.BANK_INFO;
			}
			
			@Override
			public Map<String, ?> getParam() {
				HashMap<String,String> param=new HashMap<>();
				param.put("openBank", strBank);
				param.put("holderName", strAccount);
				param.put("bankCard",strBankCard);
				param.put("identityCard",strCertificateCode);
				return param;
			}
		});
	}

	private void setDefaultAccout() {
		requestFactory.raiseRequest(this,true,false, new BaseDataTask() {
			
			@Override
			public void onResponse(ShsResult shs) {
				finish();
			}
			
			@Override
			public String getUrl() {
				// "2" selects the bank card, the same code the list screen keeps as type for a
				// bank card default.
				return String.format(ConstantsValue.Change_Bank,"2");
			}
		});
	}
}
