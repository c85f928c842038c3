/*
 * Shows the Alipay account and identity card number passed in the hosting activity's intent, and
 * on the button press saves them to the server. The calls chain from the click through updateInfo:
 * when the intent's isSetDefAccount flag is true, that request's response starts setDefaultAccout,
 * whose own response finishes the activity; otherwise the first response finishes it directly.
 */
package com.jalriza.doctortree.view.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.view.NewAccountInfoActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 推荐人管理：认证信息-->支付宝账号和身份证号码
 *
 */
public class FgNewAccountInfoRecommend extends BaseFragment {

    private TextView tvAlipayAccount; // 支付宝账号
    private TextView tvCertificateCode; // 身份证号码
    private Button btAccountInfo;
    private String alipay;
    private String identityCard;
    /**
     * Read from the intent flag; it decides whether a successful save also makes Alipay the
     * default account before the activity closes.
     */
    private boolean isSetDefAccount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        alipay = getActivity().getIntent().getStringExtra("alipay_account");
        identityCard = getActivity().getIntent().getStringExtra("identityCard");
        // Defaults to false, so when the extra is absent a successful save simply finishes the
        // activity.
        isSetDefAccount = getActivity().getIntent().getBooleanExtra("isSetDefAccount", false);

        // initView assigns the widget fields, so it must run before the setText calls and before
        // setListener.
        View view = initView(inflater);
        tvAlipayAccount.setText(alipay);
        tvCertificateCode.setText(identityCard);
        setListener();
        return view;
    }

    private void setListener() {
        btAccountInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are trimmed before the empty check, so a field holding only spaces, such
                // as "  ", counts as empty and shows the warning toast instead of sending a
                // request.
                String strAlipayAccount = tvAlipayAccount.getText().toString().trim();
                String strCertificateCode = tvCertificateCode.getText().toString().trim();

                if (TextUtils.isEmpty(strAlipayAccount) || TextUtils.isEmpty(strCertificateCode)) {
                    toast(getActivity().getString(R.string.alipay_certificate_not_null));
                } else {
                    //修改用户的支付宝和身份证信息
                    updateInfo(strAlipayAccount, strCertificateCode);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the save callback on the host only when it is a NewAccountInfoActivity; any other
        // host activity is left untouched.
        FragmentActivity activity = getActivity();
        if (activity instanceof NewAccountInfoActivity) {
            ((NewAccountInfoActivity) activity).setSaveCallBackListener(null);
        }
    }

    /**
     * 初始化控件
     */
    private View initView(LayoutInflater inflater) {
        // Inflated without a parent; the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.new_account_info_recommend, null);

        tvAlipayAccount = (TextView) view.findViewById(R.id.tv_alipay_account);
        tvCertificateCode = (TextView) view.findViewById(R.id.tv_certificate_code);
        btAccountInfo = (Button) view.findViewById(R.id.bt_accountinfo);
        return view;
    }

    /**
     * 修改用户的支付宝和身份证信息
     *
     * @param strAlipayAccount 支付宝账号
     * @param strCertificateCode 身份证号码
     */
    private void updateInfo(final String strAlipayAccount, final String strCertificateCode) {
        // The response handler runs the second step: it either chains the default-account request
        // or closes the screen.
        requestFactory.raiseRequest(getActivity(), true, false, new BaseDataTask() {
            @Override
            public void onResponse(ShsResult shs) {
                if (isSetDefAccount) {
                    setDefaultAccout();
                } else {
                    getActivity().finish();
                }
            }

            @Override
            public String getUrl() {
                return ConstantsValue.ALI_ACCOUNT;
            }

            @Override
            public Map<String, ? extends Object> getParam() {
                HashMap<String, String> param = new HashMap<>();
                // The server expects the account under "ali" and the ID number under
                // "identityCard".
                param.put("ali", strAlipayAccount);
                param.put("identityCard", strCertificateCode);
                return param;
            }
        });
    }

    /**
     * 设置支付宝为默认账户
     */
    private void setDefaultAccout() {
        // Sends no parameter map; the only input is the "1" placed into the Change_Bank URL format
        // string, and the response finishes the activity.
        requestFactory.raiseRequest(getActivity(), true, false, new BaseDataTask() {
            @Override
            public void onResponse(ShsResult shs) {
                getActivity().finish();
            }

            @Override
            public String getUrl() {
                return String.format(ConstantsValue.Change_Bank, "1");
            }
        });
    }
}
