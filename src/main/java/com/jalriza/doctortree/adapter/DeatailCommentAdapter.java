/*
 * Binds a list of maps to two kinds of ListView rows: comment rows, used when a map has a
 * "praiseCount" value, and praise rows that show only a portrait, name and hospital. getView picks
 * the row type, inflates the layout and caches its views in a Holder on first use, then fills them
 * from the row's map. On comment rows, a click on the like area hands the row's id and map to the
 * listener registered with setOnCancleListener or setOnUpdataListener, depending on whether the
 * row is already praised, so the caller does the actual update. A tap on a portrait can open
 * DoctorDetail for that doctor.
 */
package com.jalriza.doctortree.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalriza.doctortree.R;
import com.jalriza.doctortree.utils.ImageUtils;
import com.jalriza.doctortree.view.BaseActivity;
import com.jalriza.doctortree.view.DoctorDetail;
import com.jalriza.doctortree.widget.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 评论界面listview适配器（用于评论内容和点赞内容）
 * 
 */
public class DeatailCommentAdapter extends BaseAdapter {
	/**
	 * These are the view type ids returned by getItemViewType. TYPE_COUNT must equal the number of
	 * distinct ids, so that ListView keeps a separate recycle pool per type and a recycled view's
	 * Holder always matches its row type.
	 */
	private static final int TYPE_COMMENT = 0;
	private static final int TYPE_PRAISE = 1;
	private static final int TYPE_COUNT = 2;

	private ArrayList<HashMap<String, Object>> list;
	private Context context;
	/**
	 * Both listeners may stay null, and a click on the like area then does nothing.
	 */
	private OnCancleListener cancleListener;// 取消点赞监听
	private OnUpdataListener updataListener;// 点赞监听

	private String dicussId;

	public DeatailCommentAdapter(ArrayList<HashMap<String, Object>> list,
			Context context) {
		super();
		this.list = list;
		this.context = context;
	}

	public DeatailCommentAdapter(ArrayList<HashMap<String, Object>> list,
			Context context, String dicussId) {
		this(list, context);
		this.dicussId = dicussId;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// A map with no "praiseCount" key, or a null value for it, is drawn as a praise row. Any
		// non-null value makes it a comment row.
		if (list.get(position).get("praiseCount") == null) {
			return TYPE_PRAISE;
		} else {
			return TYPE_COMMENT;
		}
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;

		int type = getItemViewType(position);// 获取当前view的类型
		// Since getViewTypeCount returns 2, ListView only passes back a view built for the same
		// type. The tag can therefore be cast to Holder, and the fields needed for this type are
		// already set.
		if (convertView == null) {
			holder = new Holder();
			switch (type) {
			case TYPE_COMMENT:
				convertView = View.inflate(context, R.layout.item_comment_detail,
						null);
				holder.ivHead = (CircleImageView) convertView
						.findViewById(R.id.comment_head);
				holder.llPraise = (LinearLayout) convertView
						.findViewById(R.id.ll_comment_praise);
				holder.name = (TextView) convertView.findViewById(R.id.comment_name);
				holder.hospital = (TextView) convertView
						.findViewById(R.id.comment_hospital);
				holder.content = (TextView) convertView
						.findViewById(R.id.comment_content);
				holder.time = (TextView) convertView.findViewById(R.id.comment_time);
				holder.praiseCount = (TextView) convertView
						.findViewById(R.id.comment_praiseCount);
				holder.ivPraise = (ImageView) convertView.findViewById(R.id.iv_zan);

				convertView.setTag(holder);
				break;
			case TYPE_PRAISE:
				convertView = View.inflate(context, R.layout.item_detail_praise, null);
				holder = new Holder();
				holder.ivHeadZan = (CircleImageView) convertView
						.findViewById(R.id.praise_head);
				holder.nameZan = (TextView) convertView
						.findViewById(R.id.praise_name);
				holder.hospitalZan = (TextView) convertView
						.findViewById(R.id.praise_hospital);

				convertView.setTag(holder);
				break;

			default:
				break;
			}
		} else {
			holder = (Holder) convertView.getTag();
		}
		switch (type) {
		case TYPE_COMMENT:
			final HashMap<String, Object> commentInfo = (HashMap<String, Object>) getItem(position);
			final String id = (String) commentInfo.get("id");
			final String sendName = (String) commentInfo.get("sendName");
			boolean isSendName = true;
			// An empty sendName shows the content alone. Any other value, e.g. "X", shows the
			// content as "回复 X: ..." with the name coloured through Html.fromHtml.
			if ("".equals(sendName)) {
				isSendName = false;
			} else {
				isSendName = true;
			}
			final String doctorId = (String) commentInfo.get("doctorId");

			String portraitUrl = (String) commentInfo.get("portrait");
			ImageUtils.loadImageShortPath(portraitUrl, holder.ivHead);

			holder.name.setText((String) commentInfo.get("name"));

			String hospitalStr = (String) commentInfo.get("hospital");
			holder.hospital.setText(hospitalStr);
			if (isSendName) {
				holder.content.setText(Html.fromHtml("回复  <font color='#3a5d8a'>"
						+ sendName + ":</font> "
						+ (String) commentInfo.get("content")));
			} else {
				holder.content.setText((String) commentInfo.get("content"));
			}
			holder.time.setText((String) commentInfo.get("time"));
			holder.praiseCount.setText((String) commentInfo.get("praiseCount"));

			HashMap<String, Object> praisInfo = null;
			// The "praise" entry is only read when it is a HashMap; any other value, or none,
			// leaves the row unpraised. Its "isMy" must equal the string "1" for the praised icon
			// and the cancel action.
			if (commentInfo.get("praise") instanceof HashMap<?, ?>) {
				praisInfo = (HashMap<String, Object>) commentInfo.get("praise");
			}
			boolean isPraised = false;
			if (praisInfo != null) {
				Object isMyPraise = praisInfo.get("isMy");
				if ("1".equals(isMyPraise)) {
					isPraised = true;
				}
			}

			if (isPraised) {
				holder.ivPraise.setImageResource(R.drawable.has_praised);
			} else {
				holder.ivPraise.setImageResource(R.drawable.zan);
			}

			// The click listeners are set again on every bind because row views are recycled. A
			// listener left from an earlier bind would act on another position's comment.
			if (isPraised) {
				holder.llPraise.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 已经点赞，取消点赞
						if (cancleListener != null) {
							cancleListener.cancle(id, commentInfo);
						}
					}
				});
			} else {
				holder.llPraise.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 未点赞，点赞
						if (updataListener != null) {
							updataListener.updata(id, commentInfo);
						}
					}
				});
			}
			// Only comments whose "status" is "1" open the profile. The "isSelf" extra is added
			// when the doctor from BaseActivity.getDoctor has the same id as the comment's
			// doctorId.
			holder.ivHead.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if ("1".equals(commentInfo.get("status"))) {
						Intent intent = new Intent(context, DoctorDetail.class);
						intent.putExtra("doctorId", doctorId);
						// 判断是否是自己
						if (BaseActivity.getDoctor(context).getId().equals(doctorId)) {
							intent.putExtra("isSelf", true);
						}
						context.startActivity(intent);
					}
				}
			});
			break;
		case TYPE_PRAISE:
			// Praise rows only set their texts and portrait and attach no click handlers.
			HashMap<String, Object> info = list.get(position);
			holder.nameZan.setText((String) info.get("name"));
			holder.hospitalZan.setText((String) info.get("hospital"));
			String url = (String) info.get("portrait");
			ImageUtils.loadImageShortPath(url, holder.ivHeadZan);
			break;

		default:
			break;
		}
		return convertView;
	}

	/**
	 * One Holder class serves both layouts: comment rows fill the first eight fields and praise
	 * rows the last three, so the rest stay null.
	 */
	class Holder {
		CircleImageView ivHead;
		TextView name;
		TextView hospital;
		TextView content;
		TextView time;
		TextView praiseCount;
		LinearLayout llPraise;
		ImageView ivPraise;
		CircleImageView ivHeadZan;
		TextView nameZan;
		TextView hospitalZan;
	}

	public interface OnCancleListener {
		/**
		 * The second argument is the whole map of the clicked comment row, not its nested "praise"
		 * map.
		 */
		public void cancle(String id, HashMap<String, Object> praisInfo);
	}

	public interface OnUpdataListener {
		public void updata(String id, HashMap<String, Object> praisInfo);
	}

	public void setOnCancleListener(OnCancleListener cancleListener) {
		this.cancleListener = cancleListener;
	}

	public void setOnUpdataListener(OnUpdataListener updataListener) {
		this.updataListener = updataListener;
	}
}
