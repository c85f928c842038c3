/*
 * Exercises the screens where a doctor adds and chooses payout accounts: the account list, the
 * card and Alipay forms reached from it, the standalone add-card and add-Alipay forms, and the
 * withdraw-way picker. Before each test, noAccounts strips doctor 1's account fields from the
 * server's data and resets chooseAdvance to "0". Tests then edit that same JSONObject to set up a
 * case and read it back to see what a save wrote. The assertions tie chooseAdvance "1" to Alipay
 * and "2" to the bank card. Forms are filled by setting text directly and submitted by clicking,
 * with the error toast checked after each missing field.
 */
package com.jalriza.doctortree.revenue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.view.AddAlipayActivity;
import com.jalriza.doctortree.view.AddBankCardActivity;
import com.jalriza.doctortree.view.BaseActivity;
import com.jalriza.doctortree.view.NewAccountInfoActivity;
import com.jalriza.doctortree.view.NewAccountInfoBankcardActivity;
import com.jalriza.doctortree.view.NewAccountInfoBankcardListActivity;
import com.jalriza.doctortree.view.WithdrawWayActivity;

import org.junit.Before;
import org.junit.Test;

public class PayoutAccountsTest extends RevenueBase {

	/**
	 * The server's own record for doctor 1. Puts and removes here change what the screens load,
	 * and the screens' saves appear here.
	 */
	private JSONObject doctor;

	/** Doctor 1 starts each test with no payout account. */
	@Before
	public void noAccounts() {
		doctor = server.byId("doctors", "1");
		for (String k : new String[] { "alipay", "bankcard", "bankname", "openBank", "subBankName", "identityCard", "holderName" }) {
			doctor.remove(k);
		}
		doctor.put("chooseAdvance", "0");
		// Sign-in comes after the edits. The withdraw-way test likewise signs in again after
		// adding accounts to the record.
		signIn("1");
	}

	/**
	 * True only for VISIBLE; INVISIBLE and GONE both count as hidden.
	 */
	private static boolean shown(android.app.Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void aBankCardAddedFromTheListShowsThereAsTheDefault() {
		NewAccountInfoBankcardListActivity list = open(NewAccountInfoBankcardListActivity.class);
		assertTrue(shown(list, R.id.llWithoutBankcard) && shown(list, R.id.llWithoutAlipay));
		list.findViewById(R.id.llWithoutBankcard).performClick();
		Intent add = nextStarted();
		assertEquals(NewAccountInfoBankcardActivity.class.getName(), add.getComponent().getClassName());
		// The flag asks the card form to make the new card the default, which the "2" checked
		// after saving bears out.
		assertTrue(add.getBooleanExtra(NewAccountInfoBankcardListActivity.IS_SET_DEF_ACCOUNT, false));

		NewAccountInfoBankcardActivity card = open(NewAccountInfoBankcardActivity.class, add);
		assertEquals("张明 (不可更改)", ((TextView) card.findViewById(R.id.tv_account)).getText().toString());
		type(card, R.id.tv_open_account, "招商银行");
		type(card, R.id.tv_bank_card, "6225880112345678");
		// Saving with the ID number still empty must stop at the not-null toast and leave the
		// screen open. Only the second save, after the ID is typed, finishes it.
		card.findViewById(R.id.btSave).performClick();
		assertEquals(card.getString(R.string.about_bankinfo_not_null), lastToast());
		type(card, R.id.tv_certificate_code, "110101198001010011");
		card.findViewById(R.id.btSave).performClick();
		waitFor(card::isFinishing);
		assertEquals("2", doctor.getString("chooseAdvance"));

		list = open(NewAccountInfoBankcardListActivity.class);
		assertTrue(shown(list, R.id.llHaveBankcard));
		assertEquals("招商银行", ((TextView) list.findViewById(R.id.tv_bank)).getText().toString());
		assertEquals("6225880112345678", ((TextView) list.findViewById(R.id.tv_bankCode)).getText().toString());
	}

	@Test
	public void anAlipayAccountAddedBecomesTheDefaultAndTheCardIsChosenBack() {
		// Starting with the card as default ("2") lets the test see Alipay take over as "1" and
		// then the card be chosen back as "2".
		doctor.put("bankcard", "6225880112345678");
		doctor.put("openBank", "招商银行");
		doctor.put("chooseAdvance", "2");
		NewAccountInfoBankcardListActivity list = open(NewAccountInfoBankcardListActivity.class);
		list.findViewById(R.id.llWithoutAlipay).performClick();
		Intent add = nextStarted();
		assertEquals(NewAccountInfoActivity.class.getName(), add.getComponent().getClassName());
		assertTrue(add.getBooleanExtra(NewAccountInfoBankcardListActivity.IS_SET_DEF_ACCOUNT, false));
		NewAccountInfoActivity ali = open(NewAccountInfoActivity.class, add);
		type(ali, R.id.tv_alipay_account, "zhangming@example.com");
		ali.findViewById(R.id.bt_accountinfo).performClick();
		assertEquals(ali.getString(R.string.alipay_certificate_not_null), lastToast());
		type(ali, R.id.tv_certificate_code, "110101198001010011");
		ali.findViewById(R.id.bt_accountinfo).performClick();
		waitFor(ali::isFinishing);
		assertEquals("zhangming@example.com", doctor.getString("alipay"));
		assertEquals("1", doctor.getString("chooseAdvance"));

		list = open(NewAccountInfoBankcardListActivity.class);
		assertEquals("zhangming@example.com", ((TextView) list.findViewById(R.id.tv_alipay_account)).getText().toString());
		// The default chooser opens with the Alipay radio checked, matching the saved "1".
		// Checking the bank radio and confirming with ll_right writes "2" back.
		list.findViewById(R.id.tvSetDefAcc).performClick();
		assertTrue(((RadioButton) list.findViewById(R.id.rbAli)).isChecked());
		((RadioButton) list.findViewById(R.id.rbBank)).setChecked(true);
		list.findViewById(R.id.ll_right).performClick();
		waitFor(() -> "保存成功".equals(lastToast()));
		assertEquals("2", doctor.getString("chooseAdvance"));
	}

	@Test
	public void addBankCardChecksItsFieldsThenSaves() {
		AddBankCardActivity a = open(AddBankCardActivity.class);
		assertEquals("张明", ((TextView) a.findViewById(R.id.et_bank_card_user_name)).getText().toString());
		// A card number with a dash fails the digits check. The checks then run in order (card
		// number, bank, branch, ID), and each toast names the first field still empty.
		type(a, R.id.et_bank_card_no, "6225-8801");
		a.findViewById(R.id.bt_confirm).performClick();
		assertEquals("银行卡号必须是数字", lastToast());
		type(a, R.id.et_bank_card_no, "6225880187654321");
		a.findViewById(R.id.bt_confirm).performClick();
		assertEquals("开户行不能为空", lastToast());
		type(a, R.id.et_bank_name, "工商银行");
		a.findViewById(R.id.bt_confirm).performClick();
		assertEquals("开户支行不能为空", lastToast());
		type(a, R.id.et_urban_and_sub_accounts, "东城支行");
		a.findViewById(R.id.bt_confirm).performClick();
		assertEquals("身份证信息不能为空", lastToast());
		type(a, R.id.et_identity_card, "110101198001010011");
		a.findViewById(R.id.bt_confirm).performClick();
		waitFor(a::isFinishing);
		assertEquals("提交成功", lastToast());
		assertEquals("东城支行", doctor.getString("subBankName"));
		// The save also updates the doctor that BaseActivity holds for the app, not only the
		// server record.
		assertEquals("6225880187654321", BaseActivity.getDoctor(app).getBankcard());
		assertEquals("2", BaseActivity.getDoctor(app).getChooseAdvance());
	}

	@Test
	public void addAlipayChecksItsFieldThenSaves() {
		AddAlipayActivity a = open(AddAlipayActivity.class);
		a.findViewById(R.id.bt_confirm).performClick();
		assertEquals("支付宝账号不能为空", lastToast());
		type(a, R.id.et_alipay_userid, "13800000001");
		a.findViewById(R.id.bt_confirm).performClick();
		waitFor(a::isFinishing);
		assertEquals("13800000001", doctor.getString("alipay"));
		assertEquals("13800000001", BaseActivity.getDoctor(app).getAlipay());
	}

	@Test
	public void withdrawWayTicksTheChosenAccountAndSwitchesIt() {
		// Both accounts exist with the card as default, so only the card tick shows. Clicking the
		// Alipay row flips both ticks and writes "1".
		doctor.put("alipay", "13800000001");
		doctor.put("bankcard", "6225880112345678");
		doctor.put("bankname", "招商银行");
		doctor.put("chooseAdvance", "2");
		signIn("1");
		WithdrawWayActivity a = open(WithdrawWayActivity.class);
		assertEquals("招商银行", ((TextView) a.findViewById(R.id.tvBankName)).getText().toString());
		assertTrue(shown(a, R.id.ivSelectBankCard) && !shown(a, R.id.ivSelectAlipay));
		a.findViewById(R.id.llAlipay).performClick();
		waitFor(() -> shown(a, R.id.ivSelectAlipay));
		assertTrue(shown(a, R.id.ivSelectAlipay) && !shown(a, R.id.ivSelectBankCard));
		assertEquals("1", doctor.getString("chooseAdvance"));
		a.findViewById(R.id.llAddBankCard).performClick();
		assertEquals(AddBankCardActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
