/*
 * Main screen: a bottom tab host holding four fragments, red unread dots driven by counters in
 * shared preferences, and the login flow for the RongIM messaging service. onCreate first runs
 * loginServer, which requests a messaging token for the current doctor unless the client already
 * reports connection status 0. It then builds the tabs, selects the tab given by the
 * open_personal_center extra, paints the dots and registers a receiver that repaints them on each
 * unpdate_home_red_data broadcast. The back key goes first to a fragment that implements
 * BackClicked, and otherwise the activity finishes.
 */
package com.jalriza.doctortree.view;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.DLog;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.utils.SharedPreferencesHelper;
import com.jalriza.doctortree.view.fragment.FragmentDoctorCircle;
import com.jalriza.doctortree.view.fragment.FragmentMsgReminder;
import com.jalriza.doctortree.view.fragment.FragmentPersonalCenter;
import com.jalriza.doctortree.view.fragment.MyPatientFragment;

import io.rong.imkit.RCloudContext;
import io.rong.imkit.RongIM;

import java.util.HashMap;

/**
 * 主界面
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "HomeActivity";
    public static String IS_SHOW_FLOATING_LAYER = "is_show_floating_layer";

    /**
     * Implemented by a tab fragment that wants first claim on the back key; returning true
     * consumes the press and keeps the activity open.
     */
    public interface BackClicked {
        public boolean onBackClicked();
    }

    private RelativeLayout rlFloatingLayer;
    private ImageView ivIntroduce;
    private ImageView ivIdentification;
    private BroadcastReceiver bReceiver;
    private Fragment[] fragments;
    private int currentTabIndex = -1;
    private FragmentMsgReminder fMsgReminder;
    private MyPatientFragment fPatient;
    private FragmentPersonalCenter fPersonalCenter;
    private FragmentManager supportFragmentManager;
    private FragmentTransaction transaction;
    /**
     * Index of the initial tab, read from the open_personal_center extra and defaulting to 0, the
     * first tab.
     */
    private int index = 0;
    private boolean is_show_floating_layer;
    /**
     * The fragment, icon and title arrays are parallel, so position i gives tab i its content,
     * icon and label, and this order fixes the tab indices 0 and 2 that setReadMsg uses.
     */
    private Class[] fragmentArray = new Class[] {
            FragmentMsgReminder.class, MyPatientFragment.class, FragmentDoctorCircle.class, FragmentPersonalCenter.class
    }; // 显示的Fragment

    private int[] iconArray = new int[] {
            R.drawable.msg_reminder_tag, R.drawable.my_patents_tag, R.drawable.main_docotor_circle_tag,
            R.drawable.personal_center_tag
    }; // tab 图标值

    private String[] titleArray = new String[] {
            "工作平台", "我的患者", "医生圈", "个人中心"
    }; // title 值

    private FragmentTabHost mTabHost; // TabHost对象

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        loginServer();
        init();
    }

    /**
     * Wires the overlay's three click targets and shows the overlay only when isShowFloatingLayer
     * returns true.
     */
    private void dealFloatingLayer() {
        rlFloatingLayer = (RelativeLayout) findViewById(R.id.rl_floating_layer);
        ivIdentification = (ImageView) findViewById(R.id.iv_identification);
        ivIntroduce = (ImageView) findViewById(R.id.iv_introduce);
        rlFloatingLayer.setOnClickListener(this);
        ivIntroduce.setOnClickListener(this);
        ivIdentification.setOnClickListener(this);
        if (isShowFloatingLayer()) {
            rlFloatingLayer.setVisibility(View.VISIBLE);
        } else {
            rlFloatingLayer.setVisibility(View.GONE);
        }

    }

    private void registerBroadcast() {
        // Each broadcast with action unpdate_home_red_data makes the dots be counted again from
        // the stored counters.
        bReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setReadMsg();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("unpdate_home_red_data");
        registerReceiver(bReceiver, filter);
    }

    private void setReadMsg() {

        // Counters come from shared preferences and default to 0; each must be stored as an
        // Integer, or its cast throws.
        int countPrivate = (Integer) shared.get("update_red_data", 0);

        int countDocCenter = (Integer) shared.get("unpdate_home_doc_center_red_data", 0);
        int countClinic = (Integer) shared.get("unpdate_home_clinic_red_data", 0);
        int countTel = (Integer) shared.get("unpdate_home_tel_red_data", 0);
        int countCallUs = (Integer) shared.get("unpdate_home_call_us_red_data", 0);
        int countSys, countGroup;
        // Without a RongIM instance, the system and group counters count as zero.
        if (RongIM.getInstance() == null) {
            countSys = 0;
            countGroup = 0;
        } else {
            countSys = (Integer) shared.get("sys_un_rade_sys_msg", 0);
            countGroup = (Integer) shared.get("update_red_group_data", 0);

        }
        // Needs the tabs added by setupTabView; tab 0 is the work platform and tab 2 the doctor
        // circle.
        View v = mTabHost.getTabWidget().getChildTabViewAt(0);
        // The first tab's dot shows when the six counters sum above zero, for example 2 private
        // and 0 elsewhere; the doctor circle dot depends on its own counter only.
        if (countGroup + countPrivate + countClinic + countTel + countCallUs + countSys > 0) {
            v.findViewById(R.id.iv_red_point).setVisibility(View.VISIBLE);
        } else {
            v.findViewById(R.id.iv_red_point).setVisibility(View.GONE);
        }

        View vDocCenter = mTabHost.getTabWidget().getChildTabViewAt(2);
        if (countDocCenter > 0) {
            vDocCenter.findViewById(R.id.iv_red_point).setVisibility(View.VISIBLE);
        } else {
            vDocCenter.findViewById(R.id.iv_red_point).setVisibility(View.GONE);
        }

    }

    private void init() {
        index = getIntent().getIntExtra("open_personal_center", 0);
        mTabHost = (FragmentTabHost) findViewById(R.id.tabhost);
        setupTabView(index);
    }

    /**
     * 初始化组件
     */
    private void setupTabView(int index) {
        // An index outside 0 to 3 leaves the tab host unset, and neither the dots nor the receiver
        // are set up.
        if (index < 0 || index > (fragmentArray.length - 1))
            return;
        // setup must come before addTab; R.id.realtabcontent is the container the selected
        // fragment is placed into.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        mTabHost.getTabWidget().setDividerDrawable(null);
        // 去掉分割线

        final int count = fragmentArray.length;
        // 得到fragment的个数
        for (int i = 0; i < count; i++) {
            // 为每一个Tab按钮设置图标、文字和内容
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(titleArray[i]).setIndicator(getTabItemView(i));
            mTabHost.addTab(tabSpec, fragmentArray[i], null);

            // Each tab view takes its position as its view id.
            mTabHost.getTabWidget().getChildTabViewAt(i).setId(i);
        }
        // Selects the requested tab; for example, index 3 opens the personal center.
        mTabHost.setCurrentTab(index);

        // The dots are painted once here and then again on each broadcast.
        setReadMsg();
        registerBroadcast();
    }

    /**
     * 获取Tab按钮的视图
     */
    private View getTabItemView(int index) {
        // index must fall within the parallel icon and title arrays.
        View view = LayoutInflater.from(this).inflate(R.layout.tab_bottom_nav, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_icon);
        imageView.setImageResource(iconArray[index]);

        TextView textView = (TextView) view.findViewById(R.id.tv_icon);
        textView.setText(titleArray[index]);
        return view;
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        DLog.i(TAG, "onSaveInstanceState");
    }

    public void loginServer() {
        try {
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Notification id 0 is cancelled on every entry to the home screen.
            mNotificationManager.cancel(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            final String userId = getDoctor().getId();
            if (RCloudContext.getInstance() != null) {
                int connStatus = RCloudContext.getInstance().getCurrentConnStatus();
                // Status 0 returns early, skipping both the data service start and the token
                // request.
                if (connStatus == 0) {
                    return;
                }
            }
            Intent intent = new Intent(this, com.jalriza.doctortree.service.RongYDataService.class);
            startService(intent);
            requestFactory.raiseRequest(this, new BaseDataTask() {

                @Override public void onResponse(ShsResult shs) {
                    if (shs.isRet()) {
                        // The token is read from the response map's token key, with "" as the
                        // fallback, and passed to loginRongY.
                        loginRongY(MethodUtils.getValueFormMap("token", "", (HashMap<String, Object>) shs.getData()));
                    }
                }

                @Override public String getUrl() {
                    return String.format(ConstantsValue.Get_Rong_Token, userId);
                }

            }, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override public void onReturn() {
        super.onReturn();
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Only the first fragment in the support manager's list is asked; an empty or null
                // list throws, which the catch turns into the default key handling.
                Fragment fragment = getSupportFragmentManager().getFragments().get(0);
                if (fragment != null && fragment instanceof BackClicked) {
                    BackClicked backClicked = (BackClicked) fragment;
                    if (backClicked.onBackClicked()) {
                        return true;
                    }
                }
                // When no fragment claims the press, back closes the home screen instead of using
                // the default handling.
                finish();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean isShowFloatingLayer() {
        boolean isOpenInfo = (Boolean) SharedPreferencesHelper.getInstance(this).get(
                FragmentMsgReminder.IS_OPEN_INFO, false);
        // True only when the doctor's status is 3 and the IS_OPEN_INFO preference is set.
        return getDoctor(this).getStatus() == 3 && isOpenInfo;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the overlay or the introduce image only hides the overlay; the
            // identification image also opens QuickVerifyAcivity.
            case R.id.rl_floating_layer:
            case R.id.iv_introduce:
                rlFloatingLayer.setVisibility(View.GONE);
                break;
            case R.id.iv_identification:
                rlFloatingLayer.setVisibility(View.GONE);
                Intent intent = new Intent(this, QuickVerifyAcivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }
}
