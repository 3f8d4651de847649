/*
 * Callback receiving a clicked list position together with its HomeData item.
 */
package com.obvivan.salehelper.listener;

import com.obvivan.salehelper.bean.HomeData;

public interface MoveClickInteface {
	public abstract void onClick(int position, HomeData homeData);
}
