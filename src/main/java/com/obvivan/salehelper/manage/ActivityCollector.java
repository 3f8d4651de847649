/*
 * Keeps a static list of open activities, each added once, so they can be finished one at a time,
 * by exact class, or all together.
 */
package com.obvivan.salehelper.manage;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的界面，便于一次关闭多个
 */
public class ActivityCollector {

	private static final List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 关闭并移除该界面
	 */
	public static void finishActivity(Activity activity) {
		removeActivity(activity);
		// Skips finish() for an activity that is already finishing.
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

	/**
	 * 关闭该类的所有界面
	 */
	public static void finishActivity(Class<?> cls) {
		// Iterates over a copy because finishActivity removes entries from the shared list. Only
		// the exact class matches; subclasses stay open.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (activity.getClass().equals(cls)) {
				finishActivity(activity);
			}
		}
	}

	public static void finishAll() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			finishActivity(activity);
		}
	}
}
