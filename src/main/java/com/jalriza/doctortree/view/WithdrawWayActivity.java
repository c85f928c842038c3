/*
 * Lets the doctor choose an Alipay account or a bank card as the default withdrawal method, and
 * add either one. initViewData reads the stored doctor to decide which rows are visible and which
 * one is selected. Clicking a row calls change, which posts the new choice to the server. On
 * success, change saves the choice in the stored doctor and redraws the check marks through
 * changeDrawWay and updateDrawWay. Adding an account opens another screen for a result; the data
 * is then reloaded, and when this screen was opened from the withdrawal flow it returns RESULT_OK
 * and closes.
 */
package com.jalriza.doctortree.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.CDoctor;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.widget.CNavigationBar;

import java.util.HashMap;

/**
 * 提现方式
 *
 */
public class WithdrawWayActivity extends BaseActivity {

    // 0代表没有提现方式 1代表支付宝 2代表银行卡
    private static final int WAY_INIT = 0;
    private static final int WAY_ALIPAY = 1;
    private static final int WAY_BANK_CARD = 2;

    // 场景1-新加银行卡
    private static final int REQUEST_CODE_ADD_BANK_CARD = 251;
    // 场景2-新加支付宝
    private static final int REQUEST_CODE_ADD_ALIPAY = 252;

    // 状态：初始状态，无提现方式；显示提现方式；删除模式
    private static final int STATE_INIT = 253;
    private static final int STATE_VIEW = 254;
    private static final int STATE_EDIT = 255;

    private int currentState = STATE_INIT;
    /**
     * The selected method, one of the WAY_ constants; updateDrawWay reads it to decide which check
     * mark to show.
     */
    private int currentWithdrawWay = WAY_INIT;
    private HashMap<String, String> toOtherData = new HashMap<String, String>();
    // 导航条
    private CNavigationBar cnb_titlebar;
    // 选择支付宝底图
    private LinearLayout llAlipay;
    // 选择银行卡底图
    private LinearLayout llBankCard;
    // 添加支付宝
    private LinearLayout llAddAlipay;
    // 添加银行卡
    private LinearLayout llAddBankCard;
    // 支付宝账号
    private TextView tvAlipayAccount;
    // 银行名称
    private TextView tvBankName;
    // 银行卡号
    private TextView tvBankCardAccount;
    private ImageView ivGoToEditAlipay;
    private ImageView ivGoToEditBankCard;
    private ImageView ivSelectAlipay;
    private ImageView ivSelectBankCard;
    private TextView text_ali;
    private TextView text_bank;
    /**
     * Set from the "isRevenus" extra; when true, a successful add closes this screen with a
     * result.
     */
    private boolean isFromWithdraw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_way);
        findViews();
        initViewData();
        addListeners();
    }

    /**
     * One listener serves every row and switches on the id of the clicked view.
     */
    private void addListeners() {
        llAlipay.setOnClickListener(listener);
        llBankCard.setOnClickListener(listener);
        llAddAlipay.setOnClickListener(listener);
        llAddBankCard.setOnClickListener(listener);
        cnb_titlebar.setOnItemclickListner(4, 2, listener);

    }

    /**
     * Keeps the field and the check marks in step; use this rather than assigning
     * currentWithdrawWay alone.
     */
    private void changeDrawWay(int drawWay) {
        currentWithdrawWay = drawWay;
        updateDrawWay();
    }

    // 更新提现方式按钮
    private void updateDrawWay() {
        // A check mark is hidden only when its row is visible, so the icon of a hidden row keeps
        // whatever visibility it already had.
        switch (currentWithdrawWay) {
            case WAY_ALIPAY:
                ivSelectAlipay.setVisibility(View.VISIBLE);
                if (llBankCard.getVisibility() == View.VISIBLE) {
                    ivSelectBankCard.setVisibility(View.GONE);
                }
                break;
            case WAY_BANK_CARD:
                ivSelectBankCard.setVisibility(View.VISIBLE);
                if (llAlipay.getVisibility() == View.VISIBLE) {
                    ivSelectAlipay.setVisibility(View.GONE);
                }
                break;
            case WAY_INIT:
            default:
                if (llBankCard.getVisibility() == View.VISIBLE) {
                    ivSelectBankCard.setVisibility(View.GONE);
                }
                if (llAlipay.getVisibility() == View.VISIBLE) {
                    ivSelectAlipay.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * This also runs again after an account is added. Rows are only ever made visible here, never
     * hidden, so a second run adds to the screen without resetting it.
     */
    private void initViewData() {

        isFromWithdraw = getIntent().getBooleanExtra("isRevenus", false);

        // The account row and the edit label change only when an Alipay value is stored; a null or
        // empty value leaves the row as laid out.
        if (getDoctor().getAlipay() != null && !getDoctor().getAlipay().equals("")) {
            tvAlipayAccount.setText(getDoctor().getAlipay());
            llAlipay.setVisibility(View.VISIBLE);
            text_ali.setText("编辑支付宝账号");
        }
        if (!MethodUtils.isStringNull(getDoctor().getBankcard())) {
            tvBankName.setText(getDoctor().getBankname());
            tvBankCardAccount.setText(getDoctor().getBankcard());
            llBankCard.setVisibility(View.VISIBLE);
            text_bank.setText("编辑银行卡");
        }

        // 更新当前选中的提现方式
        try {
            // The server value is a string such as "2", which selects the bank card. A null or
            // non-numeric value throws and is caught, leaving the previous selection (WAY_INIT on
            // the first run).
            currentWithdrawWay = Integer.valueOf(getDoctor().getChooseAdvance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateDrawWay();
    }

    private void findViews() {
        cnb_titlebar = (CNavigationBar) findViewById(R.id.cnb_titlebar);

        llAlipay = (LinearLayout) findViewById(R.id.llAlipay);
        llBankCard = (LinearLayout) findViewById(R.id.llBankCard);
        llAddAlipay = (LinearLayout) findViewById(R.id.llAddAlipay);
        llAddBankCard = (LinearLayout) findViewById(R.id.llAddBankCard);

        tvAlipayAccount = (TextView) findViewById(R.id.tvAlipayAccount);
        tvBankName = (TextView) findViewById(R.id.tvBankName);
        text_ali = (TextView) findViewById(R.id.text_ali);
        text_bank = (TextView) findViewById(R.id.text_bank);
        tvBankCardAccount = (TextView) findViewById(R.id.tvBankCardAccount);
        ivGoToEditAlipay = (ImageView) findViewById(R.id.ivGoToEditAlipay);
        ivGoToEditBankCard = (ImageView) findViewById(R.id.ivGoToEditBankCard);

        ivSelectAlipay = (ImageView) findViewById(R.id.ivSelectAlipay);
        ivSelectBankCard = (ImageView) findViewById(R.id.ivSelectBankCard);
    }

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // 选择支付宝为提现方式
                case R.id.llAlipay:
                    // Tapping the row that is already selected sends no request.
                    if (currentWithdrawWay != WAY_ALIPAY) {
                        change(WAY_ALIPAY);
                    }
                    break;

                // 删除提现方式
                case R.id.ivDelAlipay:
                    llAlipay.setVisibility(View.GONE);
                    // Removing one method hides its row and moves the selection to the other
                    // method locally, with no server call.
                    changeDrawWay(WAY_BANK_CARD);
                    break;
                // 选择银行卡为提现方式
                case R.id.llBankCard:
                    if (currentWithdrawWay != WAY_BANK_CARD) {
                        change(WAY_BANK_CARD);
                    }
                    break;
                // 删除提现方式
                case R.id.ivDelBankCard:
                    llBankCard.setVisibility(View.GONE);
                    changeDrawWay(WAY_ALIPAY);
                    break;

                // 添加银行卡
                case R.id.llAddBankCard:
                    Intent intentToBankCard = new Intent(mActivity, AddBankCardActivity.class);
                    // The request code tells onActivityResult which account type was added; both
                    // types are handled the same way.
                    startActivityForResult(intentToBankCard, REQUEST_CODE_ADD_BANK_CARD);
                    break;
                // 添加支付宝
                case R.id.llAddAlipay:
                    Intent intentToAlipay = new Intent(mActivity, AddAlipayActivity.class);
                    startActivityForResult(intentToAlipay, REQUEST_CODE_ADD_ALIPAY);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_ADD_BANK_CARD:
                // A cancelled or failed addition leaves the screen unchanged.
                if (resultCode == RESULT_OK) {
                    initViewData();
                    if (isFromWithdraw) {
                        // -1 is the value of RESULT_OK, so the caller sees a successful add.
                        setResult(-1);
                        finish();
                    }

                }
                break;
            case REQUEST_CODE_ADD_ALIPAY:
                if (resultCode == RESULT_OK) {
                    initViewData();
                    if (isFromWithdraw) {
                        setResult(-1);
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    //从服务器修改默认提现方式
    public void change(final int newType) {
        // Set before the request because onResponse saves currentWithdrawWay into the doctor.
        // newType also goes into the URL through String.format, for example 1 for Alipay.
        currentWithdrawWay = newType;
        requestFactory.raiseRequest(this, new BaseDataTask() {

            @Override
            public void onResponse(ShsResult shs) {
                if (shs.isRet()) {
                    // The new choice is written back through setDoctor so that later screens
                    // reading the stored doctor see it.
                    if (getDoctor() != null) {
                        CDoctor doctor = getDoctor();
                        doctor.setChooseAdvance(currentWithdrawWay + "");
                        BaseActivity.setDoctor(doctor, WithdrawWayActivity.this);
                    }
                    changeDrawWay(newType);
                }
            }

            @Override
            public String getUrl() {
                return String.format(ConstantsValue.Change_Bank, newType + "");
            }
        });
    }
}
