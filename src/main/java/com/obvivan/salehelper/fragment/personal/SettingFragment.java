/*
 * Settings screen. Two switches are read from preferences, defaulting to on, and write back on
 * each change. The push switch also resumes or stops JPush at once. The wifi-image flag is only
 * stored here. A single onClick handles the rows: clearing the cache on a background thread,
 * opening the help page or About screen, and showing dialogs to place a support call or to confirm
 * exit.
 */
package com.obvivan.salehelper.fragment.personal;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import com.nostra13.universalimageloader.utils.StorageUtils;
import cc.zhipu.library.utils.T;
import cc.zhipu.library.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.dialog.PromptDialog;
import com.obvivan.salehelper.fragment.abstracts.IFragment;
import com.obvivan.salehelper.manage.activitys.AboutUsActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.activitys.WebViewActivity;
import com.obvivan.salehelper.widgets.TitleView;
import com.obvivan.salehelper.utils.DataClearUtils;
import com.obvivan.salehelper.utils.PreferencesUtils;

/** 系统设置 */
public class SettingFragment extends IFragment implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.setting_layout;
    }

    @Override
    protected void initView() {
        ((TitleView) $(R.id.setting_title)).setTitleText("设置");
        // With no stored value the default true applies, so the switch starts on.
        if (PreferencesUtils.getBoolean("setting_push", true)) {
            ((ToggleButton) $(R.id.setting_push_switch)).setToggleOn();
        } else {
            ((ToggleButton) $(R.id.setting_push_switch)).setToggleOff();
        }
        ((ToggleButton) $(R.id.setting_push_switch))
                .setOnToggleChanged(new ToggleButton.OnToggleChanged() {
                    @Override
                    public void onToggle(boolean on) {
                        // The choice is saved before JPush is changed, so the stored flag follows
                        // the switch even if the push call fails.
                        PreferencesUtils.putBoolean("setting_push",
                                on);
                        if (on) {
                            // The application context is passed rather than the activity, so JPush
                            // does not keep hold of this screen's activity.
                            JPushInterface
                                    .resumePush(getActivity()
                                            .getApplicationContext());
                        } else {
                            JPushInterface
                                    .stopPush(getActivity()
                                            .getApplicationContext());
                        }
                    }
                });
        // Same pattern as the push switch: default on, saved on every toggle, with no further
        // action taken here.
        if (PreferencesUtils.getBoolean("setting_wifi_image", true)) {
            ((ToggleButton) $(R.id.setting_image_switch)).setToggleOn();
        } else {
            ((ToggleButton) $(R.id.setting_image_switch)).setToggleOff();
        }
        ((ToggleButton) $(R.id.setting_image_switch))
                .setOnToggleChanged(new ToggleButton.OnToggleChanged() {
                    @Override
                    public void onToggle(boolean on) {
                        PreferencesUtils.putBoolean("setting_wifi_image",
                                on);
                    }
                });
        // These rows share the fragment as their click listener and are told apart by view id in
        // onClick.
        $(R.id.setting_clear_cache_layout).setOnClickListener(this);
        $(R.id.setting_questions_layout).setOnClickListener(this);
        $(R.id.setting_suggestions_layout).setOnClickListener(this);
        $(R.id.setting_about_layout).setOnClickListener(this);
        $(R.id.setting_service_phone_layout).setOnClickListener(this);
        $(R.id.setting_exit).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_clear_cache_layout:
                LoadDialog.showLoad(getActivity(), "正在清除缓存，请稍后…",
                        null);
                // The Handler is created here on the main thread, so runnables posted to it from
                // the worker thread run on the main thread, where the dialog and the toast must be
                // touched.
                final Handler handler = new Handler();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Deletion runs off the main thread, while the loading dialog is already
                        // showing, so large caches do not block the UI.
                        DataClearUtils
                                .deleteAllFileByDirectory(StorageUtils
                                        .getOwnCacheDirectory(
                                                getActivity(),
                                                "zhipu/manage/"));
                        // The dialog is closed and the toast shown one second after deletion
                        // finishes, not at once.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LoadDialog.close();
                                T.show(getActivity(), "缓存已清空");
                            }
                        }, 1 * 1000);
                    }
                }).start();
                break;
            case R.id.setting_questions_layout:
                // The help page address is handed to WebViewActivity under the "url" extra.
                Intent question = new Intent(getActivity(),
                        WebViewActivity.class);
                question.putExtra("url",
                        "http://help.sample.example/xbapp/question/cjwt02.html");
                startActivity(question);
                // Called right after startActivity so the slide-in animation applies to the screen
                // just opened.
                getActivity().overridePendingTransition(
                        R.anim.push_right_to_left_in,
                        R.anim.push_right_to_left_out);
                break;
            case R.id.setting_about_layout:
                startActivity(new Intent(getActivity(),
                        AboutUsActivity.class));
                getActivity().overridePendingTransition(
                        R.anim.push_right_to_left_in,
                        R.anim.push_right_to_left_out);
                break;
            case R.id.setting_service_phone_layout:
                // The dialog shows the phone_number string in the main red color. Cancel only
                // dismisses it.
                PromptDialog.Builder dialog = new PromptDialog.Builder(
                        getActivity());
                dialog.setTitle("拨打电话");
                dialog.setMessage(R.string.phone_number);
                dialog.setMessageColor(getResources().getColor(
                        R.color.main_red));
                dialog.setButton1(R.string.cancel, new PromptDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.setButton2(R.string.ok, new PromptDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, int which) {
                        dialog.dismiss();
                        // Dashes are removed before building the tel URI, so a number shown as
                        // 12-34 is dialed as tel:1234. ACTION_CALL dials at once instead of
                        // opening the dialer.
                        Intent intent = new Intent(Intent.ACTION_CALL,
                                Uri.parse("tel:"
                                        + getString(R.string.phone_number)
                                        .replace("-", "")));
                        getActivity().startActivity(intent);
                    }
                });
                dialog.show();
                break;
            case R.id.setting_exit:
                // Both the cancel and the confirm button of this dialog only dismiss it.
                PromptDialog.Builder pDialog = new PromptDialog.Builder(
                        getActivity());
                pDialog.setTitle("提示");
                pDialog.setMessage("您确认要退出客邦吗?");
                pDialog.setButton1("取消", new PromptDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, int which) {
                        dialog.dismiss();
                    }
                });
                pDialog.setButton2("确认", new PromptDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, int which) {
                        dialog.dismiss();
                    }
                });
                Dialog exitDialog = pDialog.create();
                exitDialog.show();
                break;
            default:
                break;
        }
    }
}
