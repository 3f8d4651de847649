/*
 * Shows the installed version and a stored update flag, and on request checks a server for a newer
 * build and offers to download and install it. A tap on the update row registers and starts a
 * DownloadManager task under the tag "update". The JSON result is parsed as a list, and the first
 * entry's version is compared with the installed one in updateAppDialog. If the user confirms,
 * downloadApp runs a DownLoadFileThreadTasks on its own thread behind a cancellable progress
 * dialog. Install only goes ahead if hasSameSignature accepts the finished file.
 */
package com.obvivan.salehelper.manage;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import com.obvivan.salehelper.widgets.TitleView;
import com.obvivan.salehelper.utils.DownLoadFileThreadTasks;
import com.obvivan.salehelper.utils.Environments;
import com.obvivan.salehelper.utils.PreferencesUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

/**
 * 关于我们
 * 
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = AboutUsActivity.class.getSimpleName();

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
		// The flag defaults to false when it was never written. It only sets the label text; no
		// check is made here.
		boolean isNeedUpdate = PreferencesUtils.getBoolean("is_need_update", false);
		if(isNeedUpdate) {
			updateVersionView.setText("有新版本!");
		} else {
			updateVersionView.setText("已是最新版本");
		}
		tvVersion.setText("v" + Environments.getVersionName(this));
	}

	@Override
	public void initData() {
	}

	/**
	 * Assigned in initView and rewritten by updateAppDialog, so initView must have run before a
	 * version check can complete.
	 */
	private TextView updateVersionView;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_updatebanben:
				checkVersion();
				break;

			case R.id.rl_functionintro: {
				Intent intent = new Intent(this, WebViewActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
			}
				break;
			default:

				break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_left_to_right_in, R.anim.push_left_to_right_out);
	}

	private void checkVersion() {
        // The task is registered under "update" and then started by that same tag below, so the
        // two strings must stay identical.
        DownloadManager.getInstance().addDlTask("update", "http://api.example/VersionUpdate/CheckVersion?app_name=salehelper_manage", null, new Update(), new IDownloadListener() {
			@Override
			public void onDlStart(String tag) {
				LoadDialog.showLoad(AboutUsActivity.this, "正在检查新版本…", null);
			}
			@Override
			public void onDlCompleted(String tag, Response base, String result) {
				LoadDialog.close();
				try {
					// The TypeToken carries the generic List<Update> type so Gson builds a list.
					// The raw result string is parsed, not the Response object.
					Type type = new TypeToken<List<Update>>() {}.getType();  
					List<Update> ls = new Gson().fromJson(result, type);
                    // Only the first entry is read. An empty list throws here just as malformed
                    // JSON does, and both land in the catch with the "检查失败" toast.
                    String version_name = ls.get(0).version_name;
                    String down_url = ls.get(0).download_url;
                    updateAppDialog(version_name, down_url);
				} catch (Exception e) {
					e.printStackTrace();
					T.show(AboutUsActivity.this, "检查失败");
				}
			}
			
			@Override
			public void onDlError(String tag, int errorCode) {
				LoadDialog.close();
				// -3 shows the timeout message and -2 the network-exception message. Any other
				// code falls through to the generic failure toast.
				switch (errorCode) {
					case -3:
						T.show(AboutUsActivity.this, R.string.network_timeout);
						break;
					case -2:
						T.show(AboutUsActivity.this, R.string.network_exception);
						break;
					default:
						T.show(AboutUsActivity.this, "检查失败");
						break;
				}
			}
		});
		DownloadManager.getInstance().startDlTask("update");
	}
	
	private void updateAppDialog(String version_name, final String down_url) {
		final boolean showDownload;
		// Download is offered only when compareVersion(remote, installed) is positive. Zero or
		// negative is treated as already up to date.
		if (Environments.compareVersion(version_name, Environments.getVersionName(this)) > 0 ) {
			showDownload = true;
		} else {
			showDownload = false;
		}
		String updateMsg;
		if (showDownload) {
			updateVersionView.setText("有新版本" + version_name);
			updateMsg = "有新版本,请注意更新!";
		} else {
			updateVersionView.setText("已是最新版本");
			updateMsg = "没有新版本!";
		}
		String[] buttons;
		if (showDownload) {
			buttons = new String[] { "更新" };
		} else {
			buttons = new String[] { "确定" };
		}
		// The dialog always has a cancel button and one confirm button. Confirm starts a download
		// only when showDownload is true; otherwise it just dismisses.
		JDialog.showAlertView(AboutUsActivity.this, 0, null, updateMsg, false, "取消", buttons, new JDialog.OnAlertViewClickListener() {
			@Override
			public void confirm(String result) {
				JDialog.dismiss();
				if (showDownload) {
					downloadApp(down_url);
				}
			}
			@Override
			public void cancel() {
				JDialog.dismiss();
			}
		});
	}

	/**
	 * Returns true only when the file is non-null, its archive info can be read, it declares this
	 * app's package name, and its signature array equals the installed one. A missing file, an
	 * unreadable archive, empty signatures or NameNotFoundException all give false.
	 */
	private boolean hasSameSignature(File apk) {
		if (apk == null) {
			return false;
		}
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null) {
				return false;
			}
			if (!getPackageName().equals(archive.packageName)) {
				return false;
			}
			// Arrays.equals compares element by element in order, so the same signatures in a
			// different order count as a mismatch.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Holds the most recent progress dialog; each downloadApp call replaces it.
	 */
	private DownLoadDialog pd;
	private void downloadApp(final String download_url) {
		pd = new DownLoadDialog(AboutUsActivity.this);
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(true);
		final DownLoadFileThreadTasks tasks = new DownLoadFileThreadTasks(download_url, pd);
		pd.show();

		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling only sets the task's stop flag; the download thread is not
				// interrupted from here.
				tasks.setIsStopDown(true);
			}
		});

		new Thread(tasks).start();
		tasks.setOnDownLoad(new DownLoadFileThreadTasks.OnDownLoadListener() {
			@Override
			public void setOnDownLoadError() {
				T.show(getApplicationContext(), "文件下载失败！");

			}
			@Override
			public void setOnDownLoadComplete(final File downTempFile) {
				// A file that fails the signature check gets the same toast as a failed download,
				// so the user sees no difference between the two.
				if (!hasSameSignature(downTempFile)) {
					T.show(getApplicationContext(), "文件下载失败！");
					return;
				}
				Environments.installApk(AboutUsActivity.this, downTempFile);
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
