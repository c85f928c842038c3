/*
 * Shows a paged, pull-to-refresh list of group-sent messages and lets the user open each one or
 * start a new group send. GetListDataTask fetches pages of 20 rows from
 * ConstantsValue.Group_Send_List. Its response replaces or extends dataList, which MsgAdapter
 * renders from the same list object, and updateView then refreshes the list and schedules the pull
 * indicator to stop. Pulling down, or returning with RESULT_OK from the selection screen, resets
 * to page 1 and clears the list; pulling up asks for the next page and appends. Tapping a row
 * opens a web article for image-text rows or a detail screen for plain text rows.
 */
package com.jalriza.doctortree.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.DateUtils;
import com.jalriza.doctortree.utils.ImageUtils;
import com.jalriza.doctortree.utils.JsonParser;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.widget.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 群发消息列表
 */
public class GroupSendMsgActivity extends BaseAbsListViewActivity implements View.OnClickListener {
    private LinearLayout sendContext;
    private LinearLayout sendImgContext;
    private MsgAdapter adapter;
    /**
     * Shared by reference with MsgAdapter; GetListDataTask clears and appends to it, and the list
     * view shows the change only after notifyDataSetChanged.
     */
    private List<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
    /**
     * Total row count reported by the server, compared with dataList's size to decide whether
     * pull-up paging stays enabled.
     */
    protected int totalCount;
    /**
     * Last page loaded, counted from 1; it is set from a task's pageNum only when that task's
     * response succeeds.
     */
    protected int currentPage = 1;
    /**
     * Replaced by each upDatePull call; runnable uses the current one to re-post itself.
     */
    private Handler handler;
    private int FromType = 0;
    protected static final int REQUESTCODE_INFO = 0;

    @Override protected void onCreate(Bundle savedInstanceState) {
        try {
            // Any exception during setup or the first request is caught and printed, and the
            // activity is not finished.
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_group_send_msg);
            init();
            loadData(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        sendContext = (LinearLayout) findViewById(R.id.group_send_context);
        sendImgContext = (LinearLayout) findViewById(R.id.group_send_image_and_context);
        // mListView is inherited from the base class and must be assigned before the empty view,
        // adapter and listeners are attached to it.
        mListView = (PullToRefreshListView) findViewById(R.id.ptrlv);
        mListView.setEmptyView(findViewById(R.id.empty));
        sendImgContext.setOnClickListener(this);
        sendContext.setOnClickListener(this);
        adapter = new MsgAdapter(dataList);
        // BOTH enables pull-down refresh and pull-up paging; GetListDataTask narrows this to
        // PULL_FROM_START once every row is loaded.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setAdapter(adapter);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Going back to page 1 with isClear true replaces the whole list instead of
                // appending to it.
                currentPage = 1;
                loadData(true);
            }

            @Override public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // The next page is requested here, and currentPage only advances once that
                // page's response succeeds.
                requestFactory.raiseRequest(mActivity, new GetListDataTask(currentPage + 1, false));
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are the raw server maps held in dataList, read with "" as the fallback, so
                // a row with any other classname does nothing when tapped.
                HashMap<String, Object> row = (HashMap<String, Object>) parent.getItemAtPosition(position);
                String classname = MethodUtils.getValueFormMap("classname", "", row);
                // Image-text rows open in the in-app web view, with the article URL built by
                // filling the row's UUID, the shstoken header and the client header, in that
                // order, into the ConstantsValue.WenZ_h5 format.
                if ("RC:ImgTextMsg".equals(classname)) {
                    Intent intent = new Intent(GroupSendMsgActivity.this, CommonWebViewActivity.class);
                    String UUID = MethodUtils.getValueFormMap("UUID", "", row);
                    HashMap<String, Object> data = new HashMap<String, Object>();
                    Map<String, String> header = BaseDataTask.getHeaders(getApplicationContext());
                    String shstoken = header.get("shstoken");
                    String client = header.get("client");
                    String url = String.format(ConstantsValue.WenZ_h5, UUID, shstoken, client);
                    data.put("url", url);
                    data.put("title", "文 章");
                    data.put("showShareButton", "true");
                    data.put("uuid", UUID);
                    // The whole map travels as one serializable extra named data.
                    intent.putExtra("data", data);
                    startActivity(intent);
                }
                // Plain text rows open GroupSendMsgInfoActivity with the formatted send time and
                // the raw content as string extras.
                if ("RC:TxtMsg".equals(classname)) {
                    Intent intent = new Intent(GroupSendMsgActivity.this, GroupSendMsgInfoActivity.class);
                    String time = MethodUtils.getValueFormMap("sentTime", "", row);
                    String timeStr = "";
                    try {
                        // sentTime is parsed as epoch milliseconds; if it is empty or not numeric,
                        // Long.valueOf throws and the time extra stays empty.
                        timeStr = DateUtils.date2String(new Date(Long.valueOf(time)), "yyyy-MM-dd HH:mm:ss");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String content = MethodUtils.getValueFormMap("content", "", row);
                    intent.putExtra("time", timeStr);
                    intent.putExtra("content", content);
                    startActivity(intent);
                }
            }
        });
        initData();
    }

    /**
     * Requests the page held in currentPage; isclear true makes the response replace dataList
     * rather than append to it.
     */
    public void loadData(boolean isclear) {
        requestFactory.raiseRequest(mActivity, new GetListDataTask(currentPage, isclear));
    }

    private void initData() {
    }

    /**
     * The finally block schedules the pull indicator to stop even when notifying the adapter
     * throws.
     */
    public void updateView() {
        try {
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mListView != null) {
                upDatePull();
            }
        }
    }

    /**
     * Stops the pull-to-refresh indicator and, while the list still reports refreshing, tries
     * again every second until it no longer does.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mListView.onRefreshComplete();
            if (mListView.isRefreshing()) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    private void upDatePull() {
        // new Handler() binds to the looper of the calling thread; the first stop attempt runs 500
        // ms later.
        handler = new Handler();
        handler.postDelayed(runnable, 500);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            // The image-and-text send first checks ConstantsValue.CheckGroupChat with the server,
            // and only a successful result opens the selection screen, with FromType 2.
            case R.id.group_send_image_and_context:
                requestFactory.raiseRequest(this, new BaseDataTask() {
                    @Override
                    public void onResponse(ShsResult shs) {
                        if (shs.isRet()) {
                            Intent ent = new Intent(GroupSendMsgActivity.this, SelectGroupSendMsgActivity.class);
                            ent.putExtra("FromType", 2);
                            startActivityForResult(ent, 100);
                        }
                    }

                    @Override
                    public String getUrl() {
                        return ConstantsValue.CheckGroupChat;
                    }
                });
                break;
            case R.id.group_send_context:
                // The text-only send opens the selection screen directly with FromType 1; both
                // paths use request code 100.
                Intent ent = new Intent(this, SelectGroupSendMsgActivity.class);
                ent.putExtra("FromType", 1);
                startActivityForResult(ent, 100);
                break;
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any RESULT_OK return reloads from page 1 and a newly
        // sent message appears at once.
        if (resultCode == Activity.RESULT_OK) {
            currentPage = 1;
            loadData(true);
        }
    }

    /**
     * Renders the shared row list: text rows show a notice line, image-text rows show a title, a
     * summary and an optional image, and both end with the send time and the targetId value.
     */
    public class MsgAdapter extends BaseAdapter {
        private List<HashMap<String, Object>> list;
        /**
         * Filled with the formatted send time and the targetId value, which lands where the text
         * labels the patient count.
         */
        public static final String ts = "%s  患者(%s人)";

        public MsgAdapter(List<HashMap<String, Object>> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class Holder {
            ImageView image1;
            TextView text1;
            TextView text2;
            TextView text3;
            HashMap<String, Object> row;
        }

        @Override
        public View getView(int index, View contentView, ViewGroup parent) {
            Holder holder;
            if (contentView == null) {
                holder = new Holder();
                contentView = LayoutInflater.from(GroupSendMsgActivity.this).inflate(R.layout.group_msg_list_item, null);
                holder.image1 = (ImageView) contentView.findViewById(R.id.image1);
                holder.text1 = (TextView) contentView.findViewById(R.id.text1);
                holder.text2 = (TextView) contentView.findViewById(R.id.text2);
                holder.text3 = (TextView) contentView.findViewById(R.id.text3);
                contentView.setTag(holder);
            } else {
                holder = (Holder) contentView.getTag();
            }
            HashMap<String, Object> rawData = (HashMap<String, Object>) getItem(index);
            String classname = MethodUtils.getValueFormMap("classname", "", rawData);
            String content = MethodUtils.getValueFormMap("content", "", rawData);
            String sentTime = MethodUtils.getValueFormMap("sentTime", "", rawData);
            String targetIds = MethodUtils.getValueFormMap("targetId", "", rawData);
            String timeStr = "";
            try {
                // An empty or non-numeric sentTime makes the parse throw and leaves the time part
                // of the footer empty.
                timeStr = DateUtils.date2String(new Date(Long.valueOf(sentTime)), "yyyy-MM-dd HH:mm:ss");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if ("RC:TxtMsg".equals(classname)) {
                holder.image1.setVisibility(View.GONE);
                holder.text2.setVisibility(View.GONE);
                holder.text1.setText("【通知】   " + content);
                holder.text3.setText(String.format(ts, timeStr, targetIds));
            } else {
                //RC:ImgTextMsg
                HashMap<String, Object> cRow = JsonParser.getMapFromJson(content);
                String title = MethodUtils.getValueFormMap("title", "", cRow);
                String contentStr = MethodUtils.getValueFormMap("content", "", cRow);
                String imageUri = MethodUtils.getValueFormMap("imageUri", "", cRow);
                // An empty imageUri hides the image, so a recycled view does not keep showing the
                // previous row's picture.
                if (!"".equals(imageUri)) {
                    holder.image1.setVisibility(View.VISIBLE);
                    ImageUtils.loadImageOriginal(holder.image1, ImageUtils.getImgUrl(imageUri));
                } else {
                    holder.image1.setVisibility(View.GONE);
                }
                holder.text2.setVisibility(View.VISIBLE);
                // Title and summary are passed through MethodUtils.cutStr with limits 10 and 20 to
                // keep the row compact.
                holder.text1.setText(MethodUtils.cutStr(title, 10));
                holder.text2.setText(MethodUtils.cutStr(contentStr, 20));
                holder.text3.setText(String.format(ts, timeStr, targetIds));
            }
            holder.row = rawData;
            contentView.setTag(holder);
            return contentView;
        }
    }

    /**
     * One page request; pageNum and isClear are fixed at construction, so each refresh or pull-up
     * creates a new task.
     */
    public class GetListDataTask extends BaseDataTask {
        private int pageNum;
        private static final int PageSize = 20;
        private boolean isClear;

        @Override public BaseDataTask.TaskType getTaskType() {
            return taskType;
        }

        @Override public int getHttpId() {
            return 58;
        }

        public GetListDataTask(int pageNum, boolean isClear) {
            this.pageNum = pageNum;
            this.isClear = isClear;
        }

        @Override public String getUrl() {
            return ConstantsValue.Group_Send_List;
        }

        /**
         * Both values are sent as strings; for example, page 2 sends pageNum "2" and pageSize
         * "20".
         */
        @Override public Map<String, ?> getParam() {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("pageNum", pageNum + "");
            params.put("pageSize", PageSize + "");
            return params;
        }

        /**
         * A successful response must carry a map with count as a string and list as a list of row
         * maps; a missing or non-numeric count throws in parseInt before any state changes.
         */
        @Override public void onResponse(ShsResult shs) {
            if (shs.isRet()) {
                if (shs.getData() instanceof Map<?, ?>) {
                    HashMap<String, Object> map = (HashMap<String, Object>) shs.getData();
                    Object obj = map.get("list");
                    totalCount = Integer.parseInt((String) map.get("count"));
                    // currentPage advances only here, so after a failed pull-up the next pull-up
                    // asks for the same page again.
                    currentPage = pageNum;
                    if (isClear == true) {
                        dataList.clear();
                    }
                    if (obj instanceof List) {
                        List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) obj;
                        dataList.addAll(list);
                    }
                    // For example, with count 45 and pages of 20, the list holds 20, then 40, then
                    // 45 rows, so after page 3 hasNext is false and pull-up is switched off.
                    boolean hasNext = dataList.size() >= totalCount ? false : true;
                    if (!hasNext) {
                        if (mListView != null) {
                            // The indicator is stopped at once and again through the delayed
                            // runnable, then the mode is narrowed to pull-down only.
                            upDatePull();
                            mListView.onRefreshComplete();
                            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    } else {
                        // While rows remain, BOTH is set again, which re-enables pull-up after a
                        // pull-down refresh finds more rows than before.
                        mListView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    updateView();
                }
            } else {
                // On failure only the indicator stops; dataList, totalCount and currentPage keep
                // their values.
                if (mListView != null) {
                    mListView.onRefreshComplete();
                }
            }
        }
    }

    class ViewHolder {
        LinearLayout llStateColor;
        CircleImageView pImage;
        TextView tvAge;
        TextView tvTime;
        TextView tvState;
        TextView tvName;
        TextView tvGender;
        View vReminder;
    }
}
