/*
 * Stores the sign-in moment as a timestamp in preferences under SIGN_TAG; isSigned reports true
 * when that stored time falls on today.
 */
package com.obvivan.salehelper.manage;

import com.obvivan.salehelper.utils.PreferencesUtils;
import com.obvivan.salehelper.utils.TimeUtils;

/**
 * 每天签到一次
 */
public class DailySign implements IDailySign {
	public static final String SIGN_TAG = "is_unsign";

	@Override
	public void sign() {
		putSignTime(TimeUtils.getCurrentTimeInLong());
	}

	@Override
	public void putSignTime(long time) {
		PreferencesUtils.putLong(SIGN_TAG, time);
	}

	@Override
	public long getSignTime() {
		return PreferencesUtils.getLong(SIGN_TAG, -1);
	}

	@Override
	public boolean isSigned() {
		return TimeUtils.isToday(getSignTime());
	}
	
}
