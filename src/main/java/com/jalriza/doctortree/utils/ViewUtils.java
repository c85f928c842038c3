/*
 * Builds popup windows: a bottom sheet with two linked lists, and a drop-down list under an anchor
 * view. Both size themselves by measuring the first row and multiplying by the item count, then
 * capping against the window height. The two-list sheet keeps the left selection, its highlighted
 * row and the right selection in static fields shared between its click listeners, so only one
 * such sheet is meant to be open at a time. While it is open the activity window is dimmed through
 * setAlpha, and its dismiss listener restores it.
 */
package com.jalriza.doctortree.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalriza.doctortree.utils.WindowHelper;
import com.jalriza.doctortree.R;
import com.jalriza.widgets.DialogUtils;

public class ViewUtils {
	
	/**上一个被点选的左侧view**/
    protected static View leftSelectedItem = null;

	/**
	 * Left position reported with every right click; reset to 0 on each show to match the
	 * initially checked left row.
	 */
	private static int leftPos;

	private static int rightPos;

    /**
     * 底部
     * 显示两列选项列表的窗口，左边是上级选项，右边是下级选项
     * 
     * @param activity
     * @param adapter1 左侧列表适配器
     * @param adapter2 右侧列表适配器
     * @param onLeftItemLis
     * @param locationView
     * @param titles
     * @param onRightItemLis
     * @return
     */
	public static PopupWindow showBottomPopupWindowTwoList(final Activity activity,final BaseAdapter adapter1,
			final BaseAdapter adapter2, final OnLeftItemClickLis onLeftItemLis,
			View locationView, String titles, final OnRightItemClick onRightItemLis) {
		View view = View.inflate(activity, R.layout.layout_pop_window_two_list, null);
		ImageView btnDeleteTwo = (ImageView) view.findViewById(R.id.btn_delete);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		final ListView lv_left = (ListView) view.findViewById(R.id.lv_left);
		tv_title.setText(titles);
		lv_left.setAdapter(adapter1);
		final ListView lv_right = (ListView) view.findViewById(R.id.lv_right);
		lv_right.setAdapter(adapter2);
		lv_right.setChoiceMode(ListView.CHOICE_MODE_SINGLE);//单选，否则会多个选中，与实际不统一
		lv_left.setChoiceMode(ListView.CHOICE_MODE_SINGLE);//单选，否则会多个选中，与实际不统一
		lv_left.setItemChecked(0, true);
		// 获取屏幕的宽高
		int w=WindowHelper.getInstance(activity).getWindowWidth()-20;
		// The measured height, already capped at 96% of the window, is scaled by 0.93; a 2000 px
		// window gives a cap of 1920 and at most 1785 px.
		int h = (int) (getListViewTrueHeightWithTitle(lv_left, view.findViewById(R.id.ll_title), activity) * 0.93);
		final PopupWindow popWindow = DialogUtils.showPopupDialog(activity,view, w, h, true, true);
		popWindow.setTouchable(true);
		popWindow.setOutsideTouchable(true);
		// 0xffffff has a zero alpha byte, so this background is fully transparent.
		popWindow.setBackgroundDrawable(new ColorDrawable(0xffffff));
		popWindow.setFocusable(true);
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// popWindow消失时恢复背景透明度
				setAlpha(1f,activity);
				leftSelectedItem = null;
			}
		});
		// 初始弹出窗口时手动改变背景透明度
		setAlpha(0.5f,activity);
		// Anchored at the bottom, centered horizontally and raised 30 pixels.
		popWindow.showAtLocation(locationView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 30);
		leftPos=0;

		if(onLeftItemLis!=null){
			lv_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
					// 更新右边的listview
					onLeftItemLis.onLeftItemClicked(position, lv_right);
					// 设置左侧选中效果
					view.setSelected(true);
					leftPos=position;
					// The previously tinted left row goes back to white before the new row takes
					// the shs_bg color.
					if (leftSelectedItem != null)
						leftSelectedItem.setBackgroundColor(Color.WHITE);

					leftSelectedItem = view;
					leftSelectedItem.setBackgroundColor(activity.getResources().getColor(R.color.shs_bg));
				}
			});
		}
		
		if(onRightItemLis!=null){
			// 右边的listview item点击事件
			lv_right.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					view.setSelected(true);
					rightPos=position;
					// Reports both positions, then closes; clicking left row 2 and right row 5
					// reports (2, 5), and without a left click the first value is 0.
					onRightItemLis.onRightItemClick(leftPos, rightPos);
					// 弹射popwindow界面消失
					popWindow.dismiss();					
				}
			});
		}

		btnDeleteTwo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});

		return popWindow;
	}
	
	/**
	 * Callback that lets the caller repopulate the right ListView for a left position.
	 */
	public interface OnLeftItemClickLis {

		/**
		 * 左侧被点击
		 * @param pos
		 * @param listView 右侧面板对象
		 */
		public void onLeftItemClicked(int pos,final ListView listView);
	}

	/**
	 * Callback for a final choice, given as the left and right positions.
	 */
	public interface OnRightItemClick {
		/**
		 * @param pos1 左侧选中位置
		 * @param pos2 右侧选中位置
		 */
		public void onRightItemClick(int pos1,int pos2);
	}

	public interface OnFinishClickLis {

		public void onFinishClicked(int pos1,int pos2);

	}

	/**在LocateView下方弹出下拉列表**/
	public static PopupWindow showVerifyWindowDrop(Activity activity,
			BaseAdapter verifyTypeAdapter, AdapterView.OnItemClickListener listLis, View LocateView) {
		PopupWindow mPopupWindow = null;
		ListView listView = null;
		if (mPopupWindow == null) {
			// 自定义好的弹框布局
			View view = LayoutInflater.from(activity).inflate(R.layout.layout_verify_drop_window, null);
			listView = (ListView) view.findViewById(R.id.lv_group);
			listView.setAdapter(verifyTypeAdapter);
			View verifyTypeItem = verifyTypeAdapter.getView(0, null, listView);
			verifyTypeItem.measure(0, 0);

			// Height is row height times count, plus dividers between rows, plus half a row and
			// the list's top and bottom; rows of 100 px, 4 items and 2 px dividers give 400 + 6 +
			// 50 before the list offsets.
			int h = verifyTypeItem.getMeasuredHeight()* verifyTypeAdapter.getCount();
			// 加上分割线、半个条目以及listView顶部和底部的高度
			h+=listView.getDividerHeight() * (verifyTypeAdapter.getCount()-1);
			h+=verifyTypeItem.getMeasuredHeight()/2+listView.getBottom()+listView.getTop();
			if (h > WindowHelper.getInstance(activity).getWindowHeight())
				h = WindowHelper.getInstance(activity).getWindowHeight();
			// The 60% cap applies after the full-window cap, so the list never exceeds 60% of the
			// window height.
			if (h > WindowHelper.getInstance(activity).getWindowHeight() * 0.6)
				h = (int) (WindowHelper.getInstance(activity).getWindowHeight() * 0.6);
			LocateView.measure(0, 0);
			LocateView.getMeasuredWidth();
			// Width is the window width less 20 dp on each side.
			mPopupWindow = new PopupWindow(view, WindowHelper.getInstance(activity).getWindowWidth()- DensityUtil.dip2px(activity, 20)* 2, h);
		}
		// A background drawable plus focus lets the drop-down take key and touch input as a
		// dismissible popup.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setFocusable(true);
		mPopupWindow.showAsDropDown(LocateView, 0, 0);
		// 给listView设置事件
		if(listLis!=null)
		  listView.setOnItemClickListener(listLis);
		return mPopupWindow;
	}

	/**
	 * 获取ListView真实高度
	 * @param listView
	 * @param topItem
	 * @param context
	 * @return
	 */
	public static int getListViewTrueHeightWithTitle(ListView listView,View topItem,Context context) {
		// 最大高度为屏幕高度的0.96
		int maxh=(int) (WindowHelper.getInstance(context).getWindowHeight()*0.96);
		topItem.measure(0, 0);
		ListAdapter listAdapter = listView.getAdapter();
		View listItem = listAdapter.getView(0, null, listView);
		listItem.measure(0, 0);
		// Total is row height times count, plus the title height, the dividers between rows and
		// the list's top and bottom offsets, capped at 96% of the window height.
		int h=listItem.getMeasuredHeight()* listAdapter.getCount();// 获取总的行高。
		h += topItem.getMeasuredHeight();
		// 加上listViewItem分割线的高度
		h += listView.getDividerHeight() * (listAdapter.getCount()-1);
		h = h+listView.getBottom()+listView.getTop();
		if(h>maxh)
			h=maxh;
		return h;
	}
	
	/**
	 * 改变背景透明度
	 */
	public static void setAlpha(float alpha,Activity activ) {
		// Sets the alpha of the whole activity window: 0.5 dims it behind the sheet and 1 restores
		// it.
		WindowManager.LayoutParams lp = activ.getWindow().getAttributes();
		lp.alpha = alpha;
		activ.getWindow().setAttributes(lp);
	}
}
