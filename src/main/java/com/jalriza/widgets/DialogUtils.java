/*
 * Builds dialogs and popup windows. Text and custom-view dialogs go through
 * CustomAlertDialog.Builder, and the single-choice dialog goes through the platform AlertDialog.
 * The popups are PopupWindows whose content is built in code or passed in. The show methods
 * display at once, and the popup ones return their window so callers can dismiss it later.
 * showPopupDialog only creates its window. Labels that this class supplies itself are fixed
 * Chinese text.
 */
package com.jalriza.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iman.demotime.CustomAlertDialog;

import java.util.List;

/**
 * Dialogs and popup windows. A null or empty title, message or button text leaves that element
 * out; a button with no listener only closes the dialog.
 */
public class DialogUtils {

	public static void showDialog(Context context, String title, String msg, String positive, String negative,
			OnClickListener positiveListener, OnClickListener negativeListener) {
		showDialog(context, title, msg, positive, negative, positiveListener, negativeListener, true);
	}

	public static void showDialog(Context context, String title, String msg, String positive, String negative,
			OnClickListener positiveListener, OnClickListener negativeListener, boolean cancelable) {
		// Each call makes a fresh builder, so nothing carries over between dialogs.
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
		builder.setTitle(title).setMessage(msg).setPositiveButton(positive, positiveListener)
				.setNegativeButton(negative, negativeListener).setCancelable(cancelable);
		builder.show();
	}

	/** 自定义内容的对话框; the negative button only closes it */
	public static void showDialog(Context context, String title, View view, String positive, String negative,
			OnClickListener positiveListener) {
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
		builder.setTitle(title).setContentView(view).setPositiveButton(positive, positiveListener)
				.setNegativeButton(negative, null);
		builder.show();
	}

	/**
	 * @return the builder, whose dismiss() closes the dialog shown
	 */
	public static CustomAlertDialog.Builder showDialogWithDialog(Context context, String title, String msg,
			String positive, String negative, OnClickListener positiveListener, OnClickListener negativeListener) {
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
		builder.setTitle(title).setMessage(msg).setPositiveButton(positive, positiveListener)
				.setNegativeButton(negative, negativeListener);
		builder.show();
		return builder;
	}

	/**
	 * 单选对话框: item taps call itemListener with the item index, the buttons call
	 * buttonListener with BUTTON_POSITIVE / BUTTON_NEGATIVE.
	 */
	public static void showSingleChoiceDialog(Context context, String title, List<String> items, int checkedItem,
			OnClickListener itemListener, OnClickListener buttonListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		// The list is copied to an array in order, so the index given to itemListener is the List
		// index. A checkedItem of -1 leaves every row unchecked.
		builder.setSingleChoiceItems(items.toArray(new String[items.size()]), checkedItem, itemListener);
		// The platform closes the dialog after either button is clicked, once the shared listener
		// has run.
		builder.setPositiveButton("确定", buttonListener);
		builder.setNegativeButton("取消", buttonListener);
		builder.show();
	}

	/** 底部弹出列表 */
	public static PopupWindow showBottomPopupWindow(Activity activity, List<String> items,
			AdapterView.OnItemClickListener listener, View parent) {
		return showBottomPopupWindowWithTitle(activity, items, listener, parent, null);
	}

	/** 底部弹出带标题的列表; the item position is the list index */
	public static PopupWindow showBottomPopupWindowWithTitle(Activity activity, List<String> items,
			AdapterView.OnItemClickListener listener, View parent, String title) {
		// 12dp in pixels, used on all four sides of the title.
		int pad = dp(activity, 12);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		// TextUtils.isEmpty treats null and "" alike, so both skip the title. Adding the title
		// first keeps it above the list.
		if (!TextUtils.isEmpty(title)) {
			TextView tvTitle = new TextView(activity);
			tvTitle.setText(title);
			tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tvTitle.setTextColor(Color.GRAY);
			tvTitle.setGravity(Gravity.CENTER);
			tvTitle.setPadding(pad, pad, pad, pad);
			root.addView(tvTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		ListView listView = new ListView(activity);
		listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
		listView.setOnItemClickListener(listener);
		root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// The window is created before the cancel button because the button's handler needs this
		// final reference. The true argument makes the window focusable, so it takes key events
		// such as back.
		final PopupWindow popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		Button cancel = new Button(activity);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// Added last, so cancel sits under the list. The root is already the window's content, so
		// the button still shows.
		root.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// With a background set and outside touch enabled, a tap outside the window dismisses it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popupWindow.setOutsideTouchable(true);
		// parent only selects the window to show in; the popup is pinned to that window's bottom
		// edge and centred horizontally.
		popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		return popupWindow;
	}

	/** 标题栏下方的下拉列表 */
	public static PopupWindow showPopwindowTop(Activity activity, BaseAdapter adapter,
			AdapterView.OnItemClickListener listener, View anchor) {
		ListView listView = new ListView(activity);
		listView.setBackgroundColor(Color.WHITE);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listener);
		// Multiplying before dividing keeps integer precision: a 1080px-wide screen gives 2160 / 5
		// = 432px.
		int width = activity.getResources().getDisplayMetrics().widthPixels * 2 / 5;
		PopupWindow popupWindow = new PopupWindow(listView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popupWindow.setOutsideTouchable(true);
		// Opens just below anchor, aligned with its left edge.
		popupWindow.showAsDropDown(anchor);
		return popupWindow;
	}

	/** Creates the window only; the caller sets its background and shows it. */
	public static PopupWindow showPopupDialog(Activity activity, View view, int width, int height,
			boolean focusable, boolean outsideTouchable) {
		PopupWindow popupWindow = new PopupWindow(view, width, height, focusable);
		popupWindow.setOutsideTouchable(outsideTouchable);
		return popupWindow;
	}

	private static int dp(Context context, float value) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 12dp at density 1.33 is
		// 15.96, plus 0.5 gives 16.46, which casts to 16.
		return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
