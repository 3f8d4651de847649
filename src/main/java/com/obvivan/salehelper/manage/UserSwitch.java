/*
 * Static helpers around the signed-in account. Two of them store or remove an Account through a
 * short-lived AccountManage, and two queue server requests on the shared DownloadManager. The last
 * one fetches the JPush registration ID that logIn needs. Each request is registered under a tag
 * and then started by that same tag, and its outcome reaches only the caller's IDownloadListener.
 */
package com.obvivan.salehelper.manage;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import cc.zhipu.library.utils.T;

import cn.jpush.android.api.JPushInterface;

import com.obvivan.salehelper.db.AccountManage;
import com.obvivan.salehelper.entity.Account;
import com.obvivan.salehelper.entity.ResPersonInfo;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.utils.Environments;
import com.obvivan.salehelper.utils.PreferencesUtils;

import java.util.HashMap;
import java.util.Map;

public class UserSwitch {

	/**
	 * 添加用户
	 */
	public static void addUser(Context context, String login_user_name,
			String login_user_pwd, String login_Id, String avatar_url,
			String token, String houses) {
		// A new AccountManage is opened for each call and closed right after the write, so no
		// connection outlives the method; login_Id is stored through setName.
		AccountManage manager = new AccountManage(context);

		Account account = new Account();
		account.setAccount(login_user_name);
		account.setPassword(login_user_pwd);
		account.setName(login_Id);
		account.setAvatar(avatar_url);
		account.setToken(token);
		account.setHouses(houses);

		manager.insertOrUpdate(account);

		manager.disConnection();
	}

	/**
	 * 移除用户
	 */
	public static void delUser(Context context, String login_user_name) {
		AccountManage manager = new AccountManage(context);

		manager.delete(login_user_name);
		manager.disConnection();
	}

	public static void logOut(IDownloadListener downloadListener) {
		Map<String, Object> map = new HashMap<String, Object>();
		// The token is read from User at call time, and no response entity is passed, so the
		// outcome arrives only through the listener.
		map.put("token", User.getToken());
		DownloadManager.getInstance().addDlTask("logout",
				"http://app.example/SalesServers1_4/login/outLogin.do", map, null, downloadListener);
		DownloadManager.getInstance().startDlTask("logout");
	}

	public static void logIn(Account account, String registerID,
			IDownloadListener downloadListener) {
		// Without a registration ID the method returns before queuing anything, so the listener is
		// never called; getRegisterId supplies the ID.
		if (TextUtils.isEmpty(registerID)) {
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_name", account.getAccount());
		map.put("user_pwd", account.getPassword());
		map.put("RegistrationID", registerID);
		// 登陆来源
		map.put("login_origin", "0");
		// ResPersonInfo is passed with the task for the login response.
		DownloadManager.getInstance().addDlTask("login",
				"http://app.example/SalesServers1_4/login/loginManager.do", map, new ResPersonInfo(),
				downloadListener);
		DownloadManager.getInstance().startDlTask("login");
	}

	public static String getRegisterId(final Context context) {
		String registerID = JPushInterface.getRegistrationID(context);
		if (!TextUtils.isEmpty(registerID)) {
			// A found ID is cached in preferences under registerID before being returned.
			PreferencesUtils.putString("registerID", registerID);
		} else {
			// When getNetworkState returns 0, a message is shown and no retry is scheduled.
			if (Environments.getNetworkState(context) == 0) {
				T.show(context, "网络不可用，请检查设置");
			} else {
				// Otherwise push is resumed and the lookup retried every 3000 ms on the calling
				// thread's Looper until an ID appears or the state reads 0; each retry's return
				// value is discarded, so a late ID is available only from the registerID
				// preference.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						JPushInterface.resumePush(context);
						getRegisterId(context);
					}
				}, 3000);
			}
			return "";
		}
		return registerID;
	}

}
