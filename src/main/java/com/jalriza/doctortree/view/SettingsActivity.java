/*
 * Presents the account settings screen. A single shared click listener opens the sub-screens and
 * starts logout. The message switch asks for confirmation, sends the wanted `outCall` value, and
 * flips its stored state and background only when the server accepts. Logout clears the reminder
 * preference, sends the quit request, and on any response tears down the activities and opens
 * `LoginActivity`. Sharing goes through `ShareUtils`, and `onActivityResult` hands results to the
 * Umeng SSO handler.
 */
package com.jalriza.doctortree.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.controller.AppEngine;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.ShareUtils;
import com.jalriza.doctortree.utils.SharedPreferencesHelper;
import com.jalriza.doctortree.view.fragment.FragmentMsgReminder;
import com.jalriza.widgets.DialogUtils;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

public class SettingsActivity extends BaseActivity {
    private RelativeLayout rlChangePassword;
    private RelativeLayout rlPrivacySettings;
    private RelativeLayout rlBlacklist;
    private RelativeLayout rlSmsModel;
    private RelativeLayout rlShare;
    private Button btnLogout;

    private RelativeLayout rlAboutUs;

    private ShareUtils shareUtils;

    private Button btControlMessage;

    /**
     * Current message switch state, first taken from the doctor's `outCall` value in `findViews`.
     * It changes only after a successful update response.
     */
    private boolean switchState;

    /**
     * Set just before the request is raised and read by `getUrl` when the URL is built.
     */
    private String stataMessage;

    private boolean shareIsShow = false;

    /**
     * Shared by the five rows and the logout button; the share row and message switch have their
     * own listeners.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.rlChangePassword:// 修改密码
                    Intent intent = new Intent(SettingsActivity.this, ChangePasswordActivity.class);
                    startActivity(intent);
                    break;
                case R.id.rlPrivacySettings:// 隐私设置
                    intent = new Intent(SettingsActivity.this, PrivacySettingsActivity.class);
                    startActivity(intent);
                    break;
                case R.id.rlBlacklist:// 黑名单
                    intent = new Intent(SettingsActivity.this, BlacklistActivity.class);
                    startActivity(intent);
                    break;
                case R.id.smsmodel:// 短信模版
                    intent = new Intent(SettingsActivity.this, RongSmsCheckActivity.class);
                    intent.putExtra("state", "isSettingActivity");
                    startActivity(intent);
                    break;
                case R.id.rl_aboutUs://关于我们
                    intent = new Intent();
                    intent.setClass(mActivity, AboutUsActivity.class);
                    startActivity(intent);
                    break;
                // The reminder flag is cleared only when the user confirms logout.
                case R.id.btnLoginOut:// 退出登录
                    logoutAction();

                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // `findViews` must run first because both later steps use the bound views; it also sets
        // the initial switch state from the doctor.
        findViews();
        initData();
        addListeners();

    }

    private void initData() {
        shareUtils = new ShareUtils(this);
        // The board listener only tracks whether the share panel is on screen through
        // `shareIsShow`.
        shareUtils.initShared(getString(R.string.shared_title), getString(R.string.shared_content), ConstantsValue.SHARE_APP,
                R.drawable.ic_icon, new SocializeListeners.UMShareBoardListener() {
                    @Override
                    public void onShow() {
                        shareIsShow = true;
                    }

                    @Override
                    public void onDismiss() {
                        shareIsShow = false;
                    }
                });

    }

    private void addListeners() {
        rlChangePassword.setOnClickListener(listener);
        rlPrivacySettings.setOnClickListener(listener);
        rlBlacklist.setOnClickListener(listener);
        rlSmsModel.setOnClickListener(listener);
        rlAboutUs.setOnClickListener(listener);
        btnLogout.setOnClickListener(listener);
        btControlMessage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String promptStr;
                // The prompt describes the effect of the change: when currently on, it warns that
                // messages will stop.
                if (switchState) {
                    promptStr = getString(R.string.shutdown_will_not_receive_msg);
                } else {
                    promptStr = getString(R.string.open_will_receive_msg);
                }
                DialogUtils.showDialog(SettingsActivity.this, getString(R.string.prompt), promptStr,
                        getString(R.string.confirm), getString(R.string.cancle), new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Asks for the opposite of the current state. Cancel has no
                                // listener, so it just closes the dialog.
                                setBalanceReminder(!switchState);

                            }
                        }, null, true);

            }
        });
        rlShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 打开分享面板
                shareUtils.openShare();
            }
        });

    }

    private void logoutAction() {

        // Used for both dialog buttons, so it dismisses first and then acts only on
        // `BUTTON_POSITIVE`.
        DialogInterface.OnClickListener lis = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    SharedPreferencesHelper.getInstance(SettingsActivity.this).put(FragmentMsgReminder.IS_OPEN_INFO, false);
                    requestFactory.raiseRequest(mActivity, new BaseDataTask() {

                        @Override
                        public String getUrl() {
                            return ConstantsValue.QUIT_URL;
                        }

                        @Override
                        public int getMethod() {
                            return 0;
                        }

                        @Override
                        public void onResponse(ShsResult shs) {
                            // Runs whatever `shs.isRet()` reports. `destroyActivity` comes before
                            // the login screen starts, and `enterFirst` is set back to true.
                            AppEngine.destroyActivity();
                            AppEngine.enterFirst = true;
                            clearLoginInfo(mActivity);
                            Intent intent = new Intent(mActivity, LoginActivity.class);
                            startActivity(intent);
                        }
                    });

                }

            }

        };

        DialogUtils
                .showDialog(this, getString(R.string.quit_prompt), getString(R.string.are_you_sure_to_quit),
                        getString(R.string.confirm), getString(R.string.cancle), lis, lis);

    }


    private void findViews() {
        rlChangePassword = (RelativeLayout) findViewById(R.id.rlChangePassword);
        rlPrivacySettings = (RelativeLayout) findViewById(R.id.rlPrivacySettings);
        rlBlacklist = (RelativeLayout) findViewById(R.id.rlBlacklist);
        rlSmsModel = (RelativeLayout) findViewById(R.id.smsmodel);
        rlShare = (RelativeLayout) findViewById(R.id.rl_share);
        rlAboutUs = (RelativeLayout) findViewById(R.id.rl_aboutUs);
        btnLogout = (Button) findViewById(R.id.btnLoginOut);
        btControlMessage = (Button) findViewById(R.id.togg_control_message);
        // Only "0" counts as off; any other value, including null, shows the switch as on.
        if ("0".equals(getDoctor().getOutCall())) {
            switchState = false;
            btControlMessage.setBackgroundResource(R.drawable.switch_off);
        } else {
            switchState = true;
            btControlMessage.setBackgroundResource(R.drawable.switch_on);
        }

    }

    /**
     * This stays false after a rejected change, so the next setBalanceReminder call still sends
     * a request.
     */
    boolean isStop = false;

    private void setBalanceReminder(boolean flag) {
        // When `isStop` is true, one call is absorbed by resetting it and sending nothing.
        if (isStop) {
            isStop = false;
        } else {

            stataMessage = "";
            if (flag) {
                stataMessage = "1";
            } else {
                stataMessage = "0";
            }

            requestFactory.raiseRequest(mActivity, new BaseDataTask() {
                @Override
                public String getUrl() {
                    // For example, `flag` true sets "1" and builds `UPDATE_CONTROL_MESSAGE +
                    // "?outCall=1"`.
                    return ConstantsValue.UPDATE_CONTROL_MESSAGE + "?" + "outCall=" + stataMessage;
                }

                @Override
                public void onResponse(ShsResult shs) {
                    // On rejection the background is redrawn for the unchanged `switchState`.
                    if (!shs.isRet()) {
                        isStop = false;
                        if (switchState) {
                            btControlMessage.setBackgroundResource(R.drawable.switch_on);
                        } else {
                            btControlMessage.setBackgroundResource(R.drawable.switch_off);
                        }
                    } else {
                        // On success the background is set for the opposite of the old state
                        // before `switchState` flips, and then the doctor info is reloaded.
                        if (switchState) {
                            btControlMessage.setBackgroundResource(R.drawable.switch_off);
                        } else {
                            btControlMessage.setBackgroundResource(R.drawable.switch_on);
                        }
                        switchState = !switchState;
                        loadAndUpdateDocInfo();
                    }
                }

            });
        }

    }

    /**
     * Umeng social service obtained under the "com.umeng.share" descriptor; `onActivityResult`
     * uses its config to find SSO handlers.
     */
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A handler exists only for request codes the share SDK registered; other results are
        // ignored here.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null)
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
    }
}
