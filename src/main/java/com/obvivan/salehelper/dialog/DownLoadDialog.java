/*
 * A download progress dialog in the alertView style, with a numeric progress bar and a text label
 * that callers update while it is showing.
 */
package com.obvivan.salehelper.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.widgets.NumberProgressBar;

public class DownLoadDialog extends Dialog {
    private static final String TAG = "DownLoadDialog";
    private NumberProgressBar pbDown;
    private TextView tvProgress;
	private Context context;
	public DownLoadDialog(Context context) {
		super(context, R.style.alertView);
		this.context = context;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_download);

		pbDown = (NumberProgressBar) findViewById(R.id.pb_down);
		tvProgress = (TextView) findViewById(R.id.tv_progress);

	}

	/**
	 * Both setters use views looked up in onCreate, which a Dialog runs on its first show or
	 * create call, so they must be called after that.
	 */
	public  void setUpdateProgress(String str){
		tvProgress.setText(str);
	}

	public void setProgress(int progress) {
		pbDown.setProgress(progress);
	}
}
