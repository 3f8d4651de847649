/*
 * Splash screen that fades in its image for two seconds while asking the version service for the
 * newest build. It then forwards to the introduction, main or login screen and closes itself. The
 * flags isShowUpdate, mustUpdate and isPause, plus the download dialog pd, are shared between the
 * animation listener, the update dialog, the download callbacks and onResume. Together they decide
 * whether the splash may leave: once an update is offered, leaving depends on the user's answer,
 * the download's outcome or a return from the installer.
 */
package com.obvivan.salehelper.manage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import cc.zhipu.library.utils.T;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvivan.salehelper.dialog.DownLoadDialog;
import com.obvivan.salehelper.dialog.JDialog;
import com.obvivan.salehelper.entity.Update;
import com.obvivan.salehelper.utils.DownLoadFileThreadTasks;
import com.obvivan.salehelper.utils.Environments;
import com.obvivan.salehelper.utils.PreferencesUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;

public class WelcomeActivity extends BaseActivity {

	private static final String TAG = "WelcomeActivity";
	AlphaAnimation alphaAnimation;
	private DownLoadDialog pd;
	/**
	 * Set once a newer version is found; from then on the end of the animation no longer leaves
	 * the screen.
	 */
	private boolean isShowUpdate = false;
	/**
	 * Set in onPause and cleared when onResume forwards, so only a return from the background can
	 * trigger that forward.
	 */
	private boolean isPause = false;
	/**
	 * True when the server marks the update as required, that is must_update equals 1.
	 */
	private boolean mustUpdate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_welcome);
	}

	@Override
	public void initView() {
		alphaAnimation = new AlphaAnimation(0.3f, 1f);
		alphaAnimation.setDuration(2000);
		ImageView welcome = (ImageView) findViewById(R.id.iv_welcome);
		welcome.startAnimation(alphaAnimation);
		// The check runs while the animation plays; if it offers an update before the two seconds
		// end, the listener below does not forward.
		checkVersion();
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (!isShowUpdate) {
					enterHome();
				}
			}
		});
	}

	@Override
	public void initData() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// an unanswered update dialog or a running download holds the splash; after the installer
		// only a forced update does
		if (isPause && (!isShowUpdate || !mustUpdate && pd != null && !pd.isShowing())) {
			// For example, a return with no update offered forwards at once, and so does a return
			// after an optional update whose download dialog has closed; a pending update dialog
			// (pd still null) or a required update keeps the splash.
			isPause = false;
			enterHome();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPause = true;
	}

	private void checkVersion() {
		KJHttp http = new KJHttp();
		http.get("http://app.example/VersionUpdate/CheckVersion?app_name=salehelper_manage",
				new HttpCallBack() {
					@Override
					public void onPreStart() {

					}

					@Override
					public void onSuccess(String result) {
						Type type = new TypeToken<List<Update>>() {
						}.getType();
						Update update;
						try {
							// The response is parsed as a list and only its first entry is used;
							// malformed JSON, an empty list or a null result throw here and are
							// swallowed, leaving the animation to forward as usual.
							update = new Gson()
									.<List<Update>> fromJson(result, type).get(0);
						} catch (RuntimeException e) {
							return;
						}
						showUpdateApp(update);
					}

					@Override
					public void onFinish() {
					}

					// Network failures are ignored for the same reason, and the splash simply
					// continues.
					@Override
					public void onFailure(int errorNo, String strMsg) {
					}
				});
	}

	protected void showUpdateApp(Update update) {
		final String download_url = update.download_url;
		String currVerCode = Environments.getVersionName(this);
		String updateMsg = "有新版本,请注意更新！";
		final Update finalUpdate = update;
		// Only a positive comparison of the server's version_name against the installed name
		// offers the update; otherwise nothing changes and the animation forwards.
		if (Environments.compareVersion(update.version_name, currVerCode) > 0) {
			isShowUpdate = true;
			mustUpdate = update.must_update == 1;
			JDialog.showAlertView(this, 0, null,
					updateMsg, false, "取消", new String[] { "更新" },
					new JDialog.OnAlertViewClickListener() {
						@Override
						public void confirm(String result) {
							JDialog.dismiss();
							downloadApp(download_url);
						}

						@Override
						public void cancel() {
							JDialog.dismiss();
							// Remembers a declined update so the about screen can label its
							// version row.
							PreferencesUtils.putBoolean(
									"is_need_update", true);
							// A declined optional update continues to the next screen, and a
							// declined required one exits the application.
							if (finalUpdate.must_update == 0) {
								enterHome();
							} else if (finalUpdate.must_update == 1) {
								MyApplication.getInstance().exit(true);
							}
						}
					});
		}
	}

	private void downloadApp(String download_url) {
		pd = new DownLoadDialog(this);
		pd.setCanceledOnTouchOutside(false);
		// The dialog is both the progress view handed to the download task and the cancel control;
		// cancelling stops the task and forwards.
		pd.setCancelable(true);
		final DownLoadFileThreadTasks tasks = new DownLoadFileThreadTasks(
				download_url, pd);
		pd.show();
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				tasks.setIsStopDown(true);
				enterHome();
			}
		});
		new Thread(tasks).start();
		tasks.setOnDownLoad(new DownLoadFileThreadTasks.OnDownLoadListener() {
			@Override
			public void setOnDownLoadError() {
				enterHome();
				T.show(getApplicationContext(), "文件下载失败！");
			}

			@Override
			public void setOnDownLoadComplete(File file) {
				// Success only launches the installer without forwarding; the splash pauses, and
				// onResume decides on return whether to forward.
				Environments.installApk(WelcomeActivity.this, file);
			}

			@Override
			public void setOnDownLoadNotExist() {
				enterHome();
				T.show(getApplicationContext(), "文件不存在！");
			}

			@Override
			public void setOnDownLoadSDUnMounted() {
				enterHome();
				T.show(getApplicationContext(), "无法下载安装文件，请检查SD卡是否挂载！");
			}
		});
	}

	/**
	 * Forwards after a 100 ms post. On first run the flag is cleared before the introduction
	 * starts, so it is shown once; later runs go to the main screen if is_remember is set and to
	 * login otherwise, and the splash is finished either way.
	 */
	private void enterHome() {
		// 先判断是否是首次运行程序
		// 再判断用户是否记住了密码
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				boolean isFirst = PreferencesUtils.getBoolean(
						"is_first_run", true);
				if (isFirst) {
					PreferencesUtils.putBoolean("is_first_run", false);
					startActivity(new Intent(WelcomeActivity.this,
							IntroductionActivity.class));
				} else {
					boolean isRemember = PreferencesUtils.getBoolean(
							"is_remember", false);
					if (isRemember) {
						startActivity(new Intent(WelcomeActivity.this,
								MainActivity.class));
					} else {
						startActivity(new Intent(WelcomeActivity.this,
								LoginActivity.class));
					}
				}
				finish();
			}
		}, 100);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_right_to_left_in,
				R.anim.push_right_to_left_out);
	}

}
