/*
 * Hosts the login flow. The first LoginFragment goes to ViewController, and messages from
 * fragments and back presses are forwarded to that controller.
 */
package com.obvivan.salehelper.manage;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.obvivan.salehelper.fragment.abstracts.IFragment;
import com.obvivan.salehelper.fragment.login.LoginFragment;

/**
 * 登录界面：由 ViewController 在 R.id.content 中切换登录、忘记密码、设置密码页面；
 * Intent 的 extras（showBack）作为登录页的参数
 */
public class LoginActivity extends FragmentActivity implements IFragment.Host {

	private ViewController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_content);
		LoginFragment fragment = new LoginFragment();
		Bundle args = getIntent().getExtras();
		// Uses an empty Bundle when there are no extras, so the fragment always has arguments.
		fragment.setArguments(args != null ? args : new Bundle());
		controller = new ViewController(this);
		controller.init(fragment);
	}

	@Override
	public void sendMessage(Message msg) {
		controller.getHandle().sendMessage(msg);
	}

	@Override
	public void onBackPressed() {
		// The default back action runs only when the controller reports it did not handle the
		// press.
		if (!controller.onBack()) {
			super.onBackPressed();
		}
	}
}
