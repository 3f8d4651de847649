/*
 * Group rows show each entity's topic text unchanged.
 */
package com.obvivan.salehelper.manage.activitys.adapters;

import android.content.Context;

import java.util.List;

/**
 * 选择房源：组团列表
 */
public class GroupAdapter extends TextItemAdapter<ZuTuansEntity> {

	public GroupAdapter(Context context, List<ZuTuansEntity> list) {
		super(context, list);
	}

	@Override
	String text(ZuTuansEntity item) {
		return item.getTopic();
	}
}
