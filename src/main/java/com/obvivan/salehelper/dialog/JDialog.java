/*
 * Builds list and alert dialogs from layout resources and keeps the newest one in a static field.
 * create() first closes whatever dialog is current, then makes and records the new one. addItem
 * inflates one row or button into a container. close() dismisses a dialog that is showing and
 * clears the static field only if it still points at that same dialog, so closing an older dialog
 * cannot forget a newer one.
 */
package com.obvivan.salehelper.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvivan.salehelper.manage.R;

/**
 * The app's choice dialogs: a list of items (showDialog) and a message with buttons
 * (showAlertView). Listeners get the text of the tapped item or button; the dialog is closed
 * before they run. dismiss() closes the current dialog and may be called any number of times.
 */
public class JDialog {

	public interface DialogItemClickListener {
		void confirm(String result);
	}

	public interface OnAlertViewClickListener {
		void confirm(String result);

		void cancel();
	}

	/**
	 * The dialog last made by create(), or null once close() has run for it.
	 */
	private static Dialog dialog;

	/** An empty title shows no title row. */
	public static void showDialog(Context context, String title, String[] items,
			final DialogItemClickListener listener) {
		final Dialog d = create(context, R.layout.dialog_jlist);
		TextView titleView = (TextView) d.findViewById(R.id.jdialog_title);
		if (TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setText(title);
		}
		LinearLayout itemsLayout = (LinearLayout) d.findViewById(R.id.jdialog_items);
		for (int i = 0; i < items.length; i++) {
			final String item = items[i];
			TextView itemView = addItem(itemsLayout, item);
			((LinearLayout.LayoutParams) itemView.getLayoutParams()).topMargin = i == 0 ? 0 : 1;
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog closes before the listener runs, so the listener can open another
					// JDialog without this one still on screen.
					close(d);
					listener.confirm(item);
				}
			});
		}
		// The cancel row only closes the list dialog. DialogItemClickListener has no cancel
		// callback, so the caller is not told.
		d.findViewById(R.id.jdialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close(d);
			}
		});
		d.show();
	}

	/**
	 * iconRes 0 shows no icon, a null title no title. cancelable: whether back and a tap outside
	 * close the dialog (as the cancel button does, calling cancel()).
	 */
	public static void showAlertView(Context context, int iconRes, String title, String msg, boolean cancelable,
			String cancelText, String[] buttons, final OnAlertViewClickListener listener) {
		final Dialog d = create(context, R.layout.dialog_alert);
		ImageView iconView = (ImageView) d.findViewById(R.id.alert_icon);
		if (iconRes == 0) {
			iconView.setVisibility(View.GONE);
		} else {
			iconView.setImageResource(iconRes);
		}
		TextView titleView = (TextView) d.findViewById(R.id.alert_title);
		// isEmpty treats null and "" alike, so an empty string hides the title too.
		if (TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setText(title);
		}
		((TextView) d.findViewById(R.id.alert_msg)).setText(msg);
		TextView cancelView = (TextView) d.findViewById(R.id.alert_cancel);
		// With no cancel text the cancel button is hidden, but back or a tap outside can still
		// cancel the dialog when cancelable is true.
		if (TextUtils.isEmpty(cancelText)) {
			cancelView.setVisibility(View.GONE);
		} else {
			cancelView.setText(cancelText);
		}
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This uses cancel() rather than dismiss() so that the OnCancelListener below runs
				// and the listener gets cancel(), the same as with back or an outside tap.
				d.cancel();
			}
		});
		d.setCancelable(cancelable);
		d.setCanceledOnTouchOutside(cancelable);
		d.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface di) {
				close(d);
				listener.cancel();
			}
		});
		LinearLayout buttonsLayout = (LinearLayout) d.findViewById(R.id.alert_buttons);
		for (final String button : buttons) {
			TextView buttonView = addItem(buttonsLayout, button);
			buttonView.getLayoutParams().width = 0;
			buttonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					close(d);
					listener.confirm(button);
				}
			});
		}
		d.show();
	}

	public static void dismiss() {
		if (dialog != null) {
			close(dialog);
		}
	}

	private static Dialog create(Context context, int layout) {
		// Closing the current dialog first keeps at most one JDialog on screen.
		dismiss();
		dialog = new Dialog(context, R.style.alertView);
		dialog.setContentView(layout);
		return dialog;
	}

	private static TextView addItem(LinearLayout parent, String text) {
		// With attachToRoot false, inflate returns the item itself rather than the parent, so it
		// can be cast to TextView. addView then attaches it.
		TextView view = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_item, parent, false);
		view.setText(text);
		parent.addView(view);
		return view;
	}

	private static void close(Dialog d) {
		// The isShowing guard lets close run twice on the same dialog, for example from a button
		// and then from dismiss(), without dismissing twice.
		if (d.isShowing()) {
			d.dismiss();
		}
		if (dialog == d) {
			dialog = null;
		}
	}
}
