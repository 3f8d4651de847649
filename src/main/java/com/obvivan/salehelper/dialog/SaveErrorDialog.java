package com.obvivan.salehelper.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obvivan.salehelper.manage.R;

/**
 * Tells why a customer could not be saved (already registered): the message, then the adviser,
 * agency and registration date, with a button that closes it. builder() must run first.
 */
public class SaveErrorDialog {

	private final Context context;
	private Dialog dialog;
	private TextView tip1, tip2, tip3, tip4;

	public SaveErrorDialog(Context context) {
		this.context = context;
	}

	public SaveErrorDialog builder() {
		dialog = new Dialog(context, R.style.alertView);
		dialog.setContentView(R.layout.dialog_save_error);
		tip1 = (TextView) dialog.findViewById(R.id.save_error_tip1);
		tip2 = (TextView) dialog.findViewById(R.id.save_error_tip2);
		tip3 = (TextView) dialog.findViewById(R.id.save_error_tip3);
		tip4 = (TextView) dialog.findViewById(R.id.save_error_tip4);
		dialog.findViewById(R.id.save_error_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return this;
	}

	public SaveErrorDialog setTip1(String text) {
		tip1.setText(text);
		return this;
	}

	public SaveErrorDialog setTip2(String text) {
		tip2.setText(text);
		return this;
	}

	public SaveErrorDialog setTip3(String text) {
		tip3.setText(text);
		return this;
	}

	public SaveErrorDialog setTip4(String text) {
		tip4.setText(text);
		return this;
	}

	public void show() {
		dialog.show();
	}
}
