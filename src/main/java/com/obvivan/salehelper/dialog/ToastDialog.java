/*
 * builder() makes the dialog and finds its two text views, and the setters write into them. show()
 * displays the dialog and posts a dismiss to run SHOW_MILLIS later on tip1's message queue.
 */
package com.obvivan.salehelper.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.obvivan.salehelper.manage.R;

/**
 * A short reward notice ("恭喜，签到成功" / "+10积分") that closes itself after two seconds.
 * builder() must run first; the setters chain.
 */
public class ToastDialog {

	private static final long SHOW_MILLIS = 2000;
	private final Context context;
	private Dialog dialog;
	private TextView tip1, tip2;

	public ToastDialog(Context context) {
		this.context = context;
	}

	public ToastDialog builder() {
		dialog = new Dialog(context, R.style.alertView);
		dialog.setContentView(R.layout.dialog_toast);
		dialog.setCanceledOnTouchOutside(true);
		tip1 = (TextView) dialog.findViewById(R.id.toast_tip1);
		tip2 = (TextView) dialog.findViewById(R.id.toast_tip2);
		return this;
	}

	public ToastDialog setTip1(String text) {
		tip1.setText(text);
		return this;
	}

	public ToastDialog setTip2(String text) {
		tip2.setText(text);
		return this;
	}

	public void show() {
		dialog.show();
		// Posting through tip1 puts the dismiss on the main thread without a separate Handler.
		// Calling show() twice schedules two dismisses, and both are guarded.
		tip1.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The user may already have closed the dialog by tapping outside, so it is
				// dismissed only if still showing.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}, SHOW_MILLIS);
	}
}
