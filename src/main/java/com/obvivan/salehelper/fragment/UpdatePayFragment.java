/*
 * Runs the screen for setting, resetting and changing the pay and withdrawal passwords. initData
 * reads the bundle's mode text to pick one of four modes, then either shows the SMS-code row or
 * opens the old-password dialog at once. Codes are requested through DownloadManager with this
 * fragment as listener. nextStep compares the returned code with the user's input here on the
 * device, then opens a chain of PayDialog prompts whose entries verify collects in pass1 and
 * pass2. Once the entries agree, one of four requests is sent, and the download callbacks close
 * the loading dialog, report the outcome, update User flags and clear the entries or leave the
 * screen.
 */
package com.obvivan.salehelper.fragment;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.zhipu.library.utils.T;

import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.dialog.PayDialog;
import com.obvivan.salehelper.fragment.abstracts.IFragment;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.widgets.TitleView;

import java.util.HashMap;
import java.util.Map;

/**
 * Every request here uses this fragment as its listener, so the three download callbacks tell the
 * requests apart only by their tag strings.
 */
public class UpdatePayFragment extends IFragment implements IDownloadListener {

    private TitleView mTitleView;
    /**
     * pass1 holds the first entry: the new password in set modes, the old one in update modes.
     * pass2 holds the repeat in set modes and the new password in update modes. An empty value
     * means that stage has not been entered yet.
     */
    private String pass1, pass2;
    // 判断模式
    private Mode mMode = Mode.SET_PAY_PASS;

    @Override
    protected int getLayoutId() {
        return R.layout.update_pay_pass_layout;
    }

    // 是否需要验证码
    private LinearLayout verifyLayout;
    // 重新发送验证码
    private TextView reVerifyView;
    private TextView userNameView;
    // 显示倒计时
    private CountDownTimer mTimer;
    // 实际的验证码
    private String mVerifyCode;
    // 用户输入的验证码
    private EditText verifyCodeView;

    @Override
    protected void initView() {

        mTitleView = (TitleView) $(R.id.update_pay_pass_title);
        mTitleView.setTitleText("设置密码");
        mTitleView.hideOperate();

        verifyLayout = (LinearLayout) $(R.id.update_pay_pass_verify_layout);

        reVerifyView = (TextView) $(R.id.update_pay_pass_get_verify_code);

        userNameView = (TextView) $(R.id.update_pay_pass_username);
        userNameView.setText(User.getPhoneNumber());
        verifyCodeView = (EditText) $(R.id.update_pay_pass_input_code);

        reVerifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("phone", User.getPhoneNumber());
                map.put("type", mMode == Mode.SET_PAY_PASS ? 3 : 4);
                // type is 3 only for SET_PAY_PASS and 4 for every other mode. The tag
                // getVerifyCode is what onDlStart, onDlCompleted and onDlError check to pick their
                // messages.
                DownloadManager.getInstance().addDlTask("getVerifyCode", "http://app.example/SalesServers1_1/login/getSmsCode.do", map, null, UpdatePayFragment.this);
                DownloadManager.getInstance().startDlTask("getVerifyCode");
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
        if (mBundle != null) {
            String text = mBundle.getString("mode");
            mTitleView.setTitleText(text);
            // The forget texts map to the same modes as the set texts, so both ask for a code. The
            // update texts hide the code row and go straight to the old-password prompt. Text that
            // matches none of these leaves the default SET_PAY_PASS mode in place and leaves the
            // layout unchanged.
            if (getString(R.string.pwd_pay_set).equals(text)) {// 设置交易密码
                verifyLayout.setVisibility(View.VISIBLE);
                mMode = Mode.SET_PAY_PASS;
            } else if (getString(R.string.pwd_pay_forget).equals(text)) {// 忘记交易密码
                verifyLayout.setVisibility(View.VISIBLE);
                mMode = Mode.SET_PAY_PASS;
            } else if (getString(R.string.pwd_pay_update).equals(text)) {
                verifyLayout.setVisibility(View.GONE);
                mMode = Mode.UPDATE_PAY_PASS;
                showDialog(R.string.pwd_pay_input_old);
            } else if (getString(R.string.pwd_withdraw_set).equals(text)) {
                verifyLayout.setVisibility(View.VISIBLE);
                mMode = Mode.SET_WITHDRAW_PASS;
            } else if (getString(R.string.pwd_withdraw_forget).equals(text)) {
                verifyLayout.setVisibility(View.VISIBLE);
                mMode = Mode.SET_WITHDRAW_PASS;
            } else if (getString(R.string.pwd_withdraw_update).equals(text)) {
                verifyLayout.setVisibility(View.GONE);
                mMode = Mode.UPDATE_WITHDRAW_PASS;
                showDialog(R.string.pwd_withdraw_input_old);
            }
        }
    }

    // 验证验证码
    private void nextStep() {
        // mVerifyCode is only filled by a successful getVerifyCode response, so this stops the
        // user until a code has arrived.
        if (TextUtils.isEmpty(mVerifyCode)) {
            T.show(getActivity(), "请先获取验证码");
            return;
        }
        String code = verifyCodeView.getText().toString().trim();
        if (!mVerifyCode.equals(code)) {
            T.show(getActivity(), "验证码错误");
            return;
        }
        switch (mMode) {
            case SET_PAY_PASS:
                showDialog(R.string.pwd_pay_input_new);
                break;
            case UPDATE_PAY_PASS:
                showDialog(R.string.pwd_pay_input_old);
                break;
            case SET_WITHDRAW_PASS:
                showDialog(R.string.pwd_withdraw_input_new);
                break;
            case UPDATE_WITHDRAW_PASS:
                showDialog(R.string.pwd_withdraw_input_old);
                break;
        }
    }

    // 验证码发送后开始倒计时，结束后可重新获取
    private void sendVerifyCode() {
        reVerifyView.setBackgroundColor(getResources().getColor(R.color.gray_40));
        reVerifyView.setTextColor(getResources().getColor(R.color.gray_60));
        reVerifyView.setClickable(false);
        // Counts down 60 seconds in one-second ticks. The button stays unclickable until onFinish
        // restores it.
        mTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Guarded by the inherited isRunning flag so that ticks arriving while the
                // fragment is not running do not touch its views. At 42000 ms left the label reads
                // (42s).
                if (isRunning) {
                    reVerifyView.setText("(" + millisUntilFinished / 1000 + "s)后重新获取");
                }
            }

            @Override
            public void onFinish() {
                if (isRunning) {
                    reVerifyView.setBackgroundColor(getResources().getColor(R.color.main_red));
                    reVerifyView.setTextColor(getResources().getColor(R.color.gray_10));
                    reVerifyView.setText("获取验证码");
                    reVerifyView.setClickable(true);
                    // Clearing mTimer leaves onDestroy nothing to cancel, and the next click
                    // builds a fresh timer.
                    mTimer.cancel();
                    mTimer = null;
                }
            }
        }.start();
    }

    // 显示弹窗
    private void showDialog(int id) {
        // Each call builds a new dialog titled with the given string. Cancel leaves the fragment,
        // and the entered text goes to verify, which may open the next dialog, so the prompts
        // chain one after another.
        PayDialog dialog = new PayDialog(getActivity(), getString(id));
        dialog.setOnClickCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backFragment();
            }
        });
        dialog.setOnPassListener(new PayDialog.OnPassResultListener() {
            @Override
            public void onPassResult(String pass) {
                verify(pass);
            }
        });
        dialog.show();
    }

    private void verify(String pass) {
        // Three stages keyed on which fields are still empty. For example, in UPDATE_PAY_PASS:
        // 111111 fills pass1 (old), 222222 fills pass2 (new), and a third 222222 matches pass2, so
        // updatePayPass sends oldPwd 111111 and pwd 222222. In set modes the second entry is
        // compared with pass1 right away.
        if (TextUtils.isEmpty(pass1)) {
            pass1 = pass;
            switch (mMode) {
                case SET_PAY_PASS:
                    showDialog(R.string.pwd_pay_input_new_again);
                    break;
                case UPDATE_PAY_PASS:
                    showDialog(R.string.pwd_pay_input_new);
                    break;
                case SET_WITHDRAW_PASS:
                    showDialog(R.string.pwd_withdraw_input_new_again);
                    break;
                case UPDATE_WITHDRAW_PASS:
                    showDialog(R.string.pwd_withdraw_input_new);
                    break;
            }
        } else if (TextUtils.isEmpty(pass2)) {
            pass2 = pass;
            switch (mMode) {
                case SET_PAY_PASS:// 重新输入密码
                    if (pass2.equals(pass1)) {
                        setPayPass();
                    } else {
                        T.show(getActivity(), R.string.pwd_again_difference);
                        // A mismatch in set modes clears both entries and restarts from the first
                        // new-password prompt.
                        pass1 = null;
                        pass2 = null;
                        showDialog(R.string.pwd_pay_input_new);
                    }
                    break;
                case UPDATE_PAY_PASS:
                    showDialog(R.string.pwd_pay_input_new_again);
                    break;
                case SET_WITHDRAW_PASS:// 重新输入密码
                    if (pass2.equals(pass1)) {
                        setWithdrawPass();
                    } else {
                        T.show(getActivity(), R.string.pwd_again_difference);
                        pass1 = null;
                        pass2 = null;
                        showDialog(R.string.pwd_withdraw_input_new);
                    }
                    break;
                case UPDATE_WITHDRAW_PASS:
                    showDialog(R.string.pwd_withdraw_input_new_again);
                    break;
            }
        } else {
            // Only the update modes reach a third entry, because the set modes send their request
            // or clear both fields at the second one.
            if (mMode == Mode.UPDATE_PAY_PASS) {
                // 验证新密码两次是否一致
                if (pass2.equals(pass)) {
                    updatePayPass();
                } else {
                    T.show(getActivity(), R.string.pwd_again_difference);
                    // Only pass2 is cleared, so the old password in pass1 survives and the user
                    // re-enters just the new password and its repeat.
                    pass2 = null;
                    showDialog(R.string.pwd_pay_input_new);
                }
            } else {
                if (pass2.equals(pass)) {
                    updateWithdrawPass();
                } else {
                    T.show(getActivity(), R.string.pwd_again_difference);
                    pass2 = null;
                    showDialog(R.string.pwd_withdraw_input_new);
                }
            }

        }
    }

    // 设置支付密码
    private void setPayPass() {
        Map<String, Object> map = User.getTokenMap();
        // pass1 equals pass2 here. The code sent is the one the server returned, not the text
        // typed into verifyCodeView.
        map.put("pwd", pass1);
        map.put("code", mVerifyCode);
        DownloadManager.getInstance().addDlTask("setPay", "http://app.example/SalesServers1_1/login/savePayPaw.do", map, null, UpdatePayFragment.this);
        DownloadManager.getInstance().startDlTask("setPay");
    }

    // 更新支付密码
    private void updatePayPass() {
        Map<String, Object> map = User.getTokenMap();
        map.put("oldPwd", pass1);// 旧密码
        map.put("pwd", pass2);// 新密码
        DownloadManager.getInstance().addDlTask("updatePay", "http://app.example/SalesServers1_1/login/updatePayPaw.do", map, null, UpdatePayFragment.this);
        DownloadManager.getInstance().startDlTask("updatePay");
    }

    // 设置提现密码
    private void setWithdrawPass() {
        Map<String, Object> map = User.getTokenMap();
        map.put("pwd", pass1);
        map.put("code", mVerifyCode);
        DownloadManager.getInstance().addDlTask("setWithdraw", "http://app.example/SalesServers1_1/login/saveWithdrawals.do", map, null, UpdatePayFragment.this);
        DownloadManager.getInstance().startDlTask("setWithdraw");
    }

    // 更新提现密码
    private void updateWithdrawPass() {
        Map<String, Object> map = User.getTokenMap();
        map.put("oldPwd", pass1);// 旧密码
        map.put("pwd", pass2);// 新密码
        DownloadManager.getInstance().addDlTask("updateWithdraw", "http://app.example/SalesServers1_1/login/updateWithdrawals.do", map, null, UpdatePayFragment.this);
        DownloadManager.getInstance().startDlTask("updateWithdraw");
    }

    /**
     * Four modes. The forget flows reuse the SET modes, and the UPDATE modes skip the SMS code.
     */
    private enum Mode {SET_PAY_PASS, UPDATE_PAY_PASS, SET_WITHDRAW_PASS, UPDATE_WITHDRAW_PASS}

    @Override
    public void onDlStart(String tag) {
        // The code request gets its own loading text, and every other tag shares the settings
        // text.
        if ("getVerifyCode".equals(tag)) {
            LoadDialog.showLoad(getActivity(), "正在发送验证码，请稍后…", null);
        } else {
            LoadDialog.showLoad(getActivity(), "正在设置，请稍后…", null);
        }
    }

    @Override
    public void onDlCompleted(String tag, Response response, String result) {
        LoadDialog.close();
        if (response.success) {
            if ("getVerifyCode".equals(tag)) {
                mVerifyCode = response.data.toString();
                // Keeps the text before the last dot, so a data value that prints as 123456.0
                // becomes 123456. The countdown starts only after a successful send.
                mVerifyCode = mVerifyCode.substring(0, mVerifyCode.lastIndexOf('.'));
                sendVerifyCode();
            } else {
                // Only the set modes update User flags, and the update modes just report success
                // before leaving.
                if (mMode == Mode.SET_WITHDRAW_PASS) {
                    User.setWithdraw(true);
                }
                if (mMode == Mode.SET_PAY_PASS) {
                    User.setPayPwd(true);
                }
                T.show(getActivity(), "设置成功");
                backFragment();
            }
        } else {
            T.show(getActivity(), response.message);
            // A refused request in set modes clears both entries so that the next entry is taken
            // as the first password again. Update modes keep theirs.
            if (mMode == Mode.SET_PAY_PASS || mMode == Mode.SET_WITHDRAW_PASS) {
                pass1 = null;
                pass2 = null;
            }
        }
    }

    @Override
    public void onDlError(String tag, int errorCode) {
        LoadDialog.close();
        // -3 shows the timeout string and -2 the network-exception string. Any other code gets a
        // message chosen by tag.
        switch (errorCode) {
            case -3:
                T.show(getActivity(), R.string.network_timeout);
                break;
            case -2:
                T.show(getActivity(), R.string.network_exception);
                break;
            default:
                if ("getVerifyCode".equals(tag)) {
                    T.show(getActivity(), "发送失败，请重试");
                } else {
                    T.show(getActivity(), "设置失败，请稍后重试");
                }
                break;
        }
        // Runs for every tag, including getVerifyCode. Set modes clear the entries, while update
        // modes leave the fragment.
        switch (mMode) {
            case SET_PAY_PASS:
                pass1 = null;
                pass2 = null;
                break;
            case UPDATE_PAY_PASS:
                backFragment();
                break;
            case SET_WITHDRAW_PASS:
                pass1 = null;
                pass2 = null;
                break;
            case UPDATE_WITHDRAW_PASS:
                backFragment();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Cancels a countdown still in progress so its callbacks stop once the fragment is
        // destroyed.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }
}
