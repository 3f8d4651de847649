package com.obvivan.salehelper.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.obvivan.salehelper.manage.R;

/**
 * The one "please wait" dialog of the app. showLoad replaces a dialog that is still shown;
 * close() may be called any number of times.
 */
public class LoadDialog {

	private static Dialog dialog;

	/** onCancel (may be null) runs when the user backs out of the dialog. */
	public static void showLoad(Context context, String msg, DialogInterface.OnCancelListener onCancel) {
		close();
		dialog = new Dialog(context, R.style.alertView);
		dialog.setContentView(R.layout.dialog_load);
		((TextView) dialog.findViewById(R.id.load_msg)).setText(msg);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(onCancel);
		dialog.show();
	}

	public static void close() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}
}
