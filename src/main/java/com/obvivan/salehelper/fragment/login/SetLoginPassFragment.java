/*
 * Final step of the password reset. It reuses the password-update layout with the old-password row
 * hidden and reads the user name and code from its arguments. It checks the two new-password
 * entries and posts them with the code to the server. Both success and back press return to a
 * fresh LoginFragment through LoginActivity as a MSG_BACK_TO_VIEW message.
 */
package com.obvivan.salehelper.fragment.login;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cc.zhipu.library.utils.T;

import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.entity.ResPersonInfo;
import com.obvivan.salehelper.fragment.abstracts.IFragment;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.manage.LoginActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.ViewController;
import com.obvivan.salehelper.widgets.TitleView;

import java.util.HashMap;
import java.util.Map;

public class SetLoginPassFragment extends IFragment {
	private EditText mNewView;
	private EditText mVerifyView;
	/**
	 * Filled from the bundle in initData; both stay null if there is no bundle.
	 */
	private String mUser,mCode;

	@Override
	protected int getLayoutId() {
		return R.layout.person_update_password_layout;
	}

	@Override
	protected void initView() {
		((TitleView) $(R.id.person_update_password_title)).setTitleText("修改登录密码");
		$(R.id.person_update_pass_old_text).setVisibility(View.GONE);
		$(R.id.person_update_pass_old).setVisibility(View.GONE);
		mNewView = (EditText) $(R.id.person_update_pass_new);
		mVerifyView = (EditText) $(R.id.person_update_pass_verify);

		$(R.id.person_update_pass_confirm).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirm();
			}
		});
	}

	@Override
	protected void initData() {
		if (mBundle!=null) {
			mUser=mBundle.getString("userName");
			mCode=mBundle.getString("code");
		}
	}

	/**
	 * Checks in order: empty new password, empty confirmation, either under 6 characters,
	 * mismatch. Only the first failure is shown, so a 5-character confirmation reports the length
	 * message even when the two entries differ.
	 */
	private void confirm() {
		String newPass = mNewView.getText().toString().trim();
		String verifyPass = mVerifyView.getText().toString().trim();
		if (TextUtils.isEmpty(newPass)) {
			T.show(getActivity(), "请输入新登录密码");
		} else if (TextUtils.isEmpty(verifyPass)) {
			T.show(getActivity(), "请输入确认登录密码");
		} else if (newPass.length() < 6 || verifyPass.length() < 6) {
			T.show(getActivity(), "请输入6-16位密码");
		} else if (!newPass.equals(verifyPass)) {
			T.show(getActivity(), R.string.pwd_again_difference);
		} else {
			// The code verified in the previous step is sent again with the new password.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userName", mUser);
			map.put("pwd", newPass);
			map.put("code", mCode);
			// Registered as "updatePwd" and started by that name after the listener is attached.
			DownloadManager.getInstance().addDlTask(
					"updatePwd",
					"http://app.salesapp.example/SalesServers1_1/login/saveUserPwd.do", map, new ResPersonInfo(),
					new IDownloadListener() {

						@Override
						public void onDlStart(String task) {
							LoadDialog.showLoad(getActivity(), "正在修改，请稍后…", null);
						}

						@Override
						public void onDlCompleted(String task,
								Response response, String info) {
							LoadDialog.close();
							if (response.success) {
								T.show(getActivity(), "修改成功");
								// Success leaves this screen; on failure the user stays here with
								// the server's message.
								backToFragment(new LoginFragment());
							} else {
								T.show(getActivity(), response.message);
							}
						}

						@Override
						public void onDlError(String task, int errorType) {
							LoadDialog.close();
							// Same mapping as the code request: -3 timeout, -2 network error,
							// anything else a generic failure.
							switch (errorType) {
							case -3:
								T.show(getActivity(),
										R.string.network_timeout);
								break;
							case -2:
								T.show(getActivity(),
										R.string.network_exception);
								break;
							default:
								T.show(getActivity(), "修改失败，请稍后尝试");
								break;
							}
						}
					});
			DownloadManager.getInstance().startDlTask("updatePwd");
		}
	}
	
	@Override
	public boolean onBack() {
		backToFragment(new LoginFragment());
		return true;
	}
	@Override
	protected void backToFragment(IFragment fragment) {
		Message msg = Message.obtain();
		msg.what = ViewController.MSG_BACK_TO_VIEW;
		msg.obj = fragment;
		((LoginActivity) getActivity()).sendMessage(msg);
	}
}
