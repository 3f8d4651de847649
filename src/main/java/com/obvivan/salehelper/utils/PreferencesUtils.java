package com.obvivan.salehelper.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvivan.salehelper.manage.Constants;

/**
 * 偏好设置(文件 Constants.SHARE_PREF)，上下文由 MyApplication 给出
 */
public class PreferencesUtils {

	private static Context sContext;

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	private static SharedPreferences sp() {
		return sContext.getSharedPreferences(Constants.SHARE_PREF, Context.MODE_PRIVATE);
	}

	public static String getString(String key) {
		return getString(key, "");
	}

	public static String getString(String key, String defValue) {
		return sp().getString(key, defValue);
	}

	public static void putString(String key, String value) {
		sp().edit().putString(key, value).apply();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return sp().getBoolean(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		sp().edit().putBoolean(key, value).apply();
	}

	public static int getInt(String key, int defValue) {
		return sp().getInt(key, defValue);
	}

	public static void putInt(String key, int value) {
		sp().edit().putInt(key, value).apply();
	}

	public static long getLong(String key, long defValue) {
		return sp().getLong(key, defValue);
	}

	public static void putLong(String key, long value) {
		sp().edit().putLong(key, value).apply();
	}
}
