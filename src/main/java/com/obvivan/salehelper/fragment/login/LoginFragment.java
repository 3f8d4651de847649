/*
 * Collects an account and password, checks them locally, and submits a login request that includes
 * the JPush registration ID. If that ID is not available yet but a network is, it shows a loading
 * dialog and calls login again after 3 seconds. The server reply is handled by LoginListener,
 * which receives the password. The forget-password link pushes a ForgetPassFragment to
 * LoginActivity as a MSG_NEXT_VIEW message.
 */
package com.obvivan.salehelper.fragment.login;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cc.zhipu.library.utils.T;

import cn.jpush.android.api.JPushInterface;

import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.entity.ResPersonInfo;
import com.obvivan.salehelper.fragment.abstracts.IFragment;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.manage.LoginActivity;
import com.obvivan.salehelper.manage.LoginListener;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.manage.ViewController;
import com.obvivan.salehelper.utils.Environments;
import com.obvivan.salehelper.utils.PreferencesUtils;

import java.util.HashMap;
import java.util.Map;

public class LoginFragment extends IFragment implements View.OnClickListener {

	private EditText etPhone;// 手机号EditText对象
	private EditText etPwd;// 密码EditText对象
	/**
	 * Set in verify and read by loginThis; delayed retries reuse these values without reading the
	 * fields again.
	 */
	private String account, pwd;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	public void initView() {
		$(R.id.btn_login).setOnClickListener(this);
		$(R.id.tv_forget_pwd).setOnClickListener(this);
		// The arguments bundle must carry "showBack"; INVISIBLE hides the icon but keeps its
		// layout space.
		$(R.id.iv_login_back).setVisibility(
				(getArguments().getBoolean("showBack") ? View.VISIBLE : View.INVISIBLE));
		$(R.id.iv_login_back).setOnClickListener(this);
		etPhone = (EditText) $(R.id.et_phone);
		etPwd = (EditText) $(R.id.et_pwd);
		String userName = User.getUser();
		// Prefills the saved user name; an empty name leaves the field blank.
		if (!"".equals(userName)) {
			etPhone.setText(userName);
		} else {
			etPhone.setText("");
		}
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_login_back:
			getActivity().finish();
			break;
		case R.id.btn_login:
			verify();
			break;
		case R.id.tv_forget_pwd:
			Message msg=Message.obtain();
			msg.what=ViewController.MSG_NEXT_VIEW;
			msg.obj=new ForgetPassFragment();
			((LoginActivity) getActivity()).sendMessage(msg);
			break;
		}
	}

	/**
	 * Checks in order: empty account, empty password, password under 6 characters. The first
	 * failure puts a red error on its field and stops, so "12345" gets the short-password error.
	 * Only input that passes all three calls login.
	 */
	private void verify() {
		account = etPhone.getText().toString().trim();
		pwd = etPwd.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			Spanned sp = Html.fromHtml("<font color='red'>"
					+ getString(R.string.login_user_name_is_null) + "</font>");
			etPhone.setError(sp);
		} else if (TextUtils.isEmpty(pwd)) {
			Spanned sp = Html.fromHtml("<font color='red'>"
					+ getString(R.string.login_user_pwd_is_null) + "</font>");
			etPwd.setError(sp);
		} else if (pwd.length() < 6) {
			Spanned sp = Html.fromHtml("<font color='red'>"
					+ getString(R.string.login_user_pwd_short) + "</font>");
			etPwd.setError(sp);
		} else {
			login();
		}
	}

	private void login() {
		// Empty until the push service has registered this device.
		String registerID = JPushInterface.getRegistrationID(getActivity());
		System.out.println("registerID" + registerID);
		if (!TextUtils.isEmpty(registerID)) {
			loginThis(registerID);
		} else if (Environments.getNetworkState(getActivity()) != 0) {// 0 表示无网络
			// 极光注册ID尚未获取到，稍后重试；退出对话框或离开页面后不再重试
			final Handler handler = new Handler();
			final Runnable retry = new Runnable() {
				public void run() {
					// isAdded keeps a late retry from calling getActivity after the fragment has
					// detached.
					if (isAdded()) {
						JPushInterface.resumePush(getActivity()
								.getApplicationContext());
						login();
					}
				}
			};
			LoadDialog.showLoad(getActivity(), "正在登录，请稍后…", new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					handler.removeCallbacks(retry);
				}
			});
			handler.postDelayed(retry, 3000);

		} else {
			T.show(getActivity(), "请打开网络连接！");
		}
	}

	private void loginThis(String registerID) {// 在极光注册ID存在时给服务器提交登录信息
		// Saved under "registerID" before the request is sent.
		PreferencesUtils.putString("registerID",
				registerID);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_name", account);
		map.put("user_pad", pwd);
		map.put("RegistrationID", registerID);
		map.put("login_origin", "0");
		// Task "login" parses the reply into ResPersonInfo; LoginListener gets the password for
		// its own handling.
		DownloadManager.getInstance().addDlTask("login",
				"http://app.salesapp.example/SalesServers1_1/login/loginManager.do", map, new ResPersonInfo(),
				new LoginListener(getActivity(), pwd));
		DownloadManager.getInstance().startDlTask("login");
	}
}
