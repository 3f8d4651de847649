/*
 * Resets a forgotten login password by requesting an SMS verification code for a user name and
 * checking the typed code on this screen. Tapping the resend view locks the user-name field, sends
 * the name to the server and keeps the code returned in the response. A successful request starts
 * a 60-second countdown that disables the resend view. The next button compares the typed code
 * with the stored one and, on a match, opens SetLoginPassActivity with the user name and code. The
 * isRunning flag, set in onCreate and cleared in onDestroy, stops timer callbacks from updating
 * views after destruction.
 */
package com.obvivan.salehelper.manage.pass;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.zhipu.library.utils.T;
import cc.zhipu.library.widget.ClearEditText;

import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.manage.BaseActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.widgets.TitleView;

import java.util.HashMap;
import java.util.Map;

public class ForgetPassActivity extends BaseActivity {

    private EditText    userNameView;

    private TextView    reVerifyView;

    private ClearEditText verifyCodeView;

    /**
     * Trimmed user name taken when the resend view is tapped; it is later passed to the next
     * screen.
     */
    private String      mUserName;

    /**
     * Code taken from the last successful server response; it stays null until then, and nextStep
     * refuses to continue while it is empty.
     */
    private String      mVerifyCode;

    /**
     * Non-null only while a countdown is running; it is cleared by onFinish or by onDestroy.
     */
    private CountDownTimer mTimer;

    /**
     * True from onCreate until onDestroy; timer callbacks check it before touching any view.
     */
    protected boolean   isRunning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRunning = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isRunning = false;
        // The countdown can outlive the screen, so cancelling it here stops further tick and
        // finish callbacks.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.update_pay_pass_layout);
    }

    @Override
    public void initView() {
        TitleView mTitleView = (TitleView) findViewById(R.id.update_pay_pass_title);
        mTitleView.setTitleText("忘记密码");
        mTitleView.hideOperate();
        ((TextView) findViewById(R.id.update_pay_pass_tip)).setText("用户名");
        userNameView = (EditText) findViewById(R.id.update_pay_pass_username);
        userNameView.setEnabled(true);
        reVerifyView = (TextView) findViewById(R.id.update_pay_pass_get_verify_code);
        userNameView = (EditText) findViewById(R.id.update_pay_pass_username);
        // Prefills the field with the stored phone number, which the user may still edit before
        // requesting a code.
        userNameView.setText(User.getPhoneNumber());
        verifyCodeView = (ClearEditText) findViewById(R.id.update_pay_pass_input_code);
        reVerifyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The name is read when the view is tapped, so any edits made before the tap are
                // the ones sent.
                mUserName = userNameView.getText().toString().trim();
                if (TextUtils.isEmpty(mUserName)) {
                    T.show(ForgetPassActivity.this, "请先输入用户名");
                } else {
                    // Locks the name while the request is pending; the failure and error paths
                    // unlock it, but on success it stays locked so the code matches the name it
                    // was sent for.
                    userNameView.setEnabled(false);
                    Map<String, Object> map = new HashMap<>();
                    map.put("userName", mUserName);
                    // Registers the request under the key "getVerifyCode"; the same key starts it
                    // below, so both strings must match.
                    DownloadManager.getInstance().addDlTask("getVerifyCode",
                            "http://api.example/SalesServers1_4/login/getSmsCodeByuserName.do", map, null,
                            new IDownloadListener() {

                                @Override
                                public void onDlStart(String url) {
                                    LoadDialog.showLoad(ForgetPassActivity.this,
                                            "正在发送验证码，请稍后…", null);
                                }

                                @Override
                                public void onDlCompleted(String url,
                                        Response response, String result) {
                                    LoadDialog.close();
                                    if (response.success) {
                                        // The code is the text of response.data cut off at its
                                        // last '.', so data printing as "123456.0" gives "123456".
                                        mVerifyCode = response.data.toString();
                                        mVerifyCode = mVerifyCode.substring(0,
                                                mVerifyCode.lastIndexOf('.'));
                                        sendVerifyCode();
                                    } else {
                                        userNameView.setEnabled(true);
                                        T.show(ForgetPassActivity.this,
                                                response.message);
                                    }
                                }

                                @Override
                                public void onDlError(String url, int errorCode) {
                                    userNameView.setEnabled(true);
                                    LoadDialog.close();
                                    // Error code -3 shows the timeout message, -2 shows the
                                    // network message, and any other code shows a generic retry
                                    // prompt.
                                    switch (errorCode) {
                                        case -3:
                                            T.show(ForgetPassActivity.this,
                                                    R.string.network_timeout);
                                            break;
                                        case -2:
                                            T.show(ForgetPassActivity.this,
                                                    R.string.network_exception);
                                            break;
                                        default:
                                            T.show(ForgetPassActivity.this,
                                                    "获取验证码失败，请重试");
                                            break;
                                    }
                                }
                            });
                    DownloadManager.getInstance().startDlTask("getVerifyCode");
                }
            }
        });
        findViewById(R.id.update_pay_pass_next).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        nextStep();
                    }
                });
    }

    @Override
    public void initData() {
    }

    /**
     * Greys out the resend view and disables clicks, then counts down 60 seconds in one-second
     * ticks before restoring it.
     */
    private void sendVerifyCode() {
        // 开始计时1分钟
        reVerifyView.setBackgroundColor(getResources().getColor(
                R.color.gray_40));
        reVerifyView
                .setTextColor(getResources().getColor(R.color.gray_60));
        reVerifyView.setClickable(false);
        mTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                if (isRunning) {
                    // Integer division drops the fraction, so 59500 ms remaining shows as 59.
                    reVerifyView.setText("(" + millisUntilFinished
                            / 1000 + "s)后重新获取");
                }
            }

            // Restores the red styling, the original label and clickability so a new code can be
            // requested.
            public void onFinish() {
                if (isRunning) {
                    reVerifyView
                            .setBackgroundColor(getResources().getColor(
                                    R.color.main_red));
                    reVerifyView.setTextColor(getResources().getColor(
                            R.color.gray_10));
                    reVerifyView.setText("获取验证码");
                    reVerifyView.setClickable(true);
                    mTimer.cancel();
                    mTimer = null;
                }
            };
        }.start();
    }

    private void nextStep() {
        // An empty code means no request has succeeded yet.
        if (TextUtils.isEmpty(mVerifyCode)) {
            T.show(this, "请先获取验证码");
        } else {
            String code = verifyCodeView.getText().toString().trim();
            // The typed code must exactly equal the stored one after trimming the input.
            if (!mVerifyCode.equals(code)) {
                T.show(this, "验证码错误");
            } else {
                Intent intent = new Intent(this, SetLoginPassActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("userName", mUserName);
                bundle.putString("code", code);
                // The values are nested in a bundle under "UserInfo" with the keys "userName" and
                // "code", which SetLoginPassActivity.initData reads.
                intent.putExtra("UserInfo", bundle);
                startActivity(intent);
            }
        }
    }
}
