/*
 * Lets a caller submit a Callable to the shared executor from ServiceUtils and get its outcome
 * through the subclass hooks handleDone or handleFailed, which done and taskFailed simply forward
 * to. When built with an Activity and isShowProgress true, a non-cancelable progress dialog is
 * created on the submitting thread. It is shown via runOnUiThread once the worker starts and
 * dismissed via runOnUiThread after the outcome is delivered. Both hooks run on the executor
 * thread.
 */
package com.obvivan.salehelper.taskframework;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.obvivan.salehelper.utils.ServiceUtils;

import java.util.concurrent.Callable;

public abstract class DCTaskMonitorCallBack extends DefaultTaskMonitor {

	/**
	 * 是否显示Dialog
	 */
	private boolean isShowProgress = false;

	/**
	 * 界面 Activity对象
	 */
	private Activity mActivity;

	/**
	 * With this constructor isShowProgress stays false and mActivity null, so executeTaskOnMonitor
	 * never touches the UI.
	 */
	public DCTaskMonitorCallBack() {
	};

	public DCTaskMonitorCallBack(Activity mActivity, boolean isShowProgress) {
		this.mActivity = mActivity;
		this.isShowProgress = isShowProgress;
	};

	/**
	 * (非 Javadoc) 成功时候调用
	 * 
	 * @see com.obvivan.salehelper.taskframework.DefaultTaskMonitor#done(java.lang.Object)
	 */
	@Override
	public void done(Object resultObject) {
		handleDone(resultObject);
	};

	/**
	 * (非 Javadoc) 失败时候调用
	 * 
	 * @see com.obvivan.salehelper.taskframework.DefaultTaskMonitor#taskFailed(java.lang.Throwable)
	 */
	@Override
	public void taskFailed(Throwable cause) {
		handleFailed(cause);
	};

	/**
	 * 后台任务处理方法
	 * 
	 * @param task
	 *            任务
	 */
	public void executeTaskOnMonitor(final Callable<Object> task) {
		// 创建进度条滚动
		final Dialog[] dialogs = new Dialog[1];

		Dialog privateDialog = isShowProgress ? createPrivateDialog() : null;
		dialogs[0] = privateDialog;

		ServiceUtils.getInstance().getExecutorService()
				.execute(new Runnable() {

					@Override
					public void run() {
						if (isShowProgress) {
							mActivity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									dialogs[0].show();
								}
							});
						} else {
							dialogs[0] = null;
						}
						try {

							Object retVal = task.call();
							// done sits inside the try, so an exception thrown by handleDone is
							// caught below and reported again through taskFailed.
							done(retVal);

							// The outer check skips the post when no dialog was made, so mActivity
							// is used only when isShowProgress is true.
							if (dialogs[0] != null) mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (dialogs[0] != null) {
										dialogs[0].dismiss();
										dialogs[0] = null;
									}
								}
							});

						} catch (Throwable e) {
							taskFailed(e);

							if (dialogs[0] != null) mActivity.runOnUiThread(new Runnable() {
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
				});

	};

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
	 * 成功后处理方法
	 * 
	 * @param resultObject
	 */
	protected abstract void handleDone(Object resultObject);

	/**
	 * 失败后的处理方法
	 * 
	 * @param cause
	 */
	protected abstract void handleFailed(Throwable cause);

}
