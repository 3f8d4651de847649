/*
 * Changes the login password. The old, new and confirm fields are trimmed and checked in a fixed
 * order: each must be non-empty and at least 6 characters, and the new value must equal the
 * confirmation. Only then are the token map and both passwords posted under the tag "updatePwd".
 * On success the returned user info replaces the stored one and the fragment goes back; server
 * failures show the server message, and network errors show a message chosen by error code.
 */
package com.obvivan.salehelper.fragment.personal;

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
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.widgets.TitleView;

import java.util.Map;

/** 修改密码 */
public class UpdatePasswordFragment extends IFragment {
    private EditText mOldView;// 旧密码
    private EditText mNewView;// 新密码
    private EditText mVerifyView;// 确认密码

    @Override
    protected int getLayoutId() {
        return R.layout.person_update_password_layout;
    }

    @Override
    protected void initView() {
        ((TitleView) $(R.id.person_update_password_title)).setTitleText("修改登录密码");
        mOldView = (EditText) $(R.id.person_update_pass_old);
        mNewView = (EditText) $(R.id.person_update_pass_new);
        mVerifyView = (EditText) $(R.id.person_update_pass_verify);
        $(R.id.person_update_pass_confirm).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirm();
                    }
                });
    }

    @Override
    protected void initData() {

    }

    /**
     * Each check stops at the first failure, so the user sees one prompt at a time.
     */
    private void confirm() {
        String old = mOldView.getText().toString().trim();
        final String newPass = mNewView.getText().toString().trim();
        String verifyPass = mVerifyView.getText().toString().trim();
        if (TextUtils.isEmpty(old)) {
            T.show(getActivity(), "请输入旧登录密码");
        } else if (TextUtils.isEmpty(newPass)) {
            T.show(getActivity(), "请输入新登录密码");
        } else if (TextUtils.isEmpty(verifyPass)) {
            T.show(getActivity(), "请输入确认登录密码");
        } else {
            // Lengths are counted after trimming: "  12345 " becomes "12345", 5 characters, and is
            // rejected. One short field rejects the request even if the others are long enough.
            if (old.length() < 6 || newPass.length() < 6 || verifyPass.length() < 6) {
                T.show(getActivity(), "请输入6-16位密码");
                return;
            }
            // Example: new "abcdef" with confirm "abcdeg" passes the length check but fails here
            // and shows pwd_again_difference, with no request sent.
            if(!newPass.equals(verifyPass)){
                T.show(getActivity(), R.string.pwd_again_difference);
            }else{
                // Starts from the map returned by User.getTokenMap and adds the old and new
                // passwords under oldPwd and pwd.
                Map<String,Object> map = User.getTokenMap();
                map.put("oldPwd", old);
                map.put("pwd", newPass);
                DownloadManager.getInstance().addDlTask("updatePwd",
                        "http://api.sample.example/SalesServers1_1/login/updateUserPwd.do",
                        map, new ResPersonInfo(), new IDownloadListener() {
                            @Override
                            public void onDlStart(String tag) {
                                LoadDialog.showLoad(getActivity(), "正在修改，请稍后…", null);
                            }
                            @Override
                            public void onDlCompleted(String tag, Response response, String result) {
                                LoadDialog.close();
                                // The cast assumes response.data holds a ResPersonInfo, the type
                                // passed to addDlTask. The stored user info is replaced before
                                // leaving the screen.
                                if(response.success){
                                    ResPersonInfo info = (ResPersonInfo)response.data;
                                    User.saveUserInfo(info);
                                    T.show(getActivity(), "修改成功");
                                    backFragment();
                                }else{
                                    T.show(getActivity(), response.message);
                                }
                            }
                            @Override
                            public void onDlError(String tag, int errorCode) {
                                LoadDialog.close();
                                // Error code -2 shows network_exception, -3 network_timeout, and
                                // any other code a generic failure prompt.
                                switch (errorCode) {
                                    case -2:
                                        T.show(getActivity(), R.string.network_exception);
                                        break;
                                    case -3:
                                        T.show(getActivity(), R.string.network_timeout);
                                        break;
                                    default:
                                        T.show(getActivity(), "修改失败，请稍后尝试");
                                        break;
                                }
                            }
                        });
                // Starts the task registered just above, so the tag must match the one given to
                // addDlTask.
                DownloadManager.getInstance().startDlTask("updatePwd");
            }
        }
    }

}
