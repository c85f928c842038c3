/*
 * Lets the user see, add, rename and delete patient groups. NewTask fetches the group list, and
 * setDateToView rebuilds one row per group in a LinearLayout. Tapping a row opens
 * MyPatientChangeCurrentActivity for that group. A long press offers rename or delete. The add
 * button asks for a new name. Each action stores its input in a field before it raises its task,
 * because the task reads that field when it builds the request. After any change succeeds, the
 * list is fetched again.
 */
package com.jalriza.doctortree.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.PatientGroupName;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.widgets.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyPatientGroupActivity extends BaseActivity {
    private LinearLayout mGrouplv;
    /**
     * Raw group maps collected from responses. NewTask appends to this list, so it is cleared
     * before a fresh reload after a delete, a rename or a return from the child screen.
     */
    private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
    /**
     * Typed rows parsed from listData. It stays null until the first response arrives. Row click
     * handlers index into it at click time, so its order must match the rows built in
     * setDateToView.
     */
    ArrayList<PatientGroupName> requestList;
    private TextView mCommbt;
    /**
     * mAddName, mPid, mUpdateName and mUpdatePid hand input from the dialogs to the tasks. Each is
     * written just before raiseRequest, and the task reads it in getParam or getUrl.
     */
    private String mAddName;
    private String mPid;
    private String mUpdateName;
    private String mUpdatePid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_patien_group_manager);
        findViews();
        initViewData();
        addListeners();
    }

    private void addListeners() {
        mCommbt.setOnClickListener(listener);
    }

    private void initViewData() {
        requestFactory.raiseRequest(this, new NewTask(), true);
    }

    /**
     * Always reports RESULT_OK on return, whether or not anything changed.
     */
    @Override
    public void onReturn() {
        setResult(Activity.RESULT_OK);
        super.onReturn();
    }

    /**
     * Rebuilds every row from requestList. Removing the old children first keeps rows from
     * stacking up on each reload.
     */
    private void setDateToView() {
        // 把原来的控件都删除
        if (mGrouplv.getChildCount() > 0) {
            mGrouplv.removeAllViews();
        }
        if (requestList.size() >= 0) {
            for (int i = 0; i < requestList.size(); i++) {
                PatientGroupName pgn = requestList.get(i);
                View item = View.inflate(mActivity,
                        R.layout.patient_group_name_item, null);
                ViewHold viewHold = new ViewHold();
                viewHold.patientName = (TextView) item
                        .findViewById(R.id.group_name);
                viewHold.mItemll = (RelativeLayout) item
                        .findViewById(R.id.item_ll);
                viewHold.patientName.setText(pgn.getGroupName() + "(" + pgn.getCount() + ")");
                viewHold.mHide = (TextView) item.findViewById(R.id.group_name_hide);
                viewHold.mimg = (ImageView) item.findViewById(R.id.group_name_bt);
                // The group with id "0", compared after trimming, gets its marker and button
                // hidden and no listeners. Its row cannot be opened, renamed or deleted.
                if (pgn.getId().trim().equals("0")) {
                    viewHold.mHide.setVisibility(View.INVISIBLE);
                    viewHold.mimg.setVisibility(View.INVISIBLE);
                } else {
                    // The row position is stored as the tag. The handlers read it back and look up
                    // requestList when clicked, not when the row is built.
                    viewHold.mItemll.setTag(i);
                    viewHold.mItemll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int index = (Integer) v.getTag();
                            PatientGroupName pgn = requestList.get(index);
                            Intent intent = new Intent(mActivity,MyPatientChangeCurrentActivity.class);
                            intent.putExtra("gid", pgn.getId());
                            // Request code 1 matches the check in onActivityResult, where
                            // RESULT_OK triggers a full reload.
                            startActivityForResult(intent, 1);
                        }
                    });
                    viewHold.mItemll.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            int index = (Integer) v.getTag();
                            showMyDialog(index);
                            // Returning true consumes the long press, so the row's click listener
                            // does not also fire and open the child screen.
                            return true;
                        }
                    });
                }
                item.setTag(viewHold);
                mGrouplv.addView(item);
            }
        }
    }

    private void findViews() {
        mGrouplv = (LinearLayout) findViewById(R.id.patiient_listview);
        mCommbt = (TextView) findViewById(R.id.add_patient_bt);
        findViewById(R.id.cnb_titlebar);
    }

    /**
     * Item 0 opens the rename dialog with the current name filled in. Item 1 stores the group id
     * in mPid and raises NewTaskDelete, which puts it in the URL.
     */
    private void showMyDialog(int index) {
        final PatientGroupName pgn = requestList.get(index);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(pgn.getGroupName() + "(" + pgn.getCount() + ")");
        final String[] cities = { "重组名", "删除此分组" };
        // 设置一个下拉的列表选择项
        builder.setItems(cities, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    showUpDateDialog(pgn.getGroupName(),pgn.getId());
                } else if (which == 1) {
                    mPid = pgn.getId();
                    requestFactory.raiseRequest(MyPatientGroupActivity.this,
                            new NewTaskDelete(), true);
                }
            }
        });
        builder.show();
    }
    /**
     * A name that is empty after trimming only shows a toast, and no request is sent. Otherwise
     * the new name and the group id are both stored for NewTaskUpDate.
     */
    private void showUpDateDialog(String olds,final String id) {
        // 加载自定义布局
        View view = View.inflate(this,R.layout.activitiy_add_group_name, null);
        final EditText nameet = (EditText) view.findViewById(R.id.group_name_et);
        nameet.setText(olds);// 设置原来的名字
        DialogUtils.showDialog(this, "重命名", view, "确定", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = nameet.getText().toString().trim();
                // 判断是否有分组名字
                if (TextUtils.isEmpty(name)) {
                    toast("请输入分组名");
                } else {
                    mUpdateName = name;
                    mUpdatePid = id;
                    requestFactory.raiseRequest(MyPatientGroupActivity.this,new NewTaskUpDate(), true);
                }
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the group screen, request code 1, reloads. Both lists are
        // cleared first because NewTask appends to listData rather than replacing it.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            listData.clear();
            requestList.clear();
            initViewData();
        }
    }

    /**
     * A single listener dispatches on view id. Only the add button is handled, and other ids fall
     * through.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.add_patient_bt:
                addDateInfo();
                break;

            default:
                break;
            }
        }
    };

    /**
     * Shows a blank name dialog. A blank name gives a toast, and a non-blank one is stored in
     * mAddName before NewTaskAdd is raised.
     */
    private void addDateInfo() {
        // 加载自定义布局
        View view = View.inflate(this, R.layout.activitiy_add_group_name, null);
        final EditText nameet = (EditText) view.findViewById(R.id.group_name_et);
        DialogUtils.showDialog(this, "请输入该分组的名称", view, "确定", "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String groupName = nameet.getText().toString().trim();
                        // 判断是否有分组名字
                        if (TextUtils.isEmpty(groupName)) {
                            toast("请输入分组名");
                        } else {
                            // 先加到数据库,再刷新界面
                            mAddName = groupName;
                            requestFactory.raiseRequest(MyPatientGroupActivity.this,new NewTaskAdd(), true);
                        }
                    }
                });
    }

    /**
     * Fetches all groups, passing "0" for both format arguments of PATIENTS_ALL_GROUP_NAME. The
     * response is used only when it succeeded and its data is a map with a "list" entry that is a
     * List. Any other shape is ignored without changing the screen.
     */
    public class NewTask extends BaseDataTask {
        @Override
        public String getUrl() {
            return String.format(ConstantsValue.PATIENTS_ALL_GROUP_NAME, "0",
                    "0");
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
                        // New maps are appended to listData and then passed through
                        // MethodUtils.removeRepeat. They are serialised to JSON and parsed back as
                        // PatientGroupName, which turns the untyped maps into typed rows.
                        listData.addAll(data);
                        MethodUtils.removeRepeat(listData);
                        String jsonString = JSON.toJSONString(listData);
                        requestList = (ArrayList<PatientGroupName>) JSON.parseArray(jsonString, PatientGroupName.class);
                        setDateToView();
                    }
                }
            }
        }

    }

    /**
     * Sends the new group name as the "name" parameter, as a string-type web task with http id 58.
     */
    public class NewTaskAdd extends BaseDataTask {
        @Override
        public Map<String, ? extends Object> getParam() {
            Map<String, String> ps = new HashMap<String, String>();
            ps.put("name", mAddName);
            return ps;
        }
        @Override
        public WebType getWebType() {
            return WebType.StringType;
        }

        @Override
        public TaskType getTaskType() {
            return TaskType.WebType;
        }

        @Override
        public int getHttpId() {
            return 58;
        }
        @Override
        public String getUrl() {
            return String.format(ConstantsValue.PATIENTS_ALL_GROUP_NAME_ADD);
        }

        @Override
        public void onResponse(ShsResult shs) {
            // On success the list is reloaded without clearing listData. The fresh response is
            // therefore appended to the old maps before MethodUtils.removeRepeat runs. On failure
            // nothing happens.
            if (shs.isRet()) {// 成功
                initViewData();
            }
        }

    }

    /**
     * Deletes the group whose id is in mPid, which is formatted into PATIENTS_ALL_GROUP_NAME_DEL.
     * No parameter map is supplied.
     */
    public class NewTaskDelete extends BaseDataTask {
        @Override
        public WebType getWebType() {
            return WebType.StringType;
        }

        @Override
        public TaskType getTaskType() {
            return TaskType.WebType;
        }

        @Override
        public int getHttpId() {
            return 58;
        }
        @Override
        public String getUrl() {
            return String.format(ConstantsValue.PATIENTS_ALL_GROUP_NAME_DEL,
                    mPid);
        }

        @Override
        public void onResponse(ShsResult shs) {
            // Only success clears and reloads. A failed delete leaves the rows as they were, with
            // no message.
            if (shs.isRet()) {
                // 刷新界面
                listData.clear();
                requestList.clear();
                initViewData();
            }
        }

    }
    /**
     * Renames a group. The new name travels as the "name" parameter, and the group id from
     * mUpdatePid goes into the URL.
     */
    public class NewTaskUpDate extends BaseDataTask {
        @Override
        public Map<String, ? extends Object> getParam() {
            Map<String, String> ps = new HashMap<String, String>();
            ps.put("name", mUpdateName);
            return ps;
        }

        @Override
        public WebType getWebType() {
            return WebType.StringType;
        }

        @Override
        public TaskType getTaskType() {
            return TaskType.WebType;
        }

        @Override
        public int getHttpId() {
            return 58;
        }
        @Override
        public String getUrl() {
            return String.format(ConstantsValue.PATIENTS_ALL_GROUP_NAME_UPDATE,
                    mUpdatePid);
        }
        @Override
        public void onResponse(ShsResult shs) {
            if (shs.isRet()) {
                // 刷新界面
                listData.clear();
                requestList.clear();
                initViewData();
            }
        }
    }
    /**
     * Holds one row's child views and is stored as the tag of that row's root view.
     */
    class ViewHold {
        TextView patientName;
        RelativeLayout mItemll;
        TextView mHide;
        ImageView mimg;
    }
}
