/*
 * Shows one exchange record per list map, as a row with the goods name, the creation date and the
 * points spent with a leading minus sign. Row views are reused through a holder stored as the
 * view's tag, so each bind only sets the three texts.
 */
package com.jalriza.doctortree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalriza.doctortree.R;

import java.util.HashMap;
import java.util.List;

/**
 * 兑换记录
 * 
 * 
 */
public class ExchangeRecordAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context mCtx;
	private List<HashMap<String, Object>> list;

	public ExchangeRecordAdapter(Context mCtx,
			List<HashMap<String, Object>> list) {
		this.mCtx = mCtx;
		this.list = list;
		inflater = LayoutInflater.from(mCtx);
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
		ExchangeRecordViewHolder holder;
		if (view == null) {
			holder = new ExchangeRecordViewHolder();
			view = inflater.inflate(R.layout.exchange_record_item, null);
			holder.tvType = (TextView) view.findViewById(R.id.tvType);
			holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
			holder.tvCostScore = (TextView) view.findViewById(R.id.tvCostScore);
			view.setTag(holder);
		} else {
			holder = (ExchangeRecordViewHolder) view.getTag();
		}

		HashMap<String, Object> map = list.get(i);
		// Each value is cast to CharSequence, so the maps must hold strings or other CharSequence
		// values under these keys, or binding throws ClassCastException.
		holder.tvType.setText((CharSequence) map.get("goodsName"));
		holder.tvTime.setText((CharSequence) map.get("createDate"));
		// String concatenation builds the cost text, e.g. a "paySocre" of "200" shows as "-200".
		holder.tvCostScore.setText("-" + (CharSequence) map.get("paySocre"));

		return view;
	}

	class ExchangeRecordViewHolder {
		TextView tvType;
		TextView tvTime;
		TextView tvCostScore;
	}

}
