/*
 * Binds message reminders, each a HashMap, to rows with the sender's portrait, name and time, the
 * related post's title behind a bracketed type label, and either a praise notice or the comment
 * text. Views are looked up once per inflated row and reused through the Holder tag, and the list
 * is kept by reference.
 */
package com.jalriza.doctortree.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalriza.doctortree.R;
import com.jalriza.doctortree.utils.ImageUtils;
import com.jalriza.doctortree.widget.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageDetaiAdapter  extends BaseAdapter {
	ArrayList<HashMap<String, Object>> list;
	Activity activity;

	public MessageDetaiAdapter(ArrayList<HashMap<String, Object>> list,Activity activity) {
		super();
		this.list = list;
		this.activity = activity;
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
		if(convertView == null){
			holder = new Holder();
			convertView = View.inflate(activity, R.layout.item_message_detail, null);
			holder.head = (CircleImageView) convertView.findViewById(R.id.detail_head1);
			holder.name = (TextView) convertView.findViewById(R.id.detail_name);
			holder.time = (TextView) convertView.findViewById(R.id.detail_time);
			holder.content = (TextView) convertView.findViewById(R.id.tv_detail_content);
			holder.title = (TextView) convertView.findViewById(R.id.tv_detail_title);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		HashMap<String,Object> info = list.get(position);
		// portrait is a short path that ImageUtils resolves before loading it into the round head
		// view.
		ImageUtils.loadImageShortPath((String)info.get("portrait"), holder.head);
		String name = (String)info.get("name");
		holder.name.setText(name);
		holder.time.setText((String)info.get("time"));
		String subclassType = (String) info.get("subclassType");
		String title = (String) info.get("title");
		// subclassType 1, 2 and 3 get the case share, case help and case discussion labels; any
		// other value, including null, gets the topic share label.
		if ("1".equals(subclassType)) {
			holder.title.setText("【病例分享】" + title);
		} else if ("2".equals(subclassType)) {
			holder.title.setText("【病例求助】" +title);
		} else if ("3".equals(subclassType)) {
			holder.title.setText("【病例讨论】" +title);
		} else{
			holder.title.setText("【话题分享】" + title);
		}
		//设置内容，type用于区分是点赞 还是 评论
		boolean isPraise = false;
		// type "0" marks a praise. Any other value, including null, is treated as a comment, and
		// its content is shown after the fixed prefix.
		String type = (String)info.get("type");
		if ("0".equals(type)) {//点赞
			isPraise = true ;
		} else {//评论
			isPraise = false ;
		}
		if (isPraise) {
			holder.content.setText("赞了我");
		} else {
			holder.content.setText("评论了我: "+ (String)info.get("content"));
		}
		return convertView;
	}
	
	class Holder{
		CircleImageView head;
		TextView name ;
		TextView time;
		TextView content;
		TextView title;
	}
	
}
