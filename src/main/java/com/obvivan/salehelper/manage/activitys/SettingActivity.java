/*
 * Settings screen where two switches, saved in preferences, control push delivery and the wifi
 * image setting. Tappable rows clear caches, open help and about pages, dial the service line or
 * log out. Switch states are restored from preferences, defaulting to on, whenever initView runs.
 * Cache clearing runs on a worker thread and reports back through a Handler created on the UI
 * thread. Logout goes through DownloadManager, with LogoutListener handling the reply.
 */
package com.obvivan.salehelper.manage.activitys;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.nostra13.universalimageloader.utils.StorageUtils;
import cc.zhipu.library.utils.T;
import cc.zhipu.library.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.dialog.PromptDialog;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.manage.BaseActivity;
import com.obvivan.salehelper.manage.LogoutListener;
import com.obvivan.salehelper.manage.MyApplication;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.utils.DataClearUtils;
import com.obvivan.salehelper.utils.FileUtis;
import com.obvivan.salehelper.utils.PreferencesUtils;
import com.obvivan.salehelper.widgets.TitleView;

import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public void setContentView() {
        setContentView(R.layout.setting_layout);
    }

    @Override
    public void initView() {
        ((TitleView) findViewById(R.id.setting_title)).setTitleText("设置");
        // Both preference keys default to true, so with nothing stored both switches show on.
        if (PreferencesUtils.getBoolean("setting_push", true))
            ((ToggleButton) findViewById(R.id.setting_push_switch)).setToggleOn();
        else
            ((ToggleButton) findViewById(R.id.setting_push_switch)).setToggleOff();
        ((ToggleButton) findViewById(R.id.setting_push_switch)).setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                // Saves the new state, then resumes or stops JPush delivery to match it.
                PreferencesUtils.putBoolean("setting_push", on);
                if (on)
                    JPushInterface.resumePush(getApplicationContext());
                else
                    JPushInterface.stopPush(getApplicationContext());
            }
        });
        if (PreferencesUtils.getBoolean("setting_wifi_image", true))
            ((ToggleButton) findViewById(R.id.setting_image_switch)).setToggleOn();
        else
            ((ToggleButton) findViewById(R.id.setting_image_switch)).setToggleOff();
        ((ToggleButton) findViewById(R.id.setting_image_switch)).setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                PreferencesUtils.putBoolean("setting_wifi_image", on);
                // Saves the choice, then asks the application to re-apply the wifi image setting.
                MyApplication.applyWifiImageSetting(getApplicationContext());
            }
        });
        findViewById(R.id.setting_clear_cache_layout).setOnClickListener(this);
        findViewById(R.id.setting_questions_layout).setOnClickListener(this);
        findViewById(R.id.setting_suggestions_layout).setOnClickListener(this);
        findViewById(R.id.setting_about_layout).setOnClickListener(this);
        findViewById(R.id.setting_service_phone_layout).setOnClickListener(this);
        findViewById(R.id.setting_exit).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_clear_cache_layout: // 清理缓存
                // The loading dialog stays up until a Handler post on the UI thread closes it.
                LoadDialog.showLoad(SettingActivity.this,"正在清除缓存，请稍后…",null);
                // Created here on the UI thread, so the worker thread's posts below run on the
                // main looper, where dialogs may be touched.
                final Handler handler = new Handler();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //先删除图片缓存文件
                        DataClearUtils.deleteAllFileByDirectory(StorageUtils.getOwnCacheDirectory(SettingActivity.this, "zhipu/manage/"));
                        //再删除内置SD文件
                        boolean isDeleted = FileUtis.getInstance().deleteFile(FileUtis.getInstance().getDir());
                        // Only the second deletion's result picks the message; the image-cache
                        // deletion result is not checked.
                        if(isDeleted) {
                            // On success the dialog closes after a fixed 2000 ms delay; on failure
                            // it closes at once.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LoadDialog.close();
                                    T.show(SettingActivity.this, "缓存已清空");
                                }
                            }, 2000);
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    LoadDialog.close();
                                    T.show(SettingActivity.this, "缓存清除失败");
                                }
                            });
                        }

                    }
                }).start();
                break;
            case R.id.setting_questions_layout: // 常见问题
                Intent intent = new Intent(this, WebViewActivity.class);
                // The help page depends on role, checked in the order counselor, director,
                // manager; a user in none of these roles gets an intent with no "url" extra.
                if(User.isCounselor()) {
                    intent.putExtra("url","http://help.example/Home/Article/syscontent/id/13.html");
                } else if (User.isDirector()) {
                    intent.putExtra("url","http://help.example/Home/Article/syscontent/id/14.html");
                } else if (User.isManager()) {
                    intent.putExtra("url","http://help.example/Home/Article/syscontent/id/15.html");
                }
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
                break;

            case R.id.setting_about_layout: // 关于我们
                startActivity(new Intent(this, AboutUsActivity.class));
                overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
                break;
            case R.id.setting_service_phone_layout: // 服务热线电话

                final PromptDialog.Builder dialog = new PromptDialog.Builder(this);
                dialog.setTitle("拨打电话");
                dialog.setMessage(R.string.phone_number);
                dialog.setMessageColor(getResources().getColor(R.color.main_red));
                dialog.setButton1(R.string.cancel, new PromptDialog.OnClickListener() {

                    @Override
                    public void onClick(android.app.Dialog dialog, int which) {
                        dialog.dismiss();

                    }
                });
                dialog.setButton2(R.string.ok, new PromptDialog.OnClickListener() {

                    @Override
                    public void onClick(android.app.Dialog dialog, int which) {
                        dialog.dismiss();
                        Intent intent;
                        // Dashes are removed from the phone_number string before the tel: uri is
                        // built; e.g. 12-34 dials 1234.
                        intent = new Intent(Intent.ACTION_CALL, Uri
                                .parse("tel:"
                                        + getString(R.string.phone_number).replace("-", "")));

                        //判断Android 6.0以上需要获取权限
                        if (ActivityCompat.checkSelfPermission(SettingActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                            // ACTION_CALL needs the CALL_PHONE permission at runtime from Android
                            // 6.0; without it this handler returns and no call starts.
                            return;
                        }
                        startActivity(intent);
                    }

                });
                dialog.show();
                break;
            case R.id.setting_exit: // 退出
                final PromptDialog.Builder pDialog = new PromptDialog.Builder(this);
                pDialog.setTitle("提示");
                pDialog.setMessage("您确认要退出客邦吗?");
                pDialog.setButton1("取消",new PromptDialog.OnClickListener() {
                    @Override
                    public void onClick(android.app.Dialog dialog, int which) {
                        dialog.dismiss();

                    }
                });
                pDialog.setButton2("确认",new PromptDialog.OnClickListener() {
                    @Override
                    public void onClick(android.app.Dialog dialog, int which) {
                        dialog.dismiss();
                        // loginOut is reached only after the user confirms this dialog.
                        loginOut();
                    }
                });

                pDialog.create().show();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the token to the logout endpoint under the tag "logout" with no parse class.
     * LogoutListener, built with the current user, handles the outcome.
     */
    private void loginOut(){
        Map<String,Object> map = new HashMap<String, Object>();
        map.put("token", User.getToken());
        DownloadManager.getInstance().addDlTask("logout", "http://server.example/SalesServers1_4/login/outLogin.do", map, null,  new LogoutListener(this, User.getUser()));
        DownloadManager.getInstance().startDlTask("logout");
    }
}
