/*
 * Backs a grid of square post thumbnails. Each entry of imageUrls becomes one cell that is
 * itemWidth pixels on both sides, with the picture loaded by ImageUtils.
 */
package com.jalriza.doctortree.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalriza.doctortree.R;
import com.jalriza.doctortree.utils.ImageUtils;

import java.util.ArrayList;

/**
 * 九宫格缩略图适配器
 * Square thumbnails (itemWidth x itemWidth) of a post inside a NoScrollGridView; clicks are
 * handled by the callers.
 */
public class NoScrollGridAdapter extends BaseAdapter {
	private Context ctx;
	private ArrayList<String> imageUrls;
	private int itemWidth;

	public NoScrollGridAdapter(Context ctx, ArrayList<String> imageUrls, int itemWidth) {
		this.ctx = ctx;
		this.imageUrls = imageUrls;
		this.itemWidth = itemWidth;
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
		// A fresh cell is inflated on every call and convertView is not reused, so each cell has
		// its size set anew.
		View view = View.inflate(ctx, R.layout.item_gridview, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.iv_image);
		// Cells in a grid need AbsListView params; these fix the cell as a square of side
		// itemWidth.
		view.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		// The image's params come from the layout file; when present, they are resized to match
		// the cell.
		if (lp != null) {
			lp.width = itemWidth;
			lp.height = itemWidth;
			imageView.setLayoutParams(lp);
		}
		// default_pic_pic is passed as the fallback image.
		ImageUtils.loadImage(imageView, ImageUtils.getImgUrl(imageUrls.get(position)), R.drawable.default_pic_pic);
		return view;
	}
}
