/*
 * Hosts an instant-messaging conversation screen for three chat modes: consultation, group triage
 * and designated doctor. onCreate first reads the launch intent into fields through initData.
 * initView then sets the title and calls enterFragment, which connects to the Rong IM client when
 * needed, installs the conversation fragment, passes it patient and id arguments and looks up both
 * users. initChatFragment registers a listener on that fragment. Before a send, the listener
 * stamps each message with a JSON extra holding a UUID, send time and tId. After a successful
 * send, it uploads a copy of the message to the server. The listener also loads server history
 * page by page, and getMessage rebuilds each history row as a UIMessage. The fields FromType, tId,
 * currentChatType, the page counter and the two user infos are shared by all of these steps.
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
 * Every callback below reads the activity's fields, so they must be filled by initData and
 * enterFragment before the fragment starts sending or paging.
 */
public class OnlineDicussChatActivity extends BaseActivity  {
	private CNavigationBar cnb_titlebar;
	private ConversationFragment chatFragment;
	// 融云聊天指令
	public static final String TxtMsg = "RC:TxtMsg";// 文本
	/**
	 * getMessage matches these values against the classname field of each history row to decide
	 * which message content to rebuild. The text value above is the first case checked.
	 */
	public static final String ImgMsg = "RC:ImgMsg";// 图片
	public static final String ImgTxtMsg = "RC:ImgTextMsg";// 图文
	public static final String VcMsg = "RC:VcMsg";// 语音
	// 聊天类型(0:私聊;1:群聊;2:指定医生)
	private static final String ChatType_Private = "0";// 私聊
	/**
	 * initData maps FromType 2 to the group value, FromType 3 to the doctor value and anything
	 * else to private. The chosen string is sent as the type parameter with both the upload
	 * request and the history request.
	 */
	private static final String ChatType_Group = "1";// 群聊
	private static final String ChatType_Doctor = "2";// 指定医生
	// 聊天室类型
	private String currentChatType = "";
	// 会话信息集合
	private HashMap<String, Object> data;
	// 会话的类型（1-咨询，2-群聊，3-指定）
	private int FromType = 1;
	// 加号申请的聊天类型（1-咨询，2-群聊）
	private int subjoinFromType=-1;
	// 会话Id
	private String tId = "";
	// 会话对方Id
	private String opposite_id = "";
	/**
	 * These start from the intent's data map. For FromType 1 or 3, enterFragment replaces them
	 * with the looked-up target user's id and name before passing them to the fragment.
	 */
	private String patientId;
	private String patientName;

	
	/**
	 * Taken from the "group" extra on each resume. Only the value "yes" makes onReturn also tear
	 * down the chat activity through AppEngine.
	 */
	private String flag;
	/**
	 * docIds and pUserId are joined into the fragment's idList argument only when both are
	 * non-empty.
	 */
	private String docIds;
	private String pUserId;
	private int surplus = 0;
	private Fragment fragment;
	/**
	 * Created in initData on the main thread and used only to delay the fade of the tip text.
	 */
	private Handler handler;
	// 分页
	private AtomicInteger page = new AtomicInteger(1);
	private int pageSize = 10;

	/**
	 * userInfo is the logged-in doctor and oppositeInfo is the chat target. enterFragment fills
	 * both, and the upload request reads their ids for fromUserId and targetId.
	 */
	private RongIMClient.UserInfo userInfo = null;
	private RongIMClient.UserInfo oppositeInfo = null;
	
	/**
	 * 是否需要提交诊断
	 */
	private Boolean isDocChat =false;

	/**
	 * initData runs before the base onCreate so that the intent's data URI and all mode fields
	 * exist before the layout is set and initView builds the fragment. Any exception is only
	 * printed, leaving the screen partly set up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			initData();
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_online_chat);
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When flag equals "yes", the chat activity is destroyed through AppEngine before the normal
	 * return handling.
	 */
	@Override
	public void onReturn() {
		if (flag != null && flag.equals("yes"))
			AppEngine.destroyChatActivity();
		super.onReturn();
	}

	/**
	 * Each resume broadcasts an unread-count refresh. FromType 1 and 3 send the private action,
	 * and FromType 2 sends the group action.
	 */
	@Override
	protected void onResume() {
		try {
			super.onResume();
			if (getIntent().hasExtra("group"))
				flag = getIntent().getStringExtra("group");
			switch (FromType) {
			case 1:
			case 3:
				Intent intent = new Intent("Private_UnReadCount_Action");
				sendBroadcast(intent);
				break;
			case 2:
				Intent intent2 = new Intent("Group_UnReadCount_Action");
				sendBroadcast(intent2);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 数据装配
	public void install(String mName) {
		setName(mName);
	}

	// 数据显示
	void setName(String name) {

	}

	// 初始化数据
	public void initData() {
		try {
			handler = new Handler();
			data = (HashMap<String, Object>) getIntent().getSerializableExtra(
					"data");
			FromType = Integer.valueOf(MethodUtils.getValueFormMap("FromType",
					"1", data));
			subjoinFromType = Integer.valueOf(MethodUtils.getValueFormMap("subjoinFromType",
					"-1", data));
			opposite_id = MethodUtils.getValueFormMap("oppositeId", "", data);
			tId = MethodUtils.getValueFormMap("tId", "", data);
			patientId = MethodUtils.getValueFormMap("patientId", "", data);
			patientName = MethodUtils.getValueFormMap("name", "", data);
			Uri uri = getIntent().getData();
			if (uri == null)
				getIntent().setData(
						Uri.parse("rong://" + getApplicationInfo().packageName)
								.buildUpon().appendPath("conversation")
								.appendPath("private")
								.appendQueryParameter("targetId", opposite_id)
								.build());
			if (getIntent().hasExtra("docIds"))
				docIds = getIntent().getStringExtra("docIds");
			if (getIntent().hasExtra("pUserId"))
				pUserId = getIntent().getStringExtra("pUserId");
			if (FromType == 2)
				currentChatType = ChatType_Group;
			else if (FromType == 3)
				currentChatType = ChatType_Doctor;
			else
				currentChatType = ChatType_Private;
			
			// When true, the fragment gets the same clinic arguments as a group chat, even in
			// private mode.
			isDocChat = getIntent().getBooleanExtra("isDocChat",false);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 初始化页面
	public void initView() {
		cnb_titlebar = (CNavigationBar) findViewById(R.id.cnb_titlebar);
		switch (FromType) {
		case 1:
			cnb_titlebar.setCenterText("在线咨询");
			break;
		case 2:
			cnb_titlebar.setCenterText("免费分诊/导诊");
			break;
		default:
			break;
		}
		enterFragment(getIntent());
	}

	// 设置聊天内容
	public void setChatInfo() {
	}

	/**
	 * The new intent replaces the stored one so later getIntent calls see it. initData is not
	 * rerun, so FromType, tId and the other mode fields keep the values from the first intent;
	 * only targetId and the users looked up from it are refreshed.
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
		DialogUtils.showDialog(this, "",
				"您的咨询机会已经用完，想继续咨询医生，需支付服务费用", "去支付", "取消", listen, listen);
	}

	/**
	 * Runs on creation and on every new intent. It checks the IM connection, swaps in a fresh
	 * fragment, fills its arguments, resolves both users, wires the listener and sets the title.
	 * Any failure along the way is caught and printed, and later steps are skipped.
	 */
	private void enterFragment(Intent intent) {
		try {
			loginRongY();
			// An explicit fragment class name in the extras wins over the data URI. Otherwise a
			// URI whose first path segment is "conversation" selects ConversationFragment. A URI
			// with no path segments throws from get(0), which is caught.
			fragment = null;
			if (intent.getExtras() != null
					&& intent.getExtras().containsKey("extra_fragment_content")) {
				String fragmentName = intent.getExtras().getString(
						"extra_fragment_content");
				fragment = Fragment.instantiate(this, fragmentName);
			} else if (intent.getData() != null
					&& intent.getData().getPathSegments().get(0)
							.equals("conversation")) {
				String fragmentName = ConversationFragment.class
						.getCanonicalName();
				fragment = Fragment.instantiate(this, fragmentName);
			}
			if (fragment != null) {
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				transaction.replace(
						Res.getInstance(this).id("rc_content"), fragment);
				// commitAllowingStateLoss lets the swap go through even if the activity state has
				// already been saved, as can happen when a new intent arrives.
				transaction.commitAllowingStateLoss();
			}
			if (intent.getData() != null) {
				String targetId = intent.getData().getQueryParameter(
						"targetId");
				opposite_id=targetId;
				Bundle dataBundle = new Bundle();
				// In private or designated-doctor mode, the patient fields become the target
				// user's id and name. This happens only when the info provider has that user.
				if(FromType==1||FromType==3){
					oppositeInfo = RCloudContext.getInstance()
							.getGetUserInfoProvider().getUserInfo(targetId);
					if (oppositeInfo != null) {
						patientId=oppositeInfo.getUserId();
						patientName=oppositeInfo.getName();
					}
				}
				dataBundle.putString("patientId", patientId);
				dataBundle.putString("patientName", patientName);
				// For example, docIds "12,34" and pUserId "7" give idList "12,34,7". If either
				// value is empty, idList is "".
				String ids = "";
				if (!TextUtils.isEmpty(docIds) && !TextUtils.isEmpty(pUserId))
					ids = docIds + "," + pUserId;
				dataBundle.putString("idList", ids);
				// Group chats and doctor chats also get the clinic flag and the tId under
				// isBackIssueId.
				if (FromType == 2||isDocChat) {
					dataBundle.putBoolean("isclinic", true);
					dataBundle.putString("isBackIssueId", tId);
				}
				fragment.setArguments(dataBundle);
				// A placeholder user with empty name and portrait keeps oppositeInfo non-null, so
				// the upload can still read its user id.
				if (oppositeInfo == null)
					oppositeInfo = new RongIMClient.UserInfo(targetId, "", "");
				// 获取登陆用户详细信息
				userInfo = RCloudContext.getInstance().getGetUserInfoProvider()
						.getUserInfo(getDoctor().getId());
			}
			setChatInfo();
			// The listener and paging are attached only when the fragment is a
			// ConversationFragment. initChatFragment does nothing while chatFragment is null.
			if (fragment instanceof ConversationFragment) {
				chatFragment = (ConversationFragment) fragment;
			}

			initChatFragment();
			// Group mode always shows the fixed triage title. The other modes show the target's
			// name, but only when the logged-in user's info was found.
			if (FromType != 1&&FromType!=3) {
				cnb_titlebar.setCenterText("免费分诊/导诊");
			} else {
				if (userInfo != null)
					cnb_titlebar
							.setCenterText(oppositeInfo.getName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each start asks the fragment to reload, and onRefresh limits this to the first page.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		onRefresh();
	}

	/**
	 * Shows the remaining follow-up count only when surplus is positive. After 2000 ms, a runnable
	 * starts a 2000 ms alpha fade from 1 to 0 and hides the text.
	 */
	public void setMessageTip() {
		try {
			if (surplus > 0) {
				if (chatFragment.getMessage_text() != null) {
					chatFragment.getMessage_text().setVisibility(View.VISIBLE);
					chatFragment.getMessage_text().setText(
							"你还有" + surplus + "次追问机会,请尽量描述清楚病情哦");
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							AlphaAnimation in = new AlphaAnimation(1, 0);
							in.setDuration(2000);
							chatFragment.getMessage_text().startAnimation(in);
							chatFragment.getMessage_text().setVisibility(
									View.GONE);
						}
					}, 2000);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 下拉刷新
	public void onRefresh() {
		if (chatFragment != null && page.intValue() == 1) {
			chatFragment.onRefresh(true);
		}
	}
	
	public void initChatFragment() {
		if (chatFragment != null) {
			chatFragment.setCurrentListen(new ConversationFragment.ChatListen() {
				// 加号申请时先加入会诊，成功后再发送消息
				@Override
				public boolean isOperatedAndSend(final UIMessage message) {
					boolean isSend = false;
					if(subjoinFromType==1){
						requestFactory.raiseRequest(mActivity,new BaseDataTask() {

							@Override
							public void onResponse(ShsResult shs) {
								if(shs.isRet()){
									chatFragment.sendMesageRealize(message);
									subjoinFromType=-1;
									Intent intent = new Intent("UPDATE_DIAGNOSE_ACTION");
									sendBroadcast(intent);	
								}
							}
							
							@Override
							public String getUrl() {
								return String.format(ConstantsValue.Join_Meet, tId);
							}
						} );
						isSend = true;
					}
					return isSend;
				}
				
				@Override
				public boolean isSendNew() {
					return true;
				}

				// 发送消息回调
				@Override
				public void sendCallBack(boolean isSuccessed,
						final UIMessage message) {
					if (isSuccessed) {
						requestFactory.raiseRequest(OnlineDicussChatActivity.this,
								new BaseDataTask() {

									@Override
									public void onResponse(ShsResult re) {
										Log.e("my", "上次结果：" + re.isRet()+","+re.getErrmsg());
									}

									@Override
									public String getUrl() {
										return ConstantsValue.Get_Rong_Upload_Message;
									}

									@SuppressWarnings("unchecked")
									@Override
									public Map<String, ? extends Object> getParam() {
										HashMap<String, Object> params = new HashMap<String, Object>();
										try {
											params.put("type", currentChatType);
											params.put("tId", tId);
											params.put("targetType",
													message.getConversationType()
															.getValue() + "");
											params.put("messageId",
													message.getMessageId() + "");
											params.put("classname",
													message.getObjectName() + "");
											params.put("dateTime",
													message.getSentTime() + "");
											RongIMClient.MessageContent cont = message
													.getContent();
											if (cont instanceof ImageMessage) {
												ImageMessage im = (ImageMessage) cont;
												Uri thumUri = im.getThumUri();
												if (thumUri != null) {

													params.put(
															"imageThum",
															Base64Utils
																	.GetBase64Str(BitmapUtils
																			.getResizedBitmap(
																					OnlineDicussChatActivity.this,
																					thumUri,
																					240,
																					240)));
												}

												Uri remoteUri = im.getRemoteUri();
												if (remoteUri != null) {
													String uPath = remoteUri
															.toString();
													uPath = Base64
															.encodeToString(
																	uPath.getBytes(),
																	Base64.DEFAULT);
													params.put("imageBigUrl",
															uPath);
												}
											} else if (cont instanceof VoiceMessage) {
												VoiceMessage vm = (VoiceMessage) cont;
												Uri uri = vm.getUri();
												if (uri != null)
													params.put("voice",
															Base64Utils
																	.GetBase64Str(uri
																			.getPath()));
												params.put("voiceLenth",
														vm.getDuration() + "");
											} else if (cont instanceof TextMessage) {
												TextMessage tm = (TextMessage) cont;
												params.put("content",
														tm.getContent() + "");
											} else {

												params.put("content",
														cont.getPushContent());
											}
											
											
											// The JSON extra stamped by sendPreMessage is
											// forwarded as extraStr, which is how it comes back in
											// history rows. Because of the inner catch, a failure
											// here still returns the parameters gathered so far.
											try{
												if (message.getContent() != null) {
													String json = "";
													RongIMClient.MessageContent content = message.getContent();
													if(content instanceof TextMessage){
														TextMessage text = (TextMessage) content;
														json = text.getExtra();
													}else if(content instanceof ImageMessage){
														ImageMessage image = (ImageMessage) content;
														json = image.getExtra();
													}else if(content instanceof VoiceMessage){
														VoiceMessage voice = (VoiceMessage) content;
														json = voice.getExtra();
													}
												params.put("extraStr", json);
												}
												params.put("fromUserId", userInfo.getUserId());
												params.put("targetId", oppositeInfo.getUserId());
												
											}catch(Exception e){
												e.printStackTrace();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}

										return params;
									}

								}, false);
					}
				}

				@Override
				public void receviceMessage(UIMessage message) {
				}

				// 分页获取历史记录
				@SuppressWarnings("unchecked")
				@Override
				public List<UIMessage> getHistoryMessage(boolean isFirst) {
					List<UIMessage> messages = new ArrayList<UIMessage>();
					try {
						String url = String.format(
								ConstantsValue.Get_Rong_History, tId,
								page.intValue(), pageSize);
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("type", currentChatType);
						String result = HttpRequestUtils.sendPost(
								url,
								params,
								BaseDataTask
										.getHeaders(OnlineDicussChatActivity.this));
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

						ShsResult shsResult = requestFactory.response(result,
								task);
						if (shsResult.isRet()) {
							Object ob = shsResult.getData();
							if (ob != null) {
								Object listOb = ((HashMap<String, Object>) ob)
										.get("list");
								if (listOb instanceof List) {
									List<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) listOb;
									if (list != null && list.size() > 0) {
										page.incrementAndGet();
										for (HashMap<String, Object> row : list) {
											UIMessage ms = getMessage(row);
											if (ms != null)
												messages.add(ms);
										}
									}
								}
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return messages;
				}

				// 消息发送前干预(更改UUID)
				@Override
				public void sendPreMessage(UIMessage message, String plusId) {
					if (message != null) {
						RongIMClient.MessageContent content = message.getContent();
						HashMap<String, Object> row = new HashMap<String, Object>();
						row.put("UUID", UUID.randomUUID().toString());
						row.put("sendTime", System.currentTimeMillis());
						row.put("tId", tId);
						String json = JsonParser.getJsonFromMap(row);
						if(content instanceof TextMessage){
							TextMessage text = (TextMessage) content;
							text.setExtra(json);
						}else if(content instanceof ImageMessage){
							ImageMessage image = (ImageMessage) content;
							image.setExtra(json);
						}else if(content instanceof VoiceMessage){
							VoiceMessage voice = (VoiceMessage) content;
							voice.setExtra(json);
						}
					}
				}

				@Override
				public void onCreateViewCompleted() {

				}
			});
		}
	}

	// 封装历史消息
	public UIMessage getMessage(HashMap<String, Object> row) {
		try {
			// 消息类型
			String className = MethodUtils.getValueFormMap("classname", "", row);
			// 消息id
			String messId = System.currentTimeMillis() + "";
			// When a row has no extraStr, the current time in milliseconds is used as the extra
			// instead.
			String extraStr = MethodUtils.getValueFormMap("extraStr", System.currentTimeMillis()+"", row);
			// 消息体
			UIMessage message = new UIMessage();
			RongIMClient.MessageContent mContent = null;
			// 文字消息
			if (TxtMsg.equals(className)) {
				String content = MethodUtils.getValueFormMap("content", "", row);
				message.setMessageCategory("message_category_text");
				TextMessage text = new TextMessage(content);
				text.setExtra(extraStr);
				mContent = text;
			}
			// 图片消息
			else if (ImgMsg.equals(className)) {
				String imageThum = MethodUtils.getValueFormMap("imageThum", "",
						row);
				String imageP = FileUtils
						.getImageFilesPath(OnlineDicussChatActivity.this);
				// Each image row writes its thumbnail to a new uniquely named file. If the Base64
				// can't be written or decoded to a bitmap, mContent stays null and the row is
				// dropped.
				String imageTP = imageP + System.currentTimeMillis()
						+ "_" + UUID.randomUUID().toString() + "_thum.jpg";
				// The thumbnail bitmap is stored in ResourceManager under the same thum=true URI
				// that is handed to the ImageMessage, next to the resolved full-image URL.
				String imageBig = ImageUtils.getImgUrl(MethodUtils
						.getValueFormMap("imageBigUrl", "", row));
				if (Base64Utils.GenerateFile(imageThum, imageTP)) {

					Uri ltUrl = Uri.fromFile(new File(imageTP));
					Bitmap bitmap = BitmapUtils.getResizedBitmap(this, ltUrl,
							240, 240);
					if (bitmap != null) {
						Uri thumUri = ltUrl.buildUpon()
								.appendQueryParameter("thum", "true").build();
						ResourceManager.getInstance().put(
								new Resource(thumUri), bitmap);
						ImageMessage im = ImageMessage.obtain(thumUri,
								Uri.parse(imageBig));
						im.setExtra(extraStr);
						mContent = im;
						message.setMessageCategory("message_category_image");
					}
				}
			}
			// 语音消息
			else if (VcMsg.equals(className)) {
				// The voice file name combines the current time and a UUID, so repeated loads
				// never overwrite each other. A missing or non-numeric voiceLenth, such as "",
				// leaves the duration at 1.
				String voice = MethodUtils.getValueFormMap("voice", "", row);
				String voiceP = FileUtils.getVoiceFilesPath(OnlineDicussChatActivity.this)
						+ messId + "_" + UUID.randomUUID().toString() + "_arm";
				if (Base64Utils.GenerateFile(voice, voiceP)) {
					String voiceLenth = MethodUtils.getValueFormMap(
							"voiceLenth", "", row);
					int vL = 1;
					try {
						vL = Integer.valueOf(voiceLenth);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					VoiceMessage voiceM = VoiceMessage.obtain(
							Uri.fromFile(new File(voiceP)), vL);
					voiceM.setExtra(extraStr);
					mContent = voiceM;
					message.setMessageCategory("message_category_voice");
				}
			}
			// 图文消息
			else if (ImgTxtMsg.equals(className)) {
				// The row's content field holds nested JSON with title, content and imageUri. The
				// image URI is resolved through ImageUtils.
				HashMap<String, Object> conRow = JsonParser
						.getMapFromJson(MethodUtils.getValueFormMap("content",
								"", row));
				String title = MethodUtils.getValueFormMap("title", "", conRow);
				String content = MethodUtils.getValueFormMap("content", "",
						conRow);
				String imageUri = MethodUtils.getValueFormMap("imageUri", "",
						conRow);
				RichContentMessage rich = new RichContentMessage(title, content,
						ImageUtils.getImgUrl(imageUri));
				rich.setExtra(extraStr);
				mContent = rich;
				message.setMessageCategory("message_category_image_text");
			}

			if (mContent != null) {
				String fromUserId = MethodUtils
						.getValueFormMap("fromUserId", "", row);
				MethodUtils.getValueFormMap("targetId", "", row);
				// If the sender is not known locally, the fragment is asked to fetch them. The
				// callback may finish after this method returns. It then fills or replaces the
				// message's user info and stores the user through RongYDataService.
				RongIMClient.UserInfo info = RCloudContext.getInstance()
						.getGetUserInfoProvider().getUserInfo(fromUserId);
				if (info == null) {
					try {
						class MyGetUserInfoCallback implements
								ActionBaseFrament.GetUserInfoCallback {
							public UIMessage message = null;

							public MyGetUserInfoCallback(UIMessage message) {
								this.message = message;
							}

							@Override
							public void onSuccess(UIUserInfo user) {
								if (user != null) {
									// getUserInfo 的回调 UserInfo 有可能为
									// null(如果不在本地) 此时应该再异步获取用户信息后刷新界面
									if (message != null) {
										UIUserInfo uiUser = message
												.getUserInfo();
										if (uiUser != null) {
											uiUser.setUserId(user.getUserId());
											uiUser.setName(user.getName());
											uiUser.setPortraitUri(user
													.getPortraitUri());
										} else
											uiUser = user;
										// 保存信息
										String userId = user.getUserId();
										String name = user.getName();
										String uri = user.getPortraitUri();
										RongIMClient.UserInfo info = new RongIMClient.UserInfo(
												userId, name, uri);
										RongYDataService.addFriend(info);
										message.setUserInfo(uiUser);
									}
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
						chatFragment.getUserInfo(fromUserId,
								new MyGetUserInfoCallback(message));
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

				// 消息来自
				if (!MethodUtils.isStringNull(fromUserId)) {
					if (fromUserId.equals(String.valueOf(getDoctor().getId())))
						message.setMessageDirection(RongIMClient.MessageDirection.SEND);
					else
						message.setMessageDirection(RongIMClient.MessageDirection.RECEIVE);
				}

				// 消息Id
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
				// Modes 1 and 3 rebuild private-conversation messages, and every other mode
				// rebuilds group messages.
				if (FromType == 1||FromType==3){
					message.setConversationType(RongIMClient.ConversationType.PRIVATE);
				}else
					message.setConversationType(RongIMClient.ConversationType.GROUP);
				// Each rebuilt message is marked as listened and as sent, so history voice and
				// outgoing items show as already handled.
				RongIMClient.ReceivedStatus receivedStatus = new RongIMClient.ReceivedStatus(1,
						message.getMessageId());
				receivedStatus.setListened();
				message.setReceivedStatus(receivedStatus);

				message.setObjectName(className);
				message.setSentStatus(RongIMClient.SentStatus.SENT);

				// dateTime defaults to "0" when absent. A non-numeric value is caught and the sent
				// time is left unset.
				try {
					message.setSentTime(Long.valueOf(MethodUtils
							.getValueFormMap("dateTime", "0", row)));
				} catch (Exception e) {
					e.printStackTrace();
				}

				return message;
			}
			return null;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// 融云登录
	public void loginRongY() {
		try {
			if (RCloudContext.getInstance() == null
					|| RCloudContext.getInstance().getCurrentConnStatus() != 0) {

				String token = (String) shared.get("rongToken", "");
				if (token != null && !token.equals("")) {
					ProgressDialogUtils.showProgressDialog(this);
					RongIM.connect(token, new RongIMClient.ConnectCallback() {

						@Override
						public void onError(RongIMClient.ConnectCallback.ErrorCode errorCode) {
							ProgressDialogUtils.dismissProgressDialog();
							Log.e("rong", "Login failed.");
						}

						@Override
						public void onSuccess(String s) {
							ProgressDialogUtils.dismissProgressDialog();
							Log.e("rong", "Login successfully.");
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
