/*
 * Shows one day's income breakdown above a four-tab host of income categories. onCreate binds the
 * views and builds the tabs, then reads the date extra and requests the account data for that
 * date. The response callback stores the returned fields first and only then writes them to the
 * text views, so showInfo depends on parseResult having run. Each tab pairs a fragment class with
 * the title at the same index.
 */
package com.jalriza.doctortree.view;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.view.fragment.FragmentEventReward;
import com.jalriza.doctortree.view.fragment.FragmentOnlineConsult;
import com.jalriza.doctortree.view.fragment.FragmentOutpatient;
import com.jalriza.doctortree.view.fragment.FragmentPhoneConsult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 收益的详情页面
 *
 */
public class PaidDetailActivity extends BaseAbsListViewActivity {
    /**
     * Parallel to titleArray: entry i is the fragment shown under title i. setupTabView loops over
     * this array's length and indexes titleArray with it, so both arrays must keep the same length
     * and order.
     */
    private Class[] fragmentArray = {FragmentPhoneConsult.class, FragmentOnlineConsult.class, FragmentOutpatient.class, FragmentEventReward.class};
    private FragmentTabHost mTabHost;
    private String[] titleArray = {"电话咨询", "在线咨询", "门诊预约", "奖励补贴"};
    /**
     * Indexes of the two outer tabs, which get the edge layouts in getTabItemView. LAST_TAB must
     * equal the last index of the arrays, which is 3 for four tabs.
     */
    private static final int FIRST_TAB = 0;
    private static final int LAST_TAB = 3;
    /** 传进来的参数 时间 */
    public static final String DATE_PARAM = "dateParam";
    private TextView tvDate;
    private TextView tvResultIncome;
    private TextView tvAllIncome;
    private TextView tvIncomeTax;
    private TextView tvCounterFee;

    /** 传进来的日期 */
    private String dateStr;

    /**
     * Filled from the response map by parseResult, with "" passed as the default for each key.
     */
    private String date;
    private String doctorId;
    /** 总收入 */
    private String allIncome;
    /** 成果收入 */
    private String resultIncome;
    /** 所得税 */
    private String incomeTax;
    /** 手续费 */
    private String counterFee;
    /** 支付方式 */
    private String payType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paid_detail);

        // setUpView must come first because it binds the text views and creates the tabs that the
        // asynchronous response later fills.
        setUpView();
        setListener();
        fillData();
    }

    private void setUpView() {
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvResultIncome = (TextView) findViewById(R.id.tvResultIncome);
        tvAllIncome = (TextView) findViewById(R.id.tvAllIncome);
        tvIncomeTax = (TextView) findViewById(R.id.tvIncomeTax);
        tvCounterFee = (TextView) findViewById(R.id.tvCounterFee);
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        setupTabView();
    }

    private void setListener() {

    }

    private void fillData() {
        // A missing extra leaves dateStr null, and it is passed to getPayAccountInfo unchanged.
        // Any exception here is only logged.
        try {
            // 获取传过来的日期
            dateStr = getIntent().getStringExtra(DATE_PARAM);
            // 获取个人收益数据
            getPayAccountInfo(dateStr);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取个人收益信息
     */
    private void getPayAccountInfo(final String dataParam) {
        requestFactory.raiseRequest(this, true, false, new BaseDataTask() {
            @Override
            public void onResponse(ShsResult shs) {
                // On a failed result nothing is stored or shown. On success the fields are parsed
                // before showInfo reads them.
                if (shs.isRet()) {
                    HashMap<String, Object> dataMap = (HashMap<String, Object>) shs.getData();
                    parseResult(dataMap);
                    showInfo();
                }
            }

            @Override
            public String getUrl() {
                return ConstantsValue.PAY_ACCOUNT_INFO;
            }

            @Override
            public Map<String,? extends Object> getParam(){
                HashMap<String, Object> param = new HashMap<String, Object>();
                // The request carries only the date taken from the intent, under the key date.
                param.put("date", dataParam);
                return param;
            }
        });
    }

    private void parseResult(HashMap<String, Object> dataMap) {
        date = MethodUtils.getValueFormMap("date", "", dataMap);
        doctorId = MethodUtils.getValueFormMap("doctorId", "", dataMap);
        allIncome = MethodUtils.getValueFormMap("allIncome", "", dataMap);
        resultIncome = MethodUtils.getValueFormMap("resultIncome", "", dataMap);
        incomeTax = MethodUtils.getValueFormMap("incomeTax", "", dataMap);
        counterFee = MethodUtils.getValueFormMap("counterFee", "", dataMap);
        payType = MethodUtils.getValueFormMap("payType", "", dataMap);
    }

    private void showInfo() {
        try {
            // Reparses the server date from yyyy-MM-dd and rewrites it with the Chinese year and
            // month markers. M drops a leading zero from the month while dd keeps two digits, so
            // month 03, day 05 becomes 3月05, and then 日 and the paid string are appended.
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
            // If date is empty or in another format, parse throws. The catch only logs it, so none
            // of the text views are updated, including the amounts.
            Date tempDate = sf.parse(date);
            SimpleDateFormat sf2 = new SimpleDateFormat("yyyy年M月dd");
            String strDate = sf2.format(tempDate);
            tvDate.setText(strDate + "日" + getString(R.string.paid));
            tvAllIncome.setText(allIncome);
            tvResultIncome.setText(resultIncome);
            tvIncomeTax.setText(incomeTax);
            tvCounterFee.setText(counterFee);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 画出tabView
     */
    private void setupTabView() {
        // setup must run before any addTab. It places the fragments in the realtabcontent
        // container under the support fragment manager.
        mTabHost.setup(PaidDetailActivity.this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.getTabWidget().setDividerDrawable(R.drawable.revenue_detail_line);
        int count = fragmentArray.length;
        for (int i = 0; i < count; i++) {
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(titleArray[i]).setIndicator(getTabItemView(i));
            mTabHost.addTab(tabSpec, fragmentArray[i], null);
            // Gives each tab indicator view its own index as its id, so tabs 0 to 3 get ids 0 to
            // 3.
            mTabHost.getTabWidget().getChildTabViewAt(i).setId(i);
        }
    }

    /**
     * 画出tabView
     */
    private View getTabItemView(int index) {
        View view = null;
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Picks one of three layouts by position: index 0 gets the left edge, index 3 the right
        // edge, and 1 and 2 the middle. Every layout needs a tv_tab_content TextView, or setText
        // below fails.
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

    /**
     * Returns the date extra read in fillData. It is null before fillData runs, or when the extra
     * was not supplied.
     */
    public String getDateStr(){
        return dateStr;
    }

}
