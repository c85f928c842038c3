/*
 * Lets the user pick patients to add to a group. NewTask loads all patients into a ListView
 * through MyPatientGroupAddAdapter. Selection is tracked in two places that the handlers update
 * together: the adapter's shared map from position to checked state, and listId, which holds
 * patient ids. Submitting sends the group id and the selected ids to the server, with ids passed
 * in as oldIdList added after them. The screen then finishes.
 */
package com.jalriza.doctortree.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.adapter.MyPatientGroupAddAdapter;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.CPatient;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.MethodUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的患者分组-加人页面
 */
public class MyPatientGroupAddActivity extends BaseActivity {
    private ListView lv;
    private ArrayList<CPatient> requestList;
    private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
    private Button bt_selectall;
    private Button bt_upinfo;
    private MyPatientGroupAddAdapter mAdapter;
    /**
     * Patient ids selected so far, in the order chosen. NewUpDateTask joins this list into the
     * request.
     */
    private List<String> listId = new ArrayList<String>();
    /**
     * Group id from the "gid" extra. It stays null when the extra is absent.
     */
    private String gid;
    /**
     * Ids from the "oldIdList" extra, appended after the new selection. With the default empty
     * string, only the new ids are sent.
     */
    private String oldIdList = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patientgroup_add_layout);
        findViews();
        addListeners();
        if (getIntent().hasExtra("gid")) {
            gid = getIntent().getStringExtra("gid");
        }
        if (getIntent().hasExtra("oldIdList")) {
            oldIdList = getIntent().getStringExtra("oldIdList");
        }
        initViewData();
    }

    private void initViewData() {
        requestFactory.raiseRequest(mActivity, new NewTask(), true);
        findViewById(R.id.cnb_titlebar);
    }

    /**
     * Submits only when at least one id is selected. With no selection the screen finishes without
     * a request and without calling setResult.
     */
    public void onReturns() {
        // 获取请求所需的字符串
        if (listId == null || listId.size() < 0) {
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < requestList.size(); i++) {
                if (MyPatientGroupAddAdapter.getIsSelected().get(i)) {
                    String id = requestList.get(i).getPatientId();
                    list.add(id);
                }
            }
            listId.clear();
            listId = list;
        }
        if (listId.size() > 0) {
            requestFactory.raiseRequest(mActivity, new NewUpDateTask(), true);
        } else {
            finish();
        }
    }

    private void addListeners() {
        bt_selectall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until the patient list and its adapter have loaded.
                if (requestList == null || mAdapter == null) {
                    return;
                }
                // Clears listId first so that pressing select-all twice does not duplicate ids.
                // For example, three patients give listId [a, b, c] and positions 0, 1 and 2 set
                // to true.
                listId.clear();
                for (int i = 0; i < requestList.size(); i++) {
                    MyPatientGroupAddAdapter.getIsSelected().put(i, true);
                    String id = requestList.get(i).getPatientId();
                    listId.add(id);
                }
                dataChanged();
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                // The row's tag holds the adapter's ViewHolder. Its checkbox is toggled and the
                // new state is stored by position. The id is then added to listId or removed from
                // it; List.remove drops the first equal entry.
                MyPatientGroupAddAdapter.ViewHolder holder = (MyPatientGroupAddAdapter.ViewHolder) arg1.getTag();
                holder.cb.toggle();
                MyPatientGroupAddAdapter.getIsSelected().put(arg2,
                        holder.cb.isChecked());
                if (holder.cb.isChecked() == true) {
                    String id = requestList.get(arg2).getPatientId();
                    listId.add(id);
                } else {
                    String id = requestList.get(arg2).getPatientId();
                    listId.remove(id);
                }
                dataChanged();
            }
        });
        bt_upinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReturns();
            }
        });
    }

    private void findViews() {
        lv = (ListView) findViewById(R.id.mypatien_add_lv);
        bt_selectall = (Button) findViewById(R.id.bt_selectall);
        bt_upinfo = (Button) findViewById(R.id.bt_commint);
    }

    private void dataChanged() {
        mAdapter.notifyDataSetChanged();
    }

    public class NewTask extends BaseDataTask {
        @Override
        public String getUrl() {
            String hook = "1";
            // Formats PATIENTS_ALL_GROUP with 0, 0, 0 and the string "1".
            return String.format(ConstantsValue.PATIENTS_ALL_GROUP, 0, 0, 0, hook);
        }

        @Override
        public void onResponse(ShsResult shs) {
            if (shs.isRet()) {
                // 请求数据成功
                Object obj = shs.getData();
                if (obj instanceof Map) {
                    Map<String, Object> map = (HashMap<String, Object>) obj;
                    Object object = map.get("list");
                    if (object instanceof List) {
                        List<HashMap<String, Object>> data = (ArrayList<HashMap<String, Object>>) object;
                        listData.addAll(data);
                        MethodUtils.removeRepeat(listData);
                        String jsonString = JSON.toJSONString(listData);
                        // Like the group screen, this round-trips the deduplicated maps through
                        // JSON to get typed CPatient rows. A new adapter is then built for them on
                        // every response.
                        requestList = (ArrayList<CPatient>) JSON.parseArray(jsonString, CPatient.class);
                        mAdapter = new MyPatientGroupAddAdapter(requestList,MyPatientGroupAddActivity.this);
                        lv.setAdapter(mAdapter);
                    }
                }
            }
        }

    }

    public class NewUpDateTask extends BaseDataTask {
        @Override
        public Map<String, ? extends Object> getParam() {
            // Builds "pids" by joining listId with "#" and cutting the final separator. If
            // oldIdList is non-empty it is appended after another "#". Example: listId [p1, p2]
            // gives "p1#p2#", then "p1#p2", and with oldIdList "p9" the result is "p1#p2#p9".
            Map<String, String> ps = new HashMap<String, String>();
            ps.put("gid", gid);
            String pid = "";
            for (int i = 0; i < listId.size(); i++) {
                pid += listId.get(i) + "#";
            }
            if (pid.length() > 0) {
                pid = pid.trim().substring(0, pid.length() - 1);
            }
            if (pid == null || pid.equals("")) {
                ps.put("pids", "");
            } else {
                if (oldIdList.length() > 0 && oldIdList != null) {
                    pid = pid + "#" + oldIdList;
                }
                ps.put("pids", pid);
            }
            return ps;
        }

        @Override
        public String getUrl() {
            return String.format(ConstantsValue.PATIENTS_ALL_GROUP_UP_NAMES);
        }

        @Override
        public void onResponse(ShsResult shs) {
            // Both outcomes set RESULT_OK and finish. Only the toast differs.
            if (shs.isRet()) {
                toast("添加成功");
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                toast("添加失败");
                setResult(Activity.RESULT_OK);
                finish();
            }
        }

    }

}
