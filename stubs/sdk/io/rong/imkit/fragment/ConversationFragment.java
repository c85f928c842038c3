// Stand-in for the Rong IM SDK (not served by any registry): the conversation view. It shows the
// messages of the conversation named by the hosting activity's data Uri
// (.../conversation/<private|group|system>?targetId=...): history from the app's ChatListen,
// messages kept by the client, and messages received while it is on screen. It is built in code
// (a tip TextView, a ListView and a text input row); no layout resources are needed.
// The input row's quick-reply button opens the app's template list (view.RongSmsCheckActivity,
// as the app's customized kit did) and puts the picked template's "data" into the input; the 加号
// button beside it opens the app's free slot form (view.PlusSignActivity, with the tId and patientId
// of the fragment's arguments) and sends the slot's "pInfo" as a text, its "pAppointFreeId" handed to
// ChatListen.sendPreMessage as plusId. A tap on an image message opens the app's pager
// (MethodUtils.imageRongBrower) on the conversation's images; a tap on a voice message plays it.
// The kit's image and voice pickers hand their message bodies to sendMessage(content).
package io.rong.imkit.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriza.doctortree.domain.RongImPicBean;
import com.jalriza.doctortree.utils.MethodUtils;
import com.sea_monster.core.resource.ResourceManager;
import com.sea_monster.core.resource.model.Resource;

import io.rong.imkit.RCloudContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.common.IVoiceHandler;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.model.UIUserInfo;
import io.rong.imlib.RongIMClient;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ConversationFragment extends ActionBaseFrament {

	/** What the hosting screen supplies: history, hooks around sending, and received messages. */
	public static abstract class ChatListen {
		/** Called off the main thread; may block. */
		public abstract List<UIMessage> getHistoryMessage(boolean isFirst);

		public abstract void sendPreMessage(UIMessage message, String plusId);

		public abstract void onCreateViewCompleted();

		public abstract void sendCallBack(boolean isSuccess, UIMessage message);

		/** True when the app takes the message over and sends it later with sendMesageRealize. */
		public abstract boolean isOperatedAndSend(UIMessage message);

		/** Whether new messages may be written here (the input row shows only then). */
		public abstract boolean isSendNew();

		public void receviceMessage(UIMessage message) {
		}
	}

	private static final int QUICK_REPLY = 1;
	private static final int PLUS = 2;
	private final List<UIMessage> messages = new ArrayList<UIMessage>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final MessageAdapter adapter = new MessageAdapter();
	private ChatListen listen;
	private RongIMClient.ConversationType conversationType = RongIMClient.ConversationType.PRIVATE;
	private String targetId;
	private TextView messageText;
	private ListView listView;
	private View inputBar;
	private EditText input;
	private boolean loading;
	private IVoiceHandler voiceHandler;
	private RongIM registeredWith;

	private final RongIMClient.OnReceiveMessageListener receiver = new RongIMClient.OnReceiveMessageListener() {
		@Override
		public void onReceived(RongIMClient.Message message, int left) {
			onMessageReceived(message);
		}
	};

	public ConversationFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Uri uri = activity.getIntent() == null ? null : activity.getIntent().getData();
		if (uri != null) {
			List<String> segments = uri.getPathSegments();
			if (segments.size() > 1) {
				try {
					conversationType = RongIMClient.ConversationType.valueOf(segments.get(1).toUpperCase(Locale.US));
				} catch (IllegalArgumentException e) {
					conversationType = RongIMClient.ConversationType.PRIVATE;
				}
			}
			targetId = uri.getQueryParameter("targetId");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context ctx = getActivity();
		LinearLayout root = new LinearLayout(ctx);
		root.setOrientation(LinearLayout.VERTICAL);

		messageText = new TextView(ctx);
		messageText.setVisibility(View.GONE);
		messageText.setGravity(Gravity.CENTER);
		messageText.setPadding(8, 8, 8, 8);
		root.addView(messageText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		listView = new ListView(ctx);
		TextView more = new TextView(ctx);
		more.setText("查看更多消息");
		more.setGravity(Gravity.CENTER);
		more.setPadding(8, 16, 8, 16);
		listView.addHeaderView(more);
		listView.setAdapter(adapter);
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getItemAtPosition(position);
				if (item == null) {
					onRefresh(false);
				} else {
					onMessageClick((UIMessage) item);
				}
			}
		});
		root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		LinearLayout bar = new LinearLayout(ctx);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		input = new EditText(ctx);
		input.setHint("请输入消息");
		bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		Button send = new Button(ctx);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText();
			}
		});
		bar.addView(send, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Button quick = new Button(ctx);
		quick.setText("常用语");
		quick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent().setClassName(getActivity(),
						getActivity().getPackageName() + ".view.RongSmsCheckActivity"), QUICK_REPLY);
			}
		});
		bar.addView(quick, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Button plus = new Button(ctx);
		plus.setText("加号");
		plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle args = getArguments() == null ? new Bundle() : getArguments();
				startActivityForResult(new Intent().setClassName(getActivity(),
						getActivity().getPackageName() + ".view.PlusSignActivity")
						.putExtra("tId", args.getString("tId")).putExtra("patientId", args.getString("patientId")), PLUS);
			}
		});
		bar.addView(plus, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		inputBar = bar;
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		updateInputBar();
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (listen != null)
			listen.onCreateViewCompleted();
	}

	@Override
	public void onResume() {
		super.onResume();
		registeredWith = RongIM.getInstance();
		if (registeredWith != null)
			registeredWith.addConversationView(receiver);
		mergeStored();
	}

	@Override
	public void onPause() {
		if (registeredWith != null)
			registeredWith.removeConversationView(receiver);
		registeredWith = null;
		if (voiceHandler != null)
			voiceHandler.stop();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		messageText = null;
		listView = null;
		inputBar = null;
		input = null;
		super.onDestroyView();
	}

	public TextView getMessage_text() {
		return messageText;
	}

	public void setCurrentListen(ChatListen listen) {
		this.listen = listen;
		updateInputBar();
	}

	private void updateInputBar() {
		if (inputBar != null)
			inputBar.setVisibility(listen == null || listen.isSendNew() ? View.VISIBLE : View.GONE);
	}

	/** The target id this view shows (from the hosting activity's Uri). */
	public String getTargetId() {
		return targetId;
	}

	public List<UIMessage> getMessages() {
		return new ArrayList<UIMessage>(messages);
	}

	/**
	 * Loads a page of history from the ChatListen on a worker thread and merges it in on the main
	 * thread (the first load also takes the messages the client keeps for this conversation).
	 */
	public void onRefresh(final boolean isFirst) {
		final ChatListen l = listen;
		if (l == null || loading)
			return;
		loading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<UIMessage> history = null;
				try {
					history = l.getHistoryMessage(isFirst);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				final List<UIMessage> result = history;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						loading = false;
						if (result != null)
							addAll(result);
						mergeStored();
					}
				});
			}
		}, "rc-history").start();
	}

	private String sentStamp(RongIMClient.Message m) {
		return m.getMessageId() + ":" + m.getSentTime();
	}

	private void addAll(List<? extends RongIMClient.Message> list) {
		Set<String> known = new HashSet<String>();
		for (UIMessage m : messages) {
			if (m.getMessageId() != 0)
				known.add(sentStamp(m));
		}
		for (RongIMClient.Message m : list) {
			if (m == null || messages.contains(m))
				continue;
			if (m.getMessageId() != 0 && !known.add(sentStamp(m)))
				continue;
			messages.add(toUIMessage(m));
		}
		Collections.sort(messages, new Comparator<UIMessage>() {
			@Override
			public int compare(UIMessage a, UIMessage b) {
				return a.getSentTime() < b.getSentTime() ? -1 : (a.getSentTime() == b.getSentTime() ? 0 : 1);
			}
		});
		adapter.notifyDataSetChanged();
	}

	/** Takes in what the client keeps for this conversation and marks it read. */
	private void mergeStored() {
		RCloudContext context = RCloudContext.getInstance();
		if (context == null || targetId == null)
			return;
		RongIMClient client = context.getRongIMClient();
		addAll(client.getMessages(conversationType, targetId));
		client.clearMessagesUnreadStatus(conversationType, targetId);
	}

	private void onMessageReceived(RongIMClient.Message message) {
		if (targetId == null || message.getConversationType() != conversationType
				|| !targetId.equals(message.getTargetId()))
			return;
		int before = messages.size();
		addAll(Collections.singletonList(message));
		RCloudContext context = RCloudContext.getInstance();
		if (context != null)
			context.getRongIMClient().clearMessagesUnreadStatus(conversationType, targetId);
		if (messages.size() > before && listen != null) {
			for (UIMessage m : messages) {
				if (m == message || sentStamp(m).equals(sentStamp(message))) {
					listen.receviceMessage(m);
					break;
				}
			}
		}
	}

	private UIMessage toUIMessage(RongIMClient.Message m) {
		UIMessage ui = m instanceof UIMessage ? (UIMessage) m : new UIMessage(m);
		if (ui.getMessageCategory() == null) {
			RongIMClient.MessageContent c = ui.getContent();
			if (c instanceof TextMessage)
				ui.setMessageCategory("message_category_text");
			else if (c instanceof ImageMessage)
				ui.setMessageCategory("message_category_image");
			else if (c instanceof VoiceMessage)
				ui.setMessageCategory("message_category_voice");
			else if (c instanceof RichContentMessage)
				ui.setMessageCategory("message_category_image_text");
		}
		return ui;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == QUICK_REPLY && resultCode == Activity.RESULT_OK && data != null && input != null)
			input.setText(data.getStringExtra("data"));
		if (requestCode == PLUS && resultCode == Activity.RESULT_OK && data != null)
			sendMessage(new TextMessage(data.getStringExtra("pInfo")), data.getStringExtra("pAppointFreeId"));
	}

	private void sendText() {
		if (input == null)
			return;
		String text = input.getText().toString().trim();
		if (text.length() == 0)
			return;
		input.setText("");
		sendMessage(new TextMessage(text));
	}

	/** Sends a message body (text, or what the image and voice pickers produce) into this conversation. */
	public void sendMessage(RongIMClient.MessageContent content) {
		sendMessage(content, null);
	}

	private void sendMessage(RongIMClient.MessageContent content, String plusId) {
		UIMessage message = new UIMessage();
		message.setConversationType(conversationType);
		message.setTargetId(targetId);
		message.setContent(content);
		message.setObjectName(RongIMClient.objectNameOf(message.getContent()));
		toUIMessage(message);
		message.setMessageDirection(RongIMClient.MessageDirection.SEND);
		message.setSentStatus(RongIMClient.SentStatus.SENDING);
		message.setSending(true);
		RCloudContext context = RCloudContext.getInstance();
		if (context != null) {
			String me = context.getRongIMClient().getCurrentUserId();
			message.setSenderUserId(me);
			RongIMClient.UserInfo info = context.findUserInfo(me);
			if (info != null)
				message.setUserInfo(new UIUserInfo(info));
		}
		if (listen != null) {
			listen.sendPreMessage(message, plusId);
			if (listen.isOperatedAndSend(message))
				return;
		}
		sendMesageRealize(message);
	}

	/** Sends through the client; the message shows here and the ChatListen hears the outcome. */
	public void sendMesageRealize(UIMessage message) {
		if (message == null)
			return;
		if (message.getTargetId() == null) {
			message.setTargetId(targetId);
			message.setConversationType(conversationType);
		}
		RongIM im = RongIM.getInstance();
		boolean ok = im != null && im.getRongIMClient().sendMessage(message);
		message.setSending(false);
		if (!ok)
			message.setSentStatus(RongIMClient.SentStatus.FAILED);
		addAll(Collections.singletonList(message));
		if (listView != null)
			listView.setSelection(adapter.getCount());
		if (listen != null)
			listen.sendCallBack(ok, message);
	}

	private void onMessageClick(UIMessage message) {
		if (message.getContent() instanceof ImageMessage && getActivity() != null) {
			ArrayList<RongImPicBean> urls = new ArrayList<RongImPicBean>();
			int position = 0;
			for (UIMessage m : messages) {
				if (m == message)
					position = urls.size();
				if (m.getContent() instanceof ImageMessage) {
					Uri remote = ((ImageMessage) m.getContent()).getRemoteUri();
					RongImPicBean pic = new RongImPicBean();
					pic.setImageBigUrl(remote == null ? null : remote.toString());
					urls.add(pic);
				}
			}
			MethodUtils.imageRongBrower(getActivity(), position, urls);
			return;
		}
		if (!(message.getContent() instanceof VoiceMessage) || getActivity() == null)
			return;
		if (voiceHandler == null)
			voiceHandler = new IVoiceHandler.VoiceHandler(getActivity(), getActivity().getCacheDir());
		voiceHandler.play(((VoiceMessage) message.getContent()).getUri());
		if (message.getReceivedStatus() != null)
			message.getReceivedStatus().setListened();
	}

	@Override
	protected void onUserInfoChanged() {
		adapter.notifyDataSetChanged();
	}

	private String senderId(UIMessage m) {
		if (m.getSenderUserId() != null)
			return m.getSenderUserId();
		if (m.getMessageDirection() == RongIMClient.MessageDirection.SEND) {
			RCloudContext context = RCloudContext.getInstance();
			return context == null ? null : context.getRongIMClient().getCurrentUserId();
		}
		return conversationType == RongIMClient.ConversationType.PRIVATE ? targetId : null;
	}

	private static String describe(RongIMClient.MessageContent c) {
		if (c instanceof TextMessage)
			return ((TextMessage) c).getContent();
		if (c instanceof ImageMessage)
			return "[图片]";
		if (c instanceof VoiceMessage)
			return "[语音] " + ((VoiceMessage) c).getDuration() + "\"";
		if (c instanceof RichContentMessage)
			return "[图文] " + ((RichContentMessage) c).getTitle();
		return c == null ? "" : c.getPushContent();
	}

	private class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
			row.setPadding(16, 8, 16, 8);
			UIMessage m = messages.get(position);
			if (m.getUserInfo() == null) {
				RCloudContext context = RCloudContext.getInstance();
				RongIMClient.UserInfo info = context == null ? null : context.findUserInfo(senderId(m));
				if (info != null)
					m.setUserInfo(new UIUserInfo(info));
			}
			String name = m.getUserInfo() != null && m.getUserInfo().getName() != null
					&& m.getUserInfo().getName().length() > 0 ? m.getUserInfo().getName() : senderId(m);
			String text = (name == null ? "" : name + ": ") + describe(m.getContent());
			if (m.getSentStatus() == RongIMClient.SentStatus.FAILED)
				text += " (发送失败)";
			row.setText(text);
			row.setGravity(m.getMessageDirection() == RongIMClient.MessageDirection.SEND ? Gravity.RIGHT : Gravity.LEFT);
			Bitmap thumb = null;
			if (m.getContent() instanceof ImageMessage && ((ImageMessage) m.getContent()).getThumUri() != null)
				thumb = ResourceManager.getInstance().get(new Resource(((ImageMessage) m.getContent()).getThumUri()));
			row.setCompoundDrawablesWithIntrinsicBounds(null,
					thumb == null ? null : new BitmapDrawable(parent.getResources(), thumb), null, null);
			return row;
		}
	}
}
