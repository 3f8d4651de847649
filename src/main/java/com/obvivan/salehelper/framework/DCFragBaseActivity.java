/*
 * Registers each activity with ActivityCollector in onCreate and removes it in onDestroy. The
 * layout-id overload of setContentView runs findView, setListener and getData right after
 * inflating, so the views exist when those hooks run.
 */
package com.obvivan.salehelper.framework;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.obvivan.salehelper.manage.ActivityCollector;

/**
 * 承载 Fragment 的界面基类：子类在 onCreate 中自行 setContentView，
 * 之后依次调用 findView()、setListener()、getData()
 */
public abstract class DCFragBaseActivity extends FragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		findView();
		setListener();
		getData();
	}

	@Override
	protected void onDestroy() {
		ActivityCollector.removeActivity(this);
		super.onDestroy();
	}

	public abstract void findView();

	public abstract void setListener();

	public abstract void getData();

	@Override
	public void onClick(View v) {
	}
}
