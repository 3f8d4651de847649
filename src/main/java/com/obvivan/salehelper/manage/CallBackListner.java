/*
 * Single callback that hands one string value back to its caller.
 */
package com.obvivan.salehelper.manage;

public interface CallBackListner {

	public abstract void callBack(String value);
}
