package com.obvivan.salehelper.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示
 */
public class Tst {

	public static void showShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
}
