/*
 * Keeps a stack of IFragment screens for one FragmentActivity and shows the top one in the content
 * container. Moving forward slides right to left and going back slides left to right. Callers step
 * forward or back by sending messages to the handler returned by getHandle, so stack changes run
 * on that handler's thread. onBack lets the top fragment handle back first. init must be called
 * before any message or onBack, because it creates the stack and fetches the fragment manager.
 */
package com.obvivan.salehelper.manage;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import cc.zhipu.library.utils.L;

import com.obvivan.salehelper.fragment.abstracts.IFragment;

import java.lang.ref.WeakReference;
import java.util.Stack;

/**
 * it will control view what to show
 * 
 */
public class ViewController {
	private static final String TAG = "ViewController";

	private Context mContext;
	private Stack<IFragment> mList;
	private FragmentManager mFragmentManager;
	private MyHandler mHandler;

	public static final int MSG_NEXT_VIEW = 8001;
	public static final int MSG_BACK_VIEW = 8002;
	public static final int MSG_BACK_TO_VIEW = 8003;

	/**
	 * Holds the activity and the controller through weak references so queued messages do not keep
	 * them alive; a message that arrives after the controller has been collected is dropped.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<Activity> mActivity;
		private WeakReference<ViewController> mController;

		public MyHandler(Activity activity, ViewController controller) {
			mActivity = new WeakReference<Activity>(activity);
			mController = new WeakReference<ViewController>(controller);
		}

		@Override
		public void handleMessage(Message msg) {
			ViewController con = mController.get();
			if (con != null) {
				switch (msg.what) {
				case MSG_NEXT_VIEW:
					con.showNextView((IFragment) msg.obj);
					break;
				case MSG_BACK_VIEW:
					// The pop happens here rather than in backView, because backToView pops its
					// own entries and then calls the same backView.
					con.mList.pop();
					con.backView();
					break;
				case MSG_BACK_TO_VIEW:
					con.backToView((IFragment) msg.obj);
					break;
				default:
					break;
				}
			}
		}
	}

	public ViewController(Context context) {
		L.d(TAG, "ViewController create");
		mContext = context;
		// The context must be an Activity here and a FragmentActivity in init, or the casts throw
		// ClassCastException.
		mHandler = new MyHandler((Activity) context, this);
	}

	public void init(IFragment obj) {
		mList = new Stack<IFragment>();
		mFragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
		mFragmentManager.beginTransaction().replace(R.id.content, mList.push(obj)).commit();
	}

	private void showNextView(IFragment object) {
		mList.push(object);
		switchView();
	}

	private void switchView() {
		mFragmentManager.beginTransaction().setCustomAnimations(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out)
				.replace(R.id.content, mList.peek()).show(mList.peek()).commit();
	}

	/**
	 * Pops at least once, then keeps popping until the top entry has the same class as the
	 * argument, and shows that stacked instance rather than the argument. Example: with stack A,
	 * B, C and a B argument, C is popped and the existing B is shown.
	 */
	private void backToView(IFragment object) {
		do {
			mList.pop();
		} while (!mList.peek().getClass().getCanonicalName().equals(object.getClass().getCanonicalName()));
		backView();
	}

	public boolean onBack() {
		boolean ret = true;
		// Returns true when the top fragment consumes back or a pop has been queued; it returns
		// false only when a single screen is left, so the caller handles back.
		if (mList.peek().onBack()) {
			ret = true;
		} else if (mList.size() > 1) {
			mHandler.sendEmptyMessage(MSG_BACK_VIEW);
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	private void backView() {
		mFragmentManager.beginTransaction().setCustomAnimations(R.anim.push_left_to_right_in, R.anim.push_left_to_right_out)
				.replace(R.id.content, mList.peek()).show(mList.peek()).commit();
	}

	public Handler getHandle() {
		return mHandler;
	}

}
