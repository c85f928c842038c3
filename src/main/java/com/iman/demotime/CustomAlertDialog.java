/*
 * Builds a dialog with no title bar whose whole layout is made in code by the Builder's
 * buildLayout, from whatever the setters stored. create makes the dialog, applies the cancel flags
 * and sets the built layout as its content. Buttons made by makeButton call the stored listener
 * and then dismiss the dialog kept in the builder's dialog field. show is create followed by
 * Dialog.show, and Builder.dismiss closes the most recently created dialog if it is still showing.
 */
package com.iman.demotime;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Dialog without the framework title bar. Its Builder lays out an optional title, a message or
 * a custom view, and up to two buttons, all built in code; like AlertDialog, a button calls its
 * listener with (dialog, BUTTON_*) and then dismisses the dialog.
 */
public class CustomAlertDialog extends Dialog {

	public CustomAlertDialog(Context context) {
		super(context);
		// Window features must be requested before any content is set, so this runs in the
		// constructor, ahead of the setContentView in create.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static class Builder {

		private final Context context;
		private String title;
		private String message;
		private View contentView;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		private boolean cancelable = true;
		/**
		 * Each create call sets this field. Button clicks and dismiss read it at the time they
		 * run, so they act on the latest dialog this builder made.
		 */
		private CustomAlertDialog dialog;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setContentView(View view) {
			this.contentView = view;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		/**
		 * Builds the dialog. With nothing set on the builder the dialog has no content yet, and
		 * the caller sets it with setContentView.
		 */
		public CustomAlertDialog create() {
			dialog = new CustomAlertDialog(context);
			dialog.setCancelable(cancelable);
			// One flag controls both cancelling with the back key and cancelling with a touch
			// outside.
			dialog.setCanceledOnTouchOutside(cancelable);
			// An empty string counts the same as null here, so a builder with only blank texts and
			// no view leaves the dialog without content.
			if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(message) || contentView != null
					|| !TextUtils.isEmpty(positiveText) || !TextUtils.isEmpty(negativeText)) {
				dialog.setContentView(buildLayout());
			}
			return dialog;
		}

		public CustomAlertDialog show() {
			CustomAlertDialog d = create();
			d.show();
			return d;
		}

		/** 关闭创建的对话框 */
		public void dismiss() {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		/**
		 * Stacks, from top to bottom: the title, then the custom view or else the message, then a
		 * divider and the button row. Each part is added only when its text is non-empty or its
		 * view is set.
		 */
		private View buildLayout() {
			int pad = dp(16);
			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setBackgroundColor(Color.WHITE);
			// dp(280) keeps narrow content from shrinking the dialog; at density 2.0 that is 560
			// px.
			root.setMinimumWidth(dp(280));

			if (!TextUtils.isEmpty(title)) {
				TextView tvTitle = new TextView(context);
				tvTitle.setText(title);
				tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				tvTitle.setTextColor(Color.BLACK);
				tvTitle.setGravity(Gravity.CENTER);
				tvTitle.setPadding(pad, pad, pad, pad / 2);
				root.addView(tvTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			// A custom view takes the body slot, and the message is then not shown.
			if (contentView != null) {
				// A view can have only one parent, and addView on a view that still has one
				// throws. So the view is first removed from any earlier layout, such as one from a
				// previous create.
				if (contentView.getParent() instanceof ViewGroup) {
					((ViewGroup) contentView.getParent()).removeView(contentView);
				}
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.setMargins(pad, pad / 2, pad, pad / 2);
				root.addView(contentView, lp);
			} else if (!TextUtils.isEmpty(message)) {
				// The message sits in a ScrollView so that a long text scrolls instead of pushing
				// the buttons off the screen.
				ScrollView scroll = new ScrollView(context);
				TextView tvMessage = new TextView(context);
				tvMessage.setText(message);
				tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				tvMessage.setTextColor(Color.DKGRAY);
				tvMessage.setPadding(pad, pad / 2, pad, pad);
				scroll.addView(tvMessage);
				root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			boolean hasNegative = !TextUtils.isEmpty(negativeText);
			boolean hasPositive = !TextUtils.isEmpty(positiveText);
			if (hasNegative || hasPositive) {
				View line = new View(context);
				line.setBackgroundColor(Color.LTGRAY);
				// The divider is 1 raw pixel high; this height is not converted by dp.
				root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
				LinearLayout buttons = new LinearLayout(context);
				buttons.setOrientation(LinearLayout.HORIZONTAL);
				if (hasNegative) {
					// Width 0 with weight 1 splits the row evenly: two buttons take half each, and
					// a single button takes the full width. The negative button is added first, so
					// it sits on the left.
					buttons.addView(makeButton(negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE),
							new LinearLayout.LayoutParams(0, dp(48), 1));
				}
				if (hasPositive) {
					buttons.addView(makeButton(positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE),
							new LinearLayout.LayoutParams(0, dp(48), 1));
				}
				root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			return root;
		}

		private Button makeButton(String text, final DialogInterface.OnClickListener listener, final int which) {
			Button button = new Button(context);
			button.setText(text);
			// The transparent drawable replaces the default button background, so the buttons show
			// as flat text.
			button.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			button.setTextColor(which == DialogInterface.BUTTON_POSITIVE ? Color.rgb(0x1e, 0x88, 0xe5) : Color.GRAY);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// A null listener is allowed; the click then only dismisses the dialog.
						listener.onClick(dialog, which);
					}
					// Dismissal comes after the listener, so the listener still sees a showing
					// dialog.
					dialog.dismiss();
				}
			});
			return button;
		}

		private int dp(float value) {
			// Adding 0.5 before truncating rounds to the nearest pixel: at density 1.5, dp(16) is
			// 24.5, truncated to 24, and dp(48) is 72.5, truncated to 72.
			return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
		}
	}
}
