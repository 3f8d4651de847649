/*
 * Page base class. onCreateView reads the arguments, inflates getLayoutId() and marks the page
 * running, then calls initView() before initData(), so both can use $() on the new root. The
 * navigation calls wrap a message code and a target fragment in a Message and pass it to the host
 * activity, which must implement Host or the cast fails. MyHandler forwards messages to
 * handMessage only while both the activity and the fragment are still reachable.
 */
package com.obvivan.salehelper.fragment.abstracts;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvivan.salehelper.manage.ViewController;

import java.lang.ref.WeakReference;

/**
 * 由 ViewController 切换的页面基类。宿主界面实现 Host，把消息交给 ViewController.getHandle()
 */
public abstract class IFragment extends Fragment {

	/**
	 * 宿主界面：openFragment/backFragment/backToFragment 的消息(8001/8002/8003)发往这里
	 */
	public interface Host {
		void sendMessage(Message msg);
	}

	/**
	 * Built from the runtime class, so each subclass gets its own name.
	 */
	protected String TAG = getClass().getSimpleName();
	protected Bundle mBundle;
	/** 页面视图是否还在 */
	protected boolean isRunning;
	private View mRoot;

	protected abstract int getLayoutId();

	protected abstract void initView();

	protected void initData() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mBundle = getArguments();
		mRoot = inflater.inflate(getLayoutId(), container, false);
		isRunning = true;
		initView();
		initData();
		return mRoot;
	}

	@Override
	public void onDestroyView() {
		isRunning = false;
		super.onDestroyView();
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T $(int id) {
		// mRoot is set only in onCreateView, so a call before that throws NullPointerException.
		return (T) mRoot.findViewById(id);
	}

	@SuppressWarnings("unchecked")
	protected static <T extends View> T $(View parent, int id) {
		return (T) parent.findViewById(id);
	}

	/**
	 * 返回键：true 表示已处理，否则由 ViewController 退回上一页
	 */
	public boolean onBack() {
		return false;
	}

	public void openFragment(IFragment fragment) {
		send(ViewController.MSG_NEXT_VIEW, fragment);
	}

	public void backFragment() {
		send(ViewController.MSG_BACK_VIEW, null);
	}

	protected void backToFragment(IFragment fragment) {
		send(ViewController.MSG_BACK_TO_VIEW, fragment);
	}

	private void send(int what, IFragment fragment) {
		// Message.obtain reuses a pooled message instead of allocating a new one.
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = fragment;
		((Host) getActivity()).sendMessage(msg);
	}

	/**
	 * MyHandler 收到的消息
	 */
	protected void handMessage(Message msg) {
	}

	public static class MyHandler extends Handler {
		/**
		 * Weak references let the activity and the fragment be garbage-collected while messages
		 * are still queued; handleMessage then drops the message.
		 */
		private WeakReference<Activity> mActivity;
		private WeakReference<IFragment> mFragment;

		public MyHandler(Activity activity, IFragment fragment) {
			mActivity = new WeakReference<Activity>(activity);
			mFragment = new WeakReference<IFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			IFragment fragment = mFragment.get();
			if (mActivity.get() != null && fragment != null) {
				fragment.handMessage(msg);
			}
		}
	}
}
