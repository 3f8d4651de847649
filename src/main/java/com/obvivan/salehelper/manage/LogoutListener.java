/*
 * Reacts to a logout request; the dialog shown at start removes the queued "logout" task when it
 * is cancelled. A successful response with the tag "logout", any failed response and any error all
 * end the session locally. Each of these paths clears user info, drops the account from UserSwitch
 * when one was given and resets the remember flag. They then open LoginActivity and close
 * MainActivity and the calling screen. A successful response with any other tag only closes the
 * dialog.
 */
package com.obvivan.salehelper.manage;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import cc.zhipu.library.utils.T;

import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.manage.activitys.SettingActivity;
import com.obvivan.salehelper.utils.PreferencesUtils;

public class LogoutListener implements IDownloadListener {

	private Context mContext;
	/**
	 * Null when built with the one-argument constructor; TextUtils.isEmpty(null) is true, so
	 * delUser is then skipped.
	 */
	private String account;

	public LogoutListener(Context context, String account) {
		this.mContext = context;
		this.account = account;
	}

	public LogoutListener(Context context) {
		this.mContext = context;
	}

	@Override
	public void onDlStart(String tag) {
		if ("logout".endsWith(tag)) {
			LoadDialog.showLoad(mContext, "正在退出，请稍后…",
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancelling the dialog removes the "logout" task from
							// DownloadManager.
							DownloadManager.getInstance()
									.removeDlTask("logout");
						}
					});
		}
	}

	@Override
	public void onDlCompleted(String tag, Response base, String result) {

		LoadDialog.close();

		if (base.success) {

			// With a successful response, any other tag only closes the dialog.
			if ("logout".equals(tag)) {

				User.clearUserInfo();

				if (!TextUtils.isEmpty(account)) {
					UserSwitch.delUser(mContext, account);
				}
				PreferencesUtils.putBoolean(Constants.IS_REMEMBER, false);
				// The success and failure paths cast mContext to SettingActivity, so this listener
				// must be created with that activity; onDlError only needs an Activity.
				mContext.startActivity(new Intent(mContext, LoginActivity.class));
				ActivityCollector.finishActivity(MainActivity.class);
				((SettingActivity) mContext).finish();
				ActivityCollector.finishAll();
			}
		} else {
			// A failed response still logs out locally, then shows the server's message.
			User.clearUserInfo();
			if (!TextUtils.isEmpty(account)) {
				UserSwitch.delUser(mContext, account);
			}
			PreferencesUtils.putBoolean(Constants.IS_REMEMBER, false);
			mContext.startActivity(new Intent(mContext, LoginActivity.class));
			((SettingActivity) mContext).finish();
			ActivityCollector.finishActivity(MainActivity.class);
			ActivityCollector.finishAll();
			T.show(mContext, base.message);
		}

	}

	@Override
	public void onDlError(String tag, int errorCode) {

		LoadDialog.close();
		// Network errors also clear local login state, so the user ends up signed out even when
		// the server was never reached.
		User.clearUserInfo();
		if (!TextUtils.isEmpty(account)) {
			UserSwitch.delUser(mContext, account);
		}
		PreferencesUtils.putBoolean(Constants.IS_REMEMBER, false);
		mContext.startActivity(new Intent(mContext, LoginActivity.class));
		((Activity) mContext).finish();
		ActivityCollector.finishActivity(MainActivity.class);
		// -3 and -2 show the timeout and network-exception texts; any other code shows a generic
		// logout-failure text.
		switch (errorCode) {
		case -3:
			T.show(mContext, R.string.network_timeout);
			break;
		case -2:
			T.show(mContext, R.string.network_exception);
			break;
		default:
			T.show(mContext, "退出失败");
			break;
		}

	}

}
