/*
 * Lists the accounts stored on the device, marks the one in use, and switches to another account
 * when its row is tapped; a separate button opens the login screen to add an account. init reads
 * the accounts once from AccountManage into mDatas, which the adapter renders. Tapping an account
 * that is not in use runs switchUser. switchUser sends a logout request and then, without waiting
 * for it, sets the new user and sends a login request. A successful login stores the new session
 * and opens the main screen; a failed login finishes every activity and returns to login.
 */
package com.obvivan.salehelper.manage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cc.zhipu.library.utils.T;

import com.obvivan.salehelper.manage.ActivityCollector;
import com.obvivan.salehelper.manage.BActivity;
import com.obvivan.salehelper.adapters.CommonAdapter;
import com.obvivan.salehelper.adapters.ViewHolder;
import com.obvivan.salehelper.db.AccountManage;
import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.entity.Account;
import com.obvivan.salehelper.entity.ResPersonInfo;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.widgets.TitleView;
import com.obvivan.salehelper.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class UserSwitchActivity extends BActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private ListView mListView;
	private RelativeLayout btnAddAcount;

	/**
	 * Given to the adapter when it is built; fillData clears and refills this same list instead of
	 * assigning a new one, then notifies the adapter.
	 */
	private List<Account> mDatas;
	private CommonAdapter<Account> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_switch);
		// initView has to run first, because init sets the adapter and click listener on the
		// mListView that initView looks up.
		initView();
		init();
	}

	private void initView() {
		((TitleView) findViewById(R.id.person_info_title)).setTitleText("选择账号");
		mListView = (ListView) findViewById(R.id.listView_switch);
		btnAddAcount = (RelativeLayout) findViewById(R.id.btn_add_account);
		btnAddAcount.setOnClickListener(this);
	}

	private void init() {
		mDatas = new ArrayList<Account>();
		mAdapter = new CommonAdapter<Account>(this, mDatas, R.layout.list_item_switch) {
			@Override
			public void setViewBinder(ViewHolder helper, Account item, int position) {
				Log.e("--->item.getName()", item.getName());
				Log.e("--->item.getAccount()", item.getAccount());
				Log.e("--->item.getAvatar()", String.valueOf(item.getAvatar()));
				Log.e("--->item.getHouses()", String.valueOf(item.getHouses()));

				// Values are bound to views by matching position in the two arrays, so both arrays
				// must keep the same order and length.
				helper.bindData(new int[] { R.id.tv_list_item_name, R.id.tv_list_item_account, R.id.iv_list_item_switch, 
						R.id.tv_list_house },
						new String[] { item.getName(), item.getAccount(), item.getAvatar(), item.getHouses() });
				// Only the row whose account equals the current user shows the check mark;
				// INVISIBLE hides it on other rows while keeping its layout space.
				if (item.getAccount().equals(User.getUser())) {
					helper.getView(R.id.iv_list_item_user_checked).setVisibility(View.VISIBLE);
				} else {
					helper.getView(R.id.iv_list_item_user_checked).setVisibility(View.INVISIBLE);
				}
			}
		};
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		// The database helper is opened, queried once and disconnected straight away, so the list
		// shows the accounts as read at this point.
		AccountManage am = new AccountManage(this);
		fillData(am.query());
		am.disConnection();
	}

	private void fillData(List<Account> list) {
		mDatas.clear();
		mDatas.addAll(list);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Account account = mAdapter.getItem(position);
		// Tapping the account already in use returns early, so no logout or login request is sent.
		if (account.getAccount().equals(User.getUser())) {
			return;
		}
		switchUser(account);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_account:
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("showBack", true);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 切换用户
	 * 
	 * @param account
	 */
	private void switchUser(final Account account) {
		// A one-element array lets the anonymous listeners below share and change the flag; it
		// becomes true only when the login request succeeds.
		final boolean[] loggedIn = { false };
		UserSwitch.logOut(new IDownloadListener() {

			@Override
			public void onDlStart(String tag) {
				if ("logout".endsWith(tag)) {
					LoadDialog.showLoad(UserSwitchActivity.this, "正在切换……", new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancelling the loading dialog removes the pending task with the tag
							// logout from the download manager.
							DownloadManager.getInstance().removeDlTask("logout");
						}
					});
				}
			}

			@Override
			public void onDlCompleted(String tag, Response base, String result) {
				if (base.success) {
					// The stored user is cleared only if the login has not already succeeded;
					// otherwise a logout reply that arrives later would erase the session the
					// login just saved.
					if ("logout".equals(tag) && !loggedIn[0]) {
						User.clearUserInfo();
						PreferencesUtils.putBoolean("is_remember", false);
					}
				} else {
					LoadDialog.close();
					T.show(UserSwitchActivity.this, "切换失败");
				}
			}

			@Override
			public void onDlError(String tag, int errorCode) {
				LoadDialog.close();
				switch (errorCode) {
				case -2:
					T.show(UserSwitchActivity.this, R.string.network_exception);
					break;
				case -3:
					T.show(UserSwitchActivity.this, R.string.network_timeout);
					break;
				default:
					T.show(UserSwitchActivity.this, "切换失败");
					break;
				}
			}
		});

		// The target account becomes the current user before the login request is sent, while both
		// requests are still in flight.
		User.setUser(account.getAccount());
		UserSwitch.logIn(account, PreferencesUtils.getString("registerID", ""), new IDownloadListener() {

			@Override
			public void onDlStart(String tag) {
			}

			@Override
			public void onDlCompleted(String tag, Response base, String result) {
				// base.data is cast to ResPersonInfo before success is checked; the success branch
				// below reads its profile fields.
				final ResPersonInfo info = (ResPersonInfo) base.data;
				if (base.success) {
					loggedIn[0] = true;
					PreferencesUtils.putBoolean("is_remember", true);
					PreferencesUtils.putString("token", base.token);
					User.setLocalPass(account.getPassword());
					User.saveUserInfo(info);
					// A payment or withdrawal password counts as set when the returned field is
					// non-empty; null or an empty string both give false.
					User.setPayPwd(TextUtils.isEmpty(info.payPwd) ? false : true);
					User.setWithdraw(TextUtils.isEmpty(info.withdrawPwd) ? false : true);
					// The stored credentials go to UserSwitch.addUser together with the new token
					// and the returned name, face and property info.
					UserSwitch.addUser(UserSwitchActivity.this, account.getAccount(), account.getPassword(), info.name,
							info.face, base.token, info.propertyInfo);
					// After 100 ms on a Handler bound to the current thread's looper, the dialog
					// closes, the rows are redrawn so the check mark moves, and the main screen
					// starts.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							LoadDialog.close();
							T.show(UserSwitchActivity.this, "切换成功");
							mAdapter.notifyDataSetChanged();
							startActivity(new Intent(UserSwitchActivity.this, MainActivity.class));
						}
					}, 100);
				} else {
					LoadDialog.close();
					// When the server rejects the login, every tracked activity is finished, the
					// login screen opens and the server's message is shown.
					ActivityCollector.finishAll();
					startActivity(new Intent(UserSwitchActivity.this, LoginActivity.class));
					T.show(UserSwitchActivity.this, base.message);
				}
			}

			@Override
			public void onDlError(String tag, int errorCode) {
				LoadDialog.close();
				ActivityCollector.finishAll();
				startActivity(new Intent(UserSwitchActivity.this, LoginActivity.class));
				// Error codes -2 and -3 show the network exception and timeout messages; any other
				// code shows the generic login failure text.
				switch (errorCode) {
				case -2:
					T.show(UserSwitchActivity.this, R.string.network_exception);
					break;
				case -3:
					T.show(UserSwitchActivity.this, R.string.network_timeout);
					break;
				default:
					T.show(UserSwitchActivity.this, R.string.login_failed);
					break;
				}
			}
		});
	}
}
