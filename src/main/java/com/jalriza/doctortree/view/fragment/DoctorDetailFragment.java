/*
 * Shows one discussion topic as a list header above a paged list of its comments, and lets the
 * user comment, reply to a comment and praise or unpraise the topic or a comment. onCreateView
 * reads the topic map from the activity's "info" extra, then initData attaches the header and
 * adapter and starts the topic-detail request and the first comment page. Each response writes
 * into shared state, either infoDetail (topic fields kept as strings) or commentList (rows shared
 * with the adapter), and then redraws the header through notifyData or the list through
 * notifyDataSetChanged. The host activity must implement OnTitleSelectListener, which onAttach
 * enforces.
 */
package com.jalriza.doctortree.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.adapter.NoScrollGridAdapter;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.DensityUtil;
import com.jalriza.doctortree.utils.ImageUtils;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.view.BaseActivity;
import com.jalriza.doctortree.view.CustomerServiceActivity;
import com.jalriza.doctortree.view.DoctorDetail;
import com.jalriza.doctortree.widget.CircleImageView;
import com.jalriza.doctortree.widget.CustomKeybordLis;
import com.jalriza.doctortree.widget.NoScrollGridView;
import com.jalriza.doctortree.widget.PullToRefreshLayout;
import com.jalriza.doctortree.widget.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Also serves as the pull-to-refresh listener: pulling down reloads page 1, and pulling up asks
 * for the next page through the same comment request.
 */
public class DoctorDetailFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {
    /**
     * Shown only when the topic's "essence" value is a Boolean true; notifyData hides it
     * otherwise.
     */
    private ImageView jinghua;

    /**
     * Set by onRefresh and onLoadMore, and cleared by refreshCompleted once the response arrives,
     * so each pull gets exactly one matching finish call on refreshView.
     */
    private boolean isRefresh = false;
    private boolean isLoadMore = false;

    private EditText etComment;
    private Button btnSend;
    private InputMethodManager imm;
    private PullableListView lv;
    private PullToRefreshLayout refreshView;
    private View headerView;

    private CommentAdapter adapter;

    /**
     * 1-based comment page sent as "pageNum". It is reset to 1 by a refresh or a successful send,
     * raised before a load-more request, and lowered again if that later page fails.
     */
    private int page = 1;

    /**
     * Rows held locally versus the server's total "count"; pulling up stays enabled only while
     * loadNum < totalNum.
     */
    private int loadNum = 0;
    private int totalNum = 0;
    /**
     * Topic fields, taken first from the intent and later replaced in place by the detail
     * response. praiseCount and discussCount are kept as numeric strings and adjusted locally
     * after praise and send.
     */
    private HashMap<String, Object> infoDetail;
    /**
     * The same list object is handed to CommentAdapter, so clearing or appending here and then
     * calling notifyDataSetChanged changes what the list shows.
     */
    private ArrayList<HashMap<String, String>> commentList = new ArrayList<>();

    // headerView中的控件
    private CircleImageView headHead;

    private TextView headName;

    private TextView headHospital;

    private TextView headContent;

    private TextView headCommentC;

    private TextView headTime;

    private TextView headPraiseC;

    private NoScrollGridView headGv;
    /**
     * Screen width and 10dp in pixels, computed once in initHeaderView and used to size the image
     * grid columns.
     */
    private int winWidth = 0;
    private int tenWidth = 0;

    /**
     * Topic id from the "info" map's "id"; every request sends it as "id" or "topicId".
     */
    private String dicussId;

    /**
     * Author id of the comment being replied to. While it is non-empty, a send strips the reply
     * prefix and adds "sendId"; it is cleared when the prefix is deleted or changed, or after a
     * send succeeds.
     */
    private String doctorId = "";
    /**
     * Topic praise count last parsed by notifyData. An empty praiseCount leaves the previous value
     * in place, and the header praise handlers pass this value on.
     */
    int count = 0;
    private LinearLayout llZan;
    private ImageView ivPraise;
    private TextView tvTitle;
    private TextView tvPraiseName;
    private TextView tvGalance;
    private LinearLayout llPraiseLine;
    private OnTitleSelectListener listener;

    /**
     * Length of replyPrefix, which is the number of leading characters removed from a reply before
     * it is sent.
     */
    private int stringLength;

    /**
     * Starts empty, and every string starts with "", so a plain comment passes the startsWith
     * check in the send handler.
     */
    private String replyPrefix = "";

    /**
     * Lets the DEL key strip the reply prefix only once per reply. It is set again on each comment
     * tap and cleared after the first strip or a successful send.
     */
    private boolean isFirstCan = true;

    private CustomKeybordLis keyBord;

    private ImageView ivExpertGroup;

    /**
     * Comma-separated id list read from shared storage under FragmentMsgReminder.TREE_id; only the
     * header avatar click uses it.
     */
    private String strId;

    /**
     * Casting here makes a host that lacks OnTitleSelectListener fail when attached, rather than
     * later when notifyData calls titleSelect.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnTitleSelectListener) activity;
        } catch (Exception e) {
            throw new ClassCastException("DicussDetailActivity没有实现OnTitleSelectListener接口");
        }
    }

    /**
     * Order matters: infoDetail and dicussId must be set before initData starts requests whose
     * parameters read dicussId, the header must be inflated before initData adds it, and the views
     * must be found before initData and addLis use them. The intent must carry an "info" HashMap,
     * or the get on the next line throws.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_doctor_details, container, false);
        infoDetail = (HashMap<String, Object>) getActivity().getIntent().getSerializableExtra("info");
        dicussId = (String) infoDetail.get("id");
        strId = (String) shared.get(FragmentMsgReminder.TREE_id,"");
        initHeaderView(inflater);
        findviews(view);
        initData();
        addLis();
        return view;
    }

    /**
     * 控件点击事件
     */
    private void addLis() {
        // Wires the pull listener, the send button, comment taps that enter reply mode, a
        // keyboard-size listener that only logs, and DEL-key handling of the reply prefix.
        refreshView.setOnRefreshListener(this);
        btnSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Trimmed text; blank input shows a toast and sends nothing.
                String sendContent = etComment.getText().toString().trim();
                if (TextUtils.isEmpty(sendContent)) {
                    toast("评论内容不能为空");
                    return;
                }
                // A prefix the keyboard deleted without a DEL key event also makes a plain comment.
                if (!sendContent.startsWith(replyPrefix)) {
                    doctorId = "";
                }
                // Reply mode removes the first stringLength characters. Example: replying to "Li"
                // gives the prefix "回复：Li" (5 chars), so "回复：Li thanks" becomes " thanks". If only
                // the prefix was typed, the result is empty and a toast is shown instead.
                if (!TextUtils.isEmpty(doctorId)) {
                    StringBuilder sb = new StringBuilder(sendContent);
                    sb.delete(0, stringLength);
                    sendContent = sb.toString();
                    if (TextUtils.isEmpty(sendContent)) {
                        toast("回复内容不能为空");
                        return;
                    }
                }
                // The 1000-character limit is checked after the prefix is removed, so it applies
                // to the reply body only.
                if (sendContent.length() > 1000) {
                    toast("评论不能超过1000字");
                } else {
                    upDataSend(sendContent);//上传发送内容
                }
            }
        });
        // A tap on the list header gives null from getItemAtPosition, and the null check skips it.
        // A tap on a comment fills the input with a reply prefix naming that comment's author.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                isFirstCan = true;
                HashMap<String, Object> info = (HashMap<String, Object>) parent.getItemAtPosition(position);
                if (info != null) {

                    etComment.requestFocus(); // 声请焦点
                    // Toggles the soft keyboard so the user can type the reply right away.
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);//显示输入法

                    String textReply = "回复：" + info.get("name");
                    etComment.setText(textReply); // 设置回复前缀

                    etComment.setSelection(etComment.getText().toString().length()); // 设置光标位置

                    // Read back from the EditText after setText, so stringLength matches exactly
                    // the characters at the start of the field.
                    replyPrefix = etComment.getText().toString().trim();
                    stringLength = replyPrefix.length(); // 记录字符长度

                    // The tapped comment's author becomes the "sendId" of the next send.
                    doctorId = (String) info.get("doctorId");
                }
            }
        });
        keyBord.setOnSizeChangedListener(new CustomKeybordLis.OnSizeChangedListener() {

            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                System.out.println("w:" + w);
                System.out.println("h:" + h);

                System.out.println("oldw:" + oldw);
                System.out.println("oldh:" + oldh);

            }
        });
        etComment.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // When the cursor sits inside the prefix on the first DEL, the first stringLength
                // - 1 characters are deleted. Returning false still passes the key on to the
                // EditText's own handling.
                if (keyCode == KeyEvent.KEYCODE_DEL) { // 假如是删除键
                    if (etComment.getSelectionStart() < stringLength && isFirstCan) { // 光标在回复前缀内时，删除整个前缀
                        isFirstCan = false;
                        Editable editable = etComment.getText();
                        editable.delete(0, stringLength - 1);
                        // With doctorId empty, the next send is a plain comment without "sendId".
                        doctorId = "";// 当删除语境环境后设置id为空,判断回复用

                    }
                }
                return false;
            }
        });
    }

    private void findviews(View view) {

        refreshView = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        lv = (PullableListView) view.findViewById(R.id.lv_dicuss_detail);
        etComment = (EditText) view.findViewById(R.id.comment_send_content);
        btnSend = (Button) view.findViewById(R.id.comment_send);
        // Custom layout that reports size changes; the listener set in addLis only prints them.
        keyBord = (CustomKeybordLis) view.findViewById(R.id.keyBord);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Both pull directions start enabled; upDataComment turns pull-up off once every comment
        // is loaded.
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        lv.setCanPullDown(true);
        lv.setCanPullUp(true);

        // The header is added before setAdapter, so it becomes list position 0 and comment rows
        // follow it.
        lv.addHeaderView(headerView);
        adapter = new CommentAdapter(commentList);
        lv.setAdapter(adapter);
        upDataContent(); //请求话题详情
        // The first load passes true to raiseRequest, while pull refresh and load-more pass false.
        upDataComment(true);//获取评论数据
        Intent intetnt = new Intent();
        // The activity result carries infoDetail under "afterData", so the caller receives the
        // topic map once this activity finishes.
        intetnt.putExtra("afterData", infoDetail);
        getActivity().setResult(Activity.RESULT_OK, intetnt);
    }

    /**
     * 上传发送内容,更新评论
     */
    protected void upDataSend(final String sendContent) {
        // After a successful send, discussCount is raised by one (for example "7" becomes "8"),
        // the input and reply state are cleared and page 1 is reloaded. parseInt requires
        // discussCount to be a numeric string.
        requestFactory.raiseRequest(getActivity(), new BaseDataTask() {

            @Override
            public void onResponse(ShsResult shs) {
                if (shs.isRet()) {
                    String dicussCount = (String) infoDetail.get("discussCount");
                    dicussCount = (Integer.parseInt(dicussCount) + 1) + "";
                    infoDetail.put("discussCount", dicussCount);
                    headCommentC.setText(dicussCount);
                    // 清楚输入框内容
                    etComment.setText("");
                    doctorId = "";
                    // Blocks prefix stripping until the next comment tap sets the flag again.
                    isFirstCan = false;
                    // 重新获取评论数据
                    page = 1;
                    upDataComment(true);
                }
            }

            @Override
            public String getUrl() {
                return ConstantsValue.UPDATA_COMMENT;
            }

            @Override
            public Map<String, ? extends Object> getParam() {
                // 上传评论
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("id", dicussId);
                // Comments are always sent with "isName" "0"; "sendId" is added only in reply
                // mode.
                param.put("isName", "0");
                param.put("content", sendContent);
                if (!TextUtils.isEmpty(doctorId)) {
                    param.put("sendId", doctorId);
                }
                return param;
            }
        });

    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // 下拉刷新
        isRefresh = true;
        // Refresh always restarts at page 1, so the response clears commentList before adding
        // rows.
        page = 1;
        upDataComment(false);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // 加载更多件
        isLoadMore = true;
        // The page is raised before the request; the response lowers it again if the request
        // fails.
        page++;
        upDataComment(false);
    }

    /**
     * 获取评论数据
     */
    private void upDataComment(Boolean isFirst) {
        // On success, page 1 replaces the rows and later pages are appended, then
        // MethodUtils.removeRepeat runs on the list. Example: with "count" "45" and pageSize 20,
        // pages 1 and 2 leave 40 < 45 and pull-up stays on; page 3 brings 45 and turns it off. A
        // "list" that is not an ArrayList leaves the rows unchanged. refreshCompleted runs on both
        // success and failure.
        requestFactory.raiseRequest(isFirst, getActivity(), new BaseDataTask() {

            @Override
            public String getUrl() {
                return ConstantsValue.GET_COMMENT_LIST;
            }

            @Override
            public void onResponse(ShsResult shs) {
                if (shs.isRet()) {
                    HashMap<String, Object> map = (HashMap<String, Object>) shs.getData();
                    // "count" must be a numeric string; parseInt throws on anything else.
                    totalNum = Integer.parseInt((String) map.get("count"));
                    Object obj = map.get("list");
                    if (obj instanceof ArrayList) {
                        ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) obj;
                        if (page == 1) {
                            commentList.clear();
                        }
                        commentList.addAll(list);
                        MethodUtils.removeRepeat(commentList);
                        adapter.notifyDataSetChanged();
                        loadNum = commentList.size();
                        if (loadNum < totalNum) {
                            lv.setCanPullUp(true);
                        } else {
                            lv.setCanPullUp(false);
                        }
                    }
                } else if (page > 1) {
                    page--;
                }
                refreshCompleted();
            }

            @Override
            public Map<String, ? extends Object> getParam() {
                // 获取评论数据
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("id", dicussId); // id
                param.put("pageNum", page + ""); //页数
                param.put("pageSize", "20");
                return param;
            }
        });
    }

    private void refreshCompleted() {
        // Only the flagged direction is finished, and its flag is reset so a later response does
        // not finish it again.
        if (isRefresh) {
            refreshView.refreshFinish(0);
            isRefresh = false;
        }
        if (isLoadMore) {
            refreshView.loadmoreFinish(0);
            isLoadMore = false;
        }
    }

    /**
     * 评论点赞
     */
    protected void upDataZan(final String cardId, final String commentId, final HashMap<String, Object> commentInfo) {
        // Praises a comment when commentId is non-null (type "1") and the topic otherwise (type
        // "0"); the server's data "1" means success. For a comment, the count goes up by one and
        // the row's praise map is marked "isMy" "1", so the redraw shows the praised icon and
        // binds the cancel action.
        requestFactory.raiseRequest(getActivity(), new BaseDataTask() {
            @Override
            public void onResponse(ShsResult shs) {
                if (shs.isRet()) {
                    String getData = (String) shs.getData();
                    if ("1".equals(getData)) {
                        if (commentId != null) {
                            String data = (String) commentInfo.get("praiseCount");
                            commentInfo.put("praiseCount", (Integer.parseInt(data) + 1) + "");
                            HashMap<String, String> praiseInfo;
                            Object obj = commentInfo.get("praise");
                            if (obj instanceof HashMap) {
                                praiseInfo = (HashMap<String, String>) obj;
                            } else {
                                praiseInfo = new HashMap<String, String>();
                            }
                            if (praiseInfo != null) {
                                praiseInfo.put("isMy", "1");
                                praiseInfo.put("names", "");
                            }
                            commentInfo.put("praise", praiseInfo);
                            adapter.notifyDataSetChanged();
                        } else {
                            String praiseCount = (String) infoDetail.get("praiseCount");
                            // Topic case: only the header count text and infoDetail change;
                            // notifyData is not called here.
                            headPraiseC.setText((Integer.parseInt(praiseCount) + 1) + "");
                            infoDetail.put("praiseCount", (Integer.parseInt(praiseCount) + 1) + "");
                        }
                    }
                }
            }

            @Override
            public String getUrl() {
                return ConstantsValue.UPDATA_PRAISE;
            }

            @Override
            public Map<String, ? extends Object> getParam() {
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("topicId", cardId);
                if (commentId != null) {
                    param.put("topicDiscussId", commentId);
                    param.put("type", "1");
                } else {
                    param.put("type", "0");
                }
                return param;
            }
        });
    }

    /**
     * Row view cache stored as the row's tag, so a recycled row skips the findViewById calls.
     */
    class Holder {
        CircleImageView ivHead;
        TextView name, hospital;
        TextView content, time, praiseCount;
        LinearLayout llPraise;
        ImageView ivPraise;
    }

    /**
     * Reads commentList by reference; rows are server maps of strings that getView reads as
     * String-to-Object maps.
     */
    class CommentAdapter extends BaseAdapter {
        private ArrayList<HashMap<String, String>> list;

        private CommentAdapter(ArrayList<HashMap<String, String>> list) {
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A new row is inflated only when no recycled view is offered; otherwise the Holder
            // stored in its tag is reused.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_comment_detail, null);
                holder = new Holder();
                holder.ivHead = (CircleImageView) convertView.findViewById(R.id.comment_head);
                holder.llPraise = (LinearLayout) convertView.findViewById(R.id.ll_comment_praise);
                holder.name = (TextView) convertView.findViewById(R.id.comment_name);
                holder.hospital = (TextView) convertView.findViewById(R.id.comment_hospital);
                holder.content = (TextView) convertView.findViewById(R.id.comment_content);
                holder.time = (TextView) convertView.findViewById(R.id.comment_time);
                holder.praiseCount = (TextView) convertView.findViewById(R.id.comment_praiseCount);
                holder.ivPraise = (ImageView) convertView.findViewById(R.id.iv_zan);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            final HashMap<String, Object> commentInfo = (HashMap<String, Object>) getItem(position);
            final String id = (String) commentInfo.get("id");// 评论的id
            String sendName = (String) commentInfo.get("sendName");// 回复的名字
            boolean isSendName = true; // 是否回复
            // Only an exact empty "sendName" marks a plain comment; every other value is shown as
            // a reply target.
            if ("".equals(sendName)) {
                isSendName = false;
            }
            final String doctorId = (String) commentInfo.get("doctorId");
            // 设置评论数据
            ImageUtils.loadImageShortPath((String) commentInfo.get("portrait"), holder.ivHead);
            holder.name.setText((String) commentInfo.get("name"));
            holder.hospital.setText((String) commentInfo.get("hospital"));
            if (isSendName) {
                // Reply rows prefix the content with "回复" and the colored target name, rendered
                // through Html.fromHtml.
                holder.content.setText(
                        Html.fromHtml("回复  <font color='#3a5d8a'>" + sendName + ":</font> " + (String) commentInfo.get("content")));
            } else {
                holder.content.setText((String) commentInfo.get("content"));
            }
            holder.time.setText((String) commentInfo.get("time"));
            holder.praiseCount.setText((String) commentInfo.get("praiseCount"));
            boolean isPraised;
            HashMap<String, String> praisInfo = null;
            // "praise" can be a non-map, such as the "" that cancleZan stores, and that counts as
            // not praised.
            Object obj = commentInfo.get("praise");
            if (obj instanceof HashMap) {
                praisInfo = (HashMap<String, String>) commentInfo.get("praise");
            }
            if (praisInfo != null) {
                if ("1".equals(praisInfo.get("isMy"))) {
                    isPraised = true;
                } else {
                    isPraised = false;
                }
            } else {
                isPraised = false;
            }
            if (isPraised) {
                holder.ivPraise.setImageResource(R.drawable.has_praised);
            } else {
                holder.ivPraise.setImageResource(R.drawable.zan);
            }
            // Both the icon and the tap action are set on every bind, so a recycled row never
            // keeps the previous row's praise state: a praised row cancels and any other row
            // praises.
            if (isPraised) {
                holder.llPraise.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        cancleZan(dicussId, id, commentInfo);
                    }
                });
            } else {
                holder.llPraise.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        upDataZan(dicussId, id, commentInfo);
                    }
                });
            }
            // The avatar opens DoctorDetail only for rows whose "status" is "1", and adds "isSelf"
            // when the author is the logged-in doctor.
            holder.ivHead.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String status = (String) commentInfo.get("status");
                    if ("1".equals(status)) {
                        Intent intent = new Intent(getActivity(), DoctorDetail.class);
                        intent.putExtra("doctorId", doctorId);
                        if (BaseActivity.getDoctor(getActivity()).getId().equals(doctorId)) {
                            intent.putExtra("isSelf", true);
                        }
                        startActivity(intent);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Inflated without a parent, because it is attached through addHeaderView. The widths computed
     * at the end are used by initDataDicuss.
     */
    private void initHeaderView(LayoutInflater inflater) {
        headerView = inflater.inflate(R.layout.dicuss_card_details, null);
        headHead = (CircleImageView) headerView.findViewById(R.id.detail_head1);
        headName = (TextView) headerView.findViewById(R.id.detail_doctor_name);
        headHospital = (TextView) headerView.findViewById(R.id.detail_doctor_hospital);
        headContent = (TextView) headerView.findViewById(R.id.detail_content);
        headCommentC = (TextView) headerView.findViewById(R.id.detail_comment);
        headTime = (TextView) headerView.findViewById(R.id.detail_time);
        headPraiseC = (TextView) headerView.findViewById(R.id.detail_praise);
        headGv = (NoScrollGridView) headerView.findViewById(R.id.detail_gv_detail);
        llZan = (LinearLayout) headerView.findViewById(R.id.ll_zan_detail);
        ivPraise = (ImageView) headerView.findViewById(R.id.iv_circle_praise);
        jinghua = (ImageView) headerView.findViewById(R.id.iv_jinghua);
        tvTitle = (TextView) headerView.findViewById(R.id.circle_title1);
        tvPraiseName = (TextView) headerView.findViewById(R.id.tv_praise_name);
        tvGalance = (TextView) headerView.findViewById(R.id.tv_glance_over_count);
        llPraiseLine = (LinearLayout)headerView.findViewById(R.id.ll_praise_line);
        ivExpertGroup = (ImageView)headerView.findViewById(R.id.iv_expert_group);
        winWidth = DensityUtil.getWindowWidth(getActivity());
        tenWidth = DensityUtil.dip2px(getActivity(), 10.0F);
    }

    /**
     * 展示数据
     */
    private void notifyData() {
        // Redraws the header from infoDetail. It runs after the detail response and after each
        // successful topic praise or cancel, so the praise icon and the llZan action always follow
        // the latest "isMy".
        boolean isEssence;
        Object essenceObj = infoDetail.get("essence");
        // Only a real Boolean counts; a string "true" still hides the marker.
        if (essenceObj instanceof Boolean) {
            isEssence = ((Boolean) essenceObj);
        } else {
            isEssence = false;
        }
        jinghua.setVisibility(isEssence ? View.VISIBLE : View.GONE);
        String type = (String) infoDetail.get("type");
        // 设置标题
        if (listener != null) {
            // The host receives the topic's "type" string to pick its title.
            listener.titleSelect(type);
        }
        boolean isPraised;
        HashMap<String, String> praisInfo = null;
        Object praiseObj = infoDetail.get("praise");
        if (praiseObj instanceof HashMap) {
            praisInfo = (HashMap<String, String>) infoDetail.get("praise");
        }
        String subclassType = (String) infoDetail.get("subclassType");
        String title = (String) infoDetail.get("title");
        // subclassType "4" shows the plain title. Other values go through getSpanString, which
        // adds an icon only for "1", "2" and "3".
        if("4".equals(subclassType)){
            tvTitle.setText(title);
        }else{
            SpannableString spannable = getSpanString(title, subclassType);
            tvTitle.setText(spannable);
        }
        // With a praise map, more than 4 praises shows the names followed by the total. Example:
        // names "A,B,C,D" with count 6 shows "A,B,C,D等6人"; a count of 4 or less shows the names
        // alone.
        if (praisInfo != null) {
            if ("1".equals(praisInfo.get("isMy"))) {
                isPraised = true;
            } else {
                isPraised = false;
            }
            String praiseName = praisInfo.get("names");
            String praiseCount = (String) infoDetail.get("praiseCount");
            if (!TextUtils.isEmpty(praiseCount)) {
                count = Integer.parseInt(praiseCount);
            }
            if(count> 4){
                tvPraiseName.setText(new StringBuilder(String.valueOf(praiseName)).append("等").append(count).append("人").toString());
            }else{
                tvPraiseName.setText(praiseName);
            }
        } else {
            // The browse text set here is overwritten a few lines below by the browseNum value.
            isPraised = false;
            tvPraiseName.setText("");
            tvGalance.setText("浏览0次");
        }
        // The praise-name line is hidden when the count is 0.
        if(count ==0){
            llPraiseLine.setVisibility(View.GONE);
        }else{
            llPraiseLine.setVisibility(View.VISIBLE);
        }
        if (isPraised) {
            ivPraise.setImageResource(R.drawable.has_praised);
        } else {
            ivPraise.setImageResource(R.drawable.zan);
        }
        String galanceCountStr = (String) infoDetail.get("browseNum");
        int galanceCount = 0;
        // A missing or empty browseNum shows as 0.
        if(!TextUtils.isEmpty(galanceCountStr)){
            galanceCount = Integer.parseInt(galanceCountStr);
        }
        tvGalance.setText("浏览"+galanceCount+"次");
        // Fills the basic header fields and returns the full-size URLs; a grid tap opens them at
        // the tapped position.
        final ArrayList<String> imageBigUrls = initDataDicuss(headHead, headName, headHospital, headContent, headTime,
                headGv);
        headGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MethodUtils.imageBrower(getActivity(), position, imageBigUrls);
            }
        });
        String isName = (String) infoDetail.get("isName");
        // When isName is "1", the avatar tap does nothing.
        if ("1".equals(isName)) {
            headHead.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
        } else {
            // Avatar tap: if the author id appears in the comma-separated strId,
            // CustomerServiceActivity opens; an empty strId does nothing; otherwise DoctorDetail
            // opens, with "isSelf" for the logged-in doctor.
            headHead.setOnClickListener(new View.OnClickListener() {
                private String[] leavesArrs;

                @Override
                public void onClick(View v) {
                    String doctorId = (String) infoDetail.get("doctorId");
                    String s = (String) infoDetail.get("status");
                    if (!TextUtils.isEmpty(strId)) {
                        leavesArrs = strId.split(",");
                    }
                    boolean isLeavse = false;
                    for (int i = 0; leavesArrs != null && i < leavesArrs.length; i++) {
                        if (!TextUtils.isEmpty(doctorId) && doctorId.equals(leavesArrs[i])) {
                            isLeavse = true;
                            break;
                        }
                    }
                    if (isLeavse) {
                        startActivity(new Intent().setClass(getActivity(),CustomerServiceActivity.class));
                    }else if(TextUtils.isEmpty(strId)){
                        //这里什么都不做
                        System.out.println();
                    }else{
                        Intent intent = new Intent(getActivity(), DoctorDetail.class);
                        intent.putExtra("doctorId", doctorId);
                        if (BaseActivity.getDoctor(getActivity()).getId().equals(doctorId)) {
                            intent.putExtra("isSelf", true);
                        }
                        startActivity(intent);
                    }
                }
            });
        }
        // The count field is read when the click happens, and the praise handlers use it to decide
        // how the name list is trimmed.
        if (isPraised) {
            llZan.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String id = (String) infoDetail.get("id");
                    cancleZan(id, count);
                }
            });
        } else {
            llZan.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String id = (String) infoDetail.get("id");
                    upDataZan(id, count);
                }
            });
        }
    }

    /**
     * 设置详情数据
     */
    private ArrayList<String> initDataDicuss(CircleImageView headHead, TextView headName, TextView headHospital,
            TextView headContent, TextView headTime, NoScrollGridView headGv) {
        // isName empty sets only the name, "0" shows name, portrait, hospital and the expert
        // badge, and any other value shows an anonymous user with a default avatar. dicussId is
        // refreshed from infoDetail here as well.
        String type = (String) infoDetail.get("isName");
        dicussId = (String) infoDetail.get("id");
        boolean isExport;
        if("1".equals(infoDetail.get("expert"))){
            isExport = true;
        }else{
            isExport = false;
        }
        headTime.setText((String) infoDetail.get("time"));
        ArrayList<String> imageBigUrls = MethodUtils.getArrFromString((String) infoDetail.get("imageBigUrls"));
        int viewWidth;
        ArrayList<String> imageThumUrls = MethodUtils.getArrFromString((String) infoDetail.get("imageThumUrls"));
        // 设置GridView
        if (imageThumUrls.size() == 1 || imageThumUrls.size() == 4|| imageThumUrls.size() == 2) {
            viewWidth = (int)((winWidth - tenWidth * 2.5) / 2);
        } else {
            viewWidth = (winWidth - tenWidth * 3) / 3;
        }
        headGv.setColumnWidth(viewWidth);
        if (TextUtils.isEmpty(type)) {
            headName.setText((String) infoDetail.get("name"));
        } else {
            if ("0".equals(type)) {
                headName.setText((String) infoDetail.get("name"));
                ImageUtils.loadImageShortPath((String) infoDetail.get("portrait"), headHead,
                        R.drawable.defalut_male_head);
                headHospital.setText((String) infoDetail.get("hospital"));
                if(isExport){
                    ivExpertGroup.setVisibility(View.VISIBLE);
                }else{
                    ivExpertGroup.setVisibility(View.GONE);
                }
            } else {
                headName.setText("匿名用户");
                ImageUtils.loadImage(headHead, "", R.drawable.defalut_male_head);
                headHospital.setText("");
                ivExpertGroup.setVisibility(View.GONE);
            }
        }
        headContent.setText((String) infoDetail.get("content"));
        headCommentC.setText((String) infoDetail.get("discussCount"));
        headPraiseC.setText((String) infoDetail.get("praiseCount"));
        // The grid adapter receives the thumbnail URLs and the computed column width.
        NoScrollGridAdapter adapter = new NoScrollGridAdapter(getActivity(), imageThumUrls,viewWidth);
        headGv.setAdapter(adapter);
        return imageBigUrls;
    }

    /**
     * 获取详情数据
     */
    private void upDataContent() {
        // On success, the detail response replaces every topic field and redraws the header.
        requestFactory.raiseRequest(getActivity(), new BaseDataTask() {

            @Override
            public String getUrl() {
                return ConstantsValue.GET_DICUSS_CONTENT;
            }

            @Override
            public void onResponse(ShsResult shs) {
                if (shs.isRet()) {
                    HashMap<String, String> infoGet = (HashMap<String, String>) shs.getData();
                    // Clearing and refilling keeps the same map object, so the handlers that read
                    // infoDetail see the new values.
                    infoDetail.clear();
                    infoDetail.putAll(infoGet);
                    notifyData();
                    initDataDicuss(headHead, headName, headHospital, headContent, headTime, headGv);
                }
            }

            @Override
            public Map<String, ? extends Object> getParam() {
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("id", dicussId);
                return param;
            }
        });
    }

    /**
     * Cancels a comment praise (type "1") or the topic praise (type "0"). For a comment, the count
     * drops by one and "praise" becomes "", which getView reads as not praised.
     */
    private void cancleZan(final String dicussId, final String commentId, final HashMap<String, Object> commentInfo) {
        requestFactory.raiseRequest(getActivity(), new BaseDataTask() {
            @Override
            public void onResponse(ShsResult shs) {
                if (shs.isRet()) {
                    String getData = (String) shs.getData();
                    if ("1".equals(getData)) {
                        if (commentId != null) {
                            String data = (String) commentInfo.get("praiseCount");
                            commentInfo.put("praiseCount", (Integer.parseInt(data) - 1) + "");
                            HashMap<String, String> praiseInfo;
                            Object obj = commentInfo.get("praise");
                            if (obj instanceof HashMap) {
                                praiseInfo = (HashMap<String, String>) obj;
                            } else {
                                praiseInfo = new HashMap<String, String>();
                            }
                            praiseInfo.put("isMy", "0");
                            commentInfo.put("praise", "");
                            adapter.notifyDataSetChanged();
                        } else {
                            String praiseCount = (String) infoDetail.get("praiseCount");
                            headPraiseC.setText((Integer.parseInt(praiseCount) - 1) + "");
                            infoDetail.put("praiseCount", (Integer.parseInt(praiseCount) - 1) + "");
                        }
                    }
                }
            }

            @Override
            public String getUrl() {
                return ConstantsValue.CANCLE_PRAISE;
            }

            @Override
            public Map<String, ? extends Object> getParam() {
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("topicId", dicussId);
                if (commentId != null) {
                    param.put("topicDiscussId", commentId);
                    param.put("type", "1");
                } else {
                    param.put("type", "0");
                }
                return param;
            }
        });
    }

    /**
     * Topic praise: on success the count rises by one, "isMy" becomes "1", and the current
     * doctor's name is put first in "names" before the header is redrawn. praiseTotal is the count
     * from before the praise, and at 4 or more it lets deleteItem trim the list.
     */
    protected void upDataZan(final String cardId, final int praiseTotal) {
        requestFactory.raiseRequest(getActivity(), new BaseDataTask() {

            @Override
            public void onResponse(ShsResult shs) {
                if (shs.isRet()) {
                    String success = (String) shs.getData();
                    if ("1".equals(success)) {
                        String data = (String) infoDetail.get("praiseCount");
                        infoDetail.put("praiseCount", (Integer.parseInt(data) + 1) + "");
                        HashMap<String, String> praiseInfo;
                        Object obj = infoDetail.get("praise");
                        if (obj instanceof HashMap) {
                            praiseInfo = (HashMap<String, String>) obj;
                        } else {
                            praiseInfo = new HashMap<String, String>();
                        }
                        if (praiseInfo != null) {
                            praiseInfo.put("isMy", "1");
                            String nameStr = praiseInfo.get("names");
                            String[] names;
                            // An empty or missing "names" gives an empty array, so the new list
                            // holds only the current doctor.
                            if(TextUtils.isEmpty(nameStr)){
                                names = new String[]{};
                            }else{
                                names = nameStr.split(",");//获取原来的名字列表
                            }
                            if(praiseTotal >= 4){
                                String newNames = deleteItem(names, true);
                                praiseInfo.put("names", newNames);
                            }else{
                                String newNames = deleteItem(names, false);
                                praiseInfo.put("names", newNames);
                            }
                        }
                        infoDetail.put("praise", praiseInfo);
                        notifyData();
                    }
                }
            }

            @Override
            public String getUrl() {
                return ConstantsValue.UPDATA_PRAISE;
            }

            @Override
            public Map<String, ? extends Object> getParam() {
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("topicId", cardId);
                param.put("type", "0");
                return param;
            }
        });
    }
    /**
     * 当个人点赞后,加上自己的名字,并删掉之前的最后一个人
     * @param dropLast 是否删除最后一个
     */
    public String deleteItem(String[] arr,boolean dropLast){
        // Prepends the current doctor's name and joins the names with commas. The last name is
        // dropped only when dropLast is set and exactly 4 names came in. Example: "A,B,C,D" with
        // dropLast gives "Me,A,B,C", "A,B" gives "Me,A,B", and an empty array gives "Me".
        ArrayList<String> list = new ArrayList<String>();
        if(arr.length != 0){
            for (int i = 0; i < arr.length; i++) {
                list.add(arr[i]);
            }
            if(dropLast){
                if(arr.length == 4){
                    list.remove(arr.length-1);//删除最后一个
                }
            }
        }
        list.add(0,BaseActivity.getDoctor(getActivity()).getName());
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            buffer.append(list.get(i));
            if(i < list.size()-1) buffer.append(",");
        }
        return buffer.toString();
    }

    /**
     * 删除点赞name
     */
    protected String cancelItem(String[] arr){
        // Removes every name equal to the current doctor's and joins the rest with commas.
        // Example: "Me,A,B" gives "A,B", and an empty array gives "".
        ArrayList<String> list = new ArrayList<String>();
        if(arr.length != 0){
            for (int i = 0; i < arr.length; i++) {
                if(!arr[i].equals(BaseActivity.getDoctor(getActivity()).getName())){
                    list.add(arr[i]);
                }
            }
        }
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            buffer.append(list.get(i));
            if(i < list.size()-1) buffer.append(",");
        }
        return buffer.toString();
    }

    /**
     * Topic unpraise: on success the count drops by one, "isMy" becomes "0", the current doctor's
     * name is removed from "names" and the header is redrawn, which rebinds llZan to praise.
     */
    private void cancleZan(final String id, final int praiseTotal) {
        requestFactory.raiseRequest(getActivity(), new BaseDataTask() {
            @Override
            public void onResponse(ShsResult shs) {
                if (shs.isRet()) {
                    String success = (String) shs.getData();
                    if ("1".equals(success)) {
                        String data = (String) infoDetail.get("praiseCount");
                        infoDetail.put("praiseCount", (Integer.parseInt(data) - 1) + "");
                        HashMap<String, String> praiseInfo;
                        Object obj = infoDetail.get("praise");
                        if (obj instanceof HashMap) {
                            praiseInfo = (HashMap<String, String>) obj;
                        } else {
                            praiseInfo = new HashMap<String, String>();
                        }
                        if (praiseInfo != null) {
                            praiseInfo.put("isMy", "0");
                            // A praise map with no "names" gives an empty list, as when praising.
                            String nameStr = praiseInfo.get("names");
                            String[] names = TextUtils.isEmpty(nameStr) ? new String[]{} : nameStr.split(",");//获取原来的名字列表
                            String newNames = cancelItem(names);//取消点赞
                            praiseInfo.put("names", newNames);
                        }
                        infoDetail.put("praise", praiseInfo);
                        notifyData();
                    }
                }
            }

            @Override
            public String getUrl() {
                return ConstantsValue.CANCLE_PRAISE;
            }

            @Override
            public Map<String, ? extends Object> getParam() {
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("topicId", id);
                param.put("type", "0");
                return param;
            }
        });
    }

    /**
     * Implemented by the host activity; notifyData passes it the topic's "type".
     */
    public interface OnTitleSelectListener {
        public void titleSelect(String title);
    }

    /**
     * 获取拼接后的spanString
     */
    private SpannableString getSpanString(String title,String stype){
        // Subclass types "1", "2" and "3" pick an icon; any other value returns the title
        // unchanged.
        Drawable drawable = null;
        Resources resources = getActivity().getResources();
        if("1".equals(stype)){
            drawable = resources.getDrawable(R.drawable.circle_share);
        }else if("2".equals(stype)){
            drawable = resources.getDrawable(R.drawable.circle_help);
        }else if("3".equals(stype)){
            drawable = resources.getDrawable(R.drawable.circle_dicuss);
        }
        if (drawable == null) {
            return new SpannableString(title);
        }
        // An ImageSpan needs drawable bounds to draw, so the intrinsic size is used.
        drawable.setBounds(0,0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
        // The span covers the 7 characters of "[smile]", so the icon replaces that placeholder and
        // the two spaces separate it from the title.
        SpannableString spannable = new SpannableString("[smile]  "+title.toString());

        ImageSpan span = new ImageSpan(drawable,ImageSpan.ALIGN_BASELINE);
        spannable.setSpan(span,0,"[smile]".length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
