/*
 * Resets a forgotten login password in two steps. Clicking the get-code view sends the entered
 * user name to the server, stores the code it returns in mVerifyCode, and starts a 60-second
 * countdown that disables the button. The next button compares the typed code with mVerifyCode. On
 * a match it hands a SetLoginPassFragment, carrying the user name and code, to LoginActivity as a
 * MSG_NEXT_VIEW message. The timer is cancelled in onDestroy, so no tick touches views after the
 * fragment is gone.
 */
package com.obvivan.salehelper.fragment.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.zhipu.library.utils.T;
import cc.zhipu.library.widget.ClearEditText;

import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.fragment.abstracts.IFragment;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.manage.LoginActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.manage.ViewController;
import com.obvivan.salehelper.widgets.TitleView;

import java.util.HashMap;
import java.util.Map;

/**
 * 忘记密码界面
 */
public class ForgetPassFragment extends IFragment {
	/**
	 * Prefilled with the phone number; locked once a code request starts and unlocked only on
	 * failure, so the name sent matches the code received.
	 */
	private EditText userNameView;
	private TextView reVerifyView;
	private ClearEditText verifyCodeView;
	/**
	 * Non-null only while a countdown is running; onFinish and onDestroy reset it to null.
	 */
	private CountDownTimer mTimer;
	/**
	 * mVerifyCode stays null until a fetch succeeds, which nextStep treats as "not fetched yet";
	 * mUserName is the name captured at click time and is passed forward.
	 */
	private String mVerifyCode,mUserName;

	@Override
	protected int getLayoutId() {
		return R.layout.update_pay_pass_layout;
	}

	@Override
	protected void initView() {
		// The layout is shared with pay-password updating, so the title and tip text are replaced
		// here.
		TitleView mTitleView = (TitleView) $(R.id.update_pay_pass_title);
		mTitleView.setTitleText("忘记密码");
		mTitleView.hideOperate();
		((TextView) $(R.id.update_pay_pass_tip)).setText("用户名");
		userNameView = (EditText) $(R.id.update_pay_pass_username);
		userNameView.setEnabled(true);
		reVerifyView = (TextView) $(R.id.update_pay_pass_get_verify_code);
		userNameView = (EditText) $(R.id.update_pay_pass_username);
		userNameView.setText(User.getPhoneNumber());
		verifyCodeView = (ClearEditText) $(R.id.update_pay_pass_input_code);

		reVerifyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimmed once here; later edits to the field are not used.
				mUserName = userNameView.getText().toString().trim();
				if (TextUtils.isEmpty(mUserName)) {
					T.show(getActivity(), "请先输入用户名");
				} else {
					userNameView.setEnabled(false);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("userName", mUserName);
					// Registered under "getVerifyCode" with no result parser, then started by that
					// same name below; response.data is read as-is.
					DownloadManager.getInstance().addDlTask(
							"getVerifyCode", "http://app.salesapp.example/SalesServers1_1/login/getSmsCodeByuserName.do", map,
							null, new IDownloadListener() {
								
								@Override
								public void onDlStart(String task) {
									LoadDialog.showLoad(getActivity(), "正在发送验证码，请稍后…", null);
								}
								
								@Override
								public void onDlCompleted(String task, Response response, String info) {
									LoadDialog.close();
									if (response.success) {
										// 服务器返回的验证码带小数部分，去掉小数点及其后内容
										mVerifyCode=response.data.toString();
										// Example: "123456.0" becomes "123456".
										mVerifyCode=mVerifyCode.substring(0,mVerifyCode.lastIndexOf('.'));
										// Only a successful fetch starts the countdown; failures
										// leave the button clickable.
										sendVerifyCode();
									}else {
										userNameView.setEnabled(true);
										T.show(getActivity(), response.message);
									}
								}
								
								@Override
								public void onDlError(String task, int errorType) {
									userNameView.setEnabled(true);
									LoadDialog.close();
									// -3 shows the timeout text, -2 the network-error text, and
									// any other value a generic retry message.
									switch (errorType) {
									case -3:
										T.show(getActivity(), R.string.network_timeout);
										break;
									case -2:
										T.show(getActivity(), R.string.network_exception);
										break;
									default:
										T.show(getActivity(), "获取验证码失败，请重试");
										break;
									}
								}
							});
					DownloadManager.getInstance().startDlTask("getVerifyCode");
				}
			}

		});
		$(R.id.update_pay_pass_next).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				nextStep();
			}
		});
	}

	@Override
	protected void initData() {
	}
	/**
	 * 下一步
	 */
	private void nextStep() {
		// Null or empty means no code has been fetched yet.
		if (TextUtils.isEmpty(mVerifyCode)) {
			T.show(getActivity(), "请先获取验证码");
		} else {
			String code =verifyCodeView.getText().toString().trim();
			// Exact string match against the trimmed input, so "0123" and "123" differ.
			if (!mVerifyCode.equals(code)) {
				T.show(getActivity(), "验证码错误");
			} else {
				Message msg=Message.obtain();
				msg.what=ViewController.MSG_NEXT_VIEW;
				SetLoginPassFragment fragment=new SetLoginPassFragment();
				Bundle bundle=new Bundle();
				// SetLoginPassFragment.initData reads these two keys.
				bundle.putString("userName", mUserName);
				bundle.putString("code", code);
				fragment.setArguments(bundle);
				msg.obj=fragment;
				((LoginActivity) getActivity()).sendMessage(msg);
			}

		}
	}

	/**
	 * 开始重新获取验证码的倒计时
	 */
	private void sendVerifyCode() {
		// Grayed out and unclickable for the whole countdown, which blocks repeat requests.
		reVerifyView.setBackgroundColor(getResources().getColor(R.color.gray_40));
		reVerifyView.setTextColor(getResources().getColor(R.color.gray_60));
		reVerifyView.setClickable(false);
		// Runs 60000 ms with a tick every 1000 ms; l / 1000 truncates, so 59400 ms shows "59s".
		mTimer = new CountDownTimer(60*1000, 1000) {

			@Override
			public void onTick(long l) {
				// Skips view updates when the fragment's isRunning flag is false.
				if (isRunning) {
					reVerifyView.setText("("+l / 1000+ "s)后重新获取");
				}
			}

			@Override
			public void onFinish() {
				if (isRunning) {
					reVerifyView.setBackgroundColor(getResources().getColor(R.color.main_red));
					reVerifyView.setTextColor(getResources().getColor(R.color.gray_10));
					reVerifyView.setText("获取验证码");
					reVerifyView.setClickable(true);
					mTimer.cancel();
					// Cleared so onDestroy does not cancel the timer a second time.
					mTimer = null;
				}
			}
		};
		mTimer.start();
	}

	@Override
	public void onDestroy() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		super.onDestroy();
	}
}
