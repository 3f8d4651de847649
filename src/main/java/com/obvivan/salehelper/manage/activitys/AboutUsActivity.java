/*
 * About screen that shows the installed version and an update status row, opens a web page for the
 * feature introduction, and lets the user check for updates by hand. A check is queued on the
 * shared DownloadManager under the tag update, and its result is parsed as a list of Update
 * entries. The first entry is compared with the installed version to rewrite the status row and
 * ask the user. Confirming a newer version downloads the package in a background thread and hands
 * the file to the installer.
 */
package com.obvivan.salehelper.manage.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cc.zhipu.library.utils.T;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvivan.salehelper.dialog.DownLoadDialog;
import com.obvivan.salehelper.dialog.JDialog;
import com.obvivan.salehelper.dialog.LoadDialog;
import com.obvivan.salehelper.entity.Update;
import com.obvivan.salehelper.http.DownloadManager;
import com.obvivan.salehelper.http.IDownloadListener;
import com.obvivan.salehelper.http.Response;
import com.obvivan.salehelper.manage.BaseActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.utils.DownLoadFileThreadTasks;
import com.obvivan.salehelper.utils.Environments;
import com.obvivan.salehelper.utils.PreferencesUtils;
import com.obvivan.salehelper.widgets.TitleView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "AboutUsActivity";
	// 下载进度对话框
	private DownLoadDialog pd;
	/**
	 * Status row text, set first from the stored flag and rewritten after every successful check.
	 */
	private TextView updateVersionView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_about);
	}
	@Override
	public void initView() {
		TitleView title = (TitleView) findViewById(R.id.about_title);
		title.setTitleText("关于客邦");
		title.setOperateText("");

		updateVersionView = (TextView) findViewById(R.id.tv_updateversion);
		findViewById(R.id.rl_updatebanben).setOnClickListener(this);
		findViewById(R.id.rl_functionintro).setOnClickListener(this);

		TextView tvVersion = (TextView) findViewById(R.id.tv_version);
		// The is_need_update flag is written when an update is declined on the splash screen;
		// until a manual check runs, it alone decides the label.
		boolean isNeedUpdate = PreferencesUtils.getBoolean("is_need_update", false);
		if (isNeedUpdate) {
			updateVersionView.setText("有新版本!");
		} else {
			updateVersionView.setText("已是最新版本");
		}
		tvVersion.setText("v" + Environments.getVersionName(this));
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_updatebanben:
			checkVersion();
			break;
		case R.id.rl_functionintro:
			Intent intent = new Intent(AboutUsActivity.this, WebViewActivity.class);
			// The user's identify value is passed as a string extra named identify.
			intent.putExtra("identify", String.valueOf(User.getIdentify()));
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Closing slides left to right, the reverse of the animation used when opening the
		// introduction page.
		overridePendingTransition(R.anim.push_left_to_right_in, R.anim.push_left_to_right_out);
	}

	// 检查更新
	private void checkVersion() {
		// No parameters are sent and an Update instance is passed with the task; the tag given
		// here must match the one started below.
		DownloadManager.getInstance().addDlTask("update", "http://app.example/VersionUpdate/CheckVersion?app_name=salehelper_manage", null, new Update(), new IDownloadListener() {

			@Override
			public void onDlStart(String tag) {
				LoadDialog.showLoad(AboutUsActivity.this, "正在检查新版本…",null);
			}
			
			@Override
			public void onDlError(String tag, int errorCode) {
				LoadDialog.close();
				switch (errorCode) {
				case -3:// 网络访问超时
					T.show(AboutUsActivity.this, R.string.network_timeout);
					break;
				case -2:// 网络异常
					T.show(AboutUsActivity.this, R.string.network_exception);
					break;
				default:// 其他错误
					T.show(AboutUsActivity.this, "检查失败");
					break;
				}
			}
			
			@Override
			public void onDlCompleted(String tag, Response base, String result) {
				// The loading dialog is closed before parsing, so it does not stay up when parsing
				// fails.
				LoadDialog.close();
				try {
					Type type = new TypeToken<List<Update>>(){}.getType();
					// Any parse problem, including an empty list, lands in the catch below and
					// shows the same message as a network error other than -2 or -3.
					List<Update> ls = new Gson().<List<Update>>fromJson(result, type);
					// 服务器上的最新版本
					String version_name = ls.get(0).version_name;
					// 升级文件下载地址
					String down_url = ls.get(0).download_url;
					updateAppDialog(version_name, down_url);
				} catch (Exception e) {
					e.printStackTrace();
					T.show(AboutUsActivity.this, "检查失败");
				}
			}
		});

		DownloadManager.getInstance().startDlTask("update");
	}

	// 升级询问对话框
	private void updateAppDialog(String version_name, final String down_url) {
		// needUpdate is true only for a positive comparison of the server name with the installed
		// one; the label is refreshed in both cases.
		final boolean needUpdate = Environments.compareVersion(version_name, Environments.getVersionName(AboutUsActivity.this)) > 0;
		String updateMsg;
		if (needUpdate) {
			updateVersionView.setText("有新版本"+version_name);
			updateMsg = "有新版本,请注意更新!";
		} else {
			updateVersionView.setText("已是最新版本");
			updateMsg = "没有新版本!";
		}
		// Only one button is offered: with needUpdate false it just closes the dialog, since
		// confirm then skips the download.
		String[] buttons = new String[] { needUpdate ? "更新" : "确定" };

		JDialog.showAlertView(this, 0, null,
				updateMsg, false, "取消",buttons , new JDialog.OnAlertViewClickListener() {
					@Override
					public void confirm(String result) {
						JDialog.dismiss();
						if (needUpdate) {
							downloadApp(down_url);
						}
					}

					@Override
					public void cancel() {
						JDialog.dismiss();
					}

				});
	}

	// 下载新版本的应用程序，取消对话框时停止下载线程
	private void downloadApp(String download_url) {
		pd = new DownLoadDialog(this);
		pd.setCanceledOnTouchOutside(false);
		// The progress dialog can be cancelled with back but not by touching outside; cancelling
		// only sets the stop flag, and the user stays on this screen.
		pd.setCancelable(true);
		final DownLoadFileThreadTasks tasks = new DownLoadFileThreadTasks(
				download_url, pd);
		pd.show();
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				tasks.setIsStopDown(true);
			}
		});
		new Thread(tasks).start();

		// Failures only show a message here, whereas the splash also forwards; success hands the
		// file to the system installer.
		tasks.setOnDownLoad(new DownLoadFileThreadTasks.OnDownLoadListener() { // 下载监听器
							@Override
							public void setOnDownLoadError() {
								T.show(getApplicationContext(), "文件下载失败！");
							}

							@Override
							public void setOnDownLoadComplete(File file) {
								Environments.installApk(AboutUsActivity.this, file);
							}

							@Override
							public void setOnDownLoadNotExist() {
								T.show(getApplicationContext(), "文件不存在！");
							}

							@Override
							public void setOnDownLoadSDUnMounted() {
								T.show(getApplicationContext(), "无法下载安装文件，请检查SD卡是否挂载！");
							}
						});
	}
}
