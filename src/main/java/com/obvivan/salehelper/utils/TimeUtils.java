package com.obvivan.salehelper.utils;

import java.util.Calendar;

/**
 * 时间工具，参数均为毫秒
 */
public class TimeUtils {

	public static long getCurrentTimeInLong() {
		return System.currentTimeMillis();
	}

	private static Calendar calendar(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return c;
	}

	public static boolean isSameYear(long time1, long time2) {
		return calendar(time1).get(Calendar.YEAR) == calendar(time2).get(Calendar.YEAR);
	}

	public static boolean isSameMonth(long time1, long time2) {
		return isSameYear(time1, time2) && calendar(time1).get(Calendar.MONTH) == calendar(time2).get(Calendar.MONTH);
	}

	public static boolean isToday(long time) {
		long now = getCurrentTimeInLong();
		return isSameMonth(time, now) && calendar(time).get(Calendar.DAY_OF_MONTH) == calendar(now).get(Calendar.DAY_OF_MONTH);
	}

	public static boolean isThisYear(long time) {
		return isSameYear(time, getCurrentTimeInLong());
	}

	/** 如 "3月" */
	public static String getMonth(long time) {
		return (calendar(time).get(Calendar.MONTH) + 1) + "月";
	}

	/** 如 "2016年" */
	public static String getYear(long time) {
		return calendar(time).get(Calendar.YEAR) + "年";
	}
}
