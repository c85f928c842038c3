/*
 * Lets the user change the login password. The three fields are read when the title-bar item is
 * tapped. Each is checked with MethodUtils.isFitPassword, and then the two new entries are
 * compared. Only when every check passes does it send an update request with the new and old
 * passwords. The activity closes itself after a successful response.
 */
package com.jalriza.doctortree.view;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.widget.CNavigationBar;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改登录密码页面
 */
public class ChangePasswordActivity extends BaseActivity {
    /**
     * Current password field; its text is sent as "oldpwd".
     */
    private EditText old;
    /**
     * First new-password field; only this value is sent, as "passwd", while the second field only
     * confirms it.
     */
    private EditText passwd1;
    private EditText passwd2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        initView();
    }

    private void initView() {
        old = (EditText) findViewById(R.id.etOldPassword);
        passwd1 = (EditText) findViewById(R.id.etNewPassword1);
        passwd2 = (EditText) findViewById(R.id.etNewPassword2);
        CNavigationBar title = (CNavigationBar) findViewById(R.id.cnb_titlebar);
        // The fields are read inside the handler, so each tap validates the text as it is at that
        // moment rather than at setup.
        title.setOnItemclickListner(4, 2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String oldStr = old.getText().toString();
                final String passwdStr1 = passwd1.getText().toString();
                final String passwdStr2 = passwd2.getText().toString();
                // Checks run in field order and stop at the first failure, so one tap gives at
                // most one toast. For example, a fit old password with an unfit first new entry
                // stops here at the second branch and focuses passwd1, without checking passwd2 or
                // the match.
                if (!MethodUtils.isFitPassword(oldStr)) {
                    toast(getString(R.string.pwd_ts));
                    old.requestFocus();
                } else if (!MethodUtils.isFitPassword(passwdStr1)) {
                    toast(getString(R.string.pwd_ts));
                    passwd1.requestFocus();
                } else if (!MethodUtils.isFitPassword(passwdStr2)) {
                    toast(getString(R.string.pwd_ts));
                    passwd2.requestFocus();
                } else if (!passwdStr1.equals(passwdStr2)) {
                    toast(getString(R.string.pwd_update_two_error));
                    passwd1.requestFocus();
                } else {
                    // The strings were captured as final locals, so getParam sends this tap's
                    // values even if the fields are edited while the request is pending.
                    requestFactory.raiseRequest(ChangePasswordActivity.this, new BaseDataTask() {

                        @Override
                        public void onResponse(ShsResult shs) {
                            // When isRet is false, this handler shows nothing and the page stays
                            // open.
                            if (shs.isRet()) {
                                toast(getString(R.string.pwd_update_ok));
                                finish();
                            }
                        }

                        @Override
                        public Map<String, ? extends Object> getParam() {
                            HashMap<String, Object> params = new HashMap<String, Object>();
                            params.put("passwd", passwdStr1);
                            params.put("oldpwd", oldStr);
                            return params;
                        }

                        @Override
                        public String getUrl() {
                            return ConstantsValue.UPDATE_PASSWORD;
                        }
                    });

                }
            }
        });

    }
}
