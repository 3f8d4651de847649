/*
 * Hosts the main screen's four bottom tabs, switching among lazily created tab fragments by hiding
 * and showing them in one container. When older pages send messages, it stacks extra pages on top
 * of that same container. On creation it connects to Rong IM if a token is stored, registers on
 * EventBus, starts location and sends a sign request. When EventBus reports another login, it
 * clears the stored user and then either logs in again with the saved credentials or returns to
 * the login screen. Back must be pressed twice within two seconds to quit.
 */
package com.obvivan.salehelper.manage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RadioGroup;

import de.greenrobot.event.EventBus;

import cn.jpush.android.api.JPushInterface;

import com.obvivan.salehelper.dao.RongYunDataDao;
import com.obvivan.salehelper.dialog.JDialog;
import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.dialog.ToastDialog;
import com.obvivan.salehelper.entity.ResPersonInfo;
import com.obvivan.salehelper.fragment.abstracts.IFragment;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.HttpUtils;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.manage.fragments.CRMFragment;
import com.obvivan.salehelper.manage.fragments.HomeFragment;
import com.obvivan.salehelper.manage.fragments.MailListFragment;
import com.obvivan.salehelper.manage.fragments.PersonFragment;
import com.obvivan.salehelper.utils.EventEntity;
import com.obvivan.salehelper.utils.HttpClientUtils;
import com.obvivan.salehelper.utils.PreferencesUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements
        RadioGroup.OnCheckedChangeListener, IFragment.Host {

    /**
     * Transaction of the latest switchFragment call; it is rebuilt on every switch because a
     * committed transaction cannot be committed again.
     */
    private FragmentTransaction ft;

    /**
     * Tab fragments keyed by radio button id, created on first selection and kept, so later
     * switches only hide and show them; the capacity matches the four tabs.
     */
    private HashMap<Integer, Fragment> fragmentMap = new HashMap<Integer, Fragment>(
            4);

    /**
     * Id of the tab whose fragment is shown; initFragmentById reads it as the outgoing tab before
     * overwriting it, and onCreate checks it first.
     */
    private int currentId = R.id.tab_home;

    /**
     * Arguments waiting for the next fragment switch; switchFragment hands them to the incoming
     * fragment once and then clears this field.
     */
    private Bundle bundle;

    private RadioGroup radioGroup;

    /**
     * Window in milliseconds in which a second back press quits the app.
     */
    private static final int INTERVAL = 2000;
    /**
     * Time of the back press that showed the quit hint; 0 means none is pending, and any touch
     * resets it to 0.
     */
    private Long mExitTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Reuses a Rong IM token kept from an earlier login, so chat comes online without logging
        // in again.
        if (!TextUtils.isEmpty(User.getRCToken())) {
            connect(User.getRCToken());
        }
        ActivityCollector.addActivity(this);
        setContentView(R.layout.activity_main);
        // Registration is what lets EventBus deliver OtherLogin events to onEventMainThread;
        // finish and onDestroy both unregister.
        EventBus.getDefault().register(this);
        LocationManager.startLocation(this);
        sign();
        // Checking the stored tab fires onCheckedChanged, which builds and adds the home fragment,
        // so the listener has to be set before check is called.
        radioGroup = (RadioGroup) findViewById(R.id.tabs);
        radioGroup.setOnCheckedChangeListener(this);
        radioGroup.check(currentId);

        // Opened here for the chat user lookups made in connect, and closed in onDestroy.
        RongYunDataDao.getInstance(this).openDB();
    }

    /**
     * 旧版页面（ISubTabView、IFragment）的消息：8001 在当前页之上打开 msg.obj，8002 退回上一页
     */
    @Override
    public void sendMessage(Message msg) {
        // The page is added over the tab fragments in the same container and put on the back
        // stack, so a later MSG_BACK_VIEW pops the most recently pushed page.
        if (msg.what == ViewController.MSG_NEXT_VIEW) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container_fragment0, (Fragment) msg.obj)
                    .addToBackStack(null).commit();
        } else if (msg.what == ViewController.MSG_BACK_VIEW) {
            getSupportFragmentManager().popBackStack();
        }
    }

    public RadioGroup getRadioGroup() {
        return radioGroup;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Every tab selection, including the one made in onCreate, goes through here.
        initFragmentById(checkedId);
    }

    /**
     * Makes sure the fragment for the tab exists in fragmentMap, then switches from the current
     * tab's fragment to it. On the first call from onCreate, currentId and id are both tab_home,
     * so from and to are the same fragment and switchFragment only adds it.
     */
    public void initFragmentById(int id) {
        switch (id) {
            case R.id.tab_home:
                if (!fragmentMap.containsKey(R.id.tab_home))
                    fragmentMap.put(R.id.tab_home, HomeFragment.newInstance());
                break;
            case R.id.tab_customer:
                if (!fragmentMap.containsKey(R.id.tab_customer))
                    fragmentMap.put(R.id.tab_customer,
                            CRMFragment.newInstance());
                break;
            case R.id.tab_call:
                if (!fragmentMap.containsKey(R.id.tab_call))
                    fragmentMap.put(R.id.tab_call,
                            MailListFragment.newInstance());
                break;
            case R.id.tab_person:
                if (!fragmentMap.containsKey(R.id.tab_person))
                    fragmentMap.put(R.id.tab_person,
                            PersonFragment.newInstance());
                break;
            default:
                break;
        }
        // Has to run before currentId is updated, because currentId still names the outgoing tab
        // at this point.
        switchFragment(fragmentMap.get(currentId), fragmentMap.get(id));

        currentId = id;
    }

    /**
     * Fragment shown by the last switch; comparing against it turns a reselect of the same tab
     * into a no-op.
     */
    private Fragment mCurrentFragment = null;

    /**
     * 切换fragment
     *
     * @param from
     *            消失的frgment
     * @param to
     *            跳转的fragment
     */
    public void switchFragment(Fragment from, Fragment to) {
        // Switching to the fragment already shown does nothing, so no transaction is begun for a
        // repeated tab selection.
        if (mCurrentFragment != to) {
            mCurrentFragment = to;
            ft = getSupportFragmentManager().beginTransaction();

            if (to != null) {
                // A fragment that was never added is added on top of the hidden outgoing one; an
                // added fragment is just shown again, keeping its views and state across tab
                // switches.
                if (!to.isAdded() && // 先判断是否被add过
                        !to.isVisible() && // 隐藏状态
                        !to.isRemoving() // 判断没被remove
                ) {
                    // from equals to only on the very first switch, when there is nothing to hide.
                    if (from != null && from != to) {
                        ft.hide(from);
                    }
                    ft.add(R.id.container_fragment0, to).commit();
                } else {
                    ft.hide(from).show(to).commit();
                }
            }
            // Pending arguments go to the fragment just switched to and are then dropped, so the
            // next switch does not receive them.
            if (bundle != null) {
                to.setArguments(bundle);
                bundle = null;
            }
        }
    }

    /**
     * EventBus calls this on the main thread when another login of the account is reported. Stored
     * user data is cleared at once, but USER and LOCAL_PASS survive clearUserInfo, so reLogin can
     * still send the saved account and password.
     */
    public void onEventMainThread(final EventEntity.OtherLogin login) {
        User.clearUserInfo();
        JDialog.showAlertView(this, 0, null,
                getString(R.string.other_login), true,
                getString(R.string.cancle_lohin),
                new String[]{getString(R.string.reLogin)},
                new JDialog.OnAlertViewClickListener() {

                    @Override
                    public void confirm(String result) {
                        // The notification id carried by the event is cleared only when the user
                        // chooses to log in again.
                        JPushInterface.clearNotificationById(MainActivity.this,
                                login.notificationId);
                        JDialog.dismiss();
                        reLogin();
                    }

                    @Override
                    public void cancel() {
                        JDialog.dismiss();
                        backLogin();
                    }
                });
    }

    /**
     * Logs in again with the account and password kept in User, the stored push registration id
     * and login_origin 0. A successful login stores the new token, password flags, profile and
     * Rong IM token and reconnects chat. A rejected login or a network error falls back to the
     * login screen.
     */
    private void reLogin() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("user_name", User.getUser());
        map.put("user_pwd", User.getLocalPass());
        map.put("RegistrationID", PreferencesUtils.getString("registerID"));
        map.put("login_origin", "0");
        // The task is registered under the tag login here, and it runs only when startDlTask is
        // called with the same tag below.
        DownloadManager.getInstance().addDlTask(
                "login",
                "http://app.sales.example/SalesServers1_4/login/loginManager.do",
                map,
                new ResPersonInfo(),
                new IDownloadListener() {
                    @Override
                    public void onDlStart(String tag) {
                        LoadDialog.showLoad(MainActivity.this, "正在登录，请稍后…",
                                null);
                    }

                    @Override
                    public void onDlCompleted(String tag, Response base,
                                              String result) {
                        LoadDialog.close();
                        // The cast happens before the success check, but info is read only on the
                        // success path.
                        ResPersonInfo info = (ResPersonInfo) base.data;
                        if (base.success) {
                            cc.zhipu.library.utils.T.show(
                                    MainActivity.this, R.string.login_success);
                            PreferencesUtils.putBoolean("is_remember", true);
                            PreferencesUtils.putString("token", base.token);
                            // The flags come from whether the returned withdraw and pay passwords
                            // are non-empty; saveUserInfo then stores the rest of the profile.
                            User.setWithdraw(!TextUtils
                                    .isEmpty(info.withdrawPwd));
                            User.setPayPwd(TextUtils.isEmpty(info.payPwd) ? false
                                    : true);
                            User.saveUserInfo(info);
                            PreferencesUtils.putString("rc_token", base.rc_token);

                            // Chat reconnects only when the response carries a Rong IM token.
                            if (!TextUtils.isEmpty(base.rc_token)) {
                                connect(base.rc_token);
                            }

                        } else {

                            cc.zhipu.library.utils.T.show(MainActivity.this,
                                    base.message);
                            backLogin();
                        }
                    }

                    @Override
                    public void onDlError(String tag, int errorCode) {
                        LoadDialog.close();
                        // Codes -3 and -2 select the timeout and network messages, and any other
                        // code gets the generic login failure text; every case ends at the login
                        // screen.
                        switch (errorCode) {
                            case -3:
                                cc.zhipu.library.utils.T.show(
                                        MainActivity.this,
                                        R.string.network_timeout);
                                break;
                            case -2:
                                cc.zhipu.library.utils.T.show(
                                        MainActivity.this,
                                        R.string.network_exception);
                                break;
                            default:
                                cc.zhipu.library.utils.T.show(
                                        MainActivity.this,
                                        R.string.login_failed);
                                break;
                        }
                        backLogin();
                    }
                });
        DownloadManager.getInstance().startDlTask("login");
    }

    /**
     * Clears the stored user, turns off is_remember and starts the login screen in a fresh task.
     * CLEAR_TASK removes this activity and the rest of the task, and the login screen receives
     * showBack false.
     */
    private void backLogin() {
        User.clearUserInfo();
        PreferencesUtils.putBoolean("is_remember", false);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("showBack", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch cancels a pending double-back exit, so the two presses must come without
        // touching the screen between them.
        mExitTime = 0L;
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Sends the sign request on every creation of this activity. Only a successful response shows
     * the points dialog; start and error callbacks do nothing.
     */
    private void sign() {
        HttpUtils.sign(new IDownloadListener() {
            @Override
            public void onDlStart(String tag) {

            }

            @Override
            public void onDlCompleted(String tag, Response response,
                                      String result) {

                if (response.success) {
                    new ToastDialog(MainActivity.this).builder()
                            .setTip1("恭喜，签到成功").setTip2("+10积分").show();
                }
            }

            @Override
            public void onDlError(String tag, int errorCode) {

            }
        });
    }

    // 实现两次退出
    @Override
    public void onBackPressed() {
        exit();
    }

    private void exit() {
        // Example: a first press at 10000 ms gives 10000 - 0 > 2000, so the hint shows and
        // mExitTime becomes 10000. A second press at 11500 gives 1500, which is not over 2000, so
        // the app exits; a press at 12500 instead would show the hint again.
        if ((System.currentTimeMillis() - mExitTime) > INTERVAL) {
            cc.zhipu.library.utils.T.show(this, "再按一次退出程序");
            mExitTime = System.currentTimeMillis();
        } else {

            super.onBackPressed();
            // The application-wide exit runs 300 ms after this activity starts closing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MyApplication.getInstance().exit(true);
                }
            }, 300);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Unregistering in finish stops event delivery as soon as the activity starts leaving,
        // before onDestroy runs.
        EventBus.getDefault().unregister(this);
        overridePendingTransition(R.anim.push_left_to_right_in,
                R.anim.push_left_to_right_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        LoadDialog.close();
        RongYunDataDao.getInstance(this).close(); // 退出之后关闭SQLite
    }

    /**
     * Connects to Rong IM with the token and, once connected, installs a provider that turns chat
     * user ids into names and avatars.
     */
    private void connect(String token) {

        // Only the process whose name equals the package name connects; any other process of the
        // app skips the connection.
        if (getApplicationInfo().packageName.equals(MyApplication
                .getCurProcessName(getApplicationContext()))) {

            /**
             * 建立与融云服务器的连接
             */
            RongIM.connect(token, new RongIMClient.ConnectCallback() {

                /**
                 * Token 错误
                 */
                @Override
                public void onTokenIncorrect() {
                    // Token and connection errors are only logged, and nothing here retries.
                    Log.d("LoginActivity", "--onTokenIncorrect");
                }

				/**
                 * 连接融云成功
				 */
                @Override
                public void onSuccess(String userid) {

                    // Rong IM asks this provider for a user's display info; it fetches the user
                    // from the server and updates the matching local friend row.
                    RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                        @Override
                        public io.rong.imlib.model.UserInfo getUserInfo(
                                String userId) {
                            io.rong.imlib.model.UserInfo result = null;
                            try {
                                // The post returns its body directly, so the result is built
                                // within this call.
                                String content = HttpClientUtils.runHttpClientPostforUserInformation(userId, MainActivity.this,
                                        "http://app.sales.example/SalesServers1_4/keBangChat/getTheUser.do");

                                if (content != null) {
                                    // The user's fields sit under data; a missing name or face
                                    // becomes an empty string, which yields an empty avatar Uri.
                                    JSONObject data = new JSONObject(
                                            content)
                                            .getJSONObject("data");
                                    String userName = data.optString(
                                            "name", "");
                                    String customerId = data.optString(
                                            "id", "");
                                    String face = data.optString(
                                            "face", "");

                                    result = new io.rong.imlib.model.UserInfo(
                                            userId, userName, Uri.parse(face));
                                    //判断数据库是否存在该好友，存在则更新名字和头像
                                    RongYunDataDao dao = RongYunDataDao.getInstance(MainActivity.this);
                                    // Only an existing friend row for this user under the
                                    // logged-in user id is updated; unknown users are not
                                    // inserted.
                                    boolean isHaveFriend = dao.isHaveDataInTable(userId, User.getUserId()); //判断是否存在该好友
                                    if (isHaveFriend) {
                                        dao.updateUserNameAndImage_ByUserId(userName, face, userId, User.getUserId()); //更新名字和头像
                                    }
                                }
                            } catch (Exception e) {
                                // Any failure, including malformed JSON, leaves result null, and
                                // null is what gets returned when nothing could be fetched.
                                e.printStackTrace();
                            }
                            return result;
                        }
                    }, true);

                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Log.d("LoginActivity", "--onError" + errorCode);
                }
            });
        }
    }

}
