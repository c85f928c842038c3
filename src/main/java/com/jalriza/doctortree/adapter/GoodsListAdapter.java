/*
 * Supplies the product image cells for the points store grid. The constructor reads the window
 * width once, together with a 15dp margin converted to pixels. Each newly inflated cell sizes its
 * RoundedImageView to a square of half the remaining width. Every bind then loads the product's
 * first image, with a default drawable as fallback.
 */
package com.jalriza.doctortree.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalriza.doctortree.R;
import com.jalriza.doctortree.utils.DensityUtil;
import com.jalriza.doctortree.utils.ImageUtils;
import com.jalriza.doctortree.widget.roundedImageView.RoundedImageView;

import java.util.HashMap;
import java.util.List;

/**
 * 积分商城商品适配器
 */
public class GoodsListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context mCtx;
	private List<HashMap<String, Object>> list;
	private int windowWidth;
	private int extraWidth;

	public GoodsListAdapter(Context mCtx, List<HashMap<String, Object>> list) {
		this.mCtx = mCtx;
		this.list = list;
		inflater = LayoutInflater.from(mCtx);

		windowWidth = DensityUtil.getWindowWidth(mCtx);
		// The 15dp, written as 20 - 5, is subtracted from the window width before it is halved for
		// each cell's side.
		extraWidth = DensityUtil.dip2px(mCtx, 20 - 5);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		CreditStoreViewHolder holder;
		if (view == null) {
			holder = new CreditStoreViewHolder();
			view = inflater.inflate(R.layout.creditstore_gv_item, null);
			holder.ivGoods = (RoundedImageView) view.findViewById(R.id.ivGoods);
			Log.e("jdjfkdjfsdkljfladjfklasd", "width:" + (windowWidth - extraWidth) / 2);
			ViewGroup.LayoutParams params = holder.ivGoods.getLayoutParams();
			Log.e("jdjfkdjfsdkljfladjfklasd", "width-----:" + params.width);
			// Sizing only happens when a view is first inflated, because recycled views keep their
			// layout params. Example: windowWidth 1080 and extraWidth 45 give (1080 - 45) / 2 =
			// 517 px for both width and height, as integer division drops the .5.
			params.width = (windowWidth - extraWidth) / 2;
			params.height = (windowWidth - extraWidth) / 2;
			holder.ivGoods.setLayoutParams(params);

			view.setTag(holder);
		} else {
			holder = (CreditStoreViewHolder) view.getTag();
		}

		String imgUrl = (String) list.get(i).get("image");
		// "image" may hold several comma-separated paths, and only the first is shown:
		// "a.jpg,b.jpg" becomes "a.jpg". A value without a comma is passed to getImgUrl unchanged.
		if (imgUrl.contains(",")) {
			imgUrl = imgUrl.split(",")[0];
		}
		ImageUtils.loadImage(holder.ivGoods, ImageUtils.getImgUrl(imgUrl), R.drawable.iv_goods_defalut);

		return view;
	}

	class CreditStoreViewHolder {
		RoundedImageView ivGoods;
	}
}
