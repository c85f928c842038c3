/*
 * Binds a list of discussion posts, each a HashMap with string keys, to list rows of two kinds: a
 * pinned row that shows only a title, and a full post row with author, text, image grid, view
 * count and praise line. getView picks the layout from the "topOrder" flag and reuses child views
 * through Holder tags. Tapping the praise area sends a praise or cancel request through
 * RequestFactory. When the reply is "1", the callback edits that same map's "praiseCount" and
 * "praise" entries in place and calls notifyDataSetChanged, so the next bind shows the new state.
 * The current doctor's name comes from BaseActivity.getDoctor and is added to or removed from the
 * comma-separated praise names.
 */
package com.jalriza.doctortree.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.data.RequestFactory;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.DensityUtil;
import com.jalriza.doctortree.utils.ImageUtils;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.utils.SharedPreferencesHelper;
import com.jalriza.doctortree.view.BaseActivity;
import com.jalriza.doctortree.view.CustomerServiceActivity;
import com.jalriza.doctortree.view.DoctorDetail;
import com.jalriza.doctortree.view.fragment.FragmentMsgReminder;
import com.jalriza.doctortree.widget.CircleImageView;
import com.jalriza.doctortree.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CircleDicussAdapter extends BaseAdapter
{
	/**
	 * One factory is shared by both the praise and the cancel-praise requests.
	 */
	RequestFactory requestFactory = new RequestFactory();
	private ArrayList<HashMap<String, Object>> list;
	private Activity activity;
	private boolean isDicuss;
	/**
	 * Comma-separated ids that decide where a tap on an author's head leads; it is read once, in
	 * the constructor.
	 */
	private String treeIds;
	SharedPreferencesHelper share = null;
	private boolean isTwoType = true;
	private NoScrollGridAdapter gvAdapter;
	private final int TYPE_TOP = 0;
	private final int TYPE_NORMAL = 1;
	/**
	 * Screen width and 10dp, both in pixels and computed once; getView derives the grid column
	 * width from them.
	 */
	private int winWidth = 0;
	private int tenWidth = 0;
	/**
	 * Praise count of the normal row being bound. It is reset for each such row and copied into
	 * rowCount, so each row's click listeners keep that row's value rather than one written while
	 * binding a later row.
	 */
	int count = 0;

	public CircleDicussAdapter(ArrayList<HashMap<String, Object>> list, Activity activity, boolean isDicuss,
			boolean isTwoType)
	{
		super();
		this.list = list;
		this.activity = activity;
		this.isDicuss = isDicuss;
		share = SharedPreferencesHelper.getInstance(activity);
		// Cached at construction, so a later change to this preference is not seen by an existing
		// adapter.
		treeIds = (String) share.get(FragmentMsgReminder.TREE_id, "");
		this.isTwoType = isTwoType;
		winWidth = DensityUtil.getWindowWidth(activity);
		tenWidth = DensityUtil.dip2px(activity, 10f);
	}

	@Override
	public int getCount()
	{

		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The item id is simply the position.
		return position;
	}

	@Override
	public int getItemViewType(int position)
	{
		HashMap<String, Object> map = list.get(position);
		// "topOrder" must hold a Boolean; unboxing a missing value throws NullPointerException.
		boolean isTop = (Boolean) map.get("topOrder");
		return isTop ? TYPE_TOP : TYPE_NORMAL;
	}

	@Override
	public int getViewTypeCount()
	{
		// Must equal the number of distinct values getItemViewType returns, so the ListView keeps
		// a separate recycle pool for each layout.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final HashMap<String, Object> map = list.get(position);
		int type = getItemViewType(position);
		System.out.println();
		Holder holder;
		// ListView recycles views only within the same view type, so a reused convertView carries
		// a Holder whose fields match this type.
		if (convertView == null)
		{
			holder = new Holder();
			switch (type)
			{
			case TYPE_TOP:
				convertView = View.inflate(activity, R.layout.item_circle_dicuss_top, null);
				holder.tvTop = (TextView) convertView.findViewById(R.id.tv_circle_top);
				convertView.setTag(holder);
				break;
			case TYPE_NORMAL:
				convertView = View.inflate(activity, R.layout.item_circle_dicuss, null);
				holder.ivHead = (CircleImageView) convertView.findViewById(R.id.circle_head1);
				holder.name = (TextView) convertView.findViewById(R.id.circle_doctor_name);
				holder.hospital = (TextView) convertView.findViewById(R.id.circle_doctor_hospital);
				holder.content = (TextView) convertView.findViewById(R.id.circle_content);
				holder.time = (TextView) convertView.findViewById(R.id.circle_time);
				holder.comment = (TextView) convertView.findViewById(R.id.circle_comment);
				holder.praise = (TextView) convertView.findViewById(R.id.circle_praise);
				holder.gv = (NoScrollGridView) convertView.findViewById(R.id.circle_gv);
				holder.llComment = (LinearLayout) convertView.findViewById(R.id.ll_comment);
				holder.llPraise = (LinearLayout) convertView.findViewById(R.id.ll_zan);
				holder.v = (ImageView) convertView.findViewById(R.id.circle_v);
				holder.ivPraise = (ImageView) convertView.findViewById(R.id.iv_circle_praise);
				holder.jinghua = (ImageView) convertView.findViewById(R.id.iv_jinghua);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.circle_title1);
				holder.tvPraiseName = (TextView) convertView.findViewById(R.id.tv_praise_name);
				holder.tvGalance = (TextView) convertView.findViewById(R.id.tv_glance_over_count);
				holder.llPraiseLine = (LinearLayout) convertView.findViewById(R.id.ll_prise_line);
				holder.ivExpertGroup = (ImageView) convertView.findViewById(R.id.iv_expert_group);
				convertView.setTag(holder);
				break;

			default:
				break;
			}
		}
		else
		{
			holder = (Holder) convertView.getTag();
		}

		final String status;
		switch (type)
		{
		case TYPE_TOP:
			holder.tvTop.setText((String) map.get("title"));
			break;
		case TYPE_NORMAL:
			status = (String) map.get("status");
			holder.v.setVisibility(View.GONE);
			// A status of "1" shows the v badge; any other value, including null, hides it.
			if ("1".equals(status))
			{
				holder.v.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.v.setVisibility(View.GONE);
			}
			final ArrayList<String> imageBigUrls = MethodUtils.getArrFromString((String) map.get("imageBigUrls"));
			final ArrayList<String> imageThumUrls = MethodUtils.getArrFromString((String) map.get("imageThumUrls"));
			// 计算最大行
			holder.content.setMaxLines(4);
			 // A post with no thumbnails gets five lines of text and one with images gets four.
			 if (imageThumUrls.size() == 0)
			{
				holder.content.setMaxLines(5);
			}
			else
			{
				holder.content.setMaxLines(4);	
			}

			final int viewWidth ;
			// One, two or four images are laid out in two columns, others in three. With winWidth
			// 1080 and tenWidth 30, that gives (1080-75)/2 = 502 px or (1080-90)/3 = 330 px.
			if(imageThumUrls.size() == 1 || imageThumUrls.size() == 4||imageThumUrls.size() == 2)
			{
				viewWidth = (int)((winWidth-tenWidth*2.5)/2);
			}
			else
			{
				viewWidth = (winWidth-tenWidth*3)/3;
			}
			holder.gv.setColumnWidth(viewWidth);
			boolean isEssence = false;
			// "essence" counts only when it is stored as a Boolean; a missing value or any other
			// type leaves the badge hidden.
			Object essenceValue = map.get("essence");
			if (essenceValue instanceof Boolean)
			{
				isEssence = (Boolean) essenceValue;
			}
			holder.jinghua.setVisibility(isEssence?View.VISIBLE:View.GONE);

			final String doctorId = (String) map.get("doctorId");
			final String isName = (String) map.get("isName");
			// The head gets a working listener only when the author is not anonymous ("isName" is
			// "0") or is the current doctor. Otherwise the listener does nothing, which replaces
			// any listener left on a recycled row.
			if ("0".equals(isName) || BaseActivity.getDoctor(activity).getId().equals(doctorId))
			{
				holder.ivHead.setOnClickListener(new View.OnClickListener()
				{

					private String[] leavesArrs;

					@Override
					public void onClick(View v)
					{
						boolean isLeavse = false;
						// treeIds is split on every tap. When it is empty, leavesArrs stays null
						// and the search loop is skipped.
						if (!TextUtils.isEmpty(treeIds))
						{
							leavesArrs = treeIds.split(",");
						}

						if (leavesArrs != null)
						{
							for (int i = 0, len = leavesArrs.length; i < len; i++)
							{
								if (!TextUtils.isEmpty(doctorId))
								{
									if (doctorId.equals(leavesArrs[i]))
									{
										isLeavse = true;
										break;
									}
								}
							}
						}

						// An author whose id appears in treeIds opens CustomerServiceActivity, and
						// an empty treeIds opens nothing. Otherwise DoctorDetail opens with the
						// doctorId, adding isSelf true when the author is the current doctor.
						if (isLeavse)
						{
							activity.startActivity(new Intent().setClass(activity, CustomerServiceActivity.class));
						}
						else if (TextUtils.isEmpty(treeIds))
						{
							System.out.println();
						}
						else
						{
							Intent intent = new Intent(activity, DoctorDetail.class);
							intent.putExtra("doctorId", doctorId);
							if (BaseActivity.getDoctor(activity).getId().equals(doctorId))
							{
								intent.putExtra("isSelf", true);
							}
							activity.startActivity(intent);
						}

					}
				});
			}
			else
			{
				holder.ivHead.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
					}
				});
			}

			boolean isExport=false;
			
			// This compares the raw map value with "1", so only the String "1" marks an expert.
			if("1".equals(map.get("expert")))
			{
				isExport = true;
			}
			
			
			// 非匿名时显示头像、姓名和医院
			if ("0".equals(isName))
			{
				// The expert badge is shown only for named authors.
				ImageUtils.loadImageShortPath((String) map.get("portrait"), holder.ivHead, R.drawable.defalut_male_head);
				holder.name.setText((String) map.get("name"));
				holder.hospital.setText((String) map.get("hospital"));
				
				if(isExport)
				{
					holder.ivExpertGroup.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.ivExpertGroup.setVisibility(View.GONE);	
				}
				
				
			}
			else
			{
				// Anonymous posts get a fixed display name and the default head, and the expert
				// badge is hidden.
				holder.name.setText("匿名用户");
				ImageUtils.loadImageShortPath("", holder.ivHead, R.drawable.defalut_male_head);
				holder.hospital.setText((String) map.get(""));
				holder.ivExpertGroup.setVisibility(View.GONE);
				
				
			}
			
			
			/********* 赞的用户姓名 *************/
			HashMap<String, String> praisInfo = null;			
			// The praise entry is used only when it is a HashMap. It holds "isMy" ("1" when the
			// current doctor has praised) and "names" (comma-separated praiser names).
			Object praiseValue = map.get("praise");
			boolean isPraised = false;
			if(praiseValue instanceof HashMap)
			{
				praisInfo = (HashMap<String, String>) map.get("praise");
			}
			// Reset here, so a row without a praise map ends up with zero.
			count = 0;
			if (praisInfo != null)
			{
				if ("1".equals(praisInfo.get("isMy")))
				{
					isPraised = true;
				}
				else
				{
					isPraised = false;
				}
				String praiseName = praisInfo.get("names");
				String praiseCount = (String) map.get("praiseCount");
				
				if(!TextUtils.isEmpty(praiseCount))
				{
					// Integer.parseInt throws NumberFormatException if praiseCount is not numeric
					// text.
					count = Integer.parseInt(praiseCount);	
				}
				
				// Above four praisers, a total is appended. For example, names "A,B,C,D" with a
				// count of 7 display as "A,B,C,D等7人".
				if (count>4)
				{
					holder.tvPraiseName.setText(praiseName + "" +"等"+count+"人");
				}
				else
				{
					holder.tvPraiseName.setText(praiseName);
				}
			}
			else
			{
				holder.tvPraiseName.setText("");
				holder.tvGalance.setText("浏览0次");
			}
			
			// The praise line is hidden whenever count is zero, including when a praise map exists
			// but praiseCount is empty.
			if(count == 0)
			{
				holder.llPraiseLine.setVisibility(View.GONE);			
			}
			else
			{
				holder.llPraiseLine.setVisibility(View.VISIBLE);	
			}
			
			
			// isPraised sets the icon here and also decides which request the praise area sends
			// below.
			if (isPraised)
			{
				holder.ivPraise.setImageResource(R.drawable.has_praised);
			}
			else
			{
				holder.ivPraise.setImageResource(R.drawable.zan);
			}
			
			String galanceCountStr = (String) map.get("browseNum");
			int galanceCount = 0;
			if(!TextUtils.isEmpty(galanceCountStr))
			{
				galanceCount = Integer.parseInt(galanceCountStr);	
			}
			
			String subclassType = (String) map.get("subclassType");
			String title = (String) map.get("title");
			// Subclass "4" shows the title as plain text. Other subclasses go through
			// getSpanString, which puts an icon before the title for "1", "2" and "3".
			if ("4".equals(subclassType))
			{
				holder.tvTitle.setText(title);
			}
			else
			{
				SpannableString spannable = getSpanString(title, subclassType);
				holder.tvTitle.setText(spannable);
			}
			holder.tvGalance.setText("浏览"+galanceCount+"次");
			holder.content.setText((String) map.get("content"));
			holder.time.setText((String) map.get("time"));
			holder.comment.setText((String) map.get("discussCount"));
			holder.praise.setText((String) map.get("praiseCount"));
			// 取得数据源 ，绑定GridView
			gvAdapter = new NoScrollGridAdapter(activity, imageThumUrls, viewWidth);
			holder.gv.setAdapter(gvAdapter);
			// A tapped thumbnail's position is used as an index into the big-image list, so both
			// lists are expected in the same order.
			holder.gv.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// 点击查看大图，传入所有大图和点击的位置
					MethodUtils.imageBrower(activity, position, imageBigUrls);
				}
			});

			// rowCount is a final copy of this row's count, taken so the anonymous listeners below
			// can capture it.
			final int rowCount = count;
			// The listener is chosen at bind time. A successful request changes "isMy" and
			// triggers a rebind, which swaps the listener between praise and cancel.
			if (isPraised)
			{
				holder.llPraise.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						String id = (String) map.get("id");
						cancleZan(id, map, rowCount);
					}
				});
			}
			else
			{
				holder.llPraise.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						String id = (String) map.get("id");
						upDataZan(id, map, rowCount);
					}
				});
			}
			break;
		}
		return convertView;
	}

	/**
	 * 取消点赞，接口 
	 */
	private void cancleZan(final String id, final HashMap<String, Object> map,final int currentCount)
	{
		// Posts to CANCLE_PRAISE with topicId and type "0". Only when ret is true and the data
		// equals "1" does it lower praiseCount, set isMy to "0", drop the current doctor's name
		// and redraw the list.
		requestFactory.raiseRequest(activity, new BaseDataTask()
		{
			@Override
			public void onResponse(ShsResult shs)
			{
				if (shs.isRet())
				{
					String success = (String) shs.getData();
					if ("1".equals(success))
					{
						String data = (String) map.get("praiseCount");
						// Throws NumberFormatException if praiseCount is missing or not numeric.
						map.put("praiseCount", Integer.parseInt(data) - 1 + "");
						HashMap<String, String> praiseInfo = null;
						Object praiseValue = map.get("praise");
						if(praiseValue instanceof HashMap)
						{
							praiseInfo = (HashMap<String, String>) map.get("praise");		
						}
						if(praiseInfo == null)
						{
							praiseInfo = new HashMap<String, String>();
						}
						if (praiseInfo != null)
						{
							praiseInfo.put("isMy", "0");								
							String nameStr = praiseInfo.get("names");
							// Empty names give an empty array, and cancelItem then returns "".
							String[] names = TextUtils.isEmpty(nameStr) ? new String[0] : nameStr.split(",");
							String newNames = cancelItem(names);
							praiseInfo.put("names", newNames);
						}
						map.put("praise", praiseInfo);
						notifyDataSetChanged();
					}
				}
			}

			@Override
			public String getUrl()
			{
				return ConstantsValue.CANCLE_PRAISE;
			}

			@Override
			public Map<String, ? extends Object> getParam()
			{
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("topicId", id);
				param.put("type", "0");
				return param;
			}
		});
	}

	/**
	 * 从点赞人名字中去掉当前医生的名字
	 */
	protected String cancelItem(String[] arr)
	{
		// Keeps every name that differs from the current doctor's name and drops all equal
		// entries. For example, ["Li","Wang","Zhao"] with the doctor "Wang" gives "Li,Zhao".
		ArrayList<String> list = new ArrayList<String>();
		if(arr.length!=0)
			
			{
                 for(int i=0;i<arr.length;i++)
                {     
                	// 不是当前医生的名字就保留
                	if(!arr[i].equals(BaseActivity.getDoctor(activity).getName())){
                     	list.add(arr[i]);
                    }
                }
        }
		// Joins the names with commas and no trailing comma, giving "" for an empty list.
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<list.size();i++)
		{
			sb.append(list.get(i));
			if(i<list.size()-1)
			{
				sb.append(",");
			}
		}
		return sb.toString();
	}

	/**
	 * 点赞，接口*
	 */
	protected void upDataZan(final String cardId, final HashMap<String, Object> map,final int currentCount)
	{
		// Posts to UPDATA_PRAISE with topicId and type "0". On a reply of "1", it raises
		// praiseCount, sets isMy to "1" and puts the current doctor's name first through
		// deleteItem.
		requestFactory.raiseRequest(activity, new BaseDataTask()
		{
			@Override
			public void onResponse(ShsResult shs)
			{
				if (shs.isRet())
				{
					String success = (String) shs.getData();
					if ("1".equals(success))
					{
						String data = (String) map.get("praiseCount");
						map.put("praiseCount", Integer.parseInt(data) + 1 + "");
						HashMap<String, String> praiseInfo = null;
						Object praiseValue = map.get("praise");
						if(praiseValue instanceof HashMap)
						{
							praiseInfo = (HashMap<String, String>) map.get("praise");		
						}
						if(praiseInfo == null)
						{
							praiseInfo = new HashMap<String, String>();
						}
						// 点亮赞，拼接名字
						if(praiseInfo != null)
						{
							praiseInfo.put("isMy", "1");								
							String nameStr = praiseInfo.get("names");
							String[] names ;
							if(TextUtils.isEmpty(nameStr))
							{
								 names = new String[0];
							}
							else
							{
								names = praiseInfo.get("names").split(",");	
							}
							
							// When the row already had four or more praisers, deleteItem may drop
							// the last name. For example, count 4 with "A,B,C,D" becomes
							// "Me,A,B,C", while count 2 with "A,B" becomes "Me,A,B".
							if(currentCount>=4)
							{
								String newNames = deleteItem(names,true);
								praiseInfo.put("names", newNames);	
							}
							else
							{
								String newNames = deleteItem(names,false);
								praiseInfo.put("names", newNames);							
							}
								
						}
						
						map.put("praise", praiseInfo);
						notifyDataSetChanged();
					}
				}
			}

			@Override
			public String getUrl()
			{
				return ConstantsValue.UPDATA_PRAISE;
			}

			@Override
			public Map<String, ? extends Object> getParam()
			{
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("topicId", cardId);
				param.put("type", "0");
				return param;
			}
		});
	}

	/**
	 * 把当前医生的名字加到最前面，isDelete 为真且已有4个名字时去掉最后一个
	 */
	public String deleteItem(String[] arr, boolean isDelete)
	{
		
		// Copies the names and drops the last one only when isDelete is set and there are exactly
		// four. The current doctor's name is then inserted at index 0, so five names with isDelete
		// become six.
		ArrayList<String> list = new ArrayList<String>();
		if(arr.length!=0)
		{
              for(int i=0;i<arr.length;i++)
             {     
                 list.add(arr[i]);
             }
             if(isDelete)
             {
            	 if(arr.length == 4)
                 {
            		 list.remove(arr.length-1); 
                 }
             }
             
             
		}	
		list.add(0, BaseActivity.getDoctor(activity).getName());
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<list.size();i++)
		{
			sb.append(list.get(i));
			if(i<list.size()-1)
			{
				sb.append(",");
			}
		}	
		return sb.toString();
	}
	

	/**
	 * Maps subclassType "1", "2" and "3" to their icons. Any other value, or null, returns the
	 * title as a plain SpannableString.
	 */
	private SpannableString getSpanString(String title, String subclassType)
	{
		Resources resources = activity.getResources();
		Drawable drawable = null;
		if ("1".equals(subclassType))
		{
			drawable = resources.getDrawable(R.drawable.circle_share);
		}
		else if ("2".equals(subclassType))
		{
			drawable = resources.getDrawable(R.drawable.circle_help);
		}
		else if ("3".equals(subclassType))
		{
			drawable = resources.getDrawable(R.drawable.circle_dicuss);
		}
		if (drawable == null)
		{
			return new SpannableString(title);
		}
		// Bounds must be set before an ImageSpan can draw the drawable; here it uses the
		// drawable's intrinsic size.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		// The seven-character placeholder is covered by the ImageSpan at indices 0 to 7 and
		// followed by two spaces and the title.
		String s = "[smile]";
		SpannableString spannable = new SpannableString(s + "  " + title.toString());
		ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
		spannable.setSpan(span, 0, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		return spannable;

	}

	/**
	 * Caches a row's child views. Top rows fill only tvTop, and normal rows fill all the other
	 * fields.
	 */
	class Holder
	{
		CircleImageView ivHead;
		TextView name;
		TextView hospital;
		TextView content;
		TextView time;
		TextView comment;
		TextView praise;
		NoScrollGridView gv;
		LinearLayout llComment;
		LinearLayout llPraise;
		LinearLayout llPraiseLine;
		ImageView v;
		ImageView ivPraise;
		ImageView jinghua;
		TextView tvTitle;
		TextView tvTop;
		TextView tvPraiseName;
		TextView tvGalance;
		ImageView ivExpertGroup;

	}

}
