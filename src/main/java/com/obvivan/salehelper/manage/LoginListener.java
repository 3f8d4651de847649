/*
 * Handles the login request's lifecycle. At start it shows a blocking dialog and empties a local
 * table. On success it stores the token, password and profile, registers the account in UserSwitch
 * and moves to MainActivity. On failure or error it closes the dialog and shows a message.
 * mContext must be an Activity, because the success path casts and finishes it.
 */
package com.obvivan.salehelper.manage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import cc.zhipu.library.utils.T;

import com.obvivan.salehelper.dao.RongYunDataDao;
import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.entity.ResPersonInfo;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.utils.PreferencesUtils;

public class LoginListener implements IDownloadListener {

	private Context mContext;
	private String pwd;

	public LoginListener(Context context, String pwd) {
		this.mContext = context;
		this.pwd = pwd;
	}

	@Override
	public void onDlStart(String tag) {

		LoadDialog.showLoad(mContext, "正在登录，请稍后…", null);
		// The table is emptied when the request starts, before any result, so it stays cleared
		// even if the login then fails.
		RongYunDataDao.getInstance(mContext).openDB();
		RongYunDataDao.getInstance(mContext).deleteTable();
	}

	@Override
	public void onDlCompleted(String tag, Response base, String result) {

		// The cast comes before the success check; on success personInfo must be non-null, because
		// its fields are read below.
		ResPersonInfo personInfo = (ResPersonInfo) base.data;
		if (base.success) {
			PreferencesUtils.putBoolean(Constants.IS_REMEMBER, true);
			PreferencesUtils.putString(Constants.TOKEN, base.token);
			User.setLocalPass(pwd);
			User.saveUserInfo(personInfo);
			// These flags record only whether each password field is non-empty; a null or empty
			// value gives false.
			User.setPayPwd(!TextUtils.isEmpty(personInfo.payPwd));
			User.setWithdraw(!TextUtils.isEmpty(personInfo.withdrawPwd));
			UserSwitch.addUser(mContext, personInfo.user, pwd,
					personInfo.name, personInfo.face, base.token,
					personInfo.propertyInfo);
			PreferencesUtils.putString(Constants.RC_TOKEN,
					base.rc_token);

			// new Handler() binds to the calling thread's Looper, so this callback must run on a
			// thread that has one; the screen switch happens 100 ms later.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					LoadDialog.close();
					T.show(mContext, R.string.login_success);

					mContext.startActivity(new Intent(mContext,
							MainActivity.class));
					((Activity) mContext).finish();
					ActivityCollector.finishAll();
				}
			}, 100);

		} else {
			LoadDialog.close();
			T.show(mContext, base.message);
		}

	}

	@Override
	public void onDlError(String tag, int errorCode) {

		LoadDialog.close();
		switch (errorCode) {
		// -3 maps to the timeout text and -2 to the network-exception text; every other code shows
		// the generic login failure.
		case -3:
			T.show(mContext, R.string.network_timeout);
			break;
		case -2:
			T.show(mContext, R.string.network_exception);
			break;
		default:
			T.show(mContext, R.string.login_failed);
			break;
		}

	}

}
