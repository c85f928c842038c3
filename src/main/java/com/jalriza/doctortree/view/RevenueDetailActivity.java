/*
 * Shows a revenue breakdown for one date as four tabs, each hosting its own fragment, with the
 * first tab to show taken from the launching intent. The date string and tab index are read from
 * the intent in onCreate, then setUpView builds the tab host and selects the tab. Tabs are built
 * by pairing fragmentArray and titleArray by position, and getTabItemView picks an edge or middle
 * indicator layout by that same position. getDateStr exposes the intent's date to code that holds
 * this activity.
 */
package com.jalriza.doctortree.view;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalriza.doctortree.R;
import com.jalriza.doctortree.view.fragment.FragmentEventReward;
import com.jalriza.doctortree.view.fragment.FragmentOnlineConsult;
import com.jalriza.doctortree.view.fragment.FragmentOutpatient;
import com.jalriza.doctortree.view.fragment.FragmentPhoneConsult;

public class RevenueDetailActivity extends BaseAbsListViewActivity {
    public static final String DATE_STR = "dateStr";
    public static final String INDEX = "index";

    private FragmentTabHost mTabHost;
    /**
     * Parallel to titleArray: tab i hosts fragmentArray[i] under titleArray[i], so both arrays
     * must keep the same length and order because the loop counts only fragmentArray.
     */
    private Class[] fragmentArray = new Class[]{FragmentPhoneConsult.class, FragmentOnlineConsult.class, FragmentOutpatient.class, FragmentEventReward.class};
    private String[] titleArray = new String[]{"电话咨询", "在线咨询", "门诊预约", "奖励补贴"};
    private String dateStr;
    private int index;

    /**
     * LAST_TAB must stay equal to the last array index (3 for four tabs), or the right-edge
     * indicator goes to the wrong tab.
     */
    private static final int FIRST_TAB = 0;
    private static final int LAST_TAB = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revenue_detail);

        dateStr = getIntent().getStringExtra(DATE_STR);
        // A missing extra falls back to the first tab.
        index = getIntent().getIntExtra(INDEX, 0);

        setUpView(index);
    }

    private void setUpView(int index) {
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // Tabs must exist before setCurrentTab, so building them comes first.
        setupTabView();

        mTabHost.setCurrentTab(index);
    }

    private void setupTabView() {
        // setup has to run before any addTab; fragments are placed in the
        // revenue_detail_realtabcontent container.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.revenue_detail_realtabcontent);
        mTabHost.getTabWidget().setDividerDrawable(R.drawable.revenue_detail_line);
        int count = fragmentArray.length;
        for (int i = 0; i < count; i++) {
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(titleArray[i]).setIndicator(getTabItemView(i));
            mTabHost.addTab(tabSpec, fragmentArray[i], null);

            // Each indicator view's id is set to its tab position.
            mTabHost.getTabWidget().getChildTabViewAt(i).setId(i);
        }
    }

    private View getTabItemView(int index) {
        LayoutInflater layoutInflater = LayoutInflater.from(RevenueDetailActivity.this);
        View view;
        // With four tabs, index 0 gets the left-edge layout, 3 the right-edge one, and 1 and 2 the
        // middle one.
        if (index == FIRST_TAB) {
            view = layoutInflater.inflate(R.layout.revenue_detail_tab_left_item, null);
        } else if (index == LAST_TAB) {
            view = layoutInflater.inflate(R.layout.revenue_detail_tab_right_item, null);
        } else {
            view = layoutInflater.inflate(R.layout.revenue_detail_tab_item, null);
        }
        TextView textView = (TextView) view.findViewById(R.id.tv_tab_content);
        textView.setText(titleArray[index]);
        return view;
    }

    public String getDateStr() {
        return dateStr;
    }
}
