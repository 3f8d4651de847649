/*
 * Contract for recording a sign-in time and checking it against today.
 */
package com.obvivan.salehelper.manage;

/**
 * 每天签到一次
 */
public interface IDailySign {
	public void sign();
	public void putSignTime(long time);
	public long getSignTime();
	public boolean isSigned();
}
