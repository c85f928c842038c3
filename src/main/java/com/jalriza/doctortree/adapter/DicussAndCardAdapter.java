/*
 * Binds posts, each held as a HashMap of mostly string values, to recycled list rows showing the
 * author, a title with a type icon, the text, an image grid, the time, and comment, praise and
 * view counts. getView fills a Holder once per inflated row and then resets every visible state on
 * each bind, because rows are reused. Tapping the praise area sends an add or cancel request
 * through RequestFactory. On a "1" reply the callback edits the same map in place (praiseCount,
 * isMy, names) and calls notifyDataSetChanged, so the next bind flips the icon and the listener.
 * Unless isRelease is true, tapping the avatar opens either the customer service screen or a
 * doctor detail screen.
 */
package com.jalriza.doctortree.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.jalriza.doctortree.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DicussAndCardAdapter extends BaseAdapter {
	/**
	 * Preferences handle obtained in the constructor and used there to read the tree ID list.
	 */
	SharedPreferencesHelper share = null;
	RequestFactory requestFactory = new RequestFactory();
	private Activity activity;
	private ArrayList<HashMap<String, Object>> list;
	public static String IS_SETLF = "isSelf";
	public static String DOCTOR_ID = "doctorId";
	private NoScrollGridAdapter gvAdapter;
	/**
	 * Screen width in pixels, read once; the image column width is derived from it and from
	 * tenWidth, which is 10dp converted to pixels.
	 */
	private int winWidth = 0;
	private int tenWidth = 0;
	int count = 0;// 点赞人数4个以上显示所有点赞数量，不足4个就显示点赞的医生姓名
	private OnPraiseListener mOnPraiseListener;// 点赞功能的接口回调
	private Boolean isRelease;// 圈子页面 还是讨论轨迹页面
	/**
	 * Comma-separated doctor IDs read from preferences only at construction, so later changes to
	 * the stored value are not seen by this adapter.
	 */
	private String treeIds;

	/**
	 * The list is kept by reference, so edits that the praise callbacks make to its maps appear on
	 * the next redraw.
	 */
	public DicussAndCardAdapter(Activity activity,
			ArrayList<HashMap<String, Object>> list, Boolean isRelease) {
		super();
		this.isRelease = isRelease;
		this.list = list;
		this.activity = activity;
		share = SharedPreferencesHelper.getInstance(activity);
		treeIds = (String) share.get(FragmentMsgReminder.TREE_id, "");
		winWidth = DensityUtil.getWindowWidth(activity);
		tenWidth = DensityUtil.dip2px(activity, 10.0F);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HashMap<String, Object> map = list.get(position);
		Holder holder;
		// Views are inflated and looked up only for a new row; a recycled row reuses the Holder
		// stored in its tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(activity, R.layout.item_circle_dicuss,
					null);
			holder.ivHead = (ImageView) convertView
					.findViewById(R.id.circle_head1);
			holder.name = (TextView) convertView
					.findViewById(R.id.circle_doctor_name);
			holder.hospital = (TextView) convertView
					.findViewById(R.id.circle_doctor_hospital);
			holder.content = (TextView) convertView
					.findViewById(R.id.circle_content);
			holder.time = (TextView) convertView.findViewById(R.id.circle_time);
			holder.comment = (TextView) convertView
					.findViewById(R.id.circle_comment);
			holder.praise = (TextView) convertView
					.findViewById(R.id.circle_praise);
			holder.gv = (NoScrollGridView) convertView
					.findViewById(R.id.circle_gv);
			holder.llComment = (LinearLayout) convertView
					.findViewById(R.id.ll_comment);
			holder.llPraise = (LinearLayout) convertView
					.findViewById(R.id.ll_zan);
			holder.v = (ImageView) convertView.findViewById(R.id.circle_v);
			holder.ivPraise = (ImageView) convertView
					.findViewById(R.id.iv_circle_praise);
			holder.jinghua = (ImageView) convertView
					.findViewById(R.id.iv_jinghua);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.circle_title1);
			holder.tvPraiseName = (TextView) convertView
					.findViewById(R.id.tv_praise_name);
			holder.tvGalance = (TextView) convertView
					.findViewById(R.id.tv_glance_over_count);
			holder.llPraiseLine = (LinearLayout) convertView
					.findViewById(R.id.ll_prise_line);
			holder.ivExpertGroup = (ImageView) convertView
					.findViewById(R.id.iv_expert_group);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Each field is one string that MethodUtils splits into a list; the big URLs go to the
		// image browser and the thumbnails to the grid.
		final ArrayList<String> imageBigUrls = MethodUtils
				.getArrFromString((String) list.get(position)
						.get("imageBigUrls"));// 大图的String
		ArrayList<String> imageThumUrls = MethodUtils
				.getArrFromString((String) list.get(position)
						.get("imageThumUrls"));// 小图的String
		holder.content.setMaxLines(4);
		// 没有图片时最大行数为5，有图片是4行
		if (imageThumUrls.size() == 0) {
			holder.content.setMaxLines(5);
		} else {
			holder.content.setMaxLines(4);
		}

		// 头像角标 隐藏
		holder.v.setVisibility(View.GONE);
		// 计算图片的宽度
		int viewWidth;
		// One, two or four images use two columns, and any other count uses three. With winWidth
		// 1080 and tenWidth 30, two columns give (1080 - 75) / 2 = 502 after truncation, and three
		// give (1080 - 90) / 3 = 330.
		if (imageThumUrls.size() == 1 || imageThumUrls.size() == 4
				|| imageThumUrls.size() == 2) {
			viewWidth = (int) ((winWidth - 2.5 * tenWidth) / 2);
		} else {
			viewWidth = (winWidth - tenWidth * 3) / 3;
		}
		holder.gv.setColumnWidth(viewWidth);

		// essence counts only when it is stored as a Boolean; any other type, or no entry at all,
		// hides the badge.
		boolean isEssence = false;
		Object essenceObj = map.get("essence");
		if (essenceObj instanceof Boolean) {
			isEssence = (Boolean) essenceObj;
		}
		holder.jinghua.setVisibility(isEssence ? View.VISIBLE : View.GONE);

		// The expert badge appears only for non-anonymous authors whose expert value is the string
		// "1".
		boolean isExport = false;
		Object expert = map.get("expert");
		if ("1".equals(expert)) {
			isExport = true;
		} else {
			isExport = false;
		}
		// isName "0" shows the author's portrait, name and hospital. Any other value, including
		// null, shows the anonymous label with the default head and an empty hospital.
		String isName = (String) map.get("isName");
		if ("0".equals(isName)) {// 不匿名
			ImageUtils.loadImageShortPath(
					(String) map.get("portrait"), holder.ivHead,
					R.drawable.defalut_male_head);
			holder.name.setText((String) map.get("name"));
			holder.hospital.setText((String) map.get("hospital"));
			if (isExport) {
				holder.ivExpertGroup.setVisibility(View.VISIBLE);
			}else{
				holder.ivExpertGroup.setVisibility(View.GONE);
			}
		} else {// 匿名
			holder.name.setText("匿名用户");
			ImageUtils.loadImageShortPath("", holder.ivHead,
					R.drawable.defalut_male_head);
			holder.hospital.setText("");
			holder.ivExpertGroup.setVisibility(View.GONE);
		}
		// status "1" shows the verified mark over the avatar.
		String states = (String) map.get("status");
		if ("1".equals(states)) {// 1:认证 0未认证
			holder.v.setVisibility(View.VISIBLE);
		} else {
			holder.v.setVisibility(View.GONE);
		}
		// count is a field shared across binds, so it is reset here. It stays 0 when the post has
		// no praise map, which hides the praise line.
		count = 0;
		HashMap<String, String> praisInfo = null;
		final String doctorId = (String) map.get("doctorId");
		boolean isPraised = false;
		Object praiseObj = map.get("praise");
		// praise is read only when it is a HashMap; its isMy and names entries drive the praise
		// icon and the liker text.
		if (praiseObj instanceof HashMap) {
			praisInfo = (HashMap<String, String>) map.get("praise");
		}
		if (praisInfo != null) {
			if ("1".equals(praisInfo.get("isMy"))) {// 1点赞 0 没有点赞
				isPraised = true;
			} else {
				isPraised = false;
			}
			String praiseName = praisInfo.get("names");

			// 点赞的总人数
			String praiseCount = (String) map.get("praiseCount");

			// An empty praiseCount leaves count at 0; non-numeric text makes parseInt throw.
			if (!TextUtils.isEmpty(praiseCount)) {
				count = Integer.parseInt(praiseCount);
			}
			// 点赞数量大于4个 显示点赞数量, 否则显示点赞人名
			if (count > 4) {
				holder.tvPraiseName.setText(praiseName + "等" + count + "人");

			} else {
				holder.tvPraiseName.setText(praiseName);
			}

		} else {
			holder.tvPraiseName.setText("");
			holder.tvGalance.setText("浏览0次");
		}
		if (count == 0) {// 如果0人点赞，不显示点赞那一栏
			holder.llPraiseLine.setVisibility(View.GONE);
		} else {
			holder.llPraiseLine.setVisibility(View.VISIBLE);
		}

		if (isPraised) {
			holder.ivPraise.setImageResource(R.drawable.has_praised);
		} else {
			holder.ivPraise.setImageResource(R.drawable.zan);
		}
		// browseNum defaults to 0 when it is null or empty.
		String galanceCountStr = (String) map.get("browseNum");
		int galanceCount = 0;
		if (!TextUtils.isEmpty(galanceCountStr)) {
			galanceCount = Integer.parseInt(galanceCountStr);
		}
		String subclassType = (String) map.get("subclassType");
		String title = (String) map.get("title");
		// subclassType "4" shows a plain title. Other values go through getSpanString, which adds
		// an icon only for 1, 2 or 3.
		if ("4".equals(subclassType)) {// 不带类型图标
			holder.tvTitle.setText(title);
		} else {
			SpannableString spannable = getSpanString(title, subclassType);
			holder.tvTitle.setText(spannable);
		}
		holder.tvGalance.setText("浏览" + galanceCount + "次");
		holder.content.setText((String) map.get("content"));
		holder.time.setText((String) map.get("time"));
		holder.comment.setText((String) map.get("discussCount"));
		holder.praise.setText((String) map.get("praiseCount"));

		// A new grid adapter is built on each bind from this row's thumbnails and column width;
		// the gvAdapter field ends up holding the adapter of the last bound row.
		gvAdapter = new NoScrollGridAdapter(activity, imageThumUrls, viewWidth);
		holder.gv.setAdapter(gvAdapter);
		// The tapped grid index is passed together with the full-size URL list, so the thumbnail
		// and big-image lists must be in matching order.
		holder.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MethodUtils.imageBrower(activity, position, imageBigUrls);
			}
		});
		// click head will skip doctor detail page
		if(!isRelease){
			// The listener is attached only when isRelease is false. That value is fixed for the
			// adapter, so recycled rows stay consistent.
			holder.ivHead.setOnClickListener(new View.OnClickListener() {
				private String[] leavesArrs;
				@Override
				public void onClick(View v) {
					// Returns early for an anonymous post unless the current doctor wrote it.
					if (!"0".equals(map.get("isName"))
							&& !BaseActivity.getDoctor(activity).getId().equals(doctorId)) {// 匿名
						return;
					}
					// leavesArrs belongs to this listener and keeps its last split between clicks.
					// It stays null when treeIds is empty, which skips the loop.
					if(!TextUtils.isEmpty(treeIds)){
						leavesArrs = treeIds.split(",");
					}
					boolean isLeavse = false;
					for (int i = 0; leavesArrs != null && i < leavesArrs.length; i++) {
						if (!TextUtils.isEmpty(doctorId)) {
							if (doctorId.equals(leavesArrs[i])) {
								isLeavse = true;
								break;
							}
						}
					}
					// An author whose ID is in the tree ID list opens the customer service screen.
					if (isLeavse) {// 在树叶列表中，跳转到客服页面
						activity.startActivity(new Intent().setClass(activity, CustomerServiceActivity.class));
					} else {// 不在树叶列表中
						// When treeIds is empty, no screen is opened.
						if(TextUtils.isEmpty(treeIds)){
							System.out.println();
						}else{
							// Otherwise the detail screen opens with doctorId, plus isSelf true
							// when the author is the current doctor.
							Intent intent = new Intent(activity, DoctorDetail.class);
							intent.putExtra("doctorId", doctorId);
							if (BaseActivity.getDoctor(activity).getId()
									.equals(doctorId)) {
								intent.putExtra("isSelf", true);
							}
							activity.startActivity(intent);
						}
						
					}
				}
			});
		}
		// Snapshot of count at bind time; the praise callbacks use it to decide whether the shown
		// liker list is already full.
		final int rowCount = count;
		// The listener is chosen from the current isMy state. After a successful request the map
		// changes, and the rebind swaps in the other listener.
		if (isPraised) {// 是否点赞了，点赞了点击的时候是取消点赞
			holder.llPraise.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String id = (String) map.get("id");
					cancleZan(id, map, rowCount);
				}
			});
		} else {// 可以点赞
			holder.llPraise.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String id = (String) map.get("id");
					upDataZan(id, map, rowCount);
				}
			});
		}
		return convertView;
	}

	// 设置点赞的接口回调
	public void setOnPraiseListener(OnPraiseListener l) {
		mOnPraiseListener = l;
	}

	/**
	 * Caches a row's child views so that findViewById runs only when the row is inflated.
	 */
	class Holder {
		ImageView ivHead;// 头像
		TextView name;// 姓名
		TextView hospital;// 医院
		TextView content;// 内容
		TextView time;// 时间
		TextView comment;// 评论
		TextView praise;// 赞
		NoScrollGridView gv;// 图片
		LinearLayout llComment;// 评论按钮的父布局
		LinearLayout llPraise;// 赞的父布局
		ImageView v;// 头像认证图片
		ImageView ivPraise;// 点赞
		ImageView jinghua;// 精华
		ImageView ivExpertGroup;//专家组
		TextView tvTitle;// 帖子的标题
		TextView tvPraiseName;// 点赞的名字
		TextView tvGalance;// 浏览次数
		LinearLayout llPraiseLine;// 整个点赞的布局
	}

	/**
	 * 点赞
	 * 
	 * @param cardId
	 * @param map
	 * @param praiseNum
	 */
	protected void upDataZan(final String cardId, final HashMap<String, Object> map,
			final int praiseNum) {
		// Sends topicId with type "0". On success with data "1" it raises praiseCount by one, sets
		// isMy to "1", adds the current doctor's name to names and redraws. Any other data shows
		// the praised string as a toast, and a result with isRet false changes nothing.
		requestFactory.raiseRequest(activity, new BaseDataTask() {
			@Override
			public void onResponse(ShsResult shs) {
				if (shs.isRet()) {
					String success = (String) shs.getData();
					if ("1".equals(success)) {
						// praiseCount must hold an integer string; null or non-numeric text throws
						// here.
						String data = (String) map.get("praiseCount");
						map.put("praiseCount", (Integer.parseInt(data) + 1) + "");
						Object obj = map.get("praise");
						HashMap<String, String> praiseInfo ;
						// A missing or non-map praise entry is replaced by a new map, which is
						// then stored back under praise.
						if (obj instanceof HashMap) {
							praiseInfo = (HashMap<String, String>) map.get("praise");
						} else {
							praiseInfo = new HashMap<String, String>();
						}
						
						if(praiseInfo != null){
							praiseInfo.put("isMy", "1");
							String nameStr = praiseInfo.get("names");
							String[] names ;
							if(TextUtils.isEmpty(nameStr)){
								names = new String[0];
							}else{
								names = nameStr.split(",");
							}
							// When at least four people had already liked, deleteItem drops the
							// fourth shown name before appending. For example, "A,B,C,D" with
							// praiseNum 5 becomes "A,B,C,Me", while "A,B" with praiseNum 2 becomes
							// "A,B,Me".
							if (praiseNum >= 4) {
								String newNames = deleteItem(names, true);
								praiseInfo.put("names", newNames);// 更新点赞名字
							} else {
								String newNames = deleteItem(names, false);
								praiseInfo.put("names", newNames);// 更新点赞名字
							}
						}
						
						map.put("praise", praiseInfo);
						notifyDataSetChanged();
					} else {
						// The literal 0 is the value of Toast.LENGTH_SHORT.
						Toast.makeText(
								activity,
								activity.getResources().getString(
										R.string.praised), 0).show();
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
				param.put("type", "0");// type 0点赞
				return param;
			}

		});
	}
   
	/**
	 * 
	 * @param arr
	 * @param flag
	 *            true，默认替换数组最后一个。
	 */
	public String deleteItem(String[] arr, boolean flag) {
		// Copies arr and removes its last element only when flag is true and exactly four names
		// are present. It then appends the current doctor's name and joins everything with commas,
		// so an empty arr yields just that name.
		ArrayList<String> list = new ArrayList<String>();
		int i;
		if (arr.length != 0) {
			for (i = 0; i < arr.length; i++) {
				list.add(arr[i]);
			}
			if (flag && arr.length == 4) {
				list.remove(arr.length - 1);
			}
		}

		// The name appended here is the one cancelItem later matches when a praise is withdrawn.
		list.add(BaseActivity.getDoctor(activity).getName());
		StringBuffer buffer = new StringBuffer();
		for (i = 0; i < list.size(); i++) {
			buffer.append(list.get(i));
			if (i < list.size()-1) {
				buffer.append(",");
			}
		}
		return buffer.toString();
	}

	/**
	 * 删除赞 去掉自己名字
	 * 
	 * @param arr
	 */
	protected String cancelItem(String[] arr) {
		// Keeps every name that differs from the current doctor's, so all copies of that name are
		// removed. The rest are joined with commas, and empty input gives an empty string.
		ArrayList<String> list = new ArrayList<String>();
		int i;
		if (arr.length != 0) {
			for (i = 0; i < arr.length; i++) {
				if (!arr[i].equals(BaseActivity.getDoctor(activity).getName())) {
					list.add(arr[i]);
				}
			}

		}
		StringBuffer buffer = new StringBuffer();
		for (i = 0; i < list.size(); i++) {
			buffer.append(list.get(i));
			if (i < list.size()-1) {
				buffer.append(",");
			}
		}
		return buffer.toString();
	}

	/**
	 * 
	 * 取消点赞
	 */
	private void cancleZan(final String id, final HashMap<String, Object> map,
			final int praiseNum) {
		// Mirrors upDataZan against the cancel URL. On data "1" it lowers praiseCount by one, sets
		// isMy to "0", removes the current doctor's name from names and redraws; other replies
		// change nothing and show no message.
		requestFactory.raiseRequest(activity, new BaseDataTask() {
			@Override
			public void onResponse(ShsResult shs) {
				if (shs.isRet()) {
					String success = (String) shs.getData();
					if ("1".equals(success)) {
						String data = (String) map.get("praiseCount");
						// As on the add path, praiseCount must parse as an integer.
						map.put("praiseCount", (Integer.parseInt(data) - 1) + "");
						Object obj = map.get("praise");
						HashMap<String, String> praiseInfo ;
						if (obj instanceof HashMap) {
							praiseInfo = (HashMap<String, String>) map.get("praise");
						} else {
							praiseInfo = new HashMap<String, String>();
						}
						
						if(praiseInfo != null){
							praiseInfo.put("isMy", "0");
							String nameStr = praiseInfo.get("names");
							String[] names = TextUtils.isEmpty(nameStr) ? new String[0] : nameStr.split(",");
							String newNames = cancelItem(names);
							praiseInfo.put("names", newNames);// 更新点赞名字
						}
						
						map.put("praise", praiseInfo);
						notifyDataSetChanged();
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
				param.put("type", "0");// type 0点赞
				return param;
			}

		});
	}

	// 标题前加上帖子类型图标
	private SpannableString getSpanString(String title, String subclassType) {
		// Picks an icon for subclassType 1, 2 or 3; any other value returns the title unchanged.
		Drawable drawable = null;
		Resources resources = activity.getResources();
		if ("1".equals(subclassType)) {
			drawable = resources.getDrawable(R.drawable.circle_share);
		} else if ("2".equals(subclassType)) {
			drawable = resources.getDrawable(R.drawable.circle_help);
		} else if ("3".equals(subclassType)) {
			drawable = resources.getDrawable(R.drawable.circle_dicuss);
		}

		if (drawable == null) {
			return new SpannableString(title);
		}
		// ImageSpan draws the drawable within its bounds, so they are set to its intrinsic size
		// first.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		// The "[smile]" placeholder text is hidden under the icon span, and the two spaces after
		// it stay visible as a gap before the title.
		SpannableString spannable = new SpannableString("[smile]  "
				+ title.toString());
		ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE); // 指定对齐方式
		// The span covers exactly the seven placeholder characters, from index 0 to 7.
		spannable.setSpan(span, 0, "[smile]".length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return spannable;
	}
  
	//点赞后接口回调
	public interface OnPraiseListener{
		/**
		 * Callback type for a praise event that receives the post's map; it is registered through
		 * setOnPraiseListener.
		 */
		void  onPraise( HashMap<String, Object> map );
	}
}
