/*
 * Template base class. onCreate sets isRunning, registers with ActivityCollector and then calls
 * the three abstract hooks in order, so initView can find the views that setContentView laid out
 * and initData can use them. onDestroy clears the flag and unregisters.
 */
package com.obvivan.salehelper.manage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * 界面基类：onCreate 中依次调用 setContentView()、initView()、initData()
 */
public abstract class BaseActivity extends AppCompatActivity {

	/** 界面是否还在 */
	protected boolean isRunning;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isRunning = true;
		ActivityCollector.addActivity(this);
		setContentView();
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		isRunning = false;
		ActivityCollector.removeActivity(this);
		super.onDestroy();
	}

	public abstract void setContentView();

	public abstract void initView();

	public abstract void initData();

	public void startActivity(Class cls) {
		startActivity(new Intent(this, cls));
		// Must follow startActivity directly so the slide animation applies to this transition.
		overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
	}

	/**
	 * bundle 以 "bundle" 传给目标界面
	 */
	public void startActivity(Class cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("bundle", bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_to_left_in, R.anim.push_right_to_left_out);
	}
}
