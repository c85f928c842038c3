/*
 * A screen for writing and posting either a discussion or a case (chosen by the "card1" intent
 * extra), with up to nine attached photos per mode. Each mode keeps its own path list, and each
 * list ends in a null placeholder that its grid adapter draws as the "add photo" tile. Picked
 * images go in before that placeholder. On send, the title and content are checked and each photo
 * is uploaded one by one. Once the count of successful uploads reaches the number of photos, the
 * post itself is sent with the returned URLs.
 */
package com.jalriza.doctortree.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.android.volley.VolleyError;
import com.jalriza.doctortree.ConstantsValue;
import com.jalriza.doctortree.R;
import com.jalriza.doctortree.data.BaseDataTask;
import com.jalriza.doctortree.domain.ShsResult;
import com.jalriza.doctortree.utils.ImageUtils;
import com.jalriza.doctortree.utils.MethodUtils;
import com.jalriza.doctortree.utils.PhotoImageUtils;
import com.jalriza.doctortree.widget.CNavigationBar;
import com.jalriza.widgets.DialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发布讨论和病例
 */
public class SendDicussAndCard extends BaseActivity implements View.OnClickListener {
	private CNavigationBar title;
	private com.jalriza.doctortree.widget.NoScrollGridView gridView, gridCardView;
	private PicShowAdapter picAdapter;
	private PicShowCardAdapter picCardAdapter;
	/**
	 * Local image paths for the discussion and case grids, each always ending in a null
	 * placeholder entry; the copies are reused buffers holding the same paths without that
	 * placeholder for the image pager.
	 */
	private ArrayList<String> pathList, pathListCopy, pathListCard,
			pathListCardCopy;
	private PhotoImageUtils photoUtils;
	private CheckBox cb;
	private Button btnSend;
	/**
	 * isName is "1" while the checkbox is checked and "0" otherwise; only discussion posts send
	 * it.
	 */
	private String dicussContent, cardContent, isName = "0", dicussTitleContent,
			cardTitleContent;
	private LinearLayout llDicuss, llCard;
	private EditText etDicuss, etCard, etTitleDicuss, etTitleCard;
	private RadioButton rbShare, rbTalk, rbHelp;
	/**
	 * True for discussion mode, false for case mode; it picks which list, adapter and request
	 * parameters every later step uses.
	 */
	private Boolean isDicuss = true;
	/**
	 * Server URLs collected from successful uploads; they are cleared at the start of each upData
	 * run.
	 */
	private ArrayList<String> bigPic, thumbPic;
	/**
	 * Number of uploads that have succeeded in the current run, compared against the photo count
	 * in upLoadOver.
	 */
	private int appenedCount = 0;

	/**
	 * Overwritten in onClick before any request is built: "4" for discussions, and "1", "3" or "2"
	 * for cases depending on the radio button.
	 */
	private String subClass = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData must run before the adapters are built, because it creates the lists the
		// adapters wrap.
		setContentView(R.layout.activity_dicuss_card);
		findviews();
		initData();
		picAdapter = new PicShowAdapter(mActivity, pathList);
		gridView.setAdapter(picAdapter);
		picCardAdapter = new PicShowCardAdapter(mActivity, pathListCard);
		gridCardView.setAdapter(picCardAdapter);
		addLis();
	}

	private void findviews() {
		title = (CNavigationBar) findViewById(R.id.cnb_titlebar);
		gridView = (com.jalriza.doctortree.widget.NoScrollGridView) findViewById(R.id.send_dicuss_gv);
		gridCardView = (com.jalriza.doctortree.widget.NoScrollGridView) findViewById(R.id.send_card_gv);
		llDicuss = (LinearLayout) findViewById(R.id.ll_pic_dicuss);
		llCard = (LinearLayout) findViewById(R.id.ll_pic_card);
		cb = (CheckBox) findViewById(R.id.item_cb);
		btnSend = (Button) findViewById(R.id.send_dicuss_card);
		etDicuss = (EditText) findViewById(R.id.up_etdicuss);
		etCard = (EditText) findViewById(R.id.up_etCard);
		etTitleDicuss = (EditText) findViewById(R.id.et_send_dicuss);
		etTitleCard = (EditText) findViewById(R.id.et_send_card);
		rbShare = (RadioButton) findViewById(R.id.rb_card_share);
		rbTalk = (RadioButton) findViewById(R.id.rb_card_talk);
		rbHelp = (RadioButton) findViewById(R.id.rb_card_help);
	}

	private void addLis() {
		btnSend.setOnClickListener(this);
		// Whether the checkbox is ticked decides the isName flag sent with a discussion post.
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					isName = "1";
				} else {
					isName = "0";
				}
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Size 10 means nine photos plus the placeholder, so adding is refused. Example:
				// with [a, b, null], tapping position 2 opens the picker dialog, while tapping 0
				// opens the pager on [a, b] at index 0.
				if (position == pathList.size() - 1
						&& pathList.get(position) == null
						&& pathList.size() != 10) {// 最后一个item
					photoUtils.showImageDialog();
				} else {
					if (pathList.get(position) == null
							&& pathList.size() == 10) {
						// 当添加了10张后，不响应了
					} else {
						Intent intent = new Intent(mActivity,
								ImagePagerActivity.class);
						// The placeholder is always last, so dropping the final element leaves
						// only real paths, and positions still line up with the tapped item.
						pathListCopy.clear();
						pathListCopy.addAll(pathList);
						pathListCopy.remove(pathListCopy.size() - 1);
						intent.putExtra("image_urls", pathListCopy);
						intent.putExtra("image_index", position);
						intent.putExtra("isLocal", true);
						startActivity(intent);
					}

				}
			}
		});
		gridCardView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same rules as the discussion grid, applied to the case list; this pager intent
				// carries no "isLocal" extra.
				if (position == pathListCard.size() - 1
						&& pathListCard.get(position) == null
						&& pathListCard.size() != 10) {// 最后一个item
					photoUtils.showImageDialog();
				} else {
					if (pathListCard.get(position) == null
							&& pathListCard.size() == 10) {
						// 当添加了10张后，不响应了
					} else {
						Intent intent = new Intent(mActivity,
								ImagePagerActivity.class);
						pathListCardCopy.clear();
						pathListCardCopy.addAll(pathListCard);
						pathListCardCopy.remove(pathListCardCopy.size() - 1);
						intent.putExtra("image_index", position);
						intent.putExtra("image_urls", pathListCardCopy);
						startActivity(intent);
					}

				}
			}
		});
		// Long-press asks for confirmation and then removes the photo at that position; the
		// placeholder (null) cannot be deleted.
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				if (pathList.get(position) != null) {
					DialogUtils.showDialog(SendDicussAndCard.this, "提示",
							"是否要删除该照片", "确定", "取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The captured position is used as it was when the dialog
									// opened.
									pathList.remove(position);
									picAdapter.notifyDataSetChanged();

								}
							}, null);
				}
				return true;
			}
		});
		gridCardView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				if (pathListCard.get(position) != null) {
					DialogUtils.showDialog(SendDicussAndCard.this, "提示",
							"是否要删除该照片", "确定", "取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									pathListCard.remove(position);
									picCardAdapter.notifyDataSetChanged();
								}
							}, null);
				}
				return true;
			}
		});

	}

	private void initData() {
		photoUtils = new PhotoImageUtils(mActivity);
		pathList = new ArrayList<String>();
		pathListCopy = new ArrayList<String>();
		// The single null entry is the "add photo" tile, and every insertion goes before it.
		pathList.add(null);

		pathListCard = new ArrayList<String>();
		pathListCardCopy = new ArrayList<String>();
		pathListCard.add(null);
		cb.setVisibility(View.VISIBLE);
		bigPic = new ArrayList<String>();
		thumbPic = new ArrayList<String>();

		String card1 = getIntent().getStringExtra("card1");
		// Any value other than "1", including a missing extra, leaves the screen in discussion
		// mode.
		if ("1".equals(card1)) {
			isDicuss = false;
			title.setCenterText(getString(R.string.send_message_card));
			llDicuss.setVisibility(View.INVISIBLE);
			llCard.setVisibility(View.VISIBLE);
			cb.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picked path is compressed and then, if not empty, put just before the placeholder of
		// the list for the current mode. Example: [a, null] becomes [a, c, null].
		String localFilePath = photoUtils.dealOnActivityResultGetImagePath(
				requestCode, resultCode, data);
		ImageUtils.compressImage(localFilePath);
		if (!TextUtils.isEmpty(localFilePath)) {
			if (isDicuss) {
				pathList.add(pathList.size() - 1, localFilePath);
				picAdapter.notifyDataSetChanged();
			} else {
				pathListCard.add(pathListCard.size() - 1, localFilePath);
				picCardAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.send_dicuss_card:
			// Both modes use the same checks on trimmed text: the title must be non-empty and at
			// most 30 characters, and the content must be 10 to 5000 characters. The first failing
			// check shows a toast and stops.
			if (isDicuss) {
				dicussContent = etDicuss.getText().toString().trim();
				dicussTitleContent = etTitleDicuss.getText().toString().trim();
				subClass = "4";//讨论
				if (TextUtils.isEmpty(dicussTitleContent)) {
					toast(getString(R.string.send_dicuss_title_no_empty));
					return;
				} else if (dicussTitleContent.length() > 30) {
					toast(getString(R.string.send_dicuss_title_max));
					return;
				} else if (dicussContent.length() < 10) {
					toast("讨论内容不能少于10个字符");
					return;
				} else if (dicussContent.length() > 5000) {
					toast("讨论内容不能超过5000个字符");
					return;
				}
				// The button stays unclickable until a request fails, errors, or the post
				// finishes, so a second tap cannot start a parallel submission.
				btnSend.setClickable(false);
				// A size above 1 means at least one real photo besides the placeholder, so images
				// are uploaded first; otherwise the post goes out with no image fields.
				if (pathList.size() > 1) {
					upData();
				} else {
					upDataDicussAndCard(false);
				}

			} else {
				cardContent = etCard.getText().toString().trim();
				cardTitleContent = etTitleCard.getText().toString().trim();
				// Share is "1", problem discussion is "3", and anything else, including no
				// selection, falls back to "2".
				if (rbShare.isChecked()) {
					subClass = "1";
				} else if (rbTalk.isChecked()) {
					subClass = "3";// 问题讨论3
				} else {
					subClass = "2";// 求助
				}
				if (TextUtils.isEmpty(cardTitleContent)) {
					toast(getString(R.string.send_dicuss_title_no_empty));
					return;
				} else if (cardTitleContent.length() > 30) {
					toast(getString(R.string.send_dicuss_title_max));
					return;
				} else if (cardContent.length() < 10) {
					toast("病例内容不能少于10个字符");
					return;
				} else if (cardContent.length() > 5000) {
					toast("病例内容不能超过5000个字符");
					return;
				}
				btnSend.setClickable(false);
				if (pathListCard.size() > 1) {
					upData();
				} else {
					upDataDicussAndCard(false);
				}
			}

			break;

		default:
			break;
		}
	}

	private void upData() {
		// The counter and URL lists are reset so upLoadOver counts only this run's uploads.
		appenedCount = 0;
		bigPic.clear();
		thumbPic.clear();
		if (isDicuss) {
			// The bound excludes the trailing placeholder, so each real path gets its own upload
			// request.
			for (int i = 0; i < pathList.size() - 1; i++) {
				String path = pathList.get(i);
				upDataPic(path);
			}
		} else {
			for (int i = 0; i < pathListCard.size() - 1; i++) {
				String path = pathListCard.get(i);
				upDataPic(path);
			}
		}
	}

	private void upDataPic(final String path) {

		requestFactory.httpUpload(mActivity, true, new BaseDataTask() {

			@Override
			public void onResponse(ShsResult shs) {
				// On success, the response data is read as a map holding the original and
				// thumbnail URLs for this file.
				if (shs.isRet()) {
					@SuppressWarnings("unchecked")
					HashMap<String, String> map = (HashMap<String, String>) shs
							.getData();
					String originPath = map.get("originPath");
					String thumbPath = map.get("thumbnailPath");
					bigPic.add(originPath);
					thumbPic.add(thumbPath);
					upLoadOver();
				} else {
					// A failed upload only re-enables the button; the counter never reaches the
					// photo count, so the post is not sent.
					btnSend.setClickable(true);
				}
			}

			@Override
			public String getUrl() {
				return ConstantsValue.UPDATA_TWO_PIC;
			}

			@Override
			public void onError(VolleyError vollyError) {
				super.onError(vollyError);
				btnSend.setClickable(true);
			}

			@Override
			public Map<String, ? extends Object> getParam() {
				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("file", new File(path));
				return param;
			}
		});

	}

	private void upLoadOver() {
		// Called once per successful upload. With three photos the list size is 4, so i is 3, and
		// the third success triggers the post with hasPic set.
		appenedCount++;
		int i = 0;
		if (isDicuss) {
			i = pathList.size() - 1;
		} else {
			i = pathListCard.size() - 1;
		}
		if (appenedCount == i) {
			toast("图片上传完毕");
			upDataDicussAndCard(true);
		}

	}

	/**
	 * 上传讨论和者病例
	 * 
	 * @param hasPic
	 */
	private void upDataDicussAndCard(final boolean hasPic) {
		requestFactory.raiseRequest(mActivity, new BaseDataTask() {

			@Override
			public void onResponse(ShsResult shs) {
				if (shs.isRet()) {
					toast("发布成功");
					Intent intent = new Intent();
					// The caller gets the mode back along with RESULT_OK.
					intent.putExtra("isDicuss", isDicuss);
					setResult(RESULT_OK, intent);
					btnSend.setClickable(true);
					finish();
				} else {
					btnSend.setClickable(true);
				}

			}

			@Override
			public void onError(VolleyError vollyError) {
				super.onError(vollyError);
				btnSend.setClickable(true);
			}

			@Override
			public String getUrl() {
				return ConstantsValue.UPDATA_DICUSS_CARD;
			}

			@Override
			public Map<String, ? extends Object> getParam() {
				HashMap<String, String> param = new HashMap<String, String>();
				// "type" is "0" for a discussion and "1" for a case.
				if (isDicuss) {
					param.put("type", "0");
					param.put("content", dicussContent);
					param.put("isName", isName);
					param.put("title", dicussTitleContent);
				} else {
					param.put("type", "1");
					param.put("content", cardContent);
					// Cases always send "0" here, whatever the checkbox state, since the checkbox
					// is hidden in case mode.
					param.put("isName", "0");
					param.put("title", cardTitleContent);
				}
				param.put("subclassType", subClass);
				// Only the path that went through uploads passes true; the URL lists are joined
				// with MethodUtils.stringFromList.
				if (hasPic) {

					param.put("imageBigUrls", MethodUtils.stringFromList(bigPic));
					param.put("imageThumUrls",
							MethodUtils.stringFromList(thumbPic));
				}
				return param;
			}
		});
	}

	// 图片显示
	class PicShowAdapter extends BaseAdapter {

		private Context ctx;
		private ArrayList<String> imageUrls;

		public PicShowAdapter(Context ctx, List<String> pathList) {
			this.ctx = ctx;
			// The adapter keeps the same list object the activity changes, so notifyDataSetChanged
			// after add or remove is enough to refresh the grid.
			this.imageUrls = (ArrayList<String>) pathList;
		}

		@Override
		public int getCount() {
			return imageUrls == null ? 0 : imageUrls.size();
		}

		@Override
		public Object getItem(int position) {
			return imageUrls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(ctx, R.layout.item_gridview, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.iv_image);
			// The placeholder shows the add icon only while fewer than nine photos are present; at
			// size 10 it is left blank. Real paths are loaded as file URIs, and a fresh item view
			// is inflated on every call.
			if (pathList.get(position) == null) {
				if (pathList.size() < 10) {
					imageView.setImageResource(R.drawable.up_pic);
				}
			} else {
				ImageUtils
						.loadImageOriginal(
								imageView,
								Uri.fromFile(
										new File(pathList.get(position)))
										.toString());
			}
			return view;
		}

	}

	/**
	 * Mirrors PicShowAdapter for the case list, pathListCard, with the same placeholder and
	 * ten-entry rule.
	 */
	class PicShowCardAdapter extends BaseAdapter {

		private Context ctx;
		private ArrayList<String> imageUrls;

		public PicShowCardAdapter(Context ctx, List<String> pathList) {
			this.ctx = ctx;
			this.imageUrls = (ArrayList<String>) pathList;
		}

		@Override
		public int getCount() {
			return imageUrls == null ? 0 : imageUrls.size();
		}

		@Override
		public Object getItem(int position) {
			return imageUrls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(ctx, R.layout.item_gridview, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.iv_image);
			if (pathListCard.get(position) == null) {
				if (pathListCard.size() < 10) {
					imageView.setImageResource(R.drawable.up_pic);
				}
			} else {
				ImageUtils.loadImageOriginal(imageView, Uri.fromFile(
						new File(pathListCard.get(position))).toString());
			}
			return view;
		}

	}
}
