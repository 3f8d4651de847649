/*
 * Runs a subclass's executeTask on whatever thread calls run, optionally inside a non-cancelable
 * progress dialog that is shown and dismissed through the Activity's UI thread. The result or the
 * thrown Throwable goes to the ITaskMonitor on the calling thread, not the UI thread. The dialog
 * dismissal is posted only after the monitor has been notified.
 */
package com.obvivan.salehelper.taskframework;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

/**
 * 后台任务管理线程抽象类
 */
public abstract class AbstractMonitorRunnable implements Runnable {

	/**
	 * 消息接受对象
	 */
	private ITaskMonitor monitor;
	/**
	 * 是否弹出等待框
	 */
	private boolean isShowProgress;
	/**
	 * 界面 Activity对象
	 */
	private Activity mActivity;

	/**
	 * 组构方法
	 * 
	 * @param monitor
	 * @param isShowProgress
	 */
	public AbstractMonitorRunnable(ITaskMonitor monitor, boolean isShowProgress,
			Activity mActivity) {
		this.monitor = monitor;
		this.mActivity = mActivity;
		this.isShowProgress = isShowProgress;
	}

	@Override
	public void run() {
		// A one-element array lets the posted UI runnables share and clear the dialog reference,
		// because a captured local must be effectively final.
		final Dialog[] dialogs = new Dialog[1];
		if (isShowProgress) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 创建显示等待Dialog
					Dialog privateDialog = createPrivateDialog();
					dialogs[0] = privateDialog;
					dialogs[0].show();
				}
			});
		} else {
			dialogs[0] = null;
		}

		// 执行任务
		try {
			Object ret = executeTask();
			// A UI post is needed only when there is a monitor to notify or a dialog to close.
			// With neither, success or failure passes silently, and an exception thrown by
			// monitor.done is caught below and sent to taskFailed.
			if (monitor != null || isShowProgress) {
				if (monitor != null) {
					monitor.done(ret);
				}

				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (dialogs[0] != null) {
							dialogs[0].dismiss();
							dialogs[0] = null;
						}
					}
				});
				// 回递消息
			}
		} catch (Throwable cause) {
			if (monitor != null || isShowProgress) {
				if (monitor != null) {
					monitor.taskFailed(cause);
				}

				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (dialogs[0] != null) {
							dialogs[0].dismiss();
							dialogs[0] = null;
						}
					}
				});
			}
		}
	}

	/**
	 * 创建POP等待框
	 * 
	 * @return
	 */
	private Dialog createPrivateDialog() {
		ProgressDialog dialog = new ProgressDialog(mActivity);
		dialog.setMessage("处理中,请稍后……");
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * 后台任务执行方法
	 * 
	 * @return
	 */
	protected abstract Object executeTask() throws Throwable;

}
