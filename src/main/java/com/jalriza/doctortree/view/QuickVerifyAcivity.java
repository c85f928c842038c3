/*
 * Lets a doctor find their own record by name and start verification from it. Tapping the search
 * icon sends a name of at least two characters to the server. A non-empty list result is parsed
 * into CDoctor objects and shown in a drop-down popup anchored to the search layout. Picking an
 * entry reveals the hidden info panel, loads the portrait and fills a four-row list through
 * VerifyDoctorInfoAdapter; the verify button later passes that doctor's did to VerifyInfoAcivity.
 * The popupWindow field is shared by onClick, which refuses a new search while the popup shows,
 * and by the item listener, which dismisses it.
 */
package com.jalriza.doctortree.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.CDoctor;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.ImageUtils;
import com.jalriza.doctortree.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 快速认证医生
 */
public class QuickVerifyAcivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "QuickVerifyAcivity";
    private LinearLayout llSearchIcon; //搜索按钮布局
    private ListView lvDoctorInfo; // 显示选中医生的信息
    private LinearLayout llSearch; // 搜索布局
    private LinearLayout llSelectedInfo; // 选中医生信息的布局
    private EditText etSearch; // 搜索
    private Button btnVerifyExact; //精确认证
    private Button btnVerify; // 认证
    private ImageView ivDoctorPortrait; // 医生照片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_verify);
        init();
    }

    private void init() {
        lvDoctorInfo = (ListView) findViewById(R.id.lv_quick_verify);

        llSearch = (LinearLayout) findViewById(R.id.ll_search);
        llSelectedInfo = (LinearLayout) findViewById(R.id.ll_selected_info);
        
        llSearchIcon = (LinearLayout) findViewById(R.id.ll_search_icon);
        etSearch = (EditText) findViewById(R.id.et_search);
        btnVerifyExact = (Button) findViewById(R.id.btn_verify_exact);
        btnVerify = (Button) findViewById(R.id.btn_verify);
        ivDoctorPortrait = (ImageView) findViewById(R.id.iv_verify_selected_doctor);

        btnVerify.setOnClickListener(this);
        llSearchIcon.setOnClickListener(this);
        btnVerifyExact.setOnClickListener(this);

        // INVISIBLE still reserves the panel's space, so the layout does not shift when a doctor
        // is picked.
        llSelectedInfo.setVisibility(View.INVISIBLE); // 一开始的情况下，隐藏搜索到的医生信息
    }


    /**
     * Replaced by each search that returns results. onClick reads it as a guard, and the item
     * listener uses it to close the popup.
     */
    private PopupWindow popupWindow;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_search_icon: // 点击搜索
                // While the result popup is open, further taps on the search icon are ignored, so
                // no second request or popup is created.
                if (popupWindow != null && popupWindow.isShowing()) {
                    return;
                }
                String name = etSearch.getText().toString();
                // String length counts UTF-16 chars, so a two-character name such as "张三" passes
                // and a one-character name gets the toast.
                if (name != null && name.length() >= 2) {
                    requestFactory.raiseRequest(mActivity, new VerifyDoctorSearch(name));
                } else {
                    toast("请输入搜索的内容,最少2个字符");
                }
                break;
            case R.id.btn_verify_exact: // 精确认证
                // Exact verification skips search and opens VerifyFillingAcivity directly.
                startActivity(new Intent().setClass(mActivity, VerifyFillingAcivity.class));
                break;
            case R.id.btn_verify: // 跳转到认证信息界面
                // Reads the doctor chosen from the popup through the info list's adapter and
                // passes its did as the "did" extra.
                VerifyDoctorInfoAdapter adapter = (VerifyDoctorInfoAdapter) lvDoctorInfo.getAdapter();
                CDoctor mDoctor = adapter.getDoctor();
                String did = mDoctor.getDid();
            	Intent intent = new Intent(mActivity, VerifyInfoAcivity.class);
                intent.putExtra("did", did);
            	startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Row labels for the info list. Their count sets the number of rows (4), and each index
     * matches a case in VerifyDoctorInfoAdapter.getView.
     */
    String[] leftStr = new String[]{"姓名", "医院", "科室", "职称"};
    String[] right = new String[]{"张三", "301医院", "心脑血管", "医师"};


    /**
     * Holds the search name given at construction and sends it as the "name" parameter. Its
     * response handler builds the popup.
     */
    public class VerifyDoctorSearch extends BaseDataTask {
        private String name;
        private VerifyDoctorListAdapter doctorListAdapter; // 医生列表
        private List<CDoctor> requestList; //请求列表

        public VerifyDoctorSearch(String name) {
            this.name = name;
        }

        @Override
        public void onResponse(ShsResult shs) {
            if (shs.isRet()) {
                try {
                    // Only a List payload is used. Any other data type, or an empty list, leads to
                    // the "not found" toast. A false ret shows nothing.
                    Object data = shs.getData();

                    List list = null;
                    if (data instanceof List) {
                        list = (List) data;
                    }
                    if (list != null && list.size() > 0) {
                        requestList = new ArrayList<CDoctor>();
                        String json = JSON.toJSONString(list);
                        // The raw list is written to JSON and parsed back so its elements become
                        // CDoctor instances.
                        requestList = JSON.parseArray(json, CDoctor.class);
                        doctorListAdapter = new VerifyDoctorListAdapter(requestList);
                        //显示弹出框,返回弹出框
                        popupWindow = ViewUtils.showVerifyWindowDrop(mActivity, doctorListAdapter, new AdapterView.OnItemClickListener() { // 设置监听事件
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                llSelectedInfo.setVisibility(View.VISIBLE); // 设置可见性
                                CDoctor doctor = doctorListAdapter.getItem(position);
                                //加载图片
                                ImageUtils.loadImage(ivDoctorPortrait, doctor.getPortrait());
                                //设置到列表上
                                VerifyDoctorInfoAdapter doctorInfoAdapter = new VerifyDoctorInfoAdapter(doctor);
                                lvDoctorInfo.setAdapter(doctorInfoAdapter);
                                popupWindow.dismiss();
                            }
                        }, llSearch);
                    } else {
                        toast("未搜索到对应的内容,请重试");
                    }
                } catch (Exception e) {
                    // Exceptions from parsing or showing the popup are printed and swallowed, so
                    // the user sees no message.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public Map<String, ? extends Object> getParam() {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("name", name);
            return params;
        }

        @Override
        public String getUrl() {
            return ConstantsValue.VERIFY_GET_DOCTOR;
        }
    }

    /**
     * 弹出框的Adapter类
     */
    public class VerifyDoctorListAdapter extends BaseAdapter {
        /**
         * The constructor replaces this initial list. A null argument becomes an empty list, so
         * getCount returns 0.
         */
        List<CDoctor> verifyDoctorList = new ArrayList<CDoctor>(); // 需要验证的医生的信息

        public VerifyDoctorListAdapter(List<CDoctor> requestList) {
            verifyDoctorList = requestList;
            if (verifyDoctorList == null) {
                verifyDoctorList = new ArrayList<CDoctor>();
            }
        }

        @Override
        public int getCount() {
            return verifyDoctorList.size();
        }

        @Override
        public CDoctor getItem(int position) {
            return verifyDoctorList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A row is inflated only when convertView is null; otherwise the holder is taken from
            // the recycled view's tag.
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = View.inflate(mActivity, R.layout.layout_verify_window_drop_list_item, null);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //获取数据
            CDoctor verfiyDoctorInfo = getItem(position);
            // The row text joins name, hospital, professional title and department with single
            // spaces.
            holder.tvName.setText(verfiyDoctorInfo.getName() + " " + verfiyDoctorInfo.getHospital() + " "
                    + verfiyDoctorInfo.getProfessional() + " " + verfiyDoctorInfo.getDepartment());
            // The tag is set on every call, in both branches, so every recycled row carries its
            // holder.
            convertView.setTag(holder);
            return convertView;
        }

        class ViewHolder {
            public TextView tvName; //名称
        }
    }

    /**
     * Shows one doctor as label/value rows; getItem returns that same doctor whatever the
     * position.
     */
    public class VerifyDoctorInfoAdapter extends BaseAdapter {
        private CDoctor cDoctor;

        public VerifyDoctorInfoAdapter(CDoctor cDoctor) {
            this.cDoctor = cDoctor;
        }

        @Override
        public int getCount() {
            return leftStr.length;
        }

        @Override
        public CDoctor getItem(int position) {
            return cDoctor;
        }

        public CDoctor getDoctor() {
            return cDoctor;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call; no views are reused here.
            convertView = View.inflate(mActivity, R.layout.layout_quick_verify_list_item, null);
            TextView tvLeft = (TextView) convertView.findViewById(R.id.tv_verify_left);
            TextView tvRight = (TextView) convertView.findViewById(R.id.tv_verify_right);
            tvLeft.setText(leftStr[position]);
            // Positions 0 to 3 map to name, hospital, department and professional title, matching
            // the order of leftStr.
            switch (position) {
                case 0:
                    tvRight.setText(cDoctor.getName());
                    break;
                case 1:
                    tvRight.setText(cDoctor.getHospital());
                    break;
                case 2:
                    tvRight.setText(cDoctor.getDepartment());
                    break;
                case 3:
                    tvRight.setText(cDoctor.getProfessional());
                    break;
                case 4:
                    tvRight.setText(cDoctor.getDepartment());
                    break;
                default:
                    break;
            }
            return convertView;
        }
    }
}
