/*
 * Turns a Date into a short Chinese label relative to the current clock, with a separate helper
 * that prints only hours and minutes. format measures the milliseconds between now and the given
 * date, then chooses a label by band, using the chained conversion helpers to truncate to whole
 * units.
 */
package com.obvivan.salehelper.fragment.customer.recordbean;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 根据时间返回与当前时间的相对描述
 */
public class RelativeDateFormat {

	private static final long ONE_MINUTE = 60000L;
	private static final long ONE_HOUR = 3600000L;
	private static final long ONE_DAY = 86400000L;
	private static final String ONE_SECOND_AGO = "秒前";
	private static final String ONE_MINUTE_AGO = "分钟前";
	private static final String ONE_HOUR_AGO = "小时前";
	private static final String ONE_DAY_AGO = "天前";
	private static final String ONE_MONTH_AGO = "月前";
	private static final String ONE_YEAR_AGO = "年前";
	
	/**
	 * One static formatter is shared by every call to format1, while format builds its own
	 * formatter for full dates.
	 */
	private static SimpleDateFormat format1 = new SimpleDateFormat("HH:mm");

	public RelativeDateFormat() {
	}

	public static String format(Date dateReceived) {
		String result = "";
		long dateLong = dateReceived.getTime();
		Date lastDate = new Date(dateLong);
		Date nowDate = new Date();
		long delta = nowDate.getTime() - lastDate.getTime();
		// A date in the future gives a negative delta, which also lands here and reads as "刚刚".
		if (delta < ONE_MINUTE) {
			result = "刚刚";
		} else if (delta < 45L * ONE_MINUTE) {
			// Integer division truncates, e.g. a delta of 125000 ms gives 125 seconds and then 2
			// minutes, so the label is "2分钟前".
			long minutes = toMinutes(delta);
			result = (minutes <= 0 ? 1 : minutes) + ONE_MINUTE_AGO;
		} else if (delta < 24L * ONE_HOUR) {
			// Deltas from 45 to 60 minutes truncate to 0 hours, so the clamp shows "1小时前" instead
			// of "0小时前".
			long hours = toHours(delta);
			result = (hours <= 0 ? 1 : hours) + ONE_HOUR_AGO;
		} else if (delta < 48L * ONE_HOUR) {
			// The label is "昨天" for any delta from 24 up to 48 hours, whatever the calendar day.
			result = "昨天";
		}
		else {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			result = format.format(dateReceived);
		}
		return result;
	}

	public static String format1(Date date) {
		return format1.format(date);
	}

	private static long toSeconds(long date) {
		return date / 1000L;
	}

	private static long toMinutes(long date) {
		return toSeconds(date) / 60L;
	}

	private static long toHours(long date) {
		return toMinutes(date) / 60L;
	}

	private static long toDays(long date) {
		return toHours(date) / 24L;
	}

	private static long toMonths(long date) {
		return toDays(date) / 30L;
	}

	private static long toYears(long date) {
		return toMonths(date) / 365L;
	}
}
