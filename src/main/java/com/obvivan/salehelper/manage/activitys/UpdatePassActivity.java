/*
 * Lets the signed-in user change their login password. initView wires the confirm button to
 * confirm, which checks the three fields in order. Only when every check passes does it add a task
 * to the shared DownloadManager and then start it; the task carries the token map plus the old and
 * new password. The listener shows a loading dialog while the request runs and closes it on either
 * outcome. On success it stores the returned person info and closes the screen; on failure it
 * shows the server message or an error-specific toast.
 */
package com.obvivan.salehelper.manage.activitys;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cc.zhipu.library.utils.T;

import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.entity.ResPersonInfo;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.manage.BaseActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.widgets.TitleView;

import java.util.Map;

/**
 * 修改登录密码
 */

public class UpdatePassActivity extends BaseActivity {

    /**
     * Old password, new password and its repeat; bound in initView and read only when confirm
     * runs.
     */
    private EditText mOldView,mNewView,mVerifyView;

    @Override
    public void setContentView() {
        setContentView(R.layout.person_update_password_layout);
    }

    @Override
    public void initView() {
        ((TitleView)findViewById(R.id.person_update_password_title)).setTitleText("修改登录密码");
        mOldView = (EditText) findViewById(R.id.person_update_pass_old);
        mNewView = (EditText) findViewById(R.id.person_update_pass_new);
        mVerifyView = (EditText) findViewById(R.id.person_update_pass_verify);
        findViewById(R.id.person_update_pass_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    /**
     * Nothing is loaded up front; the screen holds only input fields.
     */
    @Override
    public void initData() {

    }

    /**
     * All three fields are trimmed, so spaces around a password are dropped and an entry of only
     * spaces counts as empty.
     */
    private void confirm(){
        String old = mOldView.getText().toString().trim();
        String newPass = mNewView.getText().toString().trim();
        String verifyPass = mVerifyView.getText().toString().trim();
        // The checks stop at the first empty field, so each tap shows at most one prompt.
        if (TextUtils.isEmpty(old)){
            T.show(this,"请输入旧登录密码");
        }else if (TextUtils.isEmpty(newPass)){
            T.show(this,"请输入新登录密码");
        }else if (TextUtils.isEmpty(verifyPass)){
            T.show(this,"请输入确认登录密码");
        }else {
            // Reached only when no field is empty. Each entry must be at least 6 characters; only
            // this lower bound is tested here, so a 5-character entry is rejected while a
            // 20-character one passes.
            if (old.length() < 6
                    || newPass.length() < 6
                    || verifyPass.length() < 6){
                T.show(this,"请输入6-16位密码");
                return;
            }
            // The comparison uses the trimmed text, so "abc123 " and "abc123" match.
            if (!newPass.equals(verifyPass)){
                T.show(this,R.string.pwd_again_difference);
            }else {
                // Request parameters start from the token map from User, then oldPwd and pwd are
                // added.
                Map<String,Object> map = User.getTokenMap();
                map.put("oldPwd",old);
                map.put("pwd",newPass);
                // The task is registered under the tag updatePwd, and the startDlTask call below
                // starts it by that same tag, so the two calls must stay in this order with
                // matching tags.
                DownloadManager.getInstance().addDlTask("updatePwd",
                        "http://app.server.example/SalesServers1_4/login/updateUserPwd.do",
                        map, new ResPersonInfo(), new IDownloadListener() {
                            @Override
                            public void onDlStart(String tag) {
                                LoadDialog.showLoad(UpdatePassActivity.this,"正在修改，请稍后…",null);
                            }

                            @Override
                            public void onDlCompleted(String tag, Response response, String result) {
                                // The loading dialog opened in onDlStart is closed first, on both
                                // the success and the failure path.
                                LoadDialog.close();
                                if (response.success){
                                    ResPersonInfo info = (ResPersonInfo)response.data;
                                    // The person info returned by the server is saved through User
                                    // before the screen finishes.
                                    User.saveUserInfo(info);
                                    T.show(UpdatePassActivity.this,"修改成功");
                                    finish();
                                }else {
                                    T.show(UpdatePassActivity.this,response.message);
                                }
                            }

                            @Override
                            public void onDlError(String tag, int errorCode) {
                                LoadDialog.close();
                                // Codes -2 and -3 map to the network exception and timeout
                                // messages; any other code gets the generic failure text.
                                switch (errorCode){
                                    case -2:
                                        T.show(UpdatePassActivity.this,R.string.network_exception);
                                        break;
                                    case -3:
                                        T.show(UpdatePassActivity.this,R.string.network_timeout);
                                        break;
                                    default:
                                        T.show(UpdatePassActivity.this,"修改失败，请稍后尝试");
                                }
                            }
                        });
                DownloadManager.getInstance().startDlTask("updatePwd");
            }
        }
    }
}
