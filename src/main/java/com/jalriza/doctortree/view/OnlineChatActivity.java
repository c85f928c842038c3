/*
 * Hosts a RongIM conversation fragment for one of four chat kinds chosen by FromType in the
 * intent's "data" map: private consultation, group triage, triage doctor or customer service.
 * onCreate calls initData before super.onCreate to read the intent, then initView sets the title
 * and calls enterFragment. enterFragment connects to IM if needed, places the fragment in
 * rc_content, fills its arguments and installs a ChatListen through initChatFragment. That
 * listener loads paged history from the server and turns each row into a UIMessage with
 * getMessage, puts a JSON extra on outgoing content, and uploads each sent message. The page
 * counter, tId, currentChatType, userInfo and oppositeInfo are shared by all these steps.
 */
package com.jalriza.doctortree.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.sea_monster.core.resource.ResourceManager;
import com.sea_monster.core.resource.model.Resource;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.controller.AppEngine;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.data.HttpRequestUtils;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.service.RongYDataService;
import com.jalriza.doctortree.utils.Base64Utils;
import com.jalriza.doctortree.utils.FileUtils;
import com.jalriza.doctortree.utils.ImageUtils;
import com.jalriza.doctortree.utils.JsonParser;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.utils.ProgressDialogUtils;
import com.jalriza.doctortree.widget.CNavigationBar;
import com.jalriza.widgets.DialogUtils;

import io.rong.imkit.RCloudContext;
import io.rong.imkit.Res;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ActionBaseFrament;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.model.UIUserInfo;
import io.rong.imkit.utils.BitmapUtils;
import io.rong.imlib.RongIMClient;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Description:在线咨询页面
 */
public class OnlineChatActivity extends BaseActivity {

    /**
     * Object names that getMessage compares with a history row's classname to pick how to rebuild
     * the content; a row with any other name yields null.
     */
    public static final String ImgMsg = "RC:ImgMsg";
    public static final String VcMsg = "RC:VcMsg";
    public static final String ImgTxtMsg = "RC:ImgTextMsg";
    public static final String TxtMsg = "RC:TxtMsg";
    private CNavigationBar cnb_titlebar;
    private String pUserId;//plus用户id
    private String docIds;//分诊医生IDS
    private String patientName;//患者姓名
    private String patientId;//患者id

    /**
     * The fragment built by the latest enterFragment call; it is reset to null at the start of
     * each call.
     */
    private Fragment fragment;
    /**
     * Starts as the "oppositeId" value from the data map and is used for the default conversation
     * URI; enterFragment then overwrites it with the URI's targetId query parameter.
     */
    private String opposite_id = "";//对方id

    private String flag;//是否来自群聊
    /**
     * Non-null only once enterFragment has placed a ConversationFragment; onRefresh, setMessageTip
     * and the history and send callbacks all go through it.
     */
    private ConversationFragment chatFragment;
    /**
     * One-based history page. It advances only when a fetch returns a non-empty list, so after the
     * first full load of 10 rows it is 2 and onRefresh stops triggering refreshes.
     */
    private AtomicInteger page = new AtomicInteger(1);
    /**
     * Rows requested per history page; it fills the last slot of the Get_Rong_History format.
     */
    private int pageSize = 10;


    /**
     * Created in initData; setMessageTip uses it to hide the tip after a delay.
     */
    private Handler handler;
    /**
     * Remaining follow-up count shown in the tip; no tip appears unless it is above zero.
     */
    private int surplus = 0;

    /**
     * Conversation key from the data map. It is used in the history URL, the fragment arguments,
     * the outgoing JSON extra, the upload parameters and the Join_Meet URL.
     */
    private String tId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData runs before super.onCreate so the intent fields and the default conversation
        // URI are ready before the base class and the layout are set up. Exceptions are only
        // printed, so a throw skips every step after it.
        try {
            initData();
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_online_chat);
            initView();
            AppEngine.addChatActivity(this);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * The current user's info, looked up by getDoctor().getId() in enterFragment; the upload sends
     * its id as fromUserId.
     */
    private RongIMClient.UserInfo userInfo = null;
    /**
     * The chat partner's info. When the provider has no entry, enterFragment puts a placeholder
     * with empty name and portrait here, so later getName and getUserId calls get a value.
     */
    private RongIMClient.UserInfo oppositeInfo = null;


    @Override
    public void onReturn() {
        super.onReturn();
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            if (getIntent().hasExtra("group"))
                flag = getIntent().getStringExtra("group");
            // Asks listeners to update unread counts: the private action for FromType 1, 3 and 4,
            // the group action for 2, and nothing for any other value.
            switch (FromType) {
                case 1:
                case 3:
                case 4: {
                    Intent intent = new Intent(
                            "Private_UnReadCount_Action");
                    sendBroadcast(intent);
                }
                break;
                case 2: {
                    Intent intent = new Intent(
                            "Group_UnReadCount_Action");
                    sendBroadcast(intent);
                }
                break;
                default:

                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Defaults to 1 when the data map has no FromType. It also decides currentChatType, the title,
     * the picType argument and the conversation type of rebuilt messages.
     */
    private int FromType = 1;//1为个人  2为群聊  3为分诊医生 4客服


    /**
     * When 1, the next send first calls Join_Meet; after that succeeds it is reset to -1, so only
     * one message takes this path.
     */
    private int subjoinFromType = -1;//1为追加诊断前的追问


    public void install(String mName) {
        setName(mName);
    }

    void setName(String name) {

    }

    /**
     * All values come from the "data" HashMap extra with defaults. A non-numeric FromType or
     * subjoinFromType makes Integer.valueOf throw, and the catch leaves every later field at its
     * initial value.
     */
    public void initData() {
        try {
            handler = new Handler();
            data = (HashMap<String, Object>) getIntent().getSerializableExtra("data");
            FromType = Integer.valueOf(MethodUtils.getValueFormMap("FromType", "1", data));
            subjoinFromType = Integer.valueOf(MethodUtils.getValueFormMap("subjoinFromType", "-1", data));//判断是否是追加诊断前的追问

            opposite_id = MethodUtils.getValueFormMap("oppositeId", "", data);
            tId = MethodUtils.getValueFormMap("tId", "", data);

            patientId = MethodUtils.getValueFormMap("patientId", "", data);
            patientName = MethodUtils.getValueFormMap("name", "", data);

            Uri uri = getIntent().getData();
            if (uri == null) {
                getIntent().setData(
                        Uri.parse("rong://" + getApplicationInfo().packageName)
                                .buildUpon()
                                .appendPath("conversation")
                                .appendPath("private")
                                .appendQueryParameter("targetId", opposite_id) //基于targetId进行参数封装
                                .build());
            }

            // docIds and pUserId are only combined in enterFragment when both are present.
            if (getIntent().hasExtra("docIds"))
                docIds = getIntent().getStringExtra("docIds");
            if (getIntent().hasExtra("pUserId"))
                pUserId = getIntent().getStringExtra("pUserId");

            // Maps FromType to the server chat type code: 2 gives "1", 3 gives "2", 4 gives "3",
            // and 1 or any unknown value gives the private code "0".
            if (FromType == 2) {
                currentChatType = ChatType_Group;
            } else if (FromType == 3) {
                currentChatType = ChatType_Doctor;
            } else if (FromType == 4) {
                currentChatType = ChatType_Customer_Services;
            } else {
                currentChatType = ChatType_Private;
            }

            // isDocChat adds the isclinic argument; isBackIssue adds the back-issue arguments with
            // tId.
            isDocChat = getIntent().getBooleanExtra("isDocChat", false);
            isBackIssue = getIntent().getBooleanExtra("isbackissue", false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initView() {
        cnb_titlebar = (CNavigationBar) findViewById(R.id.cnb_titlebar);
        // FromType 3 keeps the layout's title here. enterFragment may later replace the title with
        // the partner's name.
        switch (FromType) {
            case 1:
                cnb_titlebar.setCenterText("在线咨询");
                break;
            case 2:
                cnb_titlebar.setCenterText("免费分诊/导诊");
                break;
            case 4:
                cnb_titlebar.setCenterText("客服");
                break;
            default:
                break;
        }

        // Only customer service gets a right button. It opens a confirm dialog whose positive
        // button calls toCall; the negative listener is null.
        if (FromType == 4) {
            cnb_titlebar.setRightText(getResources().getString(R.string.customer_title_info));
            cnb_titlebar.setOnItemclickListner(4, 2, new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DialogUtils.showDialog(OnlineChatActivity.this,
                            getResources().getString(R.string.customer_title_info)
                            , getResources().getString(R.string.customer_title_hide)
                            , getResources().getString(R.string.customer_dialog_hide_ok)
                            , getResources().getString(R.string.customer_dialog_hide_no), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    toCall();
                                }
                            }, null);
                }
            });
        } else {
            cnb_titlebar.setRightDisable();
        }


        enterFragment(getIntent());
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and does not place the call, so
     * no call permission is needed.
     */
    private void toCall() {
        // 开启系统拨号器

        Intent intent = new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + ConstantsValue.CUSTOMER_SERVISE_PHONE));
        startActivity(intent);
    }

    public void setChatInfo() {

    }

    /**
     * Replaces the stored intent so getIntent returns the new one, then rebuilds the fragment.
     * initData does not run again, so FromType, tId and the other map fields keep their values
     * from onCreate; only the URI's targetId is taken anew.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        enterFragment(intent);
    }

    /**
     * Both buttons share one listener that only dismisses the dialog.
     */
    public void showPayDialog() {
        DialogInterface.OnClickListener listen = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        DialogUtils.showDialog(OnlineChatActivity.this, "", "您的咨询机会已经用完，想继续咨询医生，需支付服务费用", "去支付", "取消", listen, listen);
    }

    /**
     * Order matters: connect to IM, pick and commit the fragment, fill its arguments from the URI,
     * resolve both users, install the chat listener, then set the title. Any exception is printed
     * and stops the remaining steps.
     */
    private void enterFragment(Intent intent) {

        try {
            loginRongY();
            fragment = null;

            // An explicit fragment class name in the extras takes precedence over the URI path.
            if (intent.getExtras() != null && intent.getExtras().containsKey("extra_fragment_content")) {
                String fragmentName = intent.getExtras().getString("extra_fragment_content");
                fragment = Fragment.instantiate(this, fragmentName);
            } else {
                String fragmentName = null;
                // Only a URI whose first path segment is "conversation" selects
                // ConversationFragment; a URI with no path segments throws here and the outer
                // catch ends the method.
                if (intent.getData() != null && intent.getData().getPathSegments().get(0).equals("conversation")) {
                    fragmentName = ConversationFragment.class.getCanonicalName();
                    fragment = Fragment.instantiate(this, fragmentName);
                }

            }

            if (fragment != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // commitAllowingStateLoss lets the replace go through even after the activity
                // state has been saved, as can happen in onNewIntent, but the change is not kept
                // if that state is later restored.
                transaction.replace(Res.getInstance(this).id("rc_content"), fragment);
                transaction.commitAllowingStateLoss();

            }


            if (intent.getData() != null) {
                String targetId = intent.getData().getQueryParameter("targetId");
                opposite_id = targetId;

                Bundle dataBundle = new Bundle();
                // Private, doctor and customer service chats look up the partner and use picType
                // "1"; group chats use "2". Only FromType 1 takes patientId and patientName from
                // the partner.
                if (FromType == 1 || FromType == 3 || FromType == 4) {
                    oppositeInfo = RCloudContext.getInstance().getGetUserInfoProvider().getUserInfo(targetId);
                    if (oppositeInfo != null && FromType == 1) {
                        patientId = oppositeInfo.getUserId();
                        patientName = oppositeInfo.getName();
                    }

                    dataBundle.putString("picType", "1");

                } else {
                    dataBundle.putString("picType", "2");
                }

                dataBundle.putString("patientId", patientId);
                dataBundle.putString("patientName", patientName);
                dataBundle.putString("tId", tId);

                // With docIds "7,8" and pUserId "9", idList becomes "7,8,9"; if either is empty,
                // idList is "".
                String ids = "";
                if (!TextUtils.isEmpty(docIds) && !TextUtils.isEmpty(pUserId)) {
                    ids = docIds + "," + pUserId;
                }

                dataBundle.putString("idList", ids);
                // Group chats and doctor chats are marked as clinic conversations.
                if (FromType == 2 || isDocChat) {
                    dataBundle.putBoolean("isclinic", true);//群聊标记
                }

                if (isBackIssue) {
                    dataBundle.putBoolean("isBackIssue", true);
                    dataBundle.putString("isBackIssueId", tId);
                }

                // The commit above is asynchronous, so the new fragment is not attached yet and
                // can still take arguments.
                fragment.setArguments(dataBundle);

                if (oppositeInfo == null) {
                    oppositeInfo = new RongIMClient.UserInfo(targetId, "", "");
                }
                // Looks up the current user by the doctor id. If it is null, the title step below
                // is skipped.
                userInfo = RCloudContext.getInstance()
                        .getGetUserInfoProvider()
                        .getUserInfo(getDoctor().getId());//我自己

            }

            setChatInfo();
            // A fragment of another type leaves chatFragment at its previous value.
            if (fragment instanceof ConversationFragment) {// 是否是聊天页面fragment
                chatFragment = (ConversationFragment) fragment;
            }
            initChatFragment();

            if (FromType == 1 || FromType == 3 || FromType == 4) {
                if (userInfo != null) {

                    // For customer service with an empty partner name, the title falls back to the
                    // stored "doc_name_info" or to "客服".
                    if ((FromType == 4) && TextUtils.isEmpty(oppositeInfo.getName())) {
                        cnb_titlebar.setCenterText((String) shared.get("doc_name_info", "客服"));
                    } else {
                        cnb_titlebar.setCenterText(oppositeInfo.getName());
                    }
                }
            } else {
                cnb_titlebar.setCenterText("免费分诊/导诊");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after onCreate has set chatFragment, so the first history load starts here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        onRefresh();
    }

    /**
     * Shows the remaining follow-up count. Two seconds later the tip gets a 2000 ms fade from full
     * to zero alpha and is set to GONE.
     */
    public void setMessageTip() {
        try {
            if (surplus > 0 && chatFragment.getMessage_text() != null) {
                chatFragment.getMessage_text().setVisibility(View.VISIBLE);
                chatFragment.getMessage_text().setText("你还有" + surplus + "次追问机会,请尽量描述清楚病情哦");
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        AlphaAnimation in = new AlphaAnimation(1f, 0f);
                        in.setDuration(2000);
                        chatFragment.getMessage_text().startAnimation(in);
                        chatFragment.getMessage_text().setVisibility(View.GONE);
                    }
                }, 2000);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes only while no page has loaded, so returning to the activity does not reload
     * history that is already shown.
     */
    public void onRefresh() {
        if (chatFragment != null && page.intValue() == 1)
            chatFragment.onRefresh(true);
    }

    /**
     * Does nothing without a ConversationFragment. Otherwise the listener links the fragment's
     * history, send and pre-send hooks to this activity's server calls.
     */
    public void initChatFragment() {
        if (chatFragment != null) {
            chatFragment.setCurrentListen(new ConversationFragment.ChatListen() {

                @Override
                public List<UIMessage> getHistoryMessage(boolean isFirst) {
                    List<UIMessage> messages = new ArrayList<UIMessage>();

                    try {
                        String url = String.format(ConstantsValue.Get_Rong_History, tId, page.intValue(), pageSize);
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("type", currentChatType);
                        String result = HttpRequestUtils.sendPost(url, params, BaseDataTask.getHeaders(OnlineChatActivity.this));

                        BaseDataTask task = new BaseDataTask() {

                            @Override
                            public String getUrl() {

                                return url;
                            }

                            @Override
                            public void onResponse(ShsResult shs) {

                            }

                            @Override
                            public Map<String, ? extends Object> getParam() {
                                return params;
                            }
                        };


                        ShsResult shsResult = requestFactory.response(result, task);
                        if (shsResult.isRet()) {
                            Object ob = shsResult.getData();
                            if (ob != null) {
                                // The response data must be a map with a "list" entry; any other
                                // shape throws or is skipped, and the empty list is returned.
                                Object listOb = ((HashMap<String, Object>) ob).get("list");
                                if (listOb instanceof List<?>) {
                                    @SuppressWarnings("unchecked")
                                    ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) listOb;
                                    if (list != null && list.size() > 0) {

                                        // The page advances before the rows are converted, so rows
                                        // that getMessage rejects still count toward the page.
                                        page.incrementAndGet();

                                        for (HashMap<String, Object> row : list) {
                                            UIMessage ms = getMessage(row);
                                            if (ms != null) {
                                                messages.add(ms);
                                            }

                                        }
                                        return messages;
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    return messages;
                }

                @Override
                public void sendPreMessage(UIMessage message, String plusId) {
                    if (message != null) {
                        RongIMClient.MessageContent content = message.getContent();

                        HashMap<String, Object> row = new HashMap<String, Object>();
                        row.put("UUID", UUID.randomUUID().toString());
                        row.put("sendTime", System.currentTimeMillis());
                        row.put("tId", tId);
                        if (!TextUtils.isEmpty(plusId)) {
                            row.put("appointFreeId", plusId);
                        }

                        String json = JsonParser.getJsonFromMap(row);


                        if (content instanceof TextMessage) {
                            TextMessage text = (TextMessage) content;
                            text.setExtra(json);

                        } else if (content instanceof ImageMessage) {
                            ImageMessage image = (ImageMessage) content;
                            image.setExtra(json);
                        } else if (content instanceof VoiceMessage) {
                            VoiceMessage voice = (VoiceMessage) content;
                            voice.setExtra(json);
                        }

                    }
                }


                @Override
                public void onCreateViewCompleted() {
                }

                @Override
                public void sendCallBack(boolean isSucces, UIMessage message) {
                    if (isSucces) {

                        requestFactory.raiseRequest(OnlineChatActivity.this, new BaseDataTask() {

                            @Override
                            public Map<String, ? extends Object> getParam() {
                                HashMap<String, Object> params = new HashMap<String, Object>();
                                try {

                                    params.put("type", currentChatType);
                                    params.put("tId", tId);
                                    params.put("targetType", String.valueOf(message.getConversationType().getValue()));
                                    params.put("messageId", String.valueOf(message.getMessageId()));
                                    params.put("classname", String.valueOf(message.getObjectName()));
                                    params.put("dateTime", String.valueOf(message.getSentTime()));

                                    RongIMClient.MessageContent cont = message.getContent();

                                    // Images send a 240x240 resized thumbnail as Base64 and the
                                    // remote URL string Base64-encoded from its bytes in the
                                    // platform default charset. Either one is left out when its
                                    // URI is null.
                                    if (cont instanceof ImageMessage) {
                                        ImageMessage im = (ImageMessage) cont;
                                        Uri thumUri = im.getThumUri();
                                        if (thumUri != null) {

                                            params.put("imageThum", Base64Utils.GetBase64Str(BitmapUtils.getResizedBitmap(
                                                    OnlineChatActivity.this, thumUri, 240, 240)));
                                        }

                                        Uri remoteUri = im.getRemoteUri();
                                        if (remoteUri != null) {
                                            String uPath = remoteUri.toString();
                                            uPath = Base64.encodeToString(uPath.getBytes(), Base64.DEFAULT);
                                            params.put("imageBigUrl", uPath);
                                        }


                                    } else if (cont instanceof VoiceMessage) {
                                        // Voice sends the file at the URI's path through
                                        // Base64Utils together with its duration; other types send
                                        // text content or the push content.
                                        VoiceMessage vm = (VoiceMessage) cont;
                                        Uri uri = vm.getUri();
                                        if (uri != null) {
                                            params.put("voice", Base64Utils.GetBase64Str(uri.getPath()));
                                        }

                                        params.put("voiceLenth", String.valueOf(vm.getDuration()));
                                    } else if (cont instanceof TextMessage) {
                                        TextMessage tm = (TextMessage) cont;
                                        params.put("content", String.valueOf(tm.getContent()));
                                    } else {
                                        params.put("content", cont.getPushContent());
                                    }

                                    // The extra attached in sendPreMessage is read back from the
                                    // same three content types; other types send an empty
                                    // extraStr.
                                    try {
                                        if (message.getContent() != null) {
                                            String json = "";
                                            RongIMClient.MessageContent content = message.getContent();
                                            if (content instanceof TextMessage) {
                                                TextMessage text = (TextMessage) content;
                                                json = text.getExtra();

                                            } else if (content instanceof ImageMessage) {
                                                ImageMessage image = (ImageMessage) content;
                                                json = image.getExtra();
                                            } else if (content instanceof VoiceMessage) {
                                                VoiceMessage voice = (VoiceMessage) content;
                                                json = voice.getExtra();
                                            }
                                            params.put("extraStr", json);
                                        }


                                        // If userInfo is null this throws inside the inner try, so
                                        // fromUserId and targetId are left out while the other
                                        // parameters are still sent.
                                        params.put("fromUserId", userInfo.getUserId());//发送放userid
                                        params.put("targetId", oppositeInfo.getUserId());//接收方

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                return params;
                            }

                            @Override
                            public String getUrl() {
                                return ConstantsValue.Get_Rong_Upload_Message;
                            }

                            @Override
                            public void onResponse(ShsResult re) {
                                // The upload result is only logged; failures are not retried.
                                Log.e("my", "上次结果：" + re.isRet() + "," + re.getErrmsg());
                            }
                        }, false);
                    }
                }


                @Override
                public boolean isOperatedAndSend(final UIMessage message) {

                    if (subjoinFromType == 1) {          //追问发送
                        requestFactory.raiseRequest(mActivity, new BaseDataTask() {

                            @Override
                            public void onResponse(ShsResult shs) {

                                if (shs.isRet()) {
                                    chatFragment.sendMesageRealize(message);
                                    subjoinFromType = -1;
                                    Intent intent = new Intent("UPDATE_DIAGNOSE_ACTION");
                                    sendBroadcast(intent);
                                }
                            }

                            @Override
                            public String getUrl() {
                                return String.format(ConstantsValue.Join_Meet, tId);
                            }
                        });
                        return true;
                    } else {
                        return false;
                    }
                }

                @Override
                public boolean isSendNew() {
                    return true;
                }
            });
        }
    }

    /**
     * Boxed flags set from intent extras in initData; both default to false.
     */
    private Boolean isDocChat = false;
    private Boolean isBackIssue = false;//是否是回访问诊


    // 将历史消息记录转换为UIMessage
    public UIMessage getMessage(HashMap<String, Object> row) {
        try {
            String className = MethodUtils.getValueFormMap("classname", "", row);

            // The timestamp is used only to make the rebuilt voice file name unique.
            String messId = System.currentTimeMillis() + "";
            String extraStr = MethodUtils.getValueFormMap("extraStr", System.currentTimeMillis() + "", row);

            UIMessage message = new UIMessage();
            RongIMClient.MessageContent mContent = null;

            if (TxtMsg.equals(className)) {
                String content = MethodUtils.getValueFormMap("content", "", row);
                message.setMessageCategory("message_category_text");
                TextMessage text = new TextMessage(content);
                text.setExtra(extraStr);
                mContent = text;
            } else if (ImgMsg.equals(className)) {
                // The thumbnail is rebuilt from Base64 into a uniquely named file. The row yields
                // content only if both the file write and the 240x240 resize succeed; otherwise
                // getMessage returns null for it.
                String imageThum = MethodUtils.getValueFormMap("imageThum", "", row);
                String imageP = FileUtils.getImageFilesPath(this);
                String imageTP = imageP + System.currentTimeMillis() + "_" + UUID.randomUUID().toString() + "_thum.jpg";

                String imageBig = MethodUtils.getValueFormMap("imageBigUrl", "", row);

                imageBig = ImageUtils.getImgUrl(imageBig);

                if (Base64Utils.GenerateFile(imageThum, imageTP)) {
                    Uri ltUrl = Uri.fromFile(new File(imageTP));
                    Bitmap bitmap = BitmapUtils.getResizedBitmap(this, ltUrl, 240, 240);
                    if (bitmap != null) {
                        // The bitmap is stored in ResourceManager under the file URI with
                        // ?thum=true added, and the ImageMessage points at that same key, so the
                        // thumbnail can be shown from memory.
                        Uri thumUri = ltUrl.buildUpon().appendQueryParameter("thum", "true").build();
                        ResourceManager.getInstance().put(new Resource(thumUri), bitmap);
                        ImageMessage im = ImageMessage.obtain(thumUri, Uri.parse(imageBig));
                        im.setExtra(extraStr);
                        mContent = im;
                        message.setMessageCategory("message_category_image");
                    }
                }
            } else if (VcMsg.equals(className)) {
                // Voice data is written to <millis>_<uuid>_arm in the voice folder. If the write
                // fails, mContent stays null and the row is dropped.
                String voice = MethodUtils.getValueFormMap("voice", "", row);
                String voiceP = FileUtils.getVoiceFilesPath(this) + messId + "_" + UUID.randomUUID().toString() + "_arm";
                if (Base64Utils.GenerateFile(voice, voiceP)) {

                    String voiceLenth = MethodUtils.getValueFormMap("voiceLenth", "", row);

                    // A missing or non-numeric voiceLenth gives 1; for example "" gives 1 and "12"
                    // gives 12.
                    int vL = 1;
                    try {
                        vL = Integer.valueOf(voiceLenth);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    VoiceMessage voiceM = VoiceMessage.obtain(Uri.fromFile(new File(voiceP)), vL);
                    voiceM.setExtra(extraStr);
                    mContent = voiceM;
                    message.setMessageCategory("message_category_voice");
                }
            } else if (ImgTxtMsg.equals(className)) {
                // Image-text content is itself a JSON object with title, content and imageUri
                // fields.
                HashMap<String, Object> conRow = JsonParser.getMapFromJson(MethodUtils.getValueFormMap("content", "", row));

                String title = MethodUtils.getValueFormMap("title", "", conRow);
                String content = MethodUtils.getValueFormMap("content", "", conRow);
                String imageUri = MethodUtils.getValueFormMap("imageUri", "", conRow);

                imageUri = ImageUtils.getImgUrl(imageUri);

                RichContentMessage rich = new RichContentMessage(title, content, imageUri);
                rich.setExtra(extraStr);
                mContent = rich;
                message.setMessageCategory("message_category_image_text");
            }


            if (mContent != null) {


                String fromUserId = MethodUtils.getValueFormMap("fromUserId", "", row);
                String targetId = MethodUtils.getValueFormMap("targetId", "", row);//接受id

                // When the provider does not know the sender, chatFragment fetches the user
                // asynchronously. The callback may run after this message has been returned and
                // shown.
                RongIMClient.UserInfo info = RCloudContext.getInstance().getGetUserInfoProvider().getUserInfo(fromUserId);

                if (info == null) {
                    try {

                        class MyGetUserInfoCallback implements ActionBaseFrament.GetUserInfoCallback {
                            public UIMessage message = null;

                            public MyGetUserInfoCallback(final UIMessage message) {
                                super();
                                this.message = message;
                            }

                            @Override
                            public void onSuccess(UIUserInfo user) {
                                if (user != null && message != null) {
                                    UIUserInfo uiUser = message.getUserInfo();
                                    if (uiUser != null) {
                                        uiUser.setUserId(user.getUserId());
                                        uiUser.setName(user.getName());
                                        uiUser.setPortraitUri(user.getPortraitUri());
                                    } else {
                                        uiUser = user;
                                    }

                                    String userId = user.getUserId();
                                    String name = user.getName();
                                    String uri = user.getPortraitUri();

                                    RongIMClient.UserInfo info = new RongIMClient.UserInfo(userId, name, uri);


                                    RongYDataService.addFriend(info);
                                    message.setUserInfo(uiUser);
                                }
                            }

                            @Override
                            public void onExist(Object object) {
                                Log.e("my", "onExist:" + object);

                            }

                            @Override
                            public void onError() {
                                Log.e("my", "onError:");
                            }
                        }
                        chatFragment.getUserInfo(fromUserId, new MyGetUserInfoCallback(message));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (info != null) {
                    try {
                        message.setUserInfo(new UIUserInfo(info));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // An empty fromUserId leaves the direction unset.
                if (!MethodUtils.isStringNull(fromUserId)) {
                    // The doctor id is turned into a string to compare with the row's text; a
                    // match marks the message as sent by this user, any other sender as received.
                    if (fromUserId.equals(String.valueOf(getDoctor().getId())))
                        message.setMessageDirection(RongIMClient.MessageDirection.SEND);
                    else
                        message.setMessageDirection(RongIMClient.MessageDirection.RECEIVE);
                }


                // A non-numeric messageId is skipped and the message keeps its default id.
                String mId = MethodUtils.getValueFormMap("messageId", "", row);
                if (!mId.equals("")) {

                    try {
                        message.setMessageId(Integer.valueOf(mId));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                message.setContent(mContent);
                message.setSending(false);

                if (info != null) {
                    try {

                        message.setUserInfo(new UIUserInfo(info));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Rebuilt messages use the same conversation type as the chat: private for
                // FromType 1, 3 and 4, group otherwise.
                if (FromType == 1 || FromType == 3 || FromType == 4) {
                    message.setConversationType(RongIMClient.ConversationType.PRIVATE);
                } else {
                    message.setConversationType(RongIMClient.ConversationType.GROUP);
                }


                // Every rebuilt message comes from stored history, so it is marked listened and
                // SENT and never shows as pending.
                RongIMClient.ReceivedStatus receivedStatus = new RongIMClient.ReceivedStatus(1, message.getMessageId());
                receivedStatus.setListened();
                message.setReceivedStatus(receivedStatus);
                message.setObjectName(className);
                message.setSentStatus(RongIMClient.SentStatus.SENT);

                try {
                    // A missing dateTime gives 0; a non-numeric one throws and leaves sentTime
                    // unset.
                    message.setSentTime(Long.valueOf(MethodUtils.getValueFormMap("dateTime", "0", row)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return message;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Codes sent as the "type" parameter for history and upload; initData maps FromType to one of
     * them.
     */
    private static final String ChatType_Private = "0";//私聊
    private static final String ChatType_Group = "1";//群聊
    private static final String ChatType_Doctor = "2";//分诊医生聊
    private static final String ChatType_Customer_Services = "3";//客服

    private String currentChatType = "";

    /**
     * Connects only when there is no RCloudContext instance or its connection status is anything
     * but 0, and only with a non-empty "rongToken" from shared storage. The progress dialog is
     * dismissed on either success or error.
     */
    public void loginRongY() {


        try {
            if (RCloudContext.getInstance() == null
                    || RCloudContext.getInstance().getCurrentConnStatus() != 0) {


                String token = (String) shared.get("rongToken", "");
                if (token != null && !token.equals("")) {
                    ProgressDialogUtils.showProgressDialog(this);

                    RongIM.connect(token, new RongIMClient.ConnectCallback() {


                        @Override
                        public void onSuccess(String s) {
                            ProgressDialogUtils.dismissProgressDialog();
                            Log.e("rong", "Login successfully.");
                        }

                        @Override
                        public void onError(RongIMClient.ConnectCallback.ErrorCode errorCode) {
                            ProgressDialogUtils.dismissProgressDialog();

                            Log.e("rong", "Login failed.");
                        }
                    });
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The intent's "data" extra, read in initData; getValueFormMap supplies a default for each key
     * it lacks.
     */
    private HashMap<String, Object> data;

}
