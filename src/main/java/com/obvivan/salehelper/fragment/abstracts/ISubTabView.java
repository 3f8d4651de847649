/*
 * Base class for tab pages built as LinearLayouts. Subclasses must supply initView and may
 * override initData; both run once, after inflation has completed. The public methods show, hide,
 * onActivityResult, switchBundle and onDestroy are meant to be called from outside the page, and
 * show and hide in turn trigger onResume and onPause. A page opens a new fragment by sending a
 * message to the hosting MainActivity.
 */
package com.obvivan.salehelper.fragment.abstracts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.obvivan.salehelper.fragment.TabHostFragment;
import com.obvivan.salehelper.manage.MainActivity;
import com.obvivan.salehelper.manage.ViewController;

public abstract class ISubTabView extends LinearLayout {

	/**
	 * Stays null until setTabView is called; this class only stores and returns it.
	 */
	protected TabHostFragment mTabView;

	public ISubTabView(Context context) {
		super(context);
	}

	public ISubTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	public ISubTabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The layout editor preview skips initialisation. Posting the work runs initView and
		// initData on a later pass of this thread's message loop, after inflation has returned.
		if (!isInEditMode()) {
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					initView();
					initData();
				}
			});
		}
	}

	/**
	 * Generic lookup: the caller's assigned type decides the cast, so a wrong type fails at
	 * runtime with ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends View> T $(int id) {
		return (T) this.findViewById(id);
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T $(View parentView,int id) {
		return (T) parentView.findViewById(id);
	}
	
	protected abstract void initView();

	protected void initData() {
		
	}

	/**
	 * onResume fires 200 ms after the page becomes visible, not at once. hide does the opposite
	 * order: onPause runs before the page is set to GONE.
	 */
	public void show() {
		this.setVisibility(View.VISIBLE);
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				ISubTabView.this.onResume();
			}
		}, 200);
	}

	public void hide() {
		this.onPause();
		this.setVisibility(View.GONE);
	}

	protected void onResume() {

	}

	protected void onPause() {

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	public TabHostFragment getTabView() {
		return mTabView;
	}

	public void setTabView(TabHostFragment view) {
		mTabView = view;
	}

	public void switchBundle(Bundle bundle) {

	}

	public void onDestroy() {

	}
	
	/**
	 * Sends MSG_NEXT_VIEW with the fragment as its payload. The cast requires this view's context
	 * to be a MainActivity, otherwise it throws ClassCastException.
	 */
	protected void openFragment(IFragment fragment){
		Message msg = Message.obtain();
		msg.what = ViewController.MSG_NEXT_VIEW;
		msg.obj = fragment;
		((MainActivity)getContext()).sendMessage(msg);
	}
}
