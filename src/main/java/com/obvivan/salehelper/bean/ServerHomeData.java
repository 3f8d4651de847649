/*
 * Home data response: a success flag and a LinkedList of HomeData, while message has no getter.
 */
package com.obvivan.salehelper.bean;

import java.util.LinkedList;

/**
 * 首页数据(home/home_page.do)
 */
public class ServerHomeData {

	private String message;
	private boolean success;
	private LinkedList<HomeData> datas;

	public boolean getSuccess() {
		return success;
	}

	public LinkedList<HomeData> getDatas() {
		return datas;
	}
}
