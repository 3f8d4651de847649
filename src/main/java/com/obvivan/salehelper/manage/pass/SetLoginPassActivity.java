/*
 * Completes the password reset using the password-change layout with its old-password row hidden.
 * initData reads the user name and verification code from the "UserInfo" bundle. confirm checks
 * both password entries and sends the user name, new password and code to the server. On success,
 * and also on back press, the screen opens LoginActivity, finishes itself and calls
 * ActivityCollector.finishAll().
 */
package com.obvivan.salehelper.manage.pass;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cc.zhipu.library.utils.T;

import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.entity.ResPersonInfo;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.manage.ActivityCollector;
import com.obvivan.salehelper.manage.BaseActivity;
import com.obvivan.salehelper.manage.LoginActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.widgets.TitleView;

import java.util.HashMap;
import java.util.Map;

public class SetLoginPassActivity extends BaseActivity {

	private EditText mNewView;
	private EditText mVerifyView;
	/**
	 * Both values stay null if the launching intent has no "UserInfo" bundle, and they are then
	 * sent as null.
	 */
	private String mUser;
	private String mCode;

	@Override
	public void setContentView() {
		setContentView(R.layout.person_update_password_layout);
	}

	@Override
	public void initView() {
		TitleView mTitleView = (TitleView) findViewById(R.id.person_update_password_title);
		mTitleView.setTitleText("修改登录密码");
		findViewById(R.id.person_update_pass_old_text).setVisibility(View.GONE);
		findViewById(R.id.person_update_pass_old).setVisibility(View.GONE);
		mNewView = (EditText) findViewById(R.id.person_update_pass_new);
		mVerifyView = (EditText) findViewById(R.id.person_update_pass_verify);
		findViewById(R.id.person_update_pass_confirm).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						confirm();
					}
				});
	}

	@Override
	public void initData() {
		Bundle mBundle = getIntent().getBundleExtra("UserInfo");
		if (mBundle != null) {
			mUser = mBundle.getString("userName");
			mCode = mBundle.getString("code");
		}
	}

	private void confirm() {
		String newPass = mNewView.getText().toString().trim();
		String verifyPass = mVerifyView.getText().toString().trim();
		// Checks run in order and only the first failure is shown: empty new password, empty
		// confirmation, length under 6, then mismatch. For example, "abc12" entered twice fails
		// the length check because it has 5 characters.
		if (TextUtils.isEmpty(newPass)) {
			T.show(this, "请输入新登录密码");
		} else if (TextUtils.isEmpty(verifyPass)) {
			T.show(this, "请输入确认登录密码");
		} else if (newPass.length() < 6 || verifyPass.length() < 6) {
			T.show(this, "请输入6-16位密码");
		} else if (!newPass.equals(verifyPass)) {
			T.show(this, R.string.pwd_again_difference);
		} else {
			Map<String, Object> map = new HashMap<>();
			map.put("userName", mUser);
			map.put("pwd", newPass);
			map.put("code", mCode);
			// The request is registered under "updatePwd", the same key started below, with a
			// ResPersonInfo passed as the response object.
			DownloadManager.getInstance().addDlTask("updatePwd",
					"http://api.example/SalesServers1_4/login/saveUserPwd.do", map, new ResPersonInfo(),
					new IDownloadListener() {

						@Override
						public void onDlStart(String url) {
							LoadDialog.showLoad(SetLoginPassActivity.this,
									"正在修改，请稍后…", null);
						}

						@Override
						public void onDlCompleted(String url, Response response,
								String result) {
							LoadDialog.close();
							if (response.success) {
								T.show(SetLoginPassActivity.this, "修改成功");
								// Returns to the login screen after a successful change instead of
								// going back to the code screen.
								startActivity(new Intent(
										SetLoginPassActivity.this,
										LoginActivity.class));
								finish();
								ActivityCollector.finishAll();
							} else {
								T.show(SetLoginPassActivity.this,
										response.message);
							}
						}

						@Override
						public void onDlError(String url, int errorCode) {
							LoadDialog.close();
							// Error code -3 shows the timeout message, -2 shows the network
							// message, and any other code shows a generic failure message.
							switch (errorCode) {
							case -3:
								T.show(SetLoginPassActivity.this,
										R.string.network_timeout);
								break;
							case -2:
								T.show(SetLoginPassActivity.this,
										R.string.network_exception);
								break;
							default:
								T.show(SetLoginPassActivity.this, "修改失败，请稍后尝试");
								break;
							}
						}

					});
			DownloadManager.getInstance().startDlTask("updatePwd");
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called; back goes to LoginActivity with "showBack" set to false, repeating
		// the success path, and adds a left-to-right slide.
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("showBack", false);
		startActivity(intent);
		finish();
		ActivityCollector.finishAll();
		overridePendingTransition(R.anim.push_left_to_right_in,
				R.anim.push_left_to_right_out);
	}

}
