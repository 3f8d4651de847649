/*
 * Sets, changes or recovers the payment or withdrawal password, choosing one of four modes from
 * the title text in the intent bundle. In set modes the get-code button requests an SMS code. The
 * returned code is kept, a 60-second countdown locks the button, and Next compares the typed code
 * with the kept one. Passwords then come through a chain of PayDialog prompts whose results feed
 * verify, which fills pass1, then pass2, and depending on mode asks once more before sending the
 * request. Every request uses DownloadManager with this activity as listener, so the tag tells the
 * shared callbacks which request finished.
 */
package com.obvivan.salehelper.manage.activitys;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.zhipu.library.utils.T;

import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.dialog.PayDialog;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.manage.BaseActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.widgets.TitleView;

import java.util.HashMap;
import java.util.Map;

/**
 *         设置、修改、找回支付密码
 *
 *         设置密码流程：
 *             1.填写手机验证码
 *             2.输入支付密码，再次确认
 */

public class UpdatePayActivity extends BaseActivity implements IDownloadListener {

    private TitleView mTitleView;
    private LinearLayout verifyLayout;
    private TextView reVerifyView,userNameView;
    private EditText verifyCodeView;

    /**
     * Password entries in the order the dialogs deliver them. An empty or null slot means not yet
     * filled, and verify uses that to tell which step it is in.
     */
    private String pass1,pass2;
    /**
     * Code taken from the get-code response; it stays empty until then, which makes nextStep
     * refuse to go on.
     */
    private String mVerifyCode;
    /**
     * Non-null only while a countdown runs; it is cleared when the countdown finishes and in
     * onDestroy.
     */
    private CountDownTimer mTimer;

    private enum Mode{
        SET_PAY_PASS,UPDATE_PAY_PASS,SET_WITHDRAW_PASS,UPDATE_WITHDRAW_PASS;
    }

    /**
     * Used when no bundle is passed or the title matches none of the known strings.
     */
    private Mode mMode = Mode.SET_PAY_PASS;

    @Override
    public void setContentView() {
        setContentView(R.layout.update_pay_pass_layout);
    }

    @Override
    public void initView() {
        mTitleView = (TitleView) findViewById(R.id.update_pay_pass_title);
        mTitleView.setTitleText("设置密码");
        mTitleView.hideOperate();
        verifyLayout = (LinearLayout) findViewById(R.id.update_pay_pass_verify_layout);
        reVerifyView = (TextView) findViewById(R.id.update_pay_pass_get_verify_code);
        userNameView = (TextView) findViewById(R.id.update_pay_pass_username);
        userNameView.setText(User.getPhoneNumber());
        verifyCodeView = (EditText) findViewById(R.id.update_pay_pass_input_code);
        reVerifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String,Object> map = new HashMap<>();
                map.put("phone",User.getPhoneNumber());
                // The type is 3 only in SET_PAY_PASS; every other mode sends 4.
                map.put("type",mMode == Mode.SET_PAY_PASS ? 3 : 4);
                // No response entity is given, and this activity receives the callbacks;
                // onDlCompleted reads the code from response.data.
                DownloadManager.getInstance().addDlTask("getVerifyCode",
                        "http://app.server.example/SalesServers1_4/login/getSmsCode.do",
                        map,null,UpdatePayActivity.this);
                DownloadManager.getInstance().startDlTask("getVerifyCode");
            }
        });
        findViewById(R.id.update_pay_pass_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextStep();
            }
        });
    }

    @Override
    public void initData() {
        // The mode string is both the title shown and the key that picks the mode. It is compared
        // with string resources, so it must equal one of them exactly. The forget titles pick the
        // same modes as the set titles.
        Bundle mBundle = getIntent().getBundleExtra("bundle");
        if (mBundle != null){
            String text = mBundle.getString("mode");
            mTitleView.setTitleText(text);
            if (getString(R.string.pwd_pay_set).equals(text)){
                verifyLayout.setVisibility(View.VISIBLE);
                mMode = Mode.SET_PAY_PASS;
            }else if (getString(R.string.pwd_pay_forget).equals(text)) {
                verifyLayout.setVisibility(View.VISIBLE);
                mMode = Mode.SET_PAY_PASS;
            }else if (getString(R.string.pwd_pay_update).equals(text)){
                // Update modes hide the code row and open the old-password dialog at once, without
                // going through nextStep.
                verifyLayout.setVisibility(View.GONE);
                mMode = Mode.UPDATE_PAY_PASS;
                showDialogs(R.string.pwd_pay_input_old);
            }else if (getString(R.string.pwd_withdraw_set).equals(text)){
                verifyLayout.setVisibility(View.VISIBLE);
                mMode = Mode.SET_WITHDRAW_PASS;
            }else if (getString(R.string.pwd_withdraw_forget).equals(text)) {
                verifyLayout.setVisibility(View.VISIBLE);
                mMode = Mode.SET_WITHDRAW_PASS;
            }else if (getString(R.string.pwd_withdraw_update).equals(text)){
                verifyLayout.setVisibility(View.GONE);
                mMode = Mode.UPDATE_WITHDRAW_PASS;
                showDialogs(R.string.pwd_withdraw_input_old);
            }
        }
    }

    /**
     * Only proceeds when a code has been received and the trimmed input equals it exactly; it then
     * opens the first password dialog for the current mode.
     */
    private void nextStep(){
        if (TextUtils.isEmpty(mVerifyCode)){
            T.show(this,"请先获取验证码");
        }else {
            String code = verifyCodeView.getText().toString().trim();
            if (!mVerifyCode.equals(code)){
                T.show(this,"验证码错误");
            }else {
                switch (mMode){
                    case SET_PAY_PASS:
                        showDialogs(R.string.pwd_pay_input_new);
                        break;
                    case UPDATE_PAY_PASS:
                        showDialogs(R.string.pwd_pay_input_old);
                        break;
                    case SET_WITHDRAW_PASS:
                        showDialogs(R.string.pwd_withdraw_input_new);
                        break;
                    case UPDATE_WITHDRAW_PASS:
                        showDialogs(R.string.pwd_withdraw_input_old);
                        break;
                }
            }
        }
    }

    /**
     * Called only after the server confirms the code was sent. Greys out and disables the get-code
     * button, then counts down 60 seconds in 1-second ticks before restoring it.
     */
    private void sendVerifyCode(){
        //设置发送状态
        reVerifyView.setBackgroundColor(getResources().getColor(R.color.gray_40));
        reVerifyView.setTextColor(getResources().getColor(R.color.gray_60));
        reVerifyView.setClickable(false);
        mTimer = new CountDownTimer(60000,1000){

            @Override
            public void onTick(long millisUntilFinished) {
                // The views are touched only while isRunning is true.
                if (isRunning){
                    // Integer division of the remaining milliseconds gives whole seconds, so 59500
                    // ms shows as 59s.
                    reVerifyView.setText("("+millisUntilFinished/1000+"s)后重新获取");
                }
            }

            @Override
            public void onFinish() {
                if (isRunning){
                    reVerifyView.setBackgroundColor(getResources().getColor(R.color.main_red));
                    reVerifyView.setTextColor(getResources().getColor(R.color.gray_10));
                    reVerifyView.setText("获取验证码");
                    reVerifyView.setClickable(true);
                    // The timer is cleared on finish so a later tap can start a fresh one.
                    mTimer.cancel();
                    mTimer = null;
                }
            }
        }.start();

    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops ticks from reaching the views after the activity is destroyed.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Each call builds a new dialog with the given prompt. Cancelling any dialog closes the whole
     * activity; a completed entry is passed to verify.
     */
    private void showDialogs(int tipRes){
        PayDialog dialog = new PayDialog(this,getString(tipRes));
        dialog.setOnClickCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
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

    /**
     * In set modes the first entry is the new password and the second must match it before the
     * request is sent. In update modes the first entry is the old password, the second the new
     * one, and a third must repeat the second. For example, in UPDATE_PAY_PASS the entries a, b, b
     * send oldPwd=a and pwd=b, while a, b, c clear only pass2 and ask for the new password again,
     * keeping a.
     */
    private void verify(String pass){
        if (TextUtils.isEmpty(pass1)){
            pass1 = pass;
            switch (mMode){
                case SET_PAY_PASS:
                    showDialogs(R.string.pwd_pay_input_new_again);
                    break;
                case UPDATE_PAY_PASS:
                    showDialogs(R.string.pwd_pay_input_new);
                    break;
                case SET_WITHDRAW_PASS:
                    showDialogs(R.string.pwd_withdraw_input_new_again);
                    break;
                case UPDATE_WITHDRAW_PASS:
                    showDialogs(R.string.pwd_withdraw_input_new);
                    break;
            }
        }else if (TextUtils.isEmpty(pass2)){
            pass2 = pass;
            switch (mMode){
                case SET_PAY_PASS:
                    if (pass2.equals(pass1)){
                        // Both slots now hold the same value, and pass1 is what the request sends.
                        setPayPass();
                    }else {
                        T.show(this,R.string.pwd_again_difference);
                        // A mismatch clears both entries so the next dialog result is taken as the
                        // first entry again.
                        pass1 = null;
                        pass2 = null;
                        showDialogs(R.string.pwd_pay_input_new);
                    }
                    break;
                case UPDATE_PAY_PASS:
                    showDialogs(R.string.pwd_pay_input_new_again);
                    break;
                case SET_WITHDRAW_PASS:
                    if (pass2.equals(pass1)){
                        setWithdrawPass();
                    }else {
                        T.show(this,R.string.pwd_again_difference);
                        pass1 = null;
                        pass2 = null;
                        showDialogs(R.string.pwd_withdraw_input_new);
                    }
                    break;
                case UPDATE_WITHDRAW_PASS:
                    showDialogs(R.string.pwd_withdraw_input_new_again);
                    break;
            }
        }else{
            // Reached once both slots are filled. Any mode other than UPDATE_PAY_PASS takes the
            // withdrawal branch.
            if (mMode == Mode.UPDATE_PAY_PASS){
                if (pass2.equals(pass)){
                    updatePayPass();
                }else {
                    T.show(this,R.string.pwd_again_difference);
                    pass2 = null;
                    showDialogs(R.string.pwd_pay_input_new);
                }
            }else {
                if (pass2.equals(pass)) {
                    updateWithdrawPass();
                }else {
                    T.show(this,R.string.pwd_again_difference);
                    pass2 = null;
                    showDialogs(R.string.pwd_withdraw_input_new);
                }
            }
        }
    }

    //设置支付密码
    private void setPayPass(){
        // Set requests send the new password together with the SMS code; the update methods below
        // send old and new passwords and no code.
        Map<String,Object> map = User.getTokenMap();
        map.put("pwd",pass1);
        map.put("code",mVerifyCode);
        DownloadManager.getInstance().addDlTask("setPay",
                "http://app.server.example/SalesServers1_4/login/savePayPaw.do",
                map,null,this);
        DownloadManager.getInstance().startDlTask("setPay");
    }

    //更改支付密码
    private void updatePayPass(){
        Map<String,Object> map = User.getTokenMap();
        map.put("oldPwd",pass1);
        map.put("pwd",pass2);
        DownloadManager.getInstance().addDlTask("updatePay",
                "http://app.server.example/SalesServers1_4/login/updatePayPaw.do",
                map,null,this);
        DownloadManager.getInstance().startDlTask("updatePay");
    }

    //设置提现密码
    private void setWithdrawPass(){
        Map<String,Object> map = User.getTokenMap();
        map.put("pwd",pass1);
        map.put("code",mVerifyCode);
        DownloadManager.getInstance().addDlTask("setWithdraw",
                "http://app.server.example/SalesServers1_4/login/saveWithdrawals.do",
                map,null,this);
        DownloadManager.getInstance().startDlTask("setWithdraw");
    }

    //更改提现密码
    private void updateWithdrawPass(){
        Map<String,Object> map = User.getTokenMap();
        map.put("oldPwd",pass1);
        map.put("pwd",pass2);
        DownloadManager.getInstance().addDlTask("updateWithdraw",
                "http://app.server.example/SalesServers1_4/login/updateWithdrawals.do",
                map,null,this);
        DownloadManager.getInstance().startDlTask("updateWithdraw");
    }

    @Override
    public void onDlStart(String tag) {
        // Only the get-code tag has its own loading text; every other tag shares the setting text.
        if ("getVerifyCode".equals(tag)){
            LoadDialog.showLoad(UpdatePayActivity.this,"正在发送验证码，请稍后…",null);
        }else {
            LoadDialog.showLoad(UpdatePayActivity.this,"正在设置，请稍后…",null);
        }
    }

    @Override
    public void onDlCompleted(String tag, Response response, String result) {
        LoadDialog.close();
        if (response.success) {
            if ("getVerifyCode".equals(tag)) {
                mVerifyCode = response.data.toString();
                // Keeps the text before the last '.', so data that prints as 123456.0 gives the
                // code 123456.
                mVerifyCode = mVerifyCode.substring(0,mVerifyCode.lastIndexOf('.'));
                sendVerifyCode();
            } else {
                // Local flags change only in the set modes; after an update request the screen
                // just shows success and finishes.
                if (mMode == Mode.SET_WITHDRAW_PASS) {
                    User.setWithdraw(true);
                }
                if (mMode == Mode.SET_PAY_PASS) {
                    User.setPayPwd(true);
                }
                T.show(UpdatePayActivity.this, "设置成功");
                finish();
            }
        }else {
            T.show(UpdatePayActivity.this,response.message);
            // After a rejected set request both entries are cleared, so the next password entry
            // starts over as the first one; update modes keep theirs.
            if (mMode == Mode.SET_PAY_PASS || mMode == Mode.SET_WITHDRAW_PASS) {
                pass1 = null;
                pass2 = null;
            }
        }
    }

    @Override
    public void onDlError(String tag, int errorCode) {
        LoadDialog.close();
        // Codes -2 and -3 get their own messages; for any other code the message depends on the
        // tag.
        switch (errorCode){
            case -2:
                T.show(UpdatePayActivity.this,R.string.network_exception);
                break;
            case -3:
                T.show(UpdatePayActivity.this,R.string.network_timeout);
                break;
            default:
                if ("getVerifyCode".equals(tag)){
                    T.show(UpdatePayActivity.this,"发送失败，请重试");
                }else {
                    T.show(UpdatePayActivity.this,"设置失败，请稍后重试");
                }
                break;
        }

        // Runs for every error, a failed get-code request included: set modes reset both entries,
        // and update modes close the screen.
        switch (mMode){
            case SET_PAY_PASS:
                pass1 = null;
                pass2 = null;
                break;
            case UPDATE_PAY_PASS:
                finish();
                break;
            case SET_WITHDRAW_PASS:
                pass1 = null;
                pass2 = null;
                break;
            case UPDATE_WITHDRAW_PASS:
                finish();
                break;
        }
    }
}
