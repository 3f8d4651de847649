package com.obvivan.salehelper.utils;

import android.content.Context;

public class NetWorkUtils {

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isConnective(Context context) {
		return Environments.getNetworkState(context) != 0;
	}
}
