/*
 * Single no-argument click callback, carrying no data about its source.
 */
package com.obvivan.salehelper.listener;

public interface SwipeOnClickListner {

	public abstract void onClick();

}
