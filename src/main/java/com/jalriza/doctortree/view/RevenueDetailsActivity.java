/*
 * Shows this month's revenue as a list of up to three type headers (product types 1, 2 and 3),
 * each of which expands to show its individual records. getListData fetches the per-type totals,
 * copies each into a header map tagged with dataType "1", and starts one detail request per type
 * found. Each response stores its rows and rebuilds currentDisplayData, the only list the adapter
 * reads, through updateListData. A header tap sets currentType and rebuilds with that type's rows
 * inserted after its header. currentType is shared with the adapter, which uses it to decide how a
 * detail row's status code is shown.
 */
package com.jalriza.doctortree.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.MethodUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

//本月收益
public class RevenueDetailsActivity extends BaseAbsListViewActivity {

    private PullToRefreshListView lv;
    private TextView tvCurrTotal;
    private MyAdapter adapter;
    /**
     * Header maps, one per type; each stays null until the summary response contains that
     * productType.
     */
    private HashMap<String, Object> totalTel, totalOnline, totalOutpatient;
    /**
     * Detail rows per type; they start empty so a rebuild done before a detail response arrives
     * adds no rows.
     */
    private ArrayList<HashMap<String, Object>> telData = new ArrayList<HashMap<String, Object>>(), onlineData = new ArrayList<HashMap<String, Object>>(), outpatientData = new ArrayList<HashMap<String, Object>>();
    private ArrayList<HashMap<String, Object>> currentDisplayData = new ArrayList<HashMap<String, Object>>();

    /**
     * -1 means no header has been tapped yet, so updateListData takes its default branch and shows
     * headers only.
     */
    private int currentType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revenue_details);
        tvCurrTotal = (TextView) findViewById(R.id.tvCurrTotal);
        lv = (PullToRefreshListView) findViewById(R.id.lv);
        adapter = new MyAdapter();
        lv.setAdapter(adapter);

        String totalNum = getIntent().getStringExtra("totalNum");
        // A missing or empty extra is shown as "0.0".
        if (totalNum == null || totalNum.equals("")) {
            totalNum = "0.0";
        }
        tvCurrTotal.setText("总额：" + totalNum + "元");
        getListData();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    HashMap<String, Object> rawData = (HashMap<String, Object>) parent.getItemAtPosition(position);
                    // Only header maps carry a dataType key, so taps on detail rows do nothing.
                    if (rawData.containsKey("dataType")) {
                        // A header without productType is treated as type 1; a non-numeric value
                        // throws here and the catch below only logs it.
                        currentType = Integer.parseInt(MethodUtils.getValueFormMap("productType", "1", rawData));
                        boolean isOpen = MethodUtils.getValueFormMap("isOpen", "false", rawData).equals("true");
                        // Passing the inverse of the stored flag makes a tap on an open header
                        // close it and a tap on a closed one open it.
                        updateListData(!isOpen);
                        rawData.put("isOpen", (!isOpen) + "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    private void updateListData() {
        updateListData(false);
    }

    /**
     * Rebuilds the display list for currentType with only that type's header able to be open,
     * since the other two headers are forced to "false". Example: currentType 2 and isOpen true
     * gives totalTel, totalOnline, every row of onlineData, then totalOutpatient. If the chosen
     * type's header map is still null, its put throws before the list is cleared, so the catch
     * leaves the previous list on screen.
     */
    private void updateListData(boolean isOpen) {
        try {
            switch (currentType) {
                case 1://电话面诊
                    totalTel.put("isOpen", isOpen + "");
                    totalOnline.put("isOpen", "false");
                    totalOutpatient.put("isOpen", "false");
                    currentDisplayData.clear();
                    currentDisplayData.add(totalTel);
                    if (isOpen) {
                        currentDisplayData.addAll(telData);
                    }
                    currentDisplayData.add(totalOnline);
                    currentDisplayData.add(totalOutpatient);
                    break;
                case 2://在线面诊
                    totalOnline.put("isOpen", isOpen + "");
                    totalTel.put("isOpen", "false");
                    totalOutpatient.put("isOpen", "false");
                    currentDisplayData.clear();
                    currentDisplayData.add(totalTel);
                    currentDisplayData.add(totalOnline);
                    if (isOpen) {
                        currentDisplayData.addAll(onlineData);
                    }
                    currentDisplayData.add(totalOutpatient);
                    break;
                case 3://门诊预约
                    totalOutpatient.put("isOpen", isOpen + "");
                    totalTel.put("isOpen", "false");
                    totalOnline.put("isOpen", "false");
                    currentDisplayData.clear();
                    currentDisplayData.add(totalTel);
                    currentDisplayData.add(totalOnline);
                    currentDisplayData.add(totalOutpatient);
                    if (isOpen) {
                        currentDisplayData.addAll(outpatientData);
                    }
                    break;
                default:
                    // Headers for types the summary did not return are null here and are dropped
                    // further down.
                    currentDisplayData.clear();
                    currentDisplayData.add(totalTel);
                    currentDisplayData.add(totalOnline);
                    currentDisplayData.add(totalOutpatient);
                    break;
            }
            // Removes every null header so the adapter never gets a null row.
            currentDisplayData.removeAll(Collections.singleton(null));
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getListData() {
        requestFactory.raiseRequest(this, new BaseDataTask() {

            @Override
            public void onResponse(ShsResult shs) {
                if (shs.isRet()) {
                    ArrayList<HashMap<String, Object>> data = (ArrayList<HashMap<String, Object>>) shs.getData();
                    // Each recognised productType replaces its header and starts its detail
                    // request; types other than "1", "2" and "3" are skipped.
                    for (HashMap<String, Object> map : data) {
                        if (((String) map.get("productType")).equals("1")) {//电话面诊
                            // A fresh copy is made so that adding dataType and isOpen does not
                            // change the map in the response list.
                            totalTel = new HashMap<String, Object>();
                            totalTel.putAll(map);
                            totalTel.put("dataType", "1");
                            getTelDetails();
                        } else if (map.get("productType").equals("2")) {//在线面诊
                            totalOnline = new HashMap<String, Object>();
                            totalOnline.putAll(map);
                            totalOnline.put("dataType", "1");
                            getOnlineDetails();
                        } else if (map.get("productType").equals("3")) {//门诊预约
                            totalOutpatient = new HashMap<String, Object>();
                            totalOutpatient.putAll(map);
                            totalOutpatient.put("dataType", "1");
                            getOutpatientDetails();
                        }
                    }
                    // Shows the headers right away, collapsed, before any detail response has come
                    // back.
                    initViewData();
                }
            }

            @Override
            public String getUrl() {
                return ConstantsValue.GET_REVENUE_DETAILS;
            }

        });
    }

    private void getTelDetails() {
        requestFactory.raiseRequest(this, new BaseDataTask() {

            @Override
            public void onResponse(ShsResult shs) {
                // A failed response or non-list data keeps the previous rows, which may be the
                // initial empty list.
                if (shs.isRet() && shs.getData() instanceof ArrayList<?>) {
                    telData = (ArrayList<HashMap<String, Object>>) shs.getData();
                    initViewData();
                }
            }

            @Override
            public String getUrl() {
                // The URL is built from the header's productType plus two "0" arguments; totalTel
                // is set before this request is raised.
                return String.format(ConstantsValue.GET_REVENUE_DETAILS_SINGLE_TYPE, (String) totalTel.get("productType"), "0", "0");
            }

        });
    }

    private void getOnlineDetails() {
        requestFactory.raiseRequest(this, new BaseDataTask() {

            @Override
            public void onResponse(ShsResult shs) {
                if (shs.isRet() && shs.getData() instanceof ArrayList<?>) {
                    onlineData = (ArrayList<HashMap<String, Object>>) shs.getData();
                    initViewData();
                }
            }

            @Override
            public String getUrl() {
                return String.format(ConstantsValue.GET_REVENUE_DETAILS_SINGLE_TYPE, (String) totalOnline.get("productType"), "0", "0");
            }

        });
    }

    private void getOutpatientDetails() {
        requestFactory.raiseRequest(this, new BaseDataTask() {

            @Override
            public void onResponse(ShsResult shs) {
                if (shs.isRet() && shs.getData() instanceof ArrayList<?>) {
                    outpatientData = (ArrayList<HashMap<String, Object>>) shs.getData();
                    initViewData();
                }
            }

            @Override
            public String getUrl() {
                return String.format(ConstantsValue.GET_REVENUE_DETAILS_SINGLE_TYPE, (String) totalOutpatient.get("productType"), "0", "0");
            }

        });
    }

    /**
     * Every detail response ends here and rebuilds with isOpen false, so a group that is open when
     * its rows arrive is shown collapsed again.
     */
    private void initViewData() {
        updateListData();
    }


    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return currentDisplayData.size();
        }

        @Override
        public Object getItem(int position) {
            return currentDisplayData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are list positions, which change whenever a group opens or closes.
            return position;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HashMap<String, Object> rawData = (HashMap<String, Object>) getItem(position);
            View view;
            // Header rows are those tagged with dataType "1"; every other row is a detail record.
            // A new view is inflated for each row rather than reusing convertView.
            if (MethodUtils.getValueFormMap("dataType", "", rawData).equals("1")) {//各种类型
                boolean isOpen = MethodUtils.getValueFormMap("isOpen", "false", rawData).equals("true");
                view = LayoutInflater.from(RevenueDetailsActivity.this).inflate(R.layout.revenue_curr_month_item_1, null);
                ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
                TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                ImageView jtImage = (ImageView) view.findViewById(R.id.but_status_imgid);
                TextView tvRevenue = (TextView) view.findViewById(R.id.tvRevenue);

                // A productType other than 1, 2 or 3 leaves the icon and title as the layout sets
                // them.
                switch (Integer.parseInt((String) rawData.get("productType"))) {
                    case 1:
                        ivIcon.setImageResource(R.drawable.dianhuazixun);
                        tvTitle.setText("电话咨询");
                        break;
                    case 2:
                        ivIcon.setImageResource(R.drawable.bingzhengzixun);
                        tvTitle.setText("在线咨询");
                        break;
                    case 3:
                        ivIcon.setImageResource(R.drawable.menzhenyuyue);
                        tvTitle.setText("门诊预约");
                        break;
                }
                // The arrow points up when the header is open and down when it is closed.
                tvRevenue.setText("收入 " + (String) rawData.get("fee") + "元");
                if (isOpen) {
                    jtImage.setImageResource(R.drawable.jiantoushang);
                } else {
                    jtImage.setImageResource(R.drawable.jiantouxia);
                }
            } else {
                view = LayoutInflater.from(RevenueDetailsActivity.this).inflate(R.layout.revenue_curr_month_item_2, null);
                TextView tv1 = (TextView) view.findViewById(R.id.tv1);
                TextView tv2 = (TextView) view.findViewById(R.id.tv2);
                Button btn = (Button) view.findViewById(R.id.btn);

                String value = MethodUtils.getValueFormMap("name", "", rawData);
                // The age is appended only when it is present and not "0"; for example name "X"
                // and age "30" give "X30岁".
                if (!MethodUtils.getValueFormMap("age", "0", rawData).equals("0")) {
                    value += MethodUtils.getValueFormMap("age", "0", rawData) + "岁";
                }
                tv1.setText(value);
                tv2.setText(MethodUtils.getValueFormMap("createTime", "", rawData));

                // For example a fee of "12.5" gives "+12.5元".
                String price = "+" + MethodUtils.getValueFormMap("fee", "0", rawData) + "元";
                String status = (String) rawData.get("status");
                // Status codes mean different things per type, and currentType is the type whose
                // rows are open, so it decides the mapping. A status code not listed below leaves
                // the button as the layout defines it, and a non-numeric status throws.
                switch (currentType) {
                    case 1:
                        switch (Integer.parseInt(status)) {
                            case 1:
                                btn.setText(price);
                                btn.setTextColor(getResources().getColor(R.color.shs_gray_7e));
                                // Clearing the background makes the button read as a plain text
                                // label.
                                btn.setBackgroundDrawable(null);
                                break;
                            case 3:
                                btn.setText("已取消");
                                btn.setTextColor(getResources().getColor(R.color.shs_gray_7e));
                                btn.setBackgroundDrawable(null);
                                break;
                            case 5:
                                btn.setText("通话失败");
                                btn.setTextColor(getResources().getColor(R.color.shs_gray_7e));
                                btn.setBackgroundDrawable(null);
                                break;
                            case 4:
                                btn.setText(price);
                                // Phone records with status 4 show the amount in orange, while
                                // status 1 shows it in gray.
                                btn.setTextColor(getResources().getColor(R.color.shs_orange));
                                btn.setBackgroundDrawable(null);
                                break;
                        }
                        break;
                    case 2:
                        switch (Integer.parseInt(status)) {
                            case 1:
                                btn.setText(price);
                                // Online records with status 1 show the amount in orange, while
                                // status 3 shows it in gray.
                                btn.setTextColor(getResources().getColor(R.color.shs_orange));
                                btn.setBackgroundDrawable(null);
                                break;
                            case 2:
                                btn.setText("已取消");
                                btn.setTextColor(getResources().getColor(R.color.shs_gray_7e));
                                btn.setBackgroundDrawable(null);
                                break;
                            case 3:
                                btn.setText(price);
                                btn.setTextColor(getResources().getColor(R.color.shs_gray_7e));
                                btn.setBackgroundDrawable(null);
                                break;
                        }
                        break;
                    case 3:
                        switch (Integer.parseInt(status)) {
                            case 0:
                                btn.setText("待加号");
                                btn.setTextColor(getResources().getColor(R.color.shs_gray_7e));
                                btn.setBackgroundDrawable(null);
                                break;
                            case 2:
                                btn.setText("已取消");
                                btn.setTextColor(getResources().getColor(R.color.shs_gray_7e));
                                btn.setBackgroundDrawable(null);
                                break;
                            case 3:
                                btn.setText(price);
                                // Outpatient records show the amount, in orange, only for status
                                // 3.
                                btn.setTextColor(getResources().getColor(R.color.shs_orange));
                                btn.setBackgroundDrawable(null);
                                break;
                        }
                        break;
                }
            }
            return view;
        }

    }
}
