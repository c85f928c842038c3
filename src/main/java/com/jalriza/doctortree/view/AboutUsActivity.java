/*
 * Shows the About screen: the app name and version, plus five rows handled by one shared click
 * listener. The rows open the feedback screen, two web pages, a call confirmation dialog, and a
 * Umeng update check. Web pages open CommonWebViewActivity with a HashMap extra named "data" that
 * holds url and title. The update check reports its outcome through umengListener as toasts.
 */
package com.jalriza.doctortree.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.widgets.DialogUtils;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import java.util.HashMap;

public class AboutUsActivity extends BaseActivity {

    private TextView versionId;
    private RelativeLayout rlFeedback, rlDisclaimer, rlOfficialWebsite, rlContactCustomerService, rlCheckUpdate;


    /**
     * One listener serves all five rows and branches on the clicked view's id.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The intent stays null for rows that act directly, so only the two web rows reach
            // startActivity.
            Intent intent = null;
            switch (v.getId()) {
                case R.id.rlFeedback:
                    FeedbackAgent agent = new FeedbackAgent(AboutUsActivity.this);
                    agent.startFeedbackActivity();

                    break;
                case R.id.rlDisclaimer:
                    intent = new Intent(AboutUsActivity.this,
                            CommonWebViewActivity.class);
                    // The url and title are passed as one HashMap extra under the key "data",
                    // which is sent as a Serializable.
                    HashMap<String, Object> data = new HashMap<String, Object>();
                    data.put("url", ConstantsValue.MianZ_h5);
                    data.put("title", getString(R.string.service_protocol));
                    intent.putExtra("data", data);
                    break;
                case R.id.rlOfficialWebsite:
                    intent = new Intent(AboutUsActivity.this,
                            CommonWebViewActivity.class);
                    HashMap<String, Object> datas = new HashMap<String, Object>();
                    // Unlike the disclaimer row, this page uses a fixed address written here
                    // instead of a ConstantsValue entry.
                    datas.put("url", "http://portal.example/h5");
                    datas.put("title", getString(R.string.official_website));
                    intent.putExtra("data", datas);
                    break;
                case R.id.rlContactCustomerService:
                    // Dials a fixed service number, but only after the user confirms in the dialog
                    // shown by call.
                    call("4000123456");
                    break;
                case R.id.rlCheckUpdate:
                    checkVersionsByUmeng();
                    break;
            }

            if (intent == null) {
                return;
            }
            startActivity(intent);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // findViews must run first because addListeners attaches to the views it looks up.
        findViews();
        addListeners();

    }

    private void addListeners() {
        rlFeedback.setOnClickListener(listener);
        rlDisclaimer.setOnClickListener(listener);
        rlOfficialWebsite.setOnClickListener(listener);
        rlContactCustomerService.setOnClickListener(listener);
        rlCheckUpdate.setOnClickListener(listener);
    }

    /**
     * Does nothing when MethodUtils reports the number as empty. Otherwise it asks for
     * confirmation, and the same listener serves both buttons, but only BUTTON_POSITIVE places the
     * call.
     */
    public void call(final String num) {

        if (!MethodUtils.isStringNull(num)) {
            String content = getString(R.string.call_customer_service_directly) + num + "?";
            DialogInterface.OnClickListener lis = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // ACTION_CALL with a tel: URI dials immediately instead of opening the
                            // dialer, which requires the CALL_PHONE permission.
                            Uri uri = Uri.parse("tel:" + num);
                            Intent it = new Intent();
                            it.setAction("android.intent.action.CALL");
                            it.setData(uri);
                            startActivity(it);
                    }
                }
            };
            // The dialog has an empty title, and its message is the prompt text followed by the
            // number and a question mark.
            DialogUtils.showDialog(this, "", content, getString(R.string.call_directly), getString(R.string.cancle), lis, lis);

        }

    }

    private void findViews() {
        versionId = (TextView) findViewById(R.id.versionId);
        rlFeedback = (RelativeLayout) findViewById(R.id.rlFeedback);
        rlDisclaimer = (RelativeLayout) findViewById(R.id.rlDisclaimer);
        rlOfficialWebsite = (RelativeLayout) findViewById(R.id.rlOfficialWebsite);
        rlContactCustomerService = (RelativeLayout) findViewById(R.id.rlContactCustomerService);
        rlCheckUpdate = (RelativeLayout) findViewById(R.id.rlCheckUpdate);
        // The label is the app-name string with the version name from getVersionName appended.
        versionId.setText(getString(R.string.app_name_with_v) + getVersionName(this));

    }

    //友盟监听
    final com.umeng.update.UmengUpdateListener umengListener = new com.umeng.update.UmengUpdateListener() {

        @Override
        public void onUpdateReturned(int updateStatus,
                                     UpdateResponse updateInfo) {
            // Only statuses 1, 2 and 3 show a toast here; any other status shows nothing from this
            // listener.
            switch (updateStatus) {
                case 1: // has no update
                    Toast.makeText(AboutUsActivity.this, getString(R.string.current_is_lastest_version), Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 2: // none wifi
                    Toast.makeText(AboutUsActivity.this, getString(R.string.wifi_isnot_work), Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 3: // time out
                    Toast.makeText(AboutUsActivity.this, getString(R.string.overTime), Toast.LENGTH_SHORT)
                            .show();
                    break;
            }

        }
    };

    /**
     * The listener is set before forceUpdate, so the result of this check is routed to
     * umengListener.
     */
    public void checkVersionsByUmeng() {
        // 通过友盟检查更新
        UmengUpdateAgent.setUpdateListener(umengListener);
        UmengUpdateAgent.forceUpdate(this);

    }

}
