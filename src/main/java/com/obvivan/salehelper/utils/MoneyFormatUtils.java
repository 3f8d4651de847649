package com.obvivan.salehelper.utils;

import java.text.DecimalFormat;

/**
 * 金额按千位分隔显示
 */
public class MoneyFormatUtils {

	public static String moneyFormat(long money) {
		return new DecimalFormat("#,##0").format(money);
	}
}
