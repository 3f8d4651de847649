/*
 * Lists the accounts stored on the device and lets the user switch to one of them or add another.
 * initView loads the stored accounts and marks the one matching the current user. Tapping a
 * different account clears the RongYun data table and runs switchUser, which logs out first and,
 * on success, hands the account to logIn. logIn signs in again with the stored password, saves the
 * returned token and profile, then restarts at MainActivity; any failure in the login step sends
 * the user to LoginActivity instead.
 */
package com.obvivan.salehelper.manage.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cc.zhipu.library.utils.T;

import com.obvivan.salehelper.adapters.CommonAdapter;
import com.obvivan.salehelper.adapters.ViewHolder;
import com.obvivan.salehelper.dao.RongYunDataDao;
import com.obvivan.salehelper.db.AccountManage;
import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.entity.Account;
import com.obvivan.salehelper.entity.ResPersonInfo;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.manage.ActivityCollector;
import com.obvivan.salehelper.manage.BaseActivity;
import com.obvivan.salehelper.manage.LoginActivity;
import com.obvivan.salehelper.manage.MainActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.manage.UserSwitch;
import com.obvivan.salehelper.utils.PreferencesUtils;
import com.obvivan.salehelper.widgets.TitleView;

import java.util.ArrayList;
import java.util.List;

public class UserSwitchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView mListView;
    private RelativeLayout btnAddAcount;

    /**
     * The adapter was given this same list object when it was built; fillData refills it in place
     * and then notifies the adapter.
     */
    private List<Account> mDatas;
    private CommonAdapter<Account> mAdapter;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_user_switch);
    }

    @Override
    public void initView() {
        ((TitleView)findViewById(R.id.person_info_title)).setTitleText("选择账号");
        mListView = (ListView) findViewById(R.id.listView_switch);
        btnAddAcount = (RelativeLayout) findViewById(R.id.btn_add_account);
        btnAddAcount.setOnClickListener(this);
        mDatas = new ArrayList<>();
        mAdapter = new CommonAdapter<Account>(this, mDatas, R.layout.list_item_switch) {
            @Override
            public void setViewBinder(ViewHolder holder, Account item, int position) {
                // The four view ids pair by position with the four strings: name, account, avatar
                // and houses.
                holder.bindData(new int[]{
                        R.id.tv_list_item_name, R.id.tv_list_item_account, R.id.iv_list_item_switch, R.id.tv_list_house},
                        new String[]{item.getName(), item.getAccount(), item.getAvatar(),item.getHouses()});
                // The check mark shows only on the row whose account equals the current user;
                // INVISIBLE rather than GONE keeps every row's layout the same.
                if (item.getAccount().equals(User.getUser())) {
                    holder.getView(R.id.iv_list_item_user_checked).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.iv_list_item_user_checked).setVisibility(View.INVISIBLE);
                }
            }
        };

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        // The database helper is opened just for this query and disconnected once the rows have
        // been copied into mDatas.
        AccountManage am = new AccountManage(this);
        fillData(am.query());
        am.disConnection();
    }

    @Override
    public void initData() {

    }

    /**
     * Clearing before adding makes a repeat call replace rows rather than append; an empty list
     * leaves the screen with no rows.
     */
    private void fillData(List<Account> list){
        mDatas.clear();
        mDatas.addAll(list);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Account account = mAdapter.getItem(position);
        // Tapping the account that is already active does nothing; only a different account clears
        // the RongYun table and starts the switch.
        if(!account.getAccount().equals(User.getUser())) {
            RongYunDataDao.getInstance(this).deleteTable();
            switchUser(account);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_account:
                // showBack is passed as true, and this screen is not finished, so it stays
                // underneath the login screen.
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("showBack",true);
                startActivity(intent);
                break;
        }
    }

    /**
     * The login starts once the logout has succeeded, whose clearing of the user info would otherwise
     * race the login's saving of it. Only the logout start opens the loading dialog, and cancelling it
     * removes only the "logout" task.
     */
    private void switchUser(final Account account){
        UserSwitch.logOut(new IDownloadListener() {
            @Override
            public void onDlStart(String tag) {
                if("logout".endsWith(tag)){
                    LoadDialog.showLoad(UserSwitchActivity.this, "正在切换……", new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            DownloadManager.getInstance().removeDlTask("logout");
                        }
                    });
                }
            }

            @Override
            public void onDlCompleted(String tag, Response base, String result) {
                // A logout that reports failure closes the dialog and shows the switch-failed
                // toast; the current user's info is left in place.
                if(base.success){
                    if("logout".equals(tag)){
                        // The old user's info and the remember flag are cleared before logIn, so a
                        // failed login leaves no user remembered.
                        User.clearUserInfo();
                        PreferencesUtils.putBoolean("is_remember", false);
                        logIn(account);
                    }
                } else {
                    LoadDialog.close();
                    T.show(UserSwitchActivity.this, "切换失败");
                }
            }

            @Override
            public void onDlError(String tag, int errorCode) {
                LoadDialog.close();
                // -3 and -2 select the timeout and network-exception messages; any other code
                // shows the generic switch-failed text.
                switch (errorCode){
                    case -3:
                        T.show(UserSwitchActivity.this, R.string.network_timeout);
                        break;
                    case -2:
                        T.show(UserSwitchActivity.this,R.string.network_exception);
                        break;
                    default:
                        T.show(UserSwitchActivity.this, "切换失败");
                        break;
                }
            }
        });
    }

    private void logIn(final Account account){
        // The new account becomes the current user before the request is sent, and it stays set
        // even if the login later fails.
        User.setUser(account.getAccount());
        // The stored registerID preference is sent with the credentials, or an empty string when
        // none was saved.
        UserSwitch.logIn(account, PreferencesUtils.getString("registerID", ""), new IDownloadListener() {
            @Override
            public void onDlStart(String tag) {

            }

            @Override
            public void onDlCompleted(String tag, Response base, String result) {
                ResPersonInfo info = (ResPersonInfo) base.data;
                if(base.success){
                    PreferencesUtils.putBoolean("is_remember", true);
                    PreferencesUtils.putString("token", base.token);
                    User.setLocalPass(account.getPassword());
                    User.saveUserInfo(info);
                    // The pay and withdraw flags are true when the profile carries a non-empty
                    // password of that kind.
                    User.setPayPwd(!TextUtils.isEmpty(info.payPwd));
                    User.setWithdraw(!TextUtils.isEmpty(info.withdrawPwd));

                    // Stores the account again with the fresh name, avatar, token and property
                    // info.
                    UserSwitch.addUser(UserSwitchActivity.this, account.getAccount(), account.getPassword(), info.name, info.face, base.token,info.propertyInfo);
                    PreferencesUtils.putString("rc_token", base.rc_token);

                    // The finishing steps run 100 ms later through this thread's looper, after
                    // everything above is saved; MainActivity then starts and finishAll closes the
                    // collected activities.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LoadDialog.close();
                            T.show(UserSwitchActivity.this, "切换成功");
                            mAdapter.notifyDataSetChanged();
                            startActivity(new Intent(UserSwitchActivity.this, MainActivity.class));
                            ActivityCollector.finishAll();
                        }
                    }, 100);
                } else {
                    LoadDialog.close();
                    // A rejected login finishes all screens, opens LoginActivity and shows the
                    // server's message; the account set at the top of logIn remains current.
                    ActivityCollector.finishAll();
                    startActivity(new Intent(UserSwitchActivity.this,LoginActivity.class));
                    T.show(UserSwitchActivity.this, base.message);
                }
            }

            @Override
            public void onDlError(String tag, int errorCode) {
                // Network errors take the same route to LoginActivity, with -3 and -2 mapped to
                // their messages and every other code to the login-failed string.
                LoadDialog.close();
                ActivityCollector.finishAll();
                startActivity(new Intent(UserSwitchActivity.this,LoginActivity.class));
                switch (errorCode){
                    case -3:
                        T.show(UserSwitchActivity.this, R.string.network_timeout);
                        break;
                    case -2:
                        T.show(UserSwitchActivity.this, R.string.network_exception);
                        break;
                    default:
                        T.show(UserSwitchActivity.this,  R.string.login_failed);
                        break;
                }
            }
        });
    }
}
