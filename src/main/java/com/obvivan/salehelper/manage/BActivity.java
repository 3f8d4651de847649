/*
 * Registers each instance with ActivityCollector from creation until destruction, so finishAll
 * also closes it.
 */
package com.obvivan.salehelper.manage;

import android.app.Activity;
import android.os.Bundle;

/**
 * 简单界面基类：子类在 onCreate 中自行 setContentView
 */
public class BActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		ActivityCollector.removeActivity(this);
		super.onDestroy();
	}
}
